package com.zenvetia.colorpen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;
import com.zenvetia.colorpen.strokesize.StrokePopupSeekBar;
import com.zenvetia.colorpen.structure.brush_structure.BrushCluster;
import com.ufro.android.mozbiisdk.MozbiiBleCallBack;

import java.io.File;

public class MainActivity extends Activity implements  TurnTableListener  ,
        ColorPickerView.OnColorChangedListener, MozbiiBleCallBack ,
        View.OnClickListener{

    private Brush mBrush[];
    private DrawingView mDrawingView;
    private TurnTable mColorTurnTable;

    private ImageView mBluetoothIV , mBatteryIV;
    private PreferenceInfoManager mPreferenceInfoManager;

    private int mSelectColor;

    private AlertDialog mOpenGPSDialog;

    private ProgressDialog mBluetoothConnectDialog; //for mozbii connect wait

    private int mRealWindowWidth;
    private int mRealWindowHeight;
    private int mRealWindowWidthDpi;
    private int mRealWindowHeightDpi;

    private PopupWindow mHistoryPopupWindow;
    private LinearLayout mHistoryPopupWindowLL;
    private View mHistoryPopupWindowLayout;

    private PopupWindow mStrokePopupWindow;
    private StrokePopupSeekBar mStrokePopupSeekBar;
    private View mColorStrokePopupWindowLayout;

    private RelativeLayout mMainRL;
    private ZoomLayout mZoomLayout;
    private PhotoView mPhotoView;

    private LinearLayout.LayoutParams mColorTurnTableParams;

    private LinearLayout mUndoLL, mRedoLL, mTopToolBarLL, mBottomToolBarLL
            ,mStretchLL ,mSaveImageLL, mImportPicLL, mNewEmptyCanvasLL, mImportPicFromCameraLL, mCleanLL ;


    private LinearLayout mMyColorVoteLL, mCompareLL, mShareImageLL, mBottomBarLL
            ,mEdgeDetectionLL, mSettingLL;

    private StretchView mStretchView;

    private int mStretchX , mStretchY , mStretchGapWidth;
    private float mOldX, mOldY;

    private long mStretchLastTouchTime;
    private RelativeLayout.LayoutParams mStretchParams;

    private Animation mTopShowAction, mBottomShowAction;

    private ImageView mUndoIV, mRedoIV, mColorPickerIV, mCompareIV, mEraserIV, mPencilIV,
            mWaterPenIV, mPenIV, mColorPenIV, mColorFillIV, mPenClickedIV, mStrokeIV,
            mEraserClickedIV, mPencilClickedIV, mWaterPenClickedIV, mColorPenClickedIV,
            mColorFillClickedIV,mEdgeDetectionIV;

    private FrameLayout mFrameLayout;
    private ProgressDialog mLoadingDialog;

    private float mStrokeFromSeekBarSize;

    public static Handler mMainActivityHandler ;

    /**
     * Builds the whole screen. It must run after the content view is set and after
     * mPreferenceInfoManager is assigned, because it calls findViewById and reads saved
     * preferences. Popup and dial sizes depend on the screen height in dp.
     */
    private void init() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        Display display  = getWindowManager().getDefaultDisplay();
        mRealWindowWidth = display.getWidth();
        mRealWindowHeight = display.getHeight();
        // Converts pixels to dp by dividing by density. For example, 1080 px / 3.0 = 360 dp. The
        // cast truncates, so 1081 / 3.0 also gives 360.
        mRealWindowWidthDpi = (int)(metric.widthPixels/ metric.density);
        mRealWindowHeightDpi = (int)(metric.heightPixels/ metric.density);

        // Global receives the dp values even though its field names match the pixel fields above.
        Global.mRealWindowWidth =  mRealWindowWidthDpi;
        Global.mRealWindowHeight = mRealWindowHeightDpi;

        mBrush = BrushCluster.getAllBrush(this);
        Log.d("ColorPen_MainActivity", "mRealWindowWidthDpi: "+mRealWindowWidthDpi);

        // The loading dialog is created only once, so calling init again reuses it.
        if(mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(MainActivity.this,R.style.transparentDialog);
            mLoadingDialog.setCancelable(false);
        }

        // A saved value of 0 counts as "nothing saved", so mSelectColor keeps its current value. A
        // colour stored as exactly 0 can therefore never be restored.
        if(mPreferenceInfoManager.getLastSelectColor() != 0) {
            mSelectColor = mPreferenceInfoManager.getLastSelectColor();
        }

        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mHistoryPopupWindowLayout = li.inflate(R.layout.color_history_popupwindow_layout, null);
        mColorStrokePopupWindowLayout = li.inflate(R.layout.color_stroke_size_popupwindow_layout, null);

        TextView mTextViewTitle = (TextView)mHistoryPopupWindowLayout.findViewById(R.id.textview_history_title);

        Log.d("20170412debugLog", "mRealWindowHeightDpi: "+mRealWindowHeightDpi);

        // Screens under 500 dp tall get the small dial, the small history popup and the small
        // stroke popup. Anything 500 dp or taller gets the big set.
        if(mRealWindowHeightDpi < 500){
            mColorTurnTableParams = new LinearLayout.LayoutParams( (int)getResources().getDimension(R.dimen.turntable_small_size),(int)getResources().getDimension(R.dimen.turntable_small_size) );
            mHistoryPopupWindow = new PopupWindow(mHistoryPopupWindowLayout,  (int)getResources().getDimension(R.dimen.history_PopupWindow_small_width), (int)getResources().getDimension(R.dimen.history_PopupWindow_small_height));
            mTextViewTitle.setTextSize((int)getResources().getDimension(R.dimen.history_PopupWindow_small_title_size));
            mStrokePopupWindow = new PopupWindow(mColorStrokePopupWindowLayout, (int)getResources().getDimension(R.dimen.stroke_popup_width_size), (int)getResources().getDimension(R.dimen.stroke_popup_height_size));
        } else {
            mColorTurnTableParams = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.turntable_big_size), (int)getResources().getDimension(R.dimen.turntable_big_size) );
            mHistoryPopupWindow = new PopupWindow(mHistoryPopupWindowLayout,(int)getResources().getDimension(R.dimen.history_PopupWindow_big_width), (int)getResources().getDimension(R.dimen.history_PopupWindow_big_height));
            mTextViewTitle.setTextSize((int)getResources().getDimension(R.dimen.history_PopupWindow_big_title_size));
            mStrokePopupWindow = new PopupWindow(mColorStrokePopupWindowLayout, (int)getResources().getDimension(R.dimen.stroke_popup_big_width_size), (int)getResources().getDimension(R.dimen.stroke_popup_big_height_size));
        }
        // The history popup is focusable and closes on an outside touch, so a tap elsewhere
        // dismisses it.
        mHistoryPopupWindow.setFocusable(true);
        mHistoryPopupWindowLL = (LinearLayout)mHistoryPopupWindowLayout.findViewById(R.id.linearLayout_popupwindow);
        mStrokePopupSeekBar = (StrokePopupSeekBar)mColorStrokePopupWindowLayout.findViewById(R.id.sizePopupSeekbar);
        mHistoryPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mHistoryPopupWindow.setOutsideTouchable(true);

        //DrawingViewBrushStrokeSize
        mStrokePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mStrokePopupWindow.setOutsideTouchable(true);


        mBluetoothConnectDialog = new ProgressDialog(this);
        mBluetoothConnectDialog.setMessage(getString(R.string.bluetooth_connecting));
        mBluetoothConnectDialog.setCancelable(false);
        mBluetoothConnectDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // The dial is sized by the params chosen above and anchored to the bottom-right. It starts
        // showing the restored colour.
        mColorTurnTable = (TurnTable)findViewById(R.id.colorturntable);
        mColorTurnTableParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mColorTurnTable.setLayoutParams(mColorTurnTableParams);
        mColorTurnTable.setTurnTableListener(this);
        mColorTurnTable.setInnerArcColor(mSelectColor);

        mUndoLL =(LinearLayout) findViewById(R.id.linearlayout_undo);
        mRedoLL =(LinearLayout) findViewById(R.id.linearlayout_redo);
        mTopToolBarLL =(LinearLayout) findViewById(R.id.linearlayout_top_tool_bar);
        mBottomToolBarLL =(LinearLayout) findViewById(R.id.linearlayout_bottom_tool_bar);
        mStretchLL = (LinearLayout)findViewById(R.id.linearlayout_stretch);
        mSaveImageLL = (LinearLayout)findViewById(R.id.linearlayout_save_file);
        mShareImageLL = (LinearLayout) findViewById(R.id.linearlayout_share);
        mImportPicLL = (LinearLayout) findViewById(R.id.linearlayout_import);
        mNewEmptyCanvasLL = (LinearLayout) findViewById(R.id.linearlayout_new_canvas);
        mImportPicFromCameraLL = (LinearLayout)findViewById(R.id.linearlayout_camera);
        mMyColorVoteLL = (LinearLayout)findViewById(R.id.linearlayout_my_color_vote);
        mCompareLL = (LinearLayout)findViewById(R.id.linearlayout_compare);
        mCleanLL = (LinearLayout)findViewById(R.id.linearlayout_clean);
        mSettingLL = (LinearLayout)findViewById(R.id.linearlayout_setting);
        mEdgeDetectionLL = (LinearLayout)findViewById(R.id.linearlayout_edge_detection);
        mBottomBarLL =(LinearLayout) findViewById(R.id.linearlayout_bottom_bar);
        mMainRL = (RelativeLayout) findViewById(R.id.relativelayout_main);

        mFrameLayout = (FrameLayout)findViewById(R.id.FrameLayout_cut_process);
        mZoomLayout = (ZoomLayout) findViewById(R.id.cut_zoom_layout);

        mEdgeDetectionIV =(ImageView)findViewById(R.id.imageview_edge_detection);
        mEdgeDetectionIV.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_canvas_top_function_switch_img_mode_n));
        mUndoIV = (ImageView)findViewById(R.id.imageview_undo);
        mRedoIV = (ImageView)findViewById(R.id.imageview_redo);
        mColorPickerIV = (ImageView)findViewById(R.id.imageview_color_picker);
        mBluetoothIV = (ImageView)findViewById(R.id.imageview_bluetooth);
        mBatteryIV = (ImageView)findViewById(R.id.imageview_battery);
        mCompareIV = (ImageView)findViewById(R.id.imageview_compare);
        mEraserIV = (ImageView)findViewById(R.id.imageview_eraser);
        mPencilIV = (ImageView)findViewById(R.id.imageview_pencil);
        mWaterPenIV = (ImageView)findViewById(R.id.imageview_waterpen);
        mPenIV = (ImageView)findViewById(R.id.imageview_pen);
        mColorPenIV = (ImageView)findViewById(R.id.imageview_color_pen);
        mColorFillIV = (ImageView)findViewById(R.id.imageview_color_fill);
        mStrokeIV = (ImageView)findViewById(R.id.imageView_stroke);

        mEraserClickedIV =(ImageView)findViewById(R.id.imageview_eraser_clicked);
        mPencilClickedIV =(ImageView)findViewById(R.id.imageview_pencil_clicked);
        mWaterPenClickedIV =(ImageView)findViewById(R.id.imageview_waterpen_clicked);
        mPenClickedIV =(ImageView)findViewById(R.id.imageview_pen_clicked);
        mColorPenClickedIV =(ImageView)findViewById(R.id.imageview_color_pen_clicked);
        mColorFillClickedIV =(ImageView)findViewById(R.id.imageview_color_fill_clicked);

        // Clears the frame before the photo view is added, so the frame only holds the views added
        // from here on.
        mFrameLayout.removeAllViews();
        mZoomLayout.setWillNotDraw(false);
        mStrokePopupSeekBar.setView(mZoomLayout);

        // If no line image path is saved, the original image path is shown instead. Only when a
        // line image exists is the original path kept separately in mMainOriginalPath.
        Global.mLineMainPath = mPreferenceInfoManager.getLastLineImagePath();
        if(Global.mLineMainPath.equals("")){
            Global.mLineMainPath = mPreferenceInfoManager.getLastOriginalImagePath();
        }
        else{
            Global.mMainOriginalPath = mPreferenceInfoManager.getLastOriginalImagePath();
        }
        // An empty path gives a PhotoView built with null instead of a file path.
        if(!Global.mLineMainPath.equals("")&&Global.mLineMainPath!=null) {
            mPhotoView = new PhotoView(this,Global.mLineMainPath);
        }
        else {
            mPhotoView = new PhotoView(this,null);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        mPhotoView.setLayoutParams(params);

        mFrameLayout.addView(mPhotoView);
        // Once the zoom layout has a width, place the stretch handle and create the drawing view
        mZoomLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener(){
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                if(right-left >0) {
                    // The handle's start margin lines up with the left edge of the top tool bar.
                    mStretchGapWidth = (int)mTopToolBarLL.getX();

                    int mLLViewWidth;
                    // The handle is a square whose side is the larger of the stretch bar's width
                    // and height. For example, a bar 48 wide and 120 high gives a 120 by 120
                    // handle.
                    if (mStretchLL.getWidth() > mStretchLL.getHeight()){
                        mLLViewWidth = mStretchLL.getWidth();
                    }else{
                        mLLViewWidth = mStretchLL.getHeight();
                    }
                    mStretchParams = new RelativeLayout.LayoutParams(mLLViewWidth, mLLViewWidth);
                    mStretchParams.setMarginStart(mStretchGapWidth);

                    // The handle is created only once the stretch bar has been measured. It is
                    // added hidden and is shown elsewhere when the tool bars are collapsed.
                    if(mStretchLL.getWidth() > 0 && mStretchView == null){
                        mStretchView = new StretchView(MainActivity.this);
                        mStretchView.setLayoutParams(mStretchParams);
                        mStretchView.setBackground(getResources().getDrawable(R.drawable.bg_show_toolbar));
                        mStretchView.setImageResource(R.drawable.ic_canvas_top_function_show_toolbar_n);
                        mStretchView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                        mMainRL.addView(mStretchView);
                        mStretchView.setVisibility(View.GONE);
                    }

                    // The touch listener is set again on every layout pass. Each new listener
                    // replaces the previous one.
                    if(mStretchView != null){
                        mStretchView.setOnTouchListener(new View.OnTouchListener() {
                            public boolean onTouch(View view, MotionEvent event) {
                                // Masking removes the pointer index bits, so only the action type
                                // is compared.
                                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                    // Records when the press started, for the tap check on
                                    // release. Also stores where inside the handle the finger
                                    // landed.
                                    case MotionEvent.ACTION_DOWN:
                                        mStretchView.setImageResource(R.drawable.ic_canvas_top_function_show_toolbar_d);
                                        long thisTime = System.currentTimeMillis();
                                        mStretchLastTouchTime = thisTime;
                                        mOldX = event.getX();
                                        mOldY = event.getY();
                                        break;
                                    case MotionEvent.ACTION_MOVE:
                                        // Subtracting the touch offset inside the handle gives the
                                        // handle's new top-left corner in screen coordinates. For
                                        // example, a raw x of 300 with a down x of 20 places the
                                        // left edge at 280.
                                        mStretchX = (int) (event.getRawX() - mOldX);
                                        mStretchY = (int) (event.getRawY() - mOldY);

                                        // Clamps the handle so it stays inside the main layout on
                                        // all four sides.
                                        if (mStretchX < 0) {
                                            mStretchX = 0;
                                        }
                                        if (mStretchY < 0) {
                                            mStretchY = 0;
                                        }
                                        if (mMainRL.getWidth() < mStretchX + view.getWidth()) {
                                            mStretchX = mMainRL.getWidth() - view.getWidth();
                                        }
                                        if (mMainRL.getHeight() < mStretchY + view.getHeight()) {
                                            mStretchY = mMainRL.getHeight() - view.getHeight();
                                        }
                                        // Calling layout moves the handle right away. The margins
                                        // are updated too, so the next layout pass keeps it at the
                                        // same spot instead of snapping back.
                                        view.layout(mStretchX, mStretchY, mStretchX + view.getWidth(), mStretchY + view.getHeight());

                                        mStretchParams.leftMargin = mStretchX;
                                        mStretchParams.topMargin = mStretchY;

                                        mMainRL.updateViewLayout(mStretchView, mStretchParams);
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        long thisTime1 = System.currentTimeMillis();
                                        mStretchView.setImageResource(R.drawable.ic_canvas_top_function_show_toolbar_n);
                                        // A short tap shows the tool bars again and hides the handle
                                        if (thisTime1 - mStretchLastTouchTime < 150 && mStretchLastTouchTime != -1) {
                                            mTopToolBarLL.startAnimation(mTopShowAction);
                                            mTopToolBarLL.setVisibility(View.VISIBLE);

                                            mBottomToolBarLL.startAnimation(mBottomShowAction);
                                            mBottomToolBarLL.setVisibility(View.VISIBLE);

                                            // Stores the handle's current position, so it
                                            // reappears where it was left the next time it is
                                            // shown.
                                            mStretchParams.leftMargin = view.getLeft();
                                            mStretchParams.topMargin = view.getTop();

                                            mMainRL.updateViewLayout(mStretchView, mStretchParams);
                                            mStretchView.setVisibility(View.GONE);
                                        }
                                        break;
                                }
                                // Returning true consumes every event, so the handle receives the
                                // move and up events after the down.
                                return true;
                            }
                        });
                    }
                    // Creates the drawing view on the first layout with a real width. Later calls
                    // do nothing because of the null check inside.
                    setDrawingView();

                }

            }
        });

        // These setup steps run after all views have been looked up, since they use the fields
        // assigned above.
        initClick();
        setZoomLayoutOnTouch();
        setAnimation();
        getDatabaseHistoryColor();

        setHistoryColorStatus();
    }

    /**
     * Empties the sketch temp directory by deleting it and then creating it again, so it always
     * exists afterwards. mkdir creates only the last directory level.
     */
    private void deleteTemp() {
        File loadTempFileDirectory = new File(Global.mColorPenSketchTempDirectory);

        if(loadTempFileDirectory.exists()) {
            PPUtility.delFolder(Global.mColorPenSketchTempDirectory);
        }

        if(!loadTempFileDirectory.exists()) {
            loadTempFileDirectory.mkdir();
        }
    }

    /**
     * Asks the user to turn on location. The Settings button locks the screen to landscape and
     * opens the system location settings with request code 0. Cancel runs r on the UI thread, and
     * r may be null. Every exit clears mOpenGPSDialog, so a null field means no dialog is showing.
     */
    private void showOpenGPSDialog(final Runnable r) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.Com_open_gps);
        builder.setPositiveButton(R.string.Com_setting,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        mOpenGPSDialog = null;
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 0);
                    }
                });
        builder.setNegativeButton(R.string.Com_cancel,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mOpenGPSDialog = null;
                        if (r != null) {
                            runOnUiThread(r);
                        }
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mOpenGPSDialog = null;
            }
        });
        // The dialog cannot be dismissed with Back or an outside touch. The user has to choose one
        // of the two buttons.
        builder.setCancelable(false);
        mOpenGPSDialog = builder.create();
        mOpenGPSDialog.setCanceledOnTouchOutside(false);
        mOpenGPSDialog.show();
    }

    /**
     * Builds the drawing layer over the photo only once. The image rectangle is read after uninit,
     * and the brush is given that rectangle later.
     */
    private void setDrawingView() {
        if(mDrawingView ==null) {
            mPhotoView.uninit();

            RectF mImageViewRectF = mPhotoView.getImageLocation();

            // The drawing view receives the static handler as it stands when this line runs.
            mDrawingView = new DrawingView(MainActivity.this, mMainActivityHandler);
            Bitmap PhotoViewBitmap = mPhotoView.getBitmap();

            // The photo size is passed only when a bitmap was loaded. With no bitmap the drawing
            // view keeps its own default size.
            if(PhotoViewBitmap!=null)
            {
                mDrawingView.setDrawingPhotoSize(PhotoViewBitmap.getWidth(),PhotoViewBitmap.getHeight());
            }

            // Restores the saved draft from draft.png in Global.mDirectory when the preferences
            // say one exists.
            if (mPreferenceInfoManager.getHasDraftImage()) {
                mDrawingView.setLastDraft(Global.mDirectory + File.separator + "draft.png");
            }

            // The drawing view fills the frame with zero margins and is added after the photo
            // view, so it draws on top of the photo.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(    FrameLayout.LayoutParams.MATCH_PARENT,    FrameLayout.LayoutParams.MATCH_PARENT);
            params.leftMargin = 0;
            params.topMargin = 0;
            mDrawingView.setLayoutParams(params);
            mFrameLayout.addView(mDrawingView );
            mDrawingView.setVisibility(View.VISIBLE);
            setDrawingViewBrush(mImageViewRectF);

            //Drawing in Strokesize PopupSeekBar Also.
            mStrokeFromSeekBarSize = mDrawingView.getDrawingScaledSize();
            setScaledSize(mStrokeFromSeekBarSize);

        }
    }

}
