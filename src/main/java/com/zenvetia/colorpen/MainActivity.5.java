package com.zenvetia.colorpen;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Toast;

import com.github.danielnilsson9.colorpickerview.view.ColorPanelView;
import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;
import com.zenvetia.colorpen.strokesize.StrokePopupSeekBar;
import com.zenvetia.colorpen.strokesize.StrokeSizePopupWindow;
import com.zenvetia.permissionsmanager.PermissionMain;
import com.zenvetia.permissionsmanager.PermissionsPref;
import com.ufro.android.mozbiisdk.MozbiiBleCallBack;
import com.ufro.android.mozbiisdk.MozbiiBleWrapper;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends Activity implements TurnTableListener, ColorPickerView.OnColorChangedListener, MozbiiBleCallBack, View.OnClickListener {
    private int mSelectColor, mSelectBrush;
    private int mRealWindowHeight, mRealWindowHeightDpi;
    private int mBattery, mEdgeDetectionDownX, mEdgeDetectionDownY, mEdgeDetectionMoveX, mEdgeDetectionMoveY;
    // 0: original image, 1: edge image
    private int mShowing;
    private boolean mToOtherPlace, mIsShare, mIsOriginal, mIsEdgeDetectionAgain, mIsDismissPopupWindow;
    private ImageView mPenIV, mWaterPenIV, mPencilIV, mColorPenIV, mEraserIV, mColorFillIV, mColorPickerIV, mStrokeIV, mBluetoothIV, mBatteryIV;
    private ImageView mUndoIV, mRedoIV, mCompareIV, mEdgeDetectionIV;
    private LinearLayout mUndoLL, mRedoLL, mCompareLL, mShareImageLL, mSaveImageLL, mImportPicFromCameraLL, mImportPicLL, mBottomBarLL, mCleanLL, mNewEmptyCanvasLL;
    private LinearLayout mSettingLL, mMyColorVoteLL, mEdgeDetectionLL, mBottomToolBarLL, mTopToolBarLL, mStretchLL;
    private MozbiiBleWrapper mMozbiiBleWrapper;
    private Bitmap mUndoBitmap;
    private Dialog mColorPickerDialog;
    private ColorPickerView mColorPickerView;
    private ColorPanelView mOldColorPanelView;
    private PopupWindow mStrokePopupWindow;
    private StrokePopupSeekBar mStrokePopupSeekBar;
    private ArrayList<String> mUndoPathArrayList, mRedoPathArrayList;
    private ArrayList<Integer> mSaveTempImageArrayList;
    private float mStrokeFromSeekBarSize;
    private PreferenceInfoManager mPreferenceInfoManager;
    private DrawingView mDrawingView;
    private PhotoView mPhotoView;
    private StretchView mStretchView;
    private ZoomLayout mZoomLayout;


    private Animation mTopShowAction, mTopHiddenAction, mBottomHiddenAction;

    private class MySizePopupWindow extends StrokeSizePopupWindow {

        MySizePopupWindow(Context context) {
            super(context);
        }

        @Override
        public float convertValue(float fValue) {
            // The bubble shows the brush's real size for the seek bar position. The value is
            // divided by 100 here for the same reason as in onStopTrackingTouch.
            float f = mDrawingView.getBrush().getSizeFromScaledSize(fValue / 100.0F);
            return f;
        }
    }

    public static Handler mMainActivityHandler;

    private void initClick() {
        mEdgeDetectionLL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                File file = new File(Global.mMainOriginalPath);
                // Touches are ignored, but still consumed, unless the original image file exists
                // and mShowing is not 2. The handler returns true in every case, so no click
                // listener on this view ever fires.
                if (file.exists() && mShowing != 2) {
                    final int action = motionEvent.getAction();
                    int eventX = (int) motionEvent.getX();
                    int eventY = (int) motionEvent.getY();
                    switch (action & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            mEdgeDetectionDownX = eventX;
                            mEdgeDetectionDownY = eventY;
                            mEdgeDetectionIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_canvas_top_function_switch_img_mode_d));
                            break;

                        case MotionEvent.ACTION_UP:
                            // Without any ACTION_MOVE the move point is still zero, so it is set
                            // to the down point, which makes the distance zero and counts the
                            // touch as a tap rather than a drag.
                            if (mEdgeDetectionMoveX == 0 && mEdgeDetectionMoveY == 0) {
                                mEdgeDetectionMoveX = mEdgeDetectionDownX;
                                mEdgeDetectionMoveY = mEdgeDetectionDownY;
                            }
                            int mDist = PPUtility.getDist(mEdgeDetectionDownX, mEdgeDetectionMoveX, mEdgeDetectionDownY, mEdgeDetectionMoveY);
                            // The move point is reset to zero after every release so that the zero
                            // check above works on the next gesture. A real move to exactly (0,0)
                            // would also be read as "no move".
                            mEdgeDetectionMoveX = 0;
                            mEdgeDetectionMoveY = 0;
                            mEdgeDetectionIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_canvas_top_function_switch_img_mode_n));
                            Log.d("20170410devLog", "dist: " + mDist);
                            // a short press (not a drag) switches the image mode
                            if (mDist < 70) {
                                // From mode 0 this starts EdgeDetection again with the original
                                // path. It sends the stored threshold only once a line image path
                                // has been set. From mode 1 it simply switches back to the
                                // original image in place.
                                switch (mShowing) {
                                    case 0:
                                        mIsEdgeDetectionAgain = true;
                                        Global.mNowActivity = 2;
                                        mIsOriginal = false;
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        if (!Global.mLineMainPath.equals("")) {
                                            bundle.putInt("THRESHOLD_VALUE", Global.mThresholdValue);
                                        }
                                        bundle.putString("IMAGE_PATH", Global.mMainOriginalPath);
                                        bundle.putBoolean("ORIGINAL_OR_LINE", mIsOriginal);
                                        bundle.putBoolean("RE_EDGEDETECTION", true);
                                        // The undo list always keeps its base entry at index 0, so
                                        // more than one entry means the user has drawn something
                                        // since the base.
                                        bundle.putBoolean("HAS_DRAWING", mUndoPathArrayList.size() > 1);
                                        intent.putExtras(bundle);
                                        intent.setClass(MainActivity.this, EdgeDetection.class);
                                        // The handler is registered before startActivity so that
                                        // EdgeDetection can post its result back to this activity.
                                        EdgeDetection.setHandler(mMainActivityHandler);
                                        startActivity(intent);
                                        break;
                                    case 1:
                                        mShowing = 0;
                                        mPhotoView.showOriginalImage(true);
                                        break;
                                }
                            }
                            break;

                        case MotionEvent.ACTION_MOVE:
                            mEdgeDetectionMoveX = eventX;
                            mEdgeDetectionMoveY = eventY;
                            break;
                    }
                }
                return true;
            }
        });

        // This empty listener consumes taps on the tool bar so that they do not fall through to
        // the canvas.
        mTopToolBarLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consume clicks on the tool bar

            }
        });

        mUndoLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo is blocked while mSaveTempImageArrayList holds pending entries, and it
                // never removes the base entry, so the list size stays at least 1. The popped path
                // moves to the redo list, and the new last undo path is loaded as the canvas.
                if (mSaveTempImageArrayList.isEmpty() && mUndoPathArrayList.size() > 1) {
                    mRedoPathArrayList.add(mUndoPathArrayList.get(mUndoPathArrayList.size() - 1));
                    mUndoPathArrayList.remove(mUndoPathArrayList.size() - 1);

                    mUndoBitmap = PPUtility.loadBitmap(mUndoPathArrayList.get(mUndoPathArrayList.size() - 1), 1);
                    // When only the base is left, the undo icon is greyed. Redo is always
                    // available here because a path was just pushed onto it.
                    if (mUndoPathArrayList.size() == 1) {
                        mUndoIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_undo_g));
                        mRedoIV.setImageDrawable(getResources().getDrawable(R.drawable.redo_selector));
                    } else if (mUndoPathArrayList.size() > 1) {
                        mUndoIV.setImageDrawable(getResources().getDrawable(R.drawable.undo_selector));
                        mRedoIV.setImageDrawable(getResources().getDrawable(R.drawable.redo_selector));
                    }
                    // If the bitmap fails to load, the current merged layer is kept, but the view
                    // is still refreshed and the undo and redo lists have already changed.
                    if (mUndoBitmap != null) {
                        mDrawingView.setMergedLayer(mUndoBitmap);
                    }
                    mDrawingView.updateView();
                }
            }
        });

        mRedoLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redo has the same guard on pending temp images. It moves the newest redo path
                // back onto the undo list and shows it, so the two lists together always hold the
                // same set of paths.
                if (mSaveTempImageArrayList.isEmpty() && mRedoPathArrayList.size() > 0) {
                    mUndoPathArrayList.add(mRedoPathArrayList.get(mRedoPathArrayList.size() - 1));
                    mRedoPathArrayList.remove(mRedoPathArrayList.size() - 1);

                    mUndoBitmap = PPUtility.loadBitmap(mUndoPathArrayList.get(mUndoPathArrayList.size() - 1), 1);
                    if (mUndoBitmap != null) {
                        mDrawingView.setMergedLayer(mUndoBitmap);
                    }
                    mDrawingView.updateView();
                    // An empty redo list greys the redo icon. Undo stays enabled because at least
                    // two entries now exist.
                    if (mRedoPathArrayList.isEmpty()) {
                        mUndoIV.setImageDrawable(getResources().getDrawable(R.drawable.undo_selector));
                        mRedoIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_redo_g));
                    } else if (mUndoPathArrayList.size() > 1) {
                        mUndoIV.setImageDrawable(getResources().getDrawable(R.drawable.undo_selector));
                        mRedoIV.setImageDrawable(getResources().getDrawable(R.drawable.redo_selector));

                    }
                }

            }
        });

        mBottomBarLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consume clicks on the bottom bar

            }
        });

        // A touch outside the stroke popup closes the value bubble first and then the window. It
        // sets mIsDismissPopupWindow, which the stroke button's click path does not do. Returning
        // true keeps the outside touch from reaching the views below.
        mStrokePopupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (mStrokePopupWindow.isShowing()) {
                        mStrokePopupSeekBar.showOrDismissPopup(1, 0.0F);
                        mStrokePopupWindow.dismiss();
                        mIsDismissPopupWindow = true;
                    }
                    return true;
                }

                return false;
            }
        });

        mStrokeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Brush 5 is the fill tool, set by mColorFillIV, and it has no stroke size, so the
                // size popup is not offered for it.
                if (mSelectBrush != 5) {
                    if (!mStrokePopupWindow.isShowing()) {
                        // The y offset is half the real window height minus the bottom bar height
                        // and gap. With CENTER_VERTICAL gravity, this moves the popup down from
                        // the centre, towards the area above the bottom bar. For example, with a
                        // height of 1920, a bar of 120 and a gap of 20, the offset is 960 - 120 -
                        // 20 = 820.
                        int height = mRealWindowHeight / 2 - (int) getResources().getDimension(R.dimen.canvas_buttombar_height) -
                                (int) getResources().getDimension(R.dimen.canvas_buttombar_gap);
                        // Screens whose mRealWindowHeightDpi is below 500 use the small right
                        // padding. Larger screens use the big padding.
                        if (mRealWindowHeightDpi < 500) {
                            mStrokePopupWindow.showAtLocation(mZoomLayout, Gravity.CENTER_VERTICAL | Gravity.LEFT,
                                    (int) getResources().getDimension(R.dimen.stroke_PopupWindow_padding_right), height);
                        } else {
                            mStrokePopupWindow.showAtLocation(mZoomLayout, Gravity.CENTER_VERTICAL | Gravity.LEFT,
                                    (int) getResources().getDimension(R.dimen.stroke_PopupWindow_big_padding_right), height);
                        }
                        mStrokePopupSeekBar.showOrDismissPopup(0, mStrokePopupSeekBar.getProgress());
                    } else {
                        mStrokePopupSeekBar.showOrDismissPopup(1, 0.0F);
                        mStrokePopupWindow.dismiss();
                    }
                }
            }
        });
        mStrokePopupSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seek bar progress is read as hundredths, so a progress of 35 gives a scaled size
                // of 0.35. The size is applied only when the drag ends, not on every change.
                mStrokeFromSeekBarSize = (float) seekBar.getProgress() / 100.0F;
                setScaledSize((float) seekBar.getProgress() / 100.0F);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        mStrokePopupSeekBar.setValuePopupWindow(new MySizePopupWindow(this));
        mShareImageLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Sharing needs the network. mIsShare is set even when another screen is already
                // being opened, but mToOtherPlace is left untouched here.
                if (PPUtility.isAvailable(MainActivity.this)) {
                    if (!mToOtherPlace) {
                        shareImage();
                    }
                    mIsShare = true;
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.Net_network_failed_alert_dlg_message), Toast.LENGTH_LONG).show();
                }
            }

        });
        mSaveImageLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // mToOtherPlace guards against double taps that would open a second screen or
                // dialog. It is set after the first tap, and the code that clears it is not in
                // this listener.
                if (!mToOtherPlace) {
                    saveImage();
                }
                mToOtherPlace = true;
            }

        });
        mImportPicFromCameraLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Without the stored camera permission, PermissionMain is started with the camera
                // permission, its reason text and its manual instructions. The result comes back
                // under request code 2011, and the camera is not opened in this pass.
                if (mPreferenceInfoManager.getCameraPermission()) {
                    if (!mToOtherPlace) {
                        openCamera();
                    }
                    mToOtherPlace = true;
                } else {
                    ArrayList<String> mPermissionList = new ArrayList<String>();
                    ArrayList<String> mReasonList = new ArrayList<String>();
                    ArrayList<String> mManualList = new ArrayList<String>();
                    mPermissionList.add(Manifest.permission.CAMERA);
                    mReasonList.add(getResources().getString(R.string.Com_permissions_camera_reason));
                    mManualList.add(getResources().getString(R.string.Com_permissions_manual_camera));
                    PermissionsPref pp = new PermissionsPref(mPermissionList, mReasonList, mManualList, true);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PERMISSION_PREF", pp);
                    intent.putExtras(bundle);
                    intent.setClass(MainActivity.this, PermissionMain.class);
                    startActivityForResult(intent, 2011);
                }
            }

        });
        mNewEmptyCanvasLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWarningNewCanvasDialog();
            }
        });

        mImportPicLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!mToOtherPlace) {
                    loadPicture();
                }
                mToOtherPlace = true;
            }

        });
        mCompareLL.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Compare works only once an original image file exists. While pressed, it shows
                // the other image mode and hides the drawing layer. On release, it restores the
                // mode given by mShowing and shows the drawing again.
                File file = new File(Global.mMainOriginalPath);
                if (file.exists()) {
                    final int action = motionEvent.getAction();
                    int mPosX = (int) motionEvent.getX();
                    int mPosY = (int) motionEvent.getY();
                    switch (action & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            mCompareIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_canvas_top_function_line_draft_vs_org_img_d));
                            switch (mShowing) {
                                case 0:
                                    mPhotoView.showOriginalImage(false);
                                    break;
                                case 1:
                                    mPhotoView.showOriginalImage(true);
                                    break;
                            }
                            // The drawing is hidden so that the bare image under it can be
                            // compared. ACTION_CANCEL is not handled, so a cancelled gesture
                            // leaves the drawing hidden and the compare image showing.
                            mDrawingView.setVisibility(View.INVISIBLE);
                            break;
                        case MotionEvent.ACTION_UP:
                            mCompareIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_canvas_top_function_line_draft_vs_org_img_n));
                            switch (mShowing) {
                                case 0:
                                    mPhotoView.showOriginalImage(true);
                                    break;
                                case 1:
                                    mPhotoView.showOriginalImage(false);
                                    break;
                            }
                            mDrawingView.setVisibility(View.VISIBLE);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                    }
                }
                return true;
            }

        });
        mSettingLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mToOtherPlace) {
                    // Global.mNowActivity records which screen is being opened: 2 for settings and
                    // edge detection, and 1 for the vote screen.
                    Global.mNowActivity = 2;
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The settings screen receives the current pen connection state as a boolean
                    // extra.
                    bundle.putBoolean("BLUETOOTH_STATUS", mMozbiiBleWrapper.isConnected());
                    intent.putExtras(bundle);
                    intent.setClass(MainActivity.this, SettingActivity.class);
                    startActivity(intent);
                }
                mToOtherPlace = true;
            }
        });
        mMyColorVoteLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mToOtherPlace) {
                    Global.mNowActivity = 1;
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, MyColorVoteActivity.class);
                    startActivity(intent);
                }
                mToOtherPlace = true;
            }
        });
        mBatteryIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The battery update is only requested. The toast shows the last value stored in
                // mBattery, not the result of this request.
                if (mMozbiiBleWrapper != null) {
                    if (mMozbiiBleWrapper.isConnected()) {
                        mMozbiiBleWrapper.updateBattery();
                    }
                }
                // show the battery level
                Toast.makeText(MainActivity.this, mBattery + "%", Toast.LENGTH_SHORT).show();
            }
        });
        mBluetoothIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler does nothing unless a pen is connected. Unlike the battery handler,
                // it does not check mMozbiiBleWrapper for null.
                if (mMozbiiBleWrapper.isConnected()) {
                    showWarningDisconnectDialog();
                }

            }
        });
        mCleanLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWarningCleanDialog();
            }
        });
        mColorPickerIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker and the "old" panel are seeded with the current colour each time the
                // picker opens, so the dialog starts from the colour in use.
                if (!mColorPickerDialog.isShowing()) {
                    mColorPickerView.setColor(mSelectColor, true);
                    mOldColorPanelView.setColor(mSelectColor);
                    mColorPickerDialog.show();
                }
            }
        });
        mEraserIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tool indices are 0 pen, 1 pencil, 2 water pen, 3 colour pen, 4 eraser and 5
                // fill.
                setPenAndEraserStatus(4);
            }
        });
        mPencilIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPenAndEraserStatus(1);
            }
        });
        mWaterPenIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPenAndEraserStatus(2);
            }
        });
        mPenIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPenAndEraserStatus(0);
            }
        });
        mColorPenIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPenAndEraserStatus(3);
            }
        });
        mColorFillIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPenAndEraserStatus(5);
            }
        });
        mStretchLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both tool bars slide out and the stretch view slides in. setVisibility is called
                // right after startAnimation, so each view's final state does not depend on the
                // animation.
                mTopToolBarLL.startAnimation(mTopHiddenAction);
                mTopToolBarLL.setVisibility(View.GONE);

                mBottomToolBarLL.startAnimation(mBottomHiddenAction);
                mBottomToolBarLL.setVisibility(View.GONE);

                mStretchView.startAnimation(mTopShowAction);
                mStretchView.setVisibility(View.VISIBLE);
            }
        });
    }

}
