package com.zenvetia.colorpen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.github.danielnilsson9.colorpickerview.view.ColorPanelView;
import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;
import com.ufro.android.mozbiisdk.MozbiiBleCallBack;
import com.ufro.android.mozbiisdk.MozbiiBleWrapper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements TurnTableListener,
        ColorPickerView.OnColorChangedListener, MozbiiBleCallBack, View.OnClickListener {

    public static Handler mMainActivityHandler;
    private int mZoomLayoutHeight;
    private PointF mTouchStart;
    private PointF mMidStart;
    private PointF mLastMidStart;
    private int mSelectBrush;
    private int mSelectColor;

    private ArrayList<String> mUndoPathArrayList;
    private ArrayList<Integer> mSaveTempImageArrayList;
    private String mCameraImagePath;
    private int mMozbiiColorIndex;
    private String mSaveImagePath;
    private DrawingView mDrawingView;
    private PhotoView mPhotoView;
    private TextView mDialogContentTV;
    private ProgressDialog mBluetoothConnectDialog;
    private ImageView mBluetoothIV;
    private ImageView mBatteryIV;
    private int mBattery;
    private ColorPickerView mColorPickerView;
    private ColorPanelView mOldColorPanelView;
    private ColorPanelView mNewColorPanelView;
    private ArrayList<Integer> mHistoryColor;
    private ArrayList<View> mHistoryColorView;
    private PopupWindow mHistoryPopupWindow;
    private Runnable mDeviceNotFoundRunnable;
    private MozbiiBleWrapper mMozbiiBleWrapper;
    private TurnTable mColorTurnTable;
    private boolean mToOtherPlace;
    private ZoomLayout mZoomLayout;
    private int mZoomLayoutWidth;

    private float mOldDist;

    private int mNowScale;

    private float[] mTempXY;
    private PointF mXYPoint;
    private Matrix mInverse;
    private PreferenceInfoManager mPreferenceInfoManager;
    private Timer mBatteryTimer;

    /**
     * Saves a copy of the given bitmap as a PNG file in the temp directory for undo,
     * keeping at most six undo entries.
     */
    private void setUndo(final Bitmap icon) {
        String savePath;

        // Any drawing change clears the saved image path, so the next share saves the current
        // canvas again instead of sending an older file.
        if (!mSaveImagePath.equals(""))
            mSaveImagePath = "";
        File undoDirectory = new File(Global.mColorPenSketchTempDirectory);
        if (!undoDirectory.exists()) {
            boolean result = undoDirectory.mkdirs();
            Log.d("20170407joshLog",
                    "mColorPenSketchTempDirectory: " + result);
        }
        synchronized (mUndoPathArrayList) {
            // Keeps at most six undo paths: when six are held, entries 1 to 5 slide down to slots
            // 0 to 4 and the last slot is dropped, so the oldest path is discarded before the new
            // one is added.
            if (mUndoPathArrayList.size() >= 6) {
                int temp = 1;
                for (int i = 0; i < 5; i++) {
                    mUndoPathArrayList.set(i, mUndoPathArrayList.get(temp));
                    temp++;
                }
                mUndoPathArrayList.remove(mUndoPathArrayList.size() - 1);
            }
            // Each undo file gets a fresh UUID name, so paths never collide and an older undo file
            // is never overwritten.
            savePath = Global.mColorPenSketchTempDirectory + "/"
                    + PPUtility.getUUID() + "_temp.png";
            synchronized (mUndoPathArrayList) {
                mUndoPathArrayList.add(savePath);
            }
            // One entry is added to mSaveTempImageArrayList for every path added above, so both
            // lists grow together.
            mSaveTempImageArrayList.add(1);
        }

        // The bitmap is written on the thread pool, so the path is already in the undo list before
        // its file exists on disk.
        CopyFilesForUndoRedoAsyncTask copyFilesForUndoRedoAsyncTask = new CopyFilesForUndoRedoAsyncTask(
                icon, 0, savePath);
        copyFilesForUndoRedoAsyncTask.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * ZoomAndDrag handling of onTouchDown.
     *
     * @param event MotionEvent
     */
    private void zoomAndDragDown(MotionEvent event) {
        mZoomLayoutWidth = mZoomLayout.getWidth();
        mZoomLayoutHeight = mZoomLayout.getHeight();
        mOldDist = PPUtility.getSpacing(event);
        mTouchStart.set(event.getX(), event.getY());
        if (mZoomLayout.mIsScale) {
            (mZoomLayout.getParent())
                    .requestDisallowInterceptTouchEvent(true);
        } else {
            (mZoomLayout.getParent())
                    .requestDisallowInterceptTouchEvent(false);
        }
    }

    /**
     * ZoomAndDrag handling of onTouchMove.
     *
     * @param event MotionEvent
     */
    private void zoomAndDragMove(MotionEvent event) {
        float distDiff;
        float newDist;
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;

        (mZoomLayout.getParent()).requestDisallowInterceptTouchEvent(false);

        int movedX = 0;
        int movedY = 0;

        // Both coordinates at zero mark the first move of a gesture; the drag offset is zero so
        // the image does not jump by the full distance from the origin.
        if ((mLastMidStart.x == 0.0f) && (mLastMidStart.y == 0.0f)) {// 第一次摸螢幕
            movedX = 0;
            movedY = 0;
        } else {
            movedX = (int) (x - mLastMidStart.x);
            movedY = (int) (y - mLastMidStart.y);
        }

        mLastMidStart.x = x;
        mLastMidStart.y = y;

        if ((movedX != 0) || (movedY != 0)) {
            // The layout bounds are mapped through the image matrix to get the displayed image
            // size, which is compared with the layout size below.
            RectF rect = new RectF(0, 0, mZoomLayoutWidth, mZoomLayoutHeight);
            Matrix matrix = mZoomLayout.getImageViewMatrix();
            if (matrix != null)
                matrix.mapRect(rect);
            // Drag only when the image is larger than the layout
            if ((rect.width() > mZoomLayoutWidth)
                    || (rect.height() > mZoomLayoutHeight))
                mZoomLayout.mOffsetMatrix.postTranslate(movedX, movedY);
        }

        newDist = PPUtility.getSpacing(event);
        distDiff = Math.abs(newDist - mOldDist);

        // Both limits of 10 pixels filter out small finger jitter; each scale step needs the
        // finger spacing to change by more than 10 pixels since the last step.
        if ((newDist > 10f) && (distDiff > 10f)) {
            mZoomLayout.mIsScale = true;

            if ((newDist / mOldDist > 1f)) {// 放大
                // mNowScale counts steps from 1 to 40, and each zoom-in step multiplies the scale
                // by 1.1, around the gesture midpoint.
                if ((mNowScale < 40) && (mNowScale >= 1)) {
                    mNowScale += 1;
                    mZoomLayout.mZoomMatrix.postScale(1.1f, 1.1f,
                            mMidStart.x, mMidStart.y);
                }
            } else {// 縮小
                if ((mNowScale <= 40) && (mNowScale > 1)) {
                    mNowScale -= 1;
                    // Returning to step 1 resets the matrix rather than applying 0.9, so repeated
                    // 1.1 and 0.9 steps do not leave a leftover scale (1.1 × 0.9 = 0.99, not 1).
                    if (mNowScale <= 1) {
                        mZoomLayout.mZoomMatrix.reset();
                        mNowScale = 1;
                    } else {
                        if (mNowScale > 1) {
                            mZoomLayout.mZoomMatrix.postScale(0.9f, 0.9f,
                                    mMidStart.x, mMidStart.y);
                        }
                    }
                }
            }
            mZoomLayout.mIsScale = false;
            // The spacing is updated only after a scale step, so the 10 pixel change is measured
            // from the last step.
            mOldDist = newDist;
        }
    }

    /**
     * ZoomAndDrag handling of onTouchUp
     * @param action
     */
    private void zoomAndDragUP(final int action) {
        switch (action) {
            case MotionEvent.ACTION_UP:
                (mZoomLayout.getParent()).requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Clearing the last midpoint on pointer up makes the next move count as a new
                // gesture, so lifting one finger does not cause a drag jump.
                mLastMidStart.x = 0;
                mLastMidStart.y = 0;
                (mZoomLayout.getParent()).requestDisallowInterceptTouchEvent(false);
                break;
        }
    }

    /**
     * Maps the touch point to canvas coordinates through the inverse display matrix.
     * @param event MotionEvent
     */
    private void getRealPoint(MotionEvent event) {
        mInverse.reset();
        // Touch points are in screen space; the inverted display matrix maps them back to canvas
        // pixels, so strokes land in the right place at any zoom or offset.
        mZoomLayout.mDisplayMatrix.invert(mInverse);
        mTempXY[0] = event.getX(0);
        mTempXY[1] = event.getY(0);
        mInverse.mapPoints(mTempXY);
        mXYPoint.x = (int) mTempXY[0];
        mXYPoint.y = (int) mTempXY[1];
    }

    private void saveImage() {
        Bitmap bitmap;
        // The output bitmap uses the photo bitmap's size; layers drawn after it are drawn at the
        // origin with an identity matrix and are not scaled to fit.
        bitmap = Bitmap.createBitmap(
                mPhotoView.getBitmap().getWidth(),
                mPhotoView.getBitmap().getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // With no loaded image the background is filled white, so the saved PNG does not come out
        // transparent.
        if (!mPhotoView.hasImage()) {
            canvas.drawColor(Color.WHITE);
        }
        if (!mPhotoView.getIsShowOriginalImage()) {
            canvas.drawBitmap(mPhotoView.getBitmap(), new Matrix(), null);
        } else {
            if (null != mPhotoView.getOriginalBitmap()) {
                canvas.drawBitmap(mPhotoView.getOriginalBitmap(), new Matrix(), null);
            }
        }

        // The drawing layer is drawn last so strokes sit above the background photo.
        canvas.drawBitmap(mDrawingView.getMergedLayer(), new Matrix(), null);
        SaveTask saveTask = new SaveTask();
        saveTask.execute(bitmap);
    }

    /**
     * Share the current canvas file.
     */
    private void shareImage() {
        // With no saved file the image is saved first; in that case this call does not start the
        // share.
        if (mSaveImagePath.equals("")) {
            saveImage();
        } else {
            mToOtherPlace = true;
            File file = new File(mSaveImagePath);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/png");
            // Android O and later gets a FileProvider content URI; older versions get a plain file
            // URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                share.putExtra(
                        Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(MainActivity.this,
                                getResources().getString(R.string.provider_google),
                                file));
            } else {
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            startActivity(Intent.createChooser(share, getString(R.string.Com_share)));
        }
    }

    /**
     * Opens the image picker to choose a picture for the canvas.
     */
    private void loadPicture() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, ""),
                1);
    }

    /**
     * open Camera.
     */
    private void openCamera() {
        // The file name comes from the time to the second, so two shots in the same second use the
        // same name.
        String imgName = (new SimpleDateFormat(
                "'ColorPenSketch_'yyyyMMddHHmmss'.jpg'")).format(new Date());
        File imgFile = new File(Global.mDirectory, imgName);
        // The path is stored before the camera starts, so the result handler can find the photo;
        // the camera writes to the URI given as EXTRA_OUTPUT.
        mCameraImagePath = imgFile.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = FileProvider.getUriForFile(MainActivity.this,
                getResources().getString(R.string.provider_google), imgFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 2);
    }

    private String getImagePath(Uri uri) {
        String[] pro = { MediaStore.Images.Media.DATA };
        // 如果是content路徑
        if ("content".equals(uri.getScheme())) {
            // Content URIs are resolved through the media DATA column; if the cursor is null, null
            // is returned, so callers must handle null.
            Cursor cursor = managedQuery(uri, pro, null, null, null);

            if (cursor != null) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } else {
                return null;
            }
        }

        // 如果是File路徑，不做處理，直接回傳
        return uri.getPath();
    }

    /**
     * Implements TurnTable interface. Call back method to change a new color to drawing canvas.
     * @param newColor a new pen color to be used in drawing canvas.
     */
    @Override
    public void changeColor(int newColor) {
        // Brush value 4 is the eraser; choosing a color switches back to the pen so the new color
        // is used at once.
        if (mSelectBrush == 4) {
            changeEraserToPen();
        }
        mDrawingView.setDrawColor(newColor);
        mSelectColor = newColor;
        Log.d("20170413joshLog", "changeColor");
        mPreferenceInfoManager.setLastSelectColor(mSelectColor);
    }

    /**
     * Call back method of history color button. Call a popup window to show historic selected colors.
     */
    @Override
    public void clickHistoryButton() {
        if (mHistoryColorView.size() > 0) {
            if (!mHistoryPopupWindow.isShowing()) {
                mHistoryPopupWindow.showAtLocation(mZoomLayout, Gravity.RIGHT
                        | Gravity.CENTER_VERTICAL,(int) getResources().getDimension(R.dimen.history_PopupWindow_padding_right), (int) getResources().getDimension(R.dimen.history_PopupWindow_padding_top));
            } else {
                mHistoryPopupWindow.dismiss();
            }
        } else {
            Toast.makeText(this,
                    getResources().getString(R.string.no_history),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Color picker listener method to handle manually selected color from color picker.
     * @param color color value selected
     */
    @Override
    public void onColorChanged(int color) {
        // Only acts while the picker is shown, so color changes made in code while it is hidden do
        // not reach the drawing view.
        if (mColorPickerView.isShown()) {
            if (null != mNewColorPanelView) {
                mNewColorPanelView.setColor(mColorPickerView.getColor());
            }
            // Alpha is turned into a fraction rounded down to two decimals, for example alpha 128
            // gives 128 × 100 / 255 = 50.19, stored as 0.50.
            float opaque = (int) ((float) (Color.alpha(color) * 100 / 255f)) / 100f;
            if (null != mDrawingView) {
                mDrawingView.setDrawColor(color);
                mDrawingView.setDrawingAlpha(opaque);
            }
            mSelectColor = color;
            mColorTurnTable.setInnerArcColor(mSelectColor);
            Log.d("20170413joshLog", "a onColorChanged");
            mPreferenceInfoManager.setLastSelectColor(mSelectColor);
        }
    }

    /**
     * update UI when ColorPen connects to the Android system.
     */
    @Override
    public void onMozbiiConnected() {
        runOnUiThread(new Runnable() {
            public void run() {
                // A connection cancels the pending device-not-found callback, so the not-found
                // handling does not run after a successful connect.
                mMainActivityHandler
                        .removeCallbacks(mDeviceNotFoundRunnable);
                if (null != mMozbiiBleWrapper) {
                    if (null != mDialogContentTV) {
                        mDialogContentTV
                                .setText(getResources().getString(
                                        R.string.bluetooth_connect));
                    }

                    if (null != SettingActivity.mSettingActivityHandler) {
                        SettingActivity.mSettingActivityHandler
                                .sendEmptyMessage(R.id.connect_bluetooth_notify_setting_activity);
                    }
                    mBluetoothIV.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_bluetooth_on));
                    checkBattery();
                }
                Toast.makeText(MainActivity.this,
                        getString(R.string.bluetooth_connect),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * update UI when ColorPen disconnects to the Android system.
     */
    @Override
    public void onMozbiiDisconnected() {
        runOnUiThread(new Runnable() {
            public void run() {
                mBluetoothIV.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_bluetooth_off));
                mBatteryIV.setVisibility(View.INVISIBLE);
                if (null != SettingActivity.mSettingActivityHandler) {
                    SettingActivity.mSettingActivityHandler
                            .sendEmptyMessage(R.id.disconnect_bluetooth_notify_setting_activity);
                }
                // The battery timer is cancelled on disconnect; a new timer is made on the next
                // connect.
                if (mBatteryTimer != null) {
                    mBatteryTimer.cancel();
                }
                Toast.makeText(MainActivity.this,
                        getString(R.string.bluetooth_disconnect),
                        Toast.LENGTH_SHORT).show();
                // After a disconnect a message is posted to search for the pen again.
                mMainActivityHandler
                        .sendEmptyMessage(R.id.search_color_pen);
            }
        });
    }

    /**
     * Shows the battery icon and periodically requests the ColorPen battery status.
     * Also dismisses the connecting dialog once the ColorPen is connected.
     */
    private void checkBattery() {
        mBatteryIV.setVisibility(View.VISIBLE);
        mBatteryIV.setImageDrawable(getResources().getDrawable(
                R.drawable.ic_battery_100));
        // The first battery request is sent after 2 seconds and then every 100 seconds; the
        // connect dialog is dismissed from the timer once the wrapper is present.
        mBatteryTimer = new Timer();
        mBatteryTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (null != mMozbiiBleWrapper) {
                    mMozbiiBleWrapper.updateBattery();
                    if (null != mBluetoothConnectDialog
                            && mBluetoothConnectDialog.isShowing()) {
                        mBluetoothConnectDialog.dismiss();
                    }
                }
            }
        }, 2000, 100000);
    }

    /**
     * update UI when ColorPen changes the color of its tip.
     * If ColorPen is in eraser-mode, it will be set to pen mode automatically.
     */
    @Override
    public void onMozbiiColorArrayChanged(final int[] picked) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Global.mNowActivity sets where the pen color goes: 0 applies it to drawing here,
                // 1 sends it to the vote screen; any other value ignores it.
                switch (Global.mNowActivity) {
                    case 0:
                        // The color is read at mMozbiiColorIndex, which is set by
                        // onMozbiiColorIndexChanged; the index is not checked against the array
                        // length.
                        mSelectColor = picked[mMozbiiColorIndex];
                        int alpha = Color.alpha(mSelectColor);
                        int red = Color.red(mSelectColor);
                        int green = Color.green(mSelectColor);
                        int blue = Color.blue(mSelectColor);
                        // toHexString drops leading zeros, so this log string can be shorter than
                        // eight digits; it is only used for logging.
                        String argb = "#" + Integer.toHexString(alpha)
                                + Integer.toHexString(red)
                                + Integer.toHexString(green)
                                + Integer.toHexString(blue);
                        Log.d("ColorPen_MainActivity", "mSelectColor mMozbiiColorIndex: "
                                + mMozbiiColorIndex + " ARGB: " + argb
                                + " colors.length: " + picked.length);
                        mColorTurnTable.setInnerArcColor(mSelectColor);
                        mColorPickerView.setColor(mSelectColor, true);
                        mOldColorPanelView.setColor(mSelectColor);
                        mDrawingView.setDrawColor(mSelectColor);

                        if (mSelectBrush == 4) {
                            changeEraserToPen();
                        }
                        break;
                    case 1:
                        if (null != MyColorVoteActivity.mMyColorVoteActivityHandler) {
                            Message message = new Message();
                            message.what = R.id.picker_color_to_vote;
                            message.arg1 = picked[mMozbiiColorIndex];
                            MyColorVoteActivity.mMyColorVoteActivityHandler
                                    .sendMessage(message);
                        }
                        break;
                }
            }
        });

    }

    /**
     * update current selected ColorPen tip color index
     */
    @Override
    public void onMozbiiColorIndexChanged(int index) {
        mMozbiiColorIndex = index;
    }

    /**
     * update UI the battery icon when the battery of ColorPen is changed (every 100 seconds).
     */
    @Override
    public void onMozbiiBatteryStatusChanged(final int aBattery) {
        runOnUiThread(new Runnable() {
            public void run() {
                mBattery = aBattery;
                // Battery values map to icons in bands of 20; zero, negative values and values
                // above 100 leave the current icon unchanged.
                if (aBattery <= 100 && aBattery > 80) {
                    mBatteryIV.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_battery_100));
                } else if (aBattery <= 80 && aBattery > 60) {

                    mBatteryIV.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_battery_80));
                } else if (aBattery <= 60 && aBattery > 40) {

                    mBatteryIV.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_battery_60));
                } else if (aBattery <= 40 && aBattery > 20) {

                    mBatteryIV.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_battery_40));
                } else if (aBattery <= 20 && aBattery > 0) {

                    mBatteryIV.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_battery_20));
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shutdown order is timer, then disconnect, then stop scanning, then remove the pending
        // callback; the wrapper is set to null so later callbacks and timer runs skip their work.
        if (mMozbiiBleWrapper != null) {
            if (mBatteryTimer != null) {
                mBatteryTimer.cancel();
            }
            if (mMozbiiBleWrapper.isConnected()) {
                mMozbiiBleWrapper.disconnect();
            }
            mMozbiiBleWrapper.stopScanning();
            mMozbiiBleWrapper = null;
            mMainActivityHandler.removeCallbacks(mDeviceNotFoundRunnable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Handles clicks on the history color views and applies the chosen color.
     * @param v view clicked
     */
    @Override
    public void onClick(View v) {
        int location = -1;

        // The loop runs over mHistoryColor, and the same index is used in mHistoryColorView, so
        // both lists must keep the same order and length.
        for (int i = 0; i < mHistoryColor.size(); i++)
            if (mHistoryColorView.get(i) == v) {
                location = i;
                break;
            }

        if (location != -1) {
            if (mSelectBrush == 4) {
                changeEraserToPen();
            }
            mDrawingView.setDrawColor(mHistoryColor.get(location));
            mSelectColor = mHistoryColor.get(location);
            mColorTurnTable.setInnerArcColor(mSelectColor);
            Log.d("20170413joshLog", "onClick");
            mPreferenceInfoManager.setLastSelectColor(mSelectColor);
        }
        // The popup closes on every click, even when the view is not a history entry.
        mHistoryPopupWindow.dismiss();
    }

    private void changeEraserToPen() {
        setPenAndEraserStatus(0);
    }

    private boolean Run_Backup_new_part1() {

        // The journal file is backed up only when the database file backup returns true; this
        // method itself always returns true.
        if (Run_Backup_new_part2("ColorPenDB")) {

            Run_Backup_new_part2("ColorPenDB-journal");
        }
        return true;
    }

}
