/*
 * Static helpers for an Android drawing app: time formatting, bitmap loading and thresholding, a
 * reader for BMP files, connectivity and account checks, and crash and log reporting. No instance
 * state is kept; methods work on their arguments plus values read from Global (the log directory,
 * the log file name and the application instance). Bitmap sizing runs getSizeOptions to read the
 * image bounds, then getScale to pick a sample size, then loadBitmapAndSizeLimitBySampling to
 * decode. Crash handling flows from handleException through writeCrashInfoToFile to writeLog, and
 * the returned file path is stored through PreferenceInfoManager. logCollect and saveLogCollect
 * run a LogCollector on a background task, then send or save its output on the main thread.
 */
package com.zenvetia.colorpen;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PPUtility {
    /**
     * Prefix of the mail subject built in logCollect. The version code, the value from
     * getBuildDate and the current time are appended after it.
     */
    private static final String EMAIL_TITLE = "Android ColorPen Sketch ";
    /**
     * Recipient passed both to LogCollector.sendLogFile and to the mailto fallback intent in
     * logCollect.
     */
    private static final String SUPPORT_EMAIL = "support@mail.example";

    /**
     * @return Unix time (UTC)
     */
    public static long getCurrentUnixTime() {
        // Milliseconds since the epoch, not seconds; currentTimeToUnixTimestamp is the seconds
        // variant.
        return System.currentTimeMillis();
    }

    /**
     * UTC
     */
    public static String convertUnixTimeToString(long unixTime, String format) {
        // Uses the UTC zone. The pattern follows SimpleDateFormat syntax, so unixTime must be
        // given in milliseconds.
        return convertUnixTimeToString(unixTime, format, TimeZone.getTimeZone("UTC"));
    }

    public static String convertUnixTimeToString(long unixTime, String format, TimeZone timezone) {
        Date date = new Date(unixTime);
        String dateString = convertDateToString(date, format, timezone);
        return dateString;
    }

    public static String convertDateToString(Date date, String format, TimeZone timezone) {
        // A new formatter is built on every call, so no formatter is shared between threads.
        // Locale.US keeps digits and month names the same whatever the device locale is.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.US);
        simpleDateFormat.setTimeZone(timezone);
        String dateString = simpleDateFormat.format(date);
        return dateString;
    }

    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        Bitmap image = null;
        // fileName is a path relative to the app's assets folder.
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            // decodeStream returns null for data it cannot decode. An IOException from open also
            // leaves image null, so callers must check for null.
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Thresholds in place on the low byte (blue) of each ARGB pixel only, writing opaque white or
     * opaque black. Example with THRESHOLD 128: 0xFF3080C8 has blue 0xC8 = 200, so it becomes
     * white. The bitmap must be mutable, because setPixels throws IllegalStateException on an
     * immutable bitmap; loadBitmap sets inMutable for this. A temporary int array of width ×
     * height is allocated.
     */
    public static void setImageBlackAndWhite(Bitmap image, int THRESHOLD) {
        int width, height;
        height = image.getHeight();
        width = image.getWidth();
        int pixels[] = new int[width * height];

        image.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int i = 0; i < pixels.length; i++) {
            // Strictly greater than: a pixel whose blue byte equals THRESHOLD turns black.
            if ((pixels[i] & 0xff) > THRESHOLD) {
                pixels[i] = 0xFFFFFFFF;
            } else {
                pixels[i] = 0xFF000000;
            }
        }

        image.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Parses source with fromFormat in fromTimezone, then formats the same instant with toFormat
     * in toTimezone. Example: "10:00" read as "HH:mm" in UTC and written as "HH:mm" in a UTC+8
     * zone gives "18:00". A source that does not match fromFormat throws ParseException to the
     * caller.
     */
    public static String changeDateFormat(String source, String fromFormat, TimeZone fromTimezone,
                                          String toFormat, TimeZone toTimezone) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(fromFormat, Locale.US);
        sdf.setTimeZone(fromTimezone);
        Date date = sdf.parse(source);

        SimpleDateFormat sdf2 = new SimpleDateFormat(toFormat, Locale.US);
        sdf2.setTimeZone(toTimezone);
        String dateString = sdf2.format(date);

        return dateString;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed or flushed here,
     * so the caller owns both. Any Exception or OutOfMemoryError returns false, possibly after
     * part of the data has already been written.
     */
    public static boolean copyFile(InputStream input, OutputStream out) {

        try {

            byte[] buffer = new byte[1024];

            int read;

            while ((read = input.read(buffer)) != -1) {

                out.write(buffer, 0, read);

            }
        } catch (OutOfMemoryError e) {
            return false;
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    public static long currentTimeToUnixTimestamp() {
        Calendar calendar = Calendar.getInstance();
        // Setting the zone does not change getTimeInMillis, which is always measured from the
        // epoch in UTC. The division by 1000 truncates to whole seconds.
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        long unix_time = calendar.getTimeInMillis() / 1000;
        return unix_time;
    }

    public static String getCurrentTimeString(String format) {
        // The seconds value is scaled back to milliseconds, so the millisecond part of the result
        // is always zero.
        long timestamp=currentTimeToUnixTimestamp();
        timestamp = timestamp * 1000;
        String timeFormat="yyyy/MM/dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat); // 24小时制
        // Formats the instant as text in the default zone, then parses that text back with the
        // Date(String) constructor. The final pattern is then applied in the default locale and
        // zone.
        Date date = new Date(sdf.format(Long.valueOf(timestamp)));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(date);
    }

    /**
     * Reads the file path from the MediaStore DATA column and checks its extension without regard
     * to case. PNG paths also return true. A null cursor returns false.
     */
    public static boolean isJpgFormat(ContentResolver contentResolver, Uri uri) {
        Cursor cursor = contentResolver.query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);

        if (cursor != null) {

            // 从系統表中查詢指定Uri对应的照片
            cursor.moveToFirst();
            // Only the first row is read. The MediaStore DATA column may be null.
            String temp = cursor.getString(0).toUpperCase();
            cursor.close();

            // The test uses only the ending, so "photo.backup_jpg" also matches.
            if (temp.endsWith("PNG") || temp.endsWith("JPG") || temp.endsWith("JPEG")) {
                return true;
            }

        }
        return false;
    }


    /**
     * Uppercasing first makes the extension test case-insensitive. Paths ending in PNG also return
     * true, like the Uri overload.
     */
    public static boolean isJpgFormat(String filePath) {
        String temp = filePath.toUpperCase();

        if (temp.endsWith("JPG") || temp.endsWith("JPEG")) {
            return true;
        } else if (temp.endsWith("jpg")) {
            return true;
        } else if (temp.endsWith("PNG")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens an ExifInterface on the file path from the MediaStore DATA column, but only when the
     * path ends in JPG, JPEG or PNG. Other extensions return null, and so does an IOException
     * while the file is opened.
     */
    public static ExifInterface ShowExifInfo(ContentResolver contentResolver, Uri uri) {
        ExifInterface exifInterface = null;
        Cursor cursor = contentResolver.query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // 從系統表中查詢指定Uri对应的照片
        cursor.moveToFirst();
        String temp = cursor.getString(0).toUpperCase();
        Log.d("20170405devLog", "filename: " + temp);

        if (temp.endsWith("JPG") || temp.endsWith("JPEG")) {
            try {
                exifInterface = new ExifInterface(cursor.getString(0));
            } catch (IOException e) {
                return null;
            }

        } else if (temp.endsWith("PNG")) {
            try {
                exifInterface = new ExifInterface(cursor.getString(0));
            } catch (IOException e) {
                return null;
            }
        }

        return exifInterface;
    }


    /**
     * Formats a fixed millisecond constant as yyyyMMdd in the default zone, so the result does not
     * change at run time. logCollect and createMainText put it into the version line.
     */
    public static String getBuildDate() {
        long time = 1573184955691L;
        Date buildDate = new Date(time);
        String strDate = "";
        strDate = (String) DateFormat.format("yyyyMMdd", new Date(buildDate.getTime()));
        return strDate;
    }

    public static String getBuildTime(Context context) {
        String buildTime = "";
        try {
            ApplicationInfo ai = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(), 0);
            // Uses the modification time of classes.dex inside the installed APK. It returns an
            // empty string if the entry is missing or anything fails.
            ZipFile zf = new ZipFile(ai.sourceDir);
            ZipEntry ze = zf.getEntry("classes.dex");
            long time = ze.getTime();
            zf.close();
            // The zip entry time is turned into yyyyMMdd in the device's default zone.
            buildTime = (String) DateFormat.format("yyyyMMdd", new Date(time));
        } catch (Exception e) {
        }
        return buildTime;
    }

    /**
     * Same fixed constant as getBuildDate, reduced to the year. mContext is not read.
     */
    public static String getBuildYear(Context mContext) {
        String buildTime = "";
        try {
            long time = 1573184955691L;
            Date buildDate = new Date(time);
            buildTime = (String) DateFormat.format("yyyy", new Date(buildDate.getTime()));

        } catch (Exception e) {
        }
        return buildTime;
    }

    /**
     * Removes the folder after delAllFile empties it, nested folders included.
     */
    public static void delFolder(String folderPath) {
        try {
            // Contents must go first, because File.delete removes only an empty directory. The
            // boolean result of delete is ignored, so a failure leaves the folder in place without
            // any signal.
            delAllFile(folderPath); //删除完里面所有内容
            File myFilePath = new File(folderPath);
            myFilePath.delete(); //删除空文件夹
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns true only if at least one subdirectory was found. Files are deleted first, then
     * subdirectories are removed with their contents.
     * file.list() can return null on an I/O error.
     */
    public static boolean delAllFile(String path) {
        boolean bea = false;
        File file = new File(path);
        if (!file.exists()) {
            return bea;
        }
        if (!file.isDirectory()) {
            return bea;
        }
        String[] tempList = file.list();
        File temp = null;
        // Recursion runs delAllFile, then delFolder for each subfolder, so the call depth equals
        // the nesting depth of the tree.
        for (int i = 0; i < tempList.length; i++) {
            // The child path is built with or without an extra separator, depending on whether
            // path already ends in one.
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                // The recursive path uses a literal "/" rather than File.separator.
                delFolder(path + "/" + tempList[i]);//先删除文件夹里面的文件
                bea = true;
            }
        }
        return bea;
    }

    /**
     * Decodes a file with the given sample size. A value of 2 halves each side and 4 quarters it,
     * and BitmapFactory rounds other values down to a power of two. A null or empty path, a
     * missing file, a decode failure or OutOfMemoryError all return null.
     */
    public static Bitmap loadBitmap(String filepath, int samplesize) {
        if (null == filepath || filepath.equals("")) {
            return null;
        }
        try {
            // Asks for a collection before the pixel allocation, to lower the chance of
            // OutOfMemoryError.
            System.gc();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;

            // inPurgeable and inInputShareable are ignored on newer Android releases. inMutable
            // makes the result editable in place, as setImageBlackAndWhite needs.
            options.inPurgeable = true;
            options.inInputShareable = true;
            // ARGB_8888 uses 4 bytes per pixel, so a 1000 × 1000 result takes about 4 MB.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            options.inSampleSize = samplesize;
            options.inMutable=true;
            File file = new File(filepath);
            FileInputStream fs = new FileInputStream(file);
            Bitmap bmp = BitmapFactory.decodeStream(fs, null, options);
            fs.close();

            return bmp;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap loadDrawableToBitmap(Resources resource) {
        try {
            // Decodes a fixed drawable resource with default options. decodeResource returns null
            // when the resource cannot be decoded as a bitmap, and errors thrown here also give
            // null.
            return BitmapFactory.decodeResource(resource, R.drawable.vector_drawable_computer_);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /***
     *    灰度图转黑白圖
     *
     *    @param    bmpOriginal 原圖
     *  @param        threshold     亮度比较的临界点（0--255）
     *  @return    新的圖
     */
    public static Bitmap grayToBlackAndWhiteWithThreshold(Bitmap bmpOriginal, int threshold) {
        // A mutable copy, so an immutable source can be thresholded and is left untouched.
        Bitmap result = bmpOriginal.copy(Bitmap.Config.ARGB_8888, true);
        // Clamps threshold to the 0–255 range of a byte before the comparison.
        if (threshold > 255)
            threshold = 255;
        if (threshold < 0)
            threshold = 0;
        //建立缓存区
        int[] pixelBuffer = new int[result.getWidth() * result.getHeight()];
        //取得RGB值
        result.getPixels(pixelBuffer, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());

        int alpha = 0;   // 透明值
        for (int i = 0; i < pixelBuffer.length; i++) {
            // Only the low byte (blue) is compared. Above the threshold the pixel becomes 0, fully
            // transparent. At or below it the pixel becomes opaque white. Example with threshold
            // 100: blue 150 becomes transparent and blue 50 becomes white, so dark strokes turn
            // white on a clear background.
            if ((pixelBuffer[i] & 0xFF) > threshold) {
                pixelBuffer[i] = alpha;
            } else
                pixelBuffer[i] = 0xFFFFFFFF;
        }
        result.setPixels(pixelBuffer, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
        return result;
    }


    /**
     * 取得两点间的距离
     * @param nOldX
     * @param nNewX
     * @param nOldY
     * @param nNewY
     */
    public static int getDist(int nOldX,int nNewX,int nOldY,int nNewY){
        // Each squared difference is cast to int before the sum, and the square root is truncated.
        // Example: old (0,0), new (3,4) gives 9 + 16 = 25, so the result is 5. Mind the argument
        // order: oldX, newX, oldY, newY.
        return (int)Math.sqrt((int)Math.pow(nNewX - nOldX, 2)+ (int)Math.pow(nNewY - nOldY, 2));
    }


    /**
     * 取得两指中心点的距离。
     * @param event
     */
    public static float getSpacing(MotionEvent event) {
        // With one pointer the result is that pointer's distance from the view's origin. With two
        // or more, it is the distance between pointers 0 and 1. Example: (100,100) and (130,140)
        // give sqrt(900 + 1600) = 50.
        float x = event.getX();// 触屏第一个点的X坐标
        float y = event.getY();// 触屏第一个点的Y坐标
        if (event.getPointerCount() > 1) {
            x = event.getX(0) - event.getX(1);
            y = event.getY(0) - event.getY(1);
        }
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 取得两指的中心点
     * @param point
     * @param event
     */
    public static void getMidPoint(PointF point, MotionEvent event) {
        // Needs at least two pointers, since index 1 is read. The midpoint is written into the
        // caller's PointF rather than returned.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Averages element 0 (x) and element 1 (y) of the two arrays into point. Each array needs at
     * least two elements.
     */
    public static void getMidPoint(float[] NewPoint,float[] OldPoint,PointF point) {
        float x = NewPoint[0] + OldPoint[0];
        float y = NewPoint[1] + OldPoint[1];
        point.set(x / 2, y / 2);

    }
    public static String getUUID(){
        // The hyphen split leaves five groups that join into 32 hex digits. Only the first 20 are
        // kept, and for randomUUID these include the fixed version digit.
        String[] temp = UUID.randomUUID().toString().split("-");
        String result = "";
        for(int i=0; i<temp.length; i++){
            result+=temp[i];
        }
        result=result.substring(0, 20);

        return result;
    }

    public static Bitmap loadProfileForLayout(String filepath, int maxWidth, int maxHeight){
        // Same as loadProFileAndSizeLimitBySampling.
        return loadProFileAndSizeLimitBySampling(filepath, maxWidth, maxHeight);
    }

    /**
     * Two passes over the file: a bounds-only decode to read the size, then a real decode with the
     * computed sample size. If the file cannot be read, outWidth and outHeight are -1 and the
     * final decode returns null.
     */
    public static Bitmap loadProFileAndSizeLimitBySampling(String filepath, int maxWidth, int maxHeight){
        final BitmapFactory.Options options = getSizeOptions(filepath);
        final int scale = getScale(options.outWidth, options.outHeight, maxWidth, maxHeight);
        return loadBitmapAndSizeLimitBySampling(filepath, scale);
    }

    /**
     * Free space in MiB of the filesystem that holds file, or -1 when external storage is not
     * mounted. Long integer division makes the fraction always zero. Example: 2,000,000 free
     * blocks × 4096 bytes = 8,192,000,000 bytes, which gives 7812. context is not read.
     */
    public static double getSDCardAvailSize(Context context, String file){
        double avail = -1;
        if(hasSDCard()){
            StatFs statfs = new StatFs(file);
            avail = statfs.getFreeBlocksLong() * statfs.getBlockSizeLong() / 1024 / 1024;
        }
        return avail;
    }

    private static boolean hasSDCard(){
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            return true;
        }
        else{
            return false;
        }
    }

    public static BitmapFactory.Options getSizeOptions(String file){
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Only outWidth, outHeight and outMimeType are filled in. No pixels are allocated, and
        // decodeFile returns null in this mode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        return options;
    }

    /**
     * Halves both sides while both exceed their limits, so the loop ends as soon as either side
     * fits. Example: 4000 × 3000 with limits 1000 × 1000 becomes 2000 × 1500 (scale 2), then 1000
     * × 750 (scale 4), and stops at 4. The cap is checked before each doubling, so scale can reach
     * 512. Any non-positive argument gives 1.
     */
    public static int computeSampleSizeOneSide(int width, int height, int maxWidth, int maxHeight) {
        int scale = 1;
        if(width > 0 && height > 0 && maxWidth > 0 && maxHeight > 0){
            while((width > maxWidth && height > maxHeight) && scale <= 256){
                width = width / 2;
                height = height / 2;
                scale = scale * 2;
            }
        }
        return scale;
    }

    public static int getScale(int width, int height, int maxWidth, int maxHeight){
        int initialSize;

        // Compares the long side with the larger limit and the short side with the smaller limit,
        // so portrait and landscape images are scaled the same way.
        float widthRatio = (float)Math.max(width, height) / (float)Math.max(maxWidth, maxHeight);
        float heightRatio = (float)Math.min(width, height) / (float)Math.min(maxWidth, maxHeight);

        // The larger ratio is rounded up. Example: 4000 × 3000 within 1080 × 1920 gives 4000/1920
        // ≈ 2.08 and 3000/1080 ≈ 2.78, so the result is 3. A zero limit makes a ratio infinite,
        // and the int cast then gives Integer.MAX_VALUE.
        initialSize = (int) Math.ceil(Math.max(widthRatio, heightRatio));

        return initialSize;
    }


    /**
     * Full decode with the given sample size. BitmapFactory treats values of 1 or less as 1 and
     * returns null if the file cannot be decoded.
     */
    public static Bitmap loadBitmapAndSizeLimitBySampling(String filepath, int samplesize){
        final BitmapFactory.Options options = new BitmapFactory.Options();

        // If set to a value > 1, requests the decoder to subsample the original image, returning a smaller image to save memory.
        options.inSampleSize = samplesize;

        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(filepath, options);
    }

    public static ColorMatrix createThresholdMatrix(int threshold) {
        // Each colour channel becomes 85 × (R + G + B) − 255 × threshold, and the result is
        // clamped to 0–255 when the matrix is applied; alpha passes unchanged. Example with
        // threshold 128: gray 100 gives 25500 − 32640 < 0, which is black, and gray 200 gives
        // 51000 − 32640, clamped to 255, which is white.
        float mat[] = {
                85f, 85f, 85f, 0f, -255f * threshold,
                85f, 85f, 85f, 0f, -255f * threshold,
                85f, 85f, 85f, 0f, -255f * threshold,
                0f, 0f, 0f, 1f, 0f
        };
        return new ColorMatrix(mat);
    }


    /**
     * Modifies the bitmap in place with one getPixel and one setPixel call per pixel, so it must
     * be mutable. The same object is returned.
     */
    public static Bitmap toStrictBlackWhite(Bitmap bmpOriginal) {
        for (int x = 0; x < bmpOriginal.getWidth(); x++) {
            for (int y = 0; y < bmpOriginal.getHeight(); y++) {
                int pixel = bmpOriginal.getPixel(x, y);
                int a = Color.alpha(pixel);
                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);
                // Weighted luminance of the three channels. Example: (200, 100, 50) gives 59.78 +
                // 58.7 + 5.7 = 124.18, so graylevel is 124 and the pixel becomes black.
                int graylevel = (int) (r * 0.2989 + g * 0.5870 + b * 0.1140);
                if (graylevel > 128)
                    graylevel = 255;
                else
                    graylevel = 0;
                // Color.rgb always writes an opaque pixel, so any transparency read into a is
                // dropped.
                bmpOriginal.setPixel(x, y, Color.rgb(graylevel, graylevel, graylevel));
            }
        }

        return bmpOriginal;
    }

    public static Bitmap toGrayscale(Bitmap bmpOriginal) {

        bmpOriginal.copy(Bitmap.Config.RGB_565, true);
        int height;
        height = bmpOriginal.getHeight();
        // RGB_565 uses 2 bytes per pixel and has no alpha channel.
        Bitmap bmpGrayscale = Bitmap.createBitmap(bmpOriginal.getWidth(), height, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 maps each pixel to a weighted gray when the canvas draws through the
        // filter.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);


        return bmpGrayscale;
    }


    /**
     * Reads an uncompressed BMP file into top-down ARGB ints wrapped in BmpInfo. Only 24-bit and
     * 8-bit palette images are decoded; any other bit count leaves bmpInfo null. Failed size
     * checks and any exception thrown on the way also return null.
     */
    public static BmpInfo loadWindowsbitmap(String strFolderName, String strFilename) {

        BmpInfo bmpInfo = null;
        FileInputStream fis = null;
        try {
            // The two strings are joined directly, so strFolderName must end with a separator.
            String strFullFileName = strFolderName + strFilename;
            fis = new FileInputStream(strFullFileName);

            byte[] FileHeaderData = new byte[14];
            fis.read(FileHeaderData, 0, FileHeaderData.length);
            // Where the pixel rows start, little-endian; a gap may lie between the headers and it.
            int dataOffset = (FileHeaderData[10] & 0xFF) | ((FileHeaderData[11] & 0xFF) << 8)
                    | ((FileHeaderData[12] & 0xFF) << 16) | ((FileHeaderData[13] & 0xFF) << 24);

            byte[] InfoHeaderData = new byte[40];
            fis.read(InfoHeaderData, 0, InfoHeaderData.length);
            // The info header may be longer than the 40 bytes read; the palette follows it.
            int infoHeaderSize = (InfoHeaderData[0] & 0xFF) | ((InfoHeaderData[1] & 0xFF) << 8)
                    | ((InfoHeaderData[2] & 0xFF) << 16) | ((InfoHeaderData[3] & 0xFF) << 24);
            // Little-endian 32-bit fields. A negative height, which marks a top-down BMP, is
            // rejected by the check below.
            int width0 = (InfoHeaderData[4] & 0xFF) | ((InfoHeaderData[5] & 0xFF) << 8) | ((InfoHeaderData[6] & 0xFF) << 16) | ((InfoHeaderData[7] & 0xFF) << 24);
            int height0 = (InfoHeaderData[8] & 0xFF) | ((InfoHeaderData[9] & 0xFF) << 8) | ((InfoHeaderData[10] & 0xFF) << 16) | ((InfoHeaderData[11] & 0xFF) << 24);
            //bitCount is the number of bits per pixel.
            int bitCount = (InfoHeaderData[14] & 0xFF) | ((InfoHeaderData[15] & 0xFF) << 8);
            //imageSize is the size of the pixel buffer.
            //In the buffer of bitmap, there are additional value for dummy at the end of each line.
            int imageSize = (InfoHeaderData[20] & 0xFF) | ((InfoHeaderData[21] & 0xFF) << 8)
                    | ((InfoHeaderData[22] & 0xFF) << 16) | ((InfoHeaderData[23] & 0xFF) << 24);

            //paletteSize is the number of entries in the color palette.
            int paletteSize = (InfoHeaderData[32] & 0xFF) | ((InfoHeaderData[33] & 0xFF) << 8)
                    | ((InfoHeaderData[34] & 0xFF) << 16) | ((InfoHeaderData[35] & 0xFF) << 24);

            int size = 0;
            long fileLength = fis.getChannel().size();
            // Rejects empty or negative sizes, and any size larger than the file itself, before
            // buffers are allocated from header values.
            if (width0 <= 0 || height0 <= 0 || imageSize < 0 || imageSize > fileLength
                    || (long) width0 * height0 > fileLength) {
                fis.close();
                return null;
            }
            if (bitCount == 24) {
                // n is the number of padding bytes per row, derived from imageSize. Example: width
                // 5 needs 15 bytes per row, padded to 16, so imageSize is 16 × height and n is 1.
                // An imageSize of 0 makes n negative, and the method returns null.
                int n = (imageSize / height0 - width0 * 3);
                // Checks the buffer size in long arithmetic so the int allocation below cannot
                // overflow.
                if (n < 0 || ((long) width0 + n) * 3L * height0 > Integer.MAX_VALUE) {
                    fis.close();
                    return null;
                }
                int pColorBuff[] = new int[width0 * height0];
                int index = 0;
                int pColor;
                int R, G, B;

                byte bufBmp[] = new byte[(width0 + n) * 3 * height0];
                // Seeks past the headers, and any gap after them, to the first stored row.
                fis.getChannel().position(dataOffset);
                fis.read(bufBmp, 0, bufBmp.length);
                for (int row = 0; row < height0; row++) {
                    for (int column = 0; column < width0; column++) {
                        B = bufBmp[index] & 0xFF;
                        G = bufBmp[index + 1] & 0xFF;
                        R = bufBmp[index + 2] & 0xFF;

                        int A = 0xff;
                        // Bytes are stored B, G, R; they are packed as 0xAARRGGBB with alpha
                        // forced to 0xFF.
                        pColor = R << 16 | G << 8 | B;
                        pColor |= A << 24;
                        // BMP rows are stored bottom row first, so stored row 0 goes to the last
                        // output row.
                        size = (height0 - row - 1) * width0 + column;
                        pColorBuff[size] = pColor;

                        index += 3;
                    }
                    index += n;
                }
                //pColorBuff, width, height
                bmpInfo = new BmpInfo(pColorBuff, width0, height0);

            } else if (bitCount == 8) {
                // A palette count of 0 in the header means the full 256 entries for 8 bits per
                // pixel.
                if (paletteSize <= 0) {
                    paletteSize = 1 << bitCount;
                }
                if (paletteSize > (1 << bitCount)) {
                    fis.close();
                    return null;
                }
                if (imageSize == 0) {
                    // every line is padded to a multiple of 4 bytes
                    long paddedSize = ((((long) bitCount * width0 + 31) & ~31L) >> 3) * height0;
                    if (paddedSize > fileLength) {
                        fis.close();
                        return null;
                    }
                    imageSize = (int) paddedSize;
                }
                int palette[] = new int[paletteSize];
                byte stream[] = new byte[paletteSize * 4];
                // The palette starts right after the info header, at offset 54 for a 40-byte
                // header.
                fis.getChannel().position(14 + infoHeaderSize);
                fis.read(stream, 0, stream.length);
                int index2 = 0;
                int paletteColor = 0;
                for (int i = 0; i < paletteSize; i++) {
                    // Each palette entry is four bytes, B, G, R and a reserved byte. The reserved
                    // byte is skipped and alpha is forced to 0xFF.
                    paletteColor = 0xff << 24;
                    paletteColor = paletteColor | (0xff & stream[index2 + 2]) << 16;
                    paletteColor = paletteColor | (0xff & stream[index2 + 1]) << 8;
                    paletteColor = paletteColor | (0xff & stream[index2]);
                    palette[i] = paletteColor;
                    index2 = index2 + 4;

                }

                // Padding per row for one byte per pixel. Example: width 5 in an 8-byte row gives
                // n = 3.
                int n = imageSize / height0 - width0;
                if (n < 0 || ((long) width0 + n) * height0 > Integer.MAX_VALUE) {
                    fis.close();
                    return null;
                }
                int pColorBuff[] = new int[width0 * height0];
                int index = 0;
                int offset = 0;
                byte bufBmp[] = new byte[(width0 + n) * height0];
                fis.getChannel().position(dataOffset);
                fis.read(bufBmp, 0, bufBmp.length);
                for (int row = 0; row < height0; row++) {
                    for (int column = 0; column < width0; column++) {
                        // The pixel byte is masked to 0..255. Values at or above paletteSize
                        // would fall outside palette and end in the catch, which returns null.
                        offset = bufBmp[index] & 0xFF;
                        pColorBuff[(height0 - row - 1) * width0 + column] = palette[offset];
                        index++;
                    }
                    index += n;
                }
                bmpInfo = new BmpInfo(pColorBuff, width0, height0);
            }

            fis.close();
        } catch (Exception e) {
            return null;
        }

        return bmpInfo;
    }
    /**
     * Appends the name of each account of type "com.google" to the caller's list. The list is not
     * cleared, so repeated calls add the same names again.
     */
    public static void getGoogleAccounts(Context mContext, ArrayList<String> mArrAllEmail){
        if(mContext != null){
            AccountManager am = AccountManager.get(mContext);
            if(am != null){
                Account[] accounts = am.getAccounts();
                if(accounts != null){
                    for(Account account : accounts){
                        String accountType = account.type;
                        int result = accountType.compareTo("com.google");
                        if(result == 0){
                            mArrAllEmail.add(account.name);
                        }
                    }
                }
            }
        }
    }
    /**
     * Returns true at the first account of type "com.google" and false when none is found or
     * mContext is null.
     */
    public static boolean isExistGoogleAccount(Context mContext){
        if(mContext != null){
            AccountManager am = AccountManager.get(mContext);
            if(am != null){
                Account[] accounts = am.getAccounts();
                for(Account account : accounts){
                    String accountType = account.type;
                    int result = accountType.compareTo("com.google");
                    if(result == 0){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when the GPS provider or the network provider is enabled in settings. This says nothing
     * about whether a position fix is available.
     */
    public static boolean isOpenGps(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // 判断GPS模块是否开启
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Log.d("20170316devLogaaa","gps: "+gps+" network: "+network);
        if (gps || network) {
            return true;
        }

        return false;
    }

    /**
     * True only when an active network exists and reports itself available. Any exception thrown
     * along the way gives false.
     */
    public static boolean isAvailable(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();
            if (networkinfo == null || !networkinfo.isAvailable()) {
                return false;
            }

            return true;
        } catch (Exception e) {
            return false;
        }

    }

    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Also requires isConnected, so this check is stricter than isAvailable.
        if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected()) {
            return true;
        } else { return false; }
    }

    public static String getActivationDateInfo(){

        long unixTime = (long)new Date().getTime();
        // Formats the current local date as yyyyMMdd, using the default zone and locale.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        String date = df.format(unixTime);
        return date;
    }

    public static String convertIDToCode(String id){
        String code="";
        // The id is expected in Area/City form. An Asia id with no slash throws on idParts[1]. Ids
        // that match no branch are returned unchanged.
        String idParts[] =id.split("/");

        // Branches are tested in order and the first match wins. Matching uses contains, so
        // "US/Pacific" gives "US", "Asia/Kuala_Lumpur" gives "SG", and "Europe/London" is returned
        // unchanged.
        if(idParts[0].contains("ROC")){
            code= "TW";
        }else if(idParts[0].contains("Hongkong")){
            code= "HK";
        }else if(idParts[0].contains("PRC")){
            code= "CN";
        }else if(idParts[0].contains("Singapore")){
            code= "SG";
        }else if(idParts[0].contains("Asia")){
            if(idParts[1].contains("Taipei")){
                code= "TW";
            }else if(idParts[1].contains("Hong_Kong")){
                code= "HK";
            }else if(idParts[1].contains("Macao")){
                code= "HK";
            }else if(idParts[1].contains("Macau")){
                code= "HK";
            }else if(idParts[1].contains("Choibalsan")){
                code= "CN";
            }else if(idParts[1].contains("Chongqing")){
                code="CN";
            }else if(idParts[1].contains("Harbin")){
                code="CN";
            }else if(idParts[1].contains("Shanghai")){
                code="CN";
            }else if(idParts[1].contains("Singapore")){
                code="SG";
            }else if(idParts[1].contains("Kuala_Lumpur")){
                code="SG";
            }else{
                code=id;
            }
        }else if(idParts[0].contains("America")||idParts[0].contains("US")){
            code="US";
        }else if(idParts[0].contains("Canada")){
            code="US";
        }else{
            code=id;
        }

        return code;
    }


    /**
     * Decodes a resource as RGB_565, 2 bytes per pixel with no alpha, using the given sample size.
     * Errors thrown here give null.
     */
    public static Bitmap decodeResourceToBitmap(Context context, int resId, int sSize) {
        try {
            System.gc();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inSampleSize = sSize;
            return BitmapFactory.decodeResource(context.getResources(), resId, options);
        }catch(OutOfMemoryError error){
            error.printStackTrace();
        }catch(Exception exp){
            exp.printStackTrace();
        }
        return null;
    }

    /**
     * 自訂一個Exception,進行例外處理
     *
     * @param
     *            ex
     * @return true 本程式處理了該"例外"
     *         <p>
     *         false 本程式沒有處理該"例外"
     */
    public static boolean handleException(final Throwable ex, final Context aContext, PreferenceInfoManager aPreferenceInfoManager)
    {
        Logger logger = Logger.getLogger(aContext.getPackageName());
        // A null Throwable returns false, and no file, preference or toast is produced.
        if(ex == null)
        {
            return false;
        }

        // 取得路徑
        String localFileUrl = writeCrashInfoToFile(ex);
        // The stored path is an empty string when external storage is not mounted, and null when
        // writeLog failed.
        aPreferenceInfoManager.setHasCrashPath(localFileUrl);

        StackTraceElement[] stacks = ex.getStackTrace();
        String causeInfo = "";
        for (StackTraceElement stackTraceElement : stacks)
        {
            causeInfo += stackTraceElement.toString() + "\n";
        }

        String errorInfo = "Message: " + ex.getMessage() + " LocalizedMessage: " + ex.getLocalizedMessage()
                + " \n Cause: " + ex.getCause()
                + " \n StackTrace: " + causeInfo;
        Log.d("ColorPenSketch_CRASH", "FATAL EXCEPTION: " + errorInfo);


        // Toast needs a Looper on its thread, so one is prepared here. Looper.loop then blocks
        // this thread so the toast can be shown.
        new Thread()
        {
            @Override
            public void run()
            {
                Looper.prepare();
                Toast.makeText(aContext, aContext.getString(R.string.Com_crash), Toast.LENGTH_SHORT).show();
                Looper.loop();
            }
        }.start();
        // Every non-null Throwable is reported as handled.
        return true;
    }
    /**
     * Builds a text of the stack trace of ex followed by the trace of each cause in its chain. The
     * text is written only when external storage is mounted; otherwise the result is an empty
     * string.
     */
    private static String writeCrashInfoToFile(Throwable ex) {
        Map<String, String> infos = new HashMap<String, String>();
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        String localFileUrl = "";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String path1 = Environment.getExternalStorageDirectory().getPath()
                    + "/cym/crash/";
            localFileUrl = writeLog(sb.toString(), path1);
        }

        Log.d("ColorPenSketch_CRASH","localFileUrl: "+localFileUrl);
        return localFileUrl;
    }

    /**
     * Each file name carries the current time to the second, so two crashes within one second go
     * to the same file. FileWriter opens in append mode, so the later log is added after the
     * earlier one. Returns the path, or null on IOException.
     */
    private static String writeLog(String log, String path1) {
        String time = getCurrentTimeString("yyyy-MM-dd_HH:mm:ss");
        String logPath = path1 + "crash_" + time + ".log";
        File logFile = new File(logPath);
        if (!logFile.getParentFile().exists()) {
            logFile.getParentFile().mkdirs();
        }
        try {
            Log.d("TAG", "写入到SD卡里面");
            logFile.createNewFile();
            FileWriter fw = new FileWriter(logFile, true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(log);
            bw.newLine();
            bw.close();
            fw.close();
            return logPath;
        } catch (IOException e) {
            Log.e("Crash_TAG", "an error occured while writing file...", e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * LogCollector.collect runs in doInBackground. onPostExecute then runs on the main thread and
     * builds the subject, the device text and a time-stamped file path. If sendLogFile returns
     * false, a mailto chooser opens with the same subject and text.
     */
    public static void logCollect(final LogCollector aLogCollector, final Activity aActivity, final
    PreferenceInfoManager aPreferenceInfoManager, final String aHasFilePath)
    {
        new AsyncTask<Void, Void, Boolean>()
        {
            protected void onPreExecute()
            {

            }

            protected Boolean doInBackground(Void[] empty)
            {
                return aLogCollector.collect();
            }

            protected void onPostExecute(Boolean success)
            {
                PackageInfo info = null;
                try {
                    info = aActivity.getPackageManager().getPackageInfo(aActivity.getPackageName(),0);
                    ApplicationInfo app=aActivity.getPackageManager().getApplicationInfo(aActivity.getPackageName(),0);

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String subject = EMAIL_TITLE + String.valueOf(info.versionCode) + "." + getBuildDate() + " " + getCurrentTimeString
                        ("yyyy-MM-dd HH:mm:ss") + " ";
                File fileDir = new File(Global.mColorPenSketchLogDirectory);
                if (!fileDir.exists()) {
                    // If the log directory still does not exist after mkdirs, the task ends
                    // silently without sending anything.
                    fileDir.mkdirs();
                    if (!fileDir.exists()) {
                        return;
                    }
                }
                String text = createMainText(aActivity, aPreferenceInfoManager);
                // File name from the current time to the second, with a .txt extension, inside the
                // log directory.
                String filePath = Global.mColorPenSketchLogDirectory + File.separator + getCurrentTimeString
                        ("yyyy-MM-dd_HH:mm:ss") + ".txt";
                if(!aLogCollector.sendLogFile(SUPPORT_EMAIL, subject, text, "Preface\nPreface line 2",
                        filePath,null,aHasFilePath))
                {
                    Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("mailto:" + SUPPORT_EMAIL));
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    Intent chooserIntent = Intent.createChooser(intent, null);
                    aActivity.startActivity(chooserIntent);
                }
            }
        }.execute();

    }

    /**
     * Same background collection as logCollect, but the output is always saved under the fixed
     * name Global.mLogName. Each call therefore targets the same file, and nothing is mailed.
     */
    public static void saveLogCollect(final LogCollector aLogCollector)
    {
        new AsyncTask<Void, Void, Boolean>()
        {

            protected void onPreExecute()
            {

            }

            protected Boolean doInBackground(Void[] empty)
            {
                return aLogCollector.collect();
            }

            protected void onPostExecute(Boolean success)
            {
                File fileDir = new File(Global.mColorPenSketchLogDirectory);
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                    if (!fileDir.exists()) {
                        return;
                    }
                }
                String filePath = Global.mColorPenSketchLogDirectory + File.separator +  Global.mLogName;
                Log.d("20170419devLog","getFilePath: "+filePath);

                aLogCollector.saveLogFile("Preface\nPreface line 2", filePath);



            }
        }.execute();
    }
    /**
     * Builds the mail body as key = value lines: the help text from resources, device model and
     * OS, screen size and density, connectivity, locale, purchase flag, package name, version and
     * time zone.
     */
    private static String createMainText(Activity aActivity, PreferenceInfoManager
            aPreferenceInfoManager) {
        boolean mlsLitePurchased = aPreferenceInfoManager.getIsGenuine();
        ConnectivityManager cm = (ConnectivityManager) aActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni[] = cm.getAllNetworkInfo();
        boolean mobile = false, wifi = false;
        // A network type counts only when it is currently connected. Both flags can be true at
        // once.
        for (NetworkInfo n : ni) {
            if (n.getTypeName().equalsIgnoreCase("WIFI") && n.isConnected())
                wifi = true;
            if (n.getTypeName().equalsIgnoreCase("MOBILE") && n.isConnected())
                mobile = true;
        }
        // 获取屏幕的解析度
        DisplayMetrics dm = new DisplayMetrics();
        aActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float xdpi = dm.xdpi;
        float ydpi = dm.ydpi;

        Display localDisplay = aActivity.getWindowManager().getDefaultDisplay();
        int ScreenWidth = localDisplay.getWidth();
        int ScreenHeight = localDisplay.getHeight();

        // The physical diagonal comes from pixels divided by dpi on each axis. Example: 1080 ×
        // 1920 at 480 dpi gives 2.25² + 4² = 21.06, so about 4.59 inches.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);

        String text = "";
        text += aActivity.getString(R.string.Com_feedback_help_contact_us_summary); // get body of email from string.xml
        text += "Manufacturer = " + Build.MANUFACTURER + "\n";
        text += "Model = " + Build.MODEL + "\n";
        text += "OS version = " + Build.VERSION.SDK + "\n";
        text += "OSV = " + Build.VERSION.RELEASE + "\n";
        text += "OSType = " + "Android" + "\n";
        text += "ScreenInches = " + screenInches + "\n";
        text += "ScreenWidth = " + ScreenWidth + "\n";
        text += "ScreenHeight = " + ScreenHeight + "\n";
        text += "Xdpi = " + xdpi + "\n";
        text += "Ydpi = " + ydpi + "\n";
        text += "Internet 3G = " + mobile + "\n";
        text += "Internet wifi = " + wifi + "\n";
        text += "OSLang = " + Locale.getDefault().getLanguage() + "_" + Locale.getDefault
                ().getCountry() + "\n";

        text += "Product = " + "ColorSketch" + "\n";
        text += "mlsLitePurchased = " + mlsLitePurchased + "\n";
        text += "PACKAGE_NAME = " + aActivity.getPackageName() + "\n";

        text += "Cloud = " + "" + "\n";
        String buildTime="";
        try {
        ApplicationInfo ai = aActivity.getPackageManager().
                getApplicationInfo(aActivity.getPackageName(), 0);
        ZipFile zf = new ZipFile(ai.sourceDir);
        ZipEntry ze = zf.getEntry("classes.dex");
        long time = ze.getTime();
        zf.close();
            SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd");
            buildTime = sdf.format(new Date(time));
        } catch (Exception e) {
            e.printStackTrace();
        }

        PackageInfo info = null;
        try {
            info = aActivity.getPackageManager().getPackageInfo(aActivity.getPackageName(), 0);
            ApplicationInfo app=aActivity.getPackageManager().getApplicationInfo(aActivity.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Version line: the package version code, then the fixed date from getBuildDate.
        text += "App version = " + String.valueOf(info.versionCode) + " " + getBuildDate() + "\n";

        text += "AppLang = " + "all" + "\n";
        // Short name of the default zone, always the standard-time form, since the daylight flag
        // is false.
        String timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        text += "Regional = " + timeZone;
        return text;
    }

    /**
     * Schedules cls to start again 1 ms from now through AlarmManager, then finishes activity and
     * ends the process with status 2. Global.instance must already be set, because its context
     * creates the PendingIntent and reads the alarm service.
     */
    public static void reStartApp(Activity activity, Class cls) {
        // 直接开启主Activity

        Intent intent = new Intent(activity, cls);
        // The "crash" extra lets the restarted activity tell a crash restart from a normal launch.
        intent.putExtra("crash", true); // 如果是异常导致的重启加一些数据，在主activity可以通过getIntent获取
        // flags 表示如果在这个active上有其他正在显示的Activity 就全部干掉，
        // 避免一打开又是crash
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent restartIntent = PendingIntent.getActivity(Global.instance
                        .getBaseContext(), 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // 退出程序
        AlarmManager mgr = (AlarmManager) Global.instance.getBaseContext()
                .getSystemService(Context.ALARM_SERVICE);
        long Timeinterval = System.currentTimeMillis() + 1;

        mgr.set(AlarmManager.RTC, Timeinterval , restartIntent); // 重启应用

        activity.finish();
        System.exit(2);

    }

    public static void saveFileFromServer(Uri uri,String path,Context context) throws IOException {
        // Opens the content Uri read-only and copies its bytes to the file at path, creating or
        // overwriting it. IOException propagates to the caller.
        ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

            InputStream input = new FileInputStream(fileDescriptor);
            OutputStream out = new FileOutputStream(path);
            byte[] buf = new byte[1024];
            int len;
            // Stops at the first read that returns 0 or fewer bytes.
            while ((len = input.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            input.close();
            out.close();
            parcelFileDescriptor.close();
    }

}
