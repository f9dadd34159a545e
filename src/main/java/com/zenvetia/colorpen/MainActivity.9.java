package com.zenvetia.colorpen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;
import com.zenvetia.colorpen.Flood.FloodColor;
import com.zenvetia.colorpen.strokesize.StrokeSizePopupWindow;
import com.zenvetia.permissionsmanager.PermissionsResult;
import com.ufro.android.mozbiisdk.MozbiiBleCallBack;
import com.ufro.android.mozbiisdk.MozbiiBleWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends Activity implements TurnTableListener,
        ColorPickerView.OnColorChangedListener, MozbiiBleCallBack, View.OnClickListener {

    public static Handler mMainActivityHandler;

    private PhotoView mPhotoView;
    private PreferenceInfoManager mPreferenceInfoManager;

    private String mLoadPicturePath;
    private String mSaveImagePath;
    private boolean mIsShare;
    private boolean mIsFilling;
    private DrawingView mDrawingView;
    private String mCameraImagePath;
    private boolean mIsNeedSaveDraft;
    private FloodColor mFloodColor;
    private int mSelectColor;
    private boolean mToOtherPlace;
    private ImageView mUndoIV, mRedoIV;
    private FileInputStream mSourceFile;
    private FileOutputStream mDestinationFile;
    private ArrayList<String> mUndoPathArrayList;
    private ArrayList<Integer> mSaveTempImageArrayList;
    private ProgressDialog mLoadingDialog;
    private boolean mIsPNGFile;
    private MozbiiBleWrapper mMozbiiBleWrapper;

    private Runnable mDeviceNotFoundRunnable;

    /**
     * Writes the drawing to a fixed draft.png and closes the activity only if that write
     * succeeded; on failure the activity stays open and the draft flag stays set.
     */
    private class SaveDraftImageTask extends AsyncTask<Bitmap, Void, File> {
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(MainActivity.this);
            mProgressDialog.setMessage(getString(R.string.Com_saving));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.show();
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected File doInBackground(Bitmap... params) {
            File dest = new File(Global.mDirectory, "draft.png");
            FileOutputStream fos = null;

            try {
                fos = new FileOutputStream(dest);
                boolean seccuss = params[0].compress(
                        Bitmap.CompressFormat.PNG, 100, fos);
                if (!seccuss) {
                    // A null result tells onPostExecute the save failed, so it will not clear the
                    // draft state or finish.
                    dest = null;
                }
            } catch (IOException e) {
                dest = null;
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e1) {
                    // A failed close also counts as a failed save, even when compress reported
                    // success.
                    dest = null;
                }
            }

            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }

            if (params[0] != null) {
                if (!params[0].isRecycled()) {
                    params[0].recycle();
                }
            }

            return dest;
        }

        @Override
        protected void onPostExecute(File result) {
            mProgressDialog.dismiss();
            if (null != result) {
                // Clearing both flags before finish() keeps the back-key handler from asking to
                // save the same draft again.
                mIsNeedSaveDraft = false;
                mDrawingView.setHasDrawing(false);
                // These stored paths let the next launch reopen the images this draft was drawn
                // on.
                mPreferenceInfoManager.setLastLineImagePath(Global.mLineMainPath);
                mPreferenceInfoManager.setLastOriginalImagePath(Global.mMainOriginalPath);
                finish();
            }
        }
    }

    /**
     * Saves a new sketch under a name built from the time, to the second, so two saves in the same
     * second write to the same file.
     */
    private class SaveTask extends AsyncTask<Bitmap, Void, File> {
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(MainActivity.this);
            mProgressDialog.setMessage(getString(R.string.Com_saving));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.show();
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        protected File doInBackground(Bitmap... params) {
            FileOutputStream fos = null;

            String fileName = new SimpleDateFormat("'ColorPenSketch_'yyyyMMddHHmmss'.png'").format(new Date());
            File dest = new File(Global.mColorPenSketchDirectory, fileName);
            // Set before the write, so it holds this path even when the save fails.
            mSaveImagePath = dest.getAbsolutePath();
            try {
                fos = new FileOutputStream(dest);
                boolean seccuss = params[0].compress(
                        Bitmap.CompressFormat.PNG, 100, fos);
                if (seccuss) {
                    // The media scan broadcast makes the new picture show up in gallery apps.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            Uri.fromFile(dest)));
                } else {
                    dest = null;
                }
            } catch (IOException e) {
                dest = null;
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e1) {
                    dest = null;
                }
            }

            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }

            if (params[0] != null) {
                if (!params[0].isRecycled()) {
                    params[0].recycle();
                }
            }

            return dest;
        }

        @Override
        protected void onPostExecute(File result) {
            mProgressDialog.dismiss();
            if (null != result) {
                Toast.makeText(
                        MainActivity.this,
                        getString(R.string.Com_saved) + result.getName(),
                        Toast.LENGTH_LONG).show();
            }
            // Sharing runs even when the save failed; shareImage then works from whatever
            // mSaveImagePath holds.
            if (mIsShare) {
                mIsShare = false;
                shareImage();
            }
            mToOtherPlace = false;
        }
    }

    private class MySizePopupWindow extends StrokeSizePopupWindow {
        MySizePopupWindow(Context context) {
            super(context);
        }

        @Override
        public float convertValue(float inputValue) {
            // The popup gives a value on a 0 to 100 scale, while the brush expects 0 to 1; for
            // example 50 becomes 0.5.
            return mDrawingView.getBrush().getSizeFromScaledSize(inputValue / 100);
        }
    }

    /**
     * Copies the named database file into ColorPen/Tmp on external storage. Returns true only
     * after the copy; it returns false when storage is not writable or any step throws.
     */
    private boolean Run_Backup_new_part2(String dbFilePath) {
        try {
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();
            String currentDBPath = data.getPath();

            if (sd.canWrite()) {
                String currentDBPath2 = "//data//com.zenvetia.colorpen//databases//"+ dbFilePath;
                String backupPath2 = "//ColorPen//Tmp//"+ dbFilePath;
                File currentDB = new File(data, currentDBPath2);
                File backupDir2 = new File(sd, backupPath2);

                // mkdirs makes the full path as directories, which creates every parent folder.
                // The delete below then removes the last level, so the file can be created under
                // that name.
                if (!backupDir2.exists()) {
                    backupDir2.mkdirs();
                }

                if (backupDir2.exists()) {
                    backupDir2.delete();
                }

                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backupDir2).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
                // The scan lets the copied file show up over USB and in media apps without a
                // reboot.
                callMediaScanner(new String[] { backupDir2.toString() });
                return true;
            }

        } catch (Exception e) {
            return false;
        }
        return false;
    }

    private void callMediaScanner(String[] files) {
        MediaScannerConnection.scanFile(this, files,
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("ExternalStorage", "Scanned" + path + ":");
                        Log.i("ExternalStorage", "uri =" + uri);
                    }
                });
    }

    private void cleanDrawingAndPhotoViewBitmap() {
        mPhotoView.uninit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ColorPen_MainActivity", "onActivityResult");
        // Request 1 is a picked image, 2 is the camera, 2019 ends the activity when cancelled, and
        // 2011 carries the result of the permission screen.
        switch (requestCode) {
            case 1:
                if (data != null && data.getData() != null) {
                    // A URI from outside the media store has no local file path, so its content is
                    // first downloaded into the app directory.
                    if (!data.getData().getPath().contains("media/external/images")) {
                        new CopyFilesFromServerAsyncTask(data.getData()).execute();
                    } else {
                        if(!PPUtility.isJpgFormat(getContentResolver(), data.getData())){
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_preview_load_format_error), Toast.LENGTH_LONG).show();
                            return;
                        }

                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor c = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
                        c.moveToFirst();
                        // Looks only at the end of the stored path, so "x.png" and "x.PNG" both
                        // set the PNG flag. The flag is never cleared here.
                        if (c.getString(0).toUpperCase().endsWith("PNG")) {
                            mIsPNGFile = true;
                        }

                        mLoadPicturePath = getImagePath(data.getData());
                        Log.d("ColorPen_MainActivity", "mLoadPicturePath: "+mLoadPicturePath);

                        // A path containing "ppcp" is a file this app made earlier, so it is
                        // copied straight into line-image form without asking the user.
                        if (mLoadPicturePath.contains("ppcp")) {
                            new CopyFilesToLineImageAsyncTask().execute();
                        } else {
                            cleanDrawingAndPhotoViewBitmap();
                            showOriginalOrLineImageDialog();
                        }
                    }
                }
                break;
            case 2:
                if(!PPUtility.isJpgFormat(mCameraImagePath)){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_preview_load_format_error), Toast.LENGTH_LONG).show();
                    return;
                }
                if (new File(mCameraImagePath).exists()) {
                    mLoadPicturePath = mCameraImagePath;
                    cleanDrawingAndPhotoViewBitmap();
                    showOriginalOrLineImageDialog();
                }
                break;
            case 2019:
                if (RESULT_CANCELED == resultCode) {
                    finish();
                }
                break;
            case 2011:
                if(data!=null && data.getExtras().getInt("ActivityPermissionsResultStatus") == 0) {
                    PermissionsResult mPermissionsResult = (PermissionsResult)data.getSerializableExtra("PermissionsResultStatus");
                    boolean isGranted = true;;
                    // Camera use counts as granted only when every requested permission was
                    // granted.
                    for(int i=0; i<mPermissionsResult.mRequestNumber; i++) {
                        if(!mPermissionsResult.mIsGranted.get(i)) {
                            isGranted = false;
                        }
                        Log.d("20151207devLog", "mPermissionsResult.mManifestPermission.get("+i+"): " + mPermissionsResult.mManifestPermission.get(i));
                        Log.d("20151207devLog", "mPermissionsResult.mHasRequest.get("+i+"): " + String.valueOf(mPermissionsResult.mHasRequest.get(i)));
                        Log.d("20151207devLog", "mPermissionsResult.mIsGranted.get("+i+"): " + String.valueOf(mPermissionsResult.mIsGranted.get(i)));
                    }
                    mPreferenceInfoManager.setCameraPermission(isGranted);
                    if(isGranted){
                        if (!mToOtherPlace) {
                            openCamera();
                        }
                        mToOtherPlace = true;
                    }
                }
                break;
            default:
                break;
        }
        // Runs on every path, so the true set above is gone by the time this method returns.
        mToOtherPlace = false;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsNeedSaveDraft) {
                showSaveDraftDialog();
            } else {
                showLeaveAppDialog();
            }
            // Returning false after showing a dialog keeps the back key from closing the activity;
            // the dialogs decide whether to leave.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Flood-fills from a touched point. The colour picked there comes from what the user sees, not
     * from the drawing layer alone.
     */
    class DrawFullColorAsyncTask extends AsyncTask<Point, Integer, String> {
        private Bitmap temp;

        @Override
        protected void onPreExecute() {
            mMainActivityHandler
                    .sendEmptyMessage(R.id.change_color_from_color_picker);

            // Runs on the UI thread, so the composite is built before any further drawing can
            // change the layers.
            Bitmap tempA = Bitmap.createBitmap(mPhotoView.getBitmap().getWidth(), mPhotoView.getBitmap().getHeight(), Bitmap.Config.ARGB_8888);
            Bitmap tempB = mPhotoView.getBitmap();
            Bitmap tempC = mDrawingView.getMergedLayer();
            Canvas canvas = new Canvas(tempA);
            // The white base lets transparent pixels compare as white, as they look on screen, and
            // not as transparent black.
            canvas.drawColor(Color.WHITE);

            canvas.drawBitmap(tempB, new Matrix(), null);
            canvas.drawBitmap(tempC, new Matrix(), null);

            temp = Bitmap.createBitmap(tempA);
            tempA.recycle();
            mFloodColor = new FloodColor(temp, mDrawingView.getMergedLayer());
        }

        @Override
        protected String doInBackground(Point... params) {
            if (null != temp) {
                // A point outside the bitmap returns "fall" and nothing is applied. mIsFilling
                // then stays true, since only the "ok" path clears it.
                if (params[0].x >= temp.getWidth()
                        || params[0].y >= temp.getHeight()) {
                    temp.recycle();
                    temp = null;
                    return "fall";
                }

                int targetColor = temp.getPixel(params[0].x, params[0].y);
                mFloodColor.setFillColor(mSelectColor);
                mFloodColor.setTargetColor(targetColor);
                mFloodColor.floodFill(params[0].x, params[0].y);
            }

            return "ok";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Only a finished fill is committed, with a copy of the new layer pushed as an undo
            // step.
            if (result.equals("ok")) {
                mDrawingView.setMergedLayer(mFloodColor.getDrawImage());
                mDrawingView.updateView();
                mFloodColor.releaseBitmap();
                mFloodColor = null;
                mIsFilling = false;
                setUndo(mDrawingView.getMergedLayer().copy(Bitmap.Config.ARGB_8888, true));
                setUndoAndRedoStatus(1);
            }
        }
    }


    class SearchColorPenAsyncTask extends AsyncTask<Void, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... voids) {
            if (!mMozbiiBleWrapper.isConnected()) {
                // Removing the pending timeout first means repeated scans leave only one "not
                // found" callback, run 6.5 s after the latest scan started.
                mMainActivityHandler.removeCallbacks(mDeviceNotFoundRunnable);
                mMozbiiBleWrapper.startScanning();
                mMainActivityHandler.postDelayed(mDeviceNotFoundRunnable, 6500);
            }
            return "ok";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Turns the chosen image into a black-and-white copy named with "_ppcp_original", so later
     * imports of it are recognised by the "ppcp" check.
     */
    class CopyFilesToLineImageAsyncTask extends AsyncTask<Void, Integer, String> {
        boolean isSuccess = true;

        @Override
        protected void onPreExecute() {
            if (null != mLoadingDialog && !mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String printTime = PPUtility.getCurrentTimeString("yyyyMMdd_HHmmss");
            String fileName = printTime + "_ppcp_original" + ".png";
            String savePicPath = Global.mDirectory + "/" + fileName;

            try {
                mSourceFile = new FileInputStream(mLoadPicturePath);
                // Opened in append mode; the name carries the time to the second, so a second
                // import within that second would append to the same file.
                mDestinationFile = new FileOutputStream(savePicPath, true);
                PPUtility.copyFile(mSourceFile, mDestinationFile);

                Bitmap src = PPUtility.loadBitmap(savePicPath, 1);
                // 215 is the threshold handed to setImageBlackAndWhite.
                PPUtility.setImageBlackAndWhite(src, 215);

                if (null == src) {
                    isSuccess = false;
                }

                if (isSuccess) {
                    try {
                        File dest = new File(savePicPath);
                        FileOutputStream fos = new FileOutputStream(dest);
                        src.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.close();
                        src.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                        isSuccess = false;
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                isSuccess = false;
            }

            // The global paths are set even when the copy failed. Success is passed only through
            // msg.obj, because this task always returns "ok".
            Global.mLineMainPath = "";
            Global.mMainOriginalPath = savePicPath;

            return "ok";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("ok")) {
                // A new base image makes the old undo history useless, so it is reset before the
                // import is reported.
                resetUndoRedo();
                Message msg = new Message();
                msg.what = R.id.import_ppcp_finish;
                msg.obj = isSuccess;
                mMainActivityHandler.sendMessage(msg);
            }
        }
    }


    class CopyFilesFromServerAsyncTask extends AsyncTask<Void, Integer, String> {
        private String mPath;
        private Uri mUri;

        public CopyFilesFromServerAsyncTask(Uri uri) {
            mUri = uri;
        }

        @Override
        protected void onPreExecute() {
            if (null != mLoadingDialog && !mLoadingDialog.isShowing()) {
                mLoadingDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String printTime = PPUtility.getCurrentTimeString("yyyyMMdd_HHmmss");
            String fileName = printTime + "_server" + ".jpg";
            mPath = Global.mDirectory + "/" + fileName;
            // Set before the download, so a failed download still leaves mLoadPicturePath pointing
            // at the new path.
            mLoadPicturePath = mPath;
            try {
                PPUtility.saveFileFromServer(mUri, mPath, MainActivity.this);
            } catch (IOException e) {
                e.printStackTrace();
                return "fail";
            }
            return "ok";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // Assumes mLoadingDialog is not null here, unlike onPreExecute, which checks.
            mLoadingDialog.dismiss();
            if (result.equals("ok")) {
                cleanDrawingAndPhotoViewBitmap();
                showOriginalOrLineImageDialog();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_preview_load_format_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Writes one undo or redo snapshot to disk off the UI thread and then recycles it, so the
     * caller must not reuse the bitmap it passes in.
     */
    class CopyFilesForUndoRedoAsyncTask extends AsyncTask<Void, Integer, String> {
        Bitmap mBitmap;
        int mAction;
        String mTempImportPicturePath;

        public CopyFilesForUndoRedoAsyncTask(Bitmap bitmap, int action,
                                             String path) {
            mBitmap = bitmap;
            mAction = action;
            mTempImportPicturePath = path;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            Bitmap src = mBitmap;
            try {
                File dest = new File(mTempImportPicturePath);
                FileOutputStream fos = new FileOutputStream(dest);
                src.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                src.recycle();
            } catch (Exception e) {
                // A failed write is only logged, and the task still reports "ok", so the path list
                // may name a file that was not written.
                e.printStackTrace();
            }
            return "ok";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("ok")) {
                // With exactly two entries the undo icon is switched on and the redo icon shown as
                // greyed out.
                if (mUndoPathArrayList.size() == 2) {
                    mUndoIV.setImageDrawable(getResources().getDrawable(R.drawable.undo_selector));
                    mRedoIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_redo_g));
                }
                if (!mSaveTempImageArrayList.isEmpty()) {
                    // Drops the oldest pending-save marker, one per finished write.
                    mSaveTempImageArrayList.remove(0);
                }
                System.gc();
            }
        }
    }
}
