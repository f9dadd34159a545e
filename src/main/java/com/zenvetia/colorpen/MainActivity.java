package com.zenvetia.colorpen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.danielnilsson9.colorpickerview.view.ColorPanelView;
import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;
import com.zenvetia.colorpen.Flood.FloodColor;
import com.zenvetia.colorpen.database.DataBaseTableFiled.Colors;
import com.zenvetia.colorpen.strokesize.StrokePopupSeekBar;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.targets.ViewTarget;
import com.ufro.android.mozbiisdk.MozbiiBleCallBack;
import com.ufro.android.mozbiisdk.MozbiiBleWrapper;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Timer;

public class MainActivity extends Activity implements
        TurnTableListener,
        ColorPickerView.OnColorChangedListener,
        MozbiiBleCallBack,
        View.OnClickListener{

    public static boolean mIsOnCreate = true;
    public static Handler mMainActivityHandler;

    private final int PERMISSIONS_MANAGER_REQUESTCODE = 2011;
    private final int ENABLE_BLUETOOTH_REQUESTCODE = 2019;
    private final int UPDATE_TIME = 2000;
    private final int UPDATE_PERIOD_TIME = 100000;
    private final int SEARCH_PEN_INTERVALS_TIME = 6500;
    private final int RECOVER_LIMIT = 6;
    private final int CLICK_RANGE = 70;

    private final int NONE = -1;
    private final int ORIGINAL = 0;
    private final int LINE = 1;
    private final int TEMPLATE = 2;
    private final int ACTIVITY_REQUEST_CODE_GET_IMG = 1;
    private final int ACTIVITY_REQUEST_CODE_GET_IMG_FROM_CAMERA = 2;
    private final int UNDO = 0;
    private final int REDO = 1;
    private final int RESET = 2;

    private final String TAG = "ColorPen_MainActivity";
    private final String DRAFT_FILE_NAME = "draft.png";
    private final String PP_TEMPLATE = "ppcp";

    private int mShowing = NONE;
    private int mRealWindowWidth;
    private int mRealWindowHeight;
    private int mRealWindowWidthDpi;
    private int mRealWindowHeightDpi;
    private int mBattery;
    private int mMozbiiColorIndex = 0;
    private int mZoomLayoutWidth;
    private int mZoomLayoutHeight;
    private int mNowScale = 1;
    private int mSelectColor = Color.BLUE;
    private int mLastSelectColor = 999999;
    private int mStretchX;
    private int mStretchY;
    private int mStretchGapWidth = 0;
    private int mFillUpDownX;
    private int mFillUpDownY;
    private int mFillUpMoveX;
    private int mFillUpMoveY;
    private int mSelectBrush;
    private int mEdgeDetectionDownX;
    private int mEdgeDetectionDownY;
    private int mEdgeDetectionMoveX;
    private int mEdgeDetectionMoveY;
    private float mStrokeSize = 0.01f;
    private float mStrokeFromSeekBarSize = 0.01f;
    private float mOldDist;
    private float mOldX;
    private float mOldY;
    private float[] mTempXY = new float[2];
    private double mAvailableExternalMemorySize = 0;
    private long mStretchLastTouchTime = -1;
    private boolean mIsShare = false;
    private boolean mIsTouchInnerPicture = false;
    private boolean mIsNeedSaveDraft = false;
    private boolean mIsOriginal = false;
    private boolean mIsZoomOrShift = false;
    private boolean mIsEdgeDetectionAgain = false;
    private boolean mIsFilling = false;
    private boolean mIsPNGFile = false;
    private boolean mIsDismissPopupWindow = false;
    private boolean mIsShowTwoPage = false;
    private boolean mHasCutReDetection = false;
    private boolean mToOtherPlace = false;
    private String mLoadPicturePath = "";
    private String mImportPicturePath = "";
    private String mCameraImagePath = "";
    private String mHistoryColorVoteID = "";
    private String mSaveImagePath = "";
    private ArrayList<View> mHistoryColorView = new ArrayList<View>();
    private ArrayList<Integer> mHistoryColor = new ArrayList<Integer>();
    private ArrayList<Colors> mColorsArrayList = new ArrayList<Colors>();
    private PreferenceInfoManager mPreferenceInfoManager;
    private PhotoView mPhotoView;
    private DrawingView mDrawingView;
    private StretchView mStretchView;
    private FrameLayout mFrameLayout;
    private RelativeLayout mMainRL;
    private ZoomLayout mZoomLayout;
    private TurnTable mColorTurnTable;

    private TipsManager mTipsManager;
    private TipsWindow mTipsWindow;

    private PopupWindow mHistoryPopupWindow;
    private LinearLayout mHistoryPopupWindowLL;
    private PopupWindow mStrokePopupWindow;
    private View mColorStrokePopupWindowLayout;
    private View mHistoryPopupWindowLayout;
    private Dialog mShowOriginalOrLineImageDialog;
    private Dialog mShowShareDestinationDialog;
    private FileOutputStream mDestinationFile;
    private FileInputStream mSourceFile;


    private Bitmap mUndoBitmap;
    private Bitmap mRedoBitmap;
    private ArrayList<String> mUndoPathArrayList = new ArrayList<String>();
    private ArrayList<String> mRedoPathArrayList = new ArrayList<String>();
    private ArrayList<Integer> mSaveTempImageArrayList = new ArrayList<Integer>();
    private Animation mTopHiddenAction = null;
    private Animation mBottomHiddenAction = null;
    private Animation mTopShowAction = null;
    private Animation mBottomShowAction;
    private Animation mStretchShowAction;
    private AlertDialog mLoadImageFileDialog;
    private AlertDialog mSaveDraftDialog;
    private AlertDialog mWarningNewCanvasDialog;
    private AlertDialog mLeaveAppDialog;

    private AlertDialog mStorageNotEnoughDialog;
    private AlertDialog mWarningDisconnectDialog;
    private AlertDialog mWarningCleanDialog;
    private AlertDialog mOpenGPSDialog;
    private PointF mXYPoint = new PointF();
    private PointF mTouchStart = new PointF();
    private PointF mMidStart = new PointF();
    private PointF mLastMidStart = new PointF();
    private Matrix mInverse = new Matrix();
    private ProgressDialog mLoadingDialog = null;

    private Dialog mColorPickerDialog;
    private Dialog mShowNoviceGuidelinesDialog;
    private AlertDialog mCrashReportDialog;

    private ProgressDialog mBluetoothConnectDialog;

    private ImageView mEdgeDetectionIV;
    private ImageView mCompareIV;

    private ImageView mPenIV;
    private ImageView mWaterPenIV;
    private ImageView mPencilIV;
    private ImageView mColorPenIV;
    private ImageView mColorFillIV;
    private ImageView mEraserIV;
    private ImageView mUndoIV;
    private ImageView mRedoIV;
    private ImageView mStrokeIV;
    private ImageView mBatteryIV;
    private ImageView mColorPickerIV;
    private ImageView mBluetoothIV;

    private ImageView mPenClickedIV;
    private ImageView mWaterPenClickedIV;
    private ImageView mPencilClickedIV;
    private ImageView mColorPenClickedIV;
    private ImageView mColorFillClickedIV;
    private ImageView mEraserClickedIV;

    private Timer mBatteryTimer;
    private LinearLayout mEdgeDetectionLL;
    private LinearLayout mTopToolBarLL;
    private LinearLayout mStretchLL;
    private LinearLayout mCompareLL;
    private LinearLayout mRedoLL;
    private LinearLayout mUndoLL;
    private FloodColor mFloodColor;
    private StrokePopupSeekBar mStrokePopupSeekBar;

    private LinearLayout mBottomToolBarLL;
    private LinearLayout mSettingLL;
    private LinearLayout mNewEmptyCanvasLL;
    private LinearLayout mImportPicLL;
    private LinearLayout mImportPicFromCameraLL;
    private LinearLayout mSaveImageLL;
    private LinearLayout mShareImageLL;
    private LinearLayout mCleanLL;
    private LinearLayout mBottomBarLL;
    private LinearLayout mMyColorVoteLL;

    private LinearLayout.LayoutParams mColorPickerPanelParams;
    private LinearLayout.LayoutParams mColorTurnTableParams;
    private LinearLayout.LayoutParams mColorPickerViewParams;
    private LinearLayout.LayoutParams mDialogTitleParams;
    private LinearLayout.LayoutParams mDialogContentParams;

    private RelativeLayout.LayoutParams mStretchParams;
    private RelativeLayout.LayoutParams mColorPickerParams;
    private RelativeLayout.LayoutParams mOrignialOrLineDialogMainParams;

    private ColorPickerView mColorPickerView;
    private ColorPanelView mNewColorPanelView;
    private ColorPanelView mOldColorPanelView;
    private Brush[] mBrush;
    private TextView mDialogContentTV;

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private MozbiiBleWrapper mMozbiiBleWrapper;

    private MyOrientationEventListener mOrientationListener;

    final Runnable tipsRunnable = new Runnable() {
        public void run() {
            // The tips tour is built only once per manager; a second run does nothing while
            // mTipsManager is set.
            if(mTipsManager == null){
                mTipsManager = new TipsManager(mMainActivityHandler);

                String[] descriptions = new String[6];
                descriptions[0] = getString(R.string.Tips_main_adjust_stroke_size);
                descriptions[1] = getString(R.string.Tips_main_adjust_color);
                descriptions[2] = getString(R.string.Tips_main_palette);
                descriptions[3] = getString(R.string.Tips_main_stretch_tool);
                descriptions[4] = getString(R.string.Tips_main_enter_my_vote);
                descriptions[5] = getResources().getString(R.string.Tips_main_re_edge_detection);

                // Each target id must sit at the same index as its description; both arrays hold
                // six entries.
                int[] tipsTargetResourseId = { R.id.imageView_stroke, R.id.imageview_color_picker, R.id.colorturntable,
                        R.id.linearlayout_stretch, R.id.linearlayout_my_color_vote, R.id.linearlayout_edge_detection };

                for(int i = 0; i < descriptions.length; i++){
                    int id = tipsTargetResourseId[i];

                    mTipsWindow = new TipsWindow(MainActivity.this);
                    mTipsWindow.setDescription(descriptions[i]);
                    mTipsWindow.setMainTarget(new ViewTarget(id, MainActivity.this));
                    mTipsWindow.setMainTargetVisible(true);
                    mTipsWindow.setButtonDismiss(true);
                    mTipsManager.add(mTipsWindow);
                }
                mTipsManager.play();
            }

        }
    };

    // Gives up the current pen search and schedules a new one.
    private Runnable mDeviceNotFoundRunnable = new Runnable() {
        public void run() {
            // Any open connect dialog is closed before scanning stops, so the user is not left
            // waiting after a failed search.
            if (mBluetoothConnectDialog.isShowing()) {
                mBluetoothConnectDialog.dismiss();
            }
            if (mMozbiiBleWrapper != null) {
                mMozbiiBleWrapper.stopScanning();

                if (mMozbiiBleWrapper.isConnected()) {
                    mMozbiiBleWrapper.disconnect();
                }
            }

            // Removing the pending copy first keeps only one timeout queued; the search message
            // then restarts the scan, so searching repeats every SEARCH_PEN_INTERVALS_TIME (6.5 s)
            // until a pen connects.
            mMainActivityHandler.removeCallbacks(mDeviceNotFoundRunnable);
            mMainActivityHandler.sendEmptyMessage(R.id.search_color_pen);
        }
    };

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before setContentView, otherwise the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A non-null saved state means the process was recreated; the app is restarted from the
        // launch page instead of rebuilding this screen from partial state.
        if (savedInstanceState != null) {
            PPUtility.reStartApp(this, LaunchPage.class);
        }

        mIsOnCreate = true;
        mPreferenceInfoManager = PreferenceInfoManager.getInstance(MainActivity.this);
        // Uncaught exceptions anywhere in the process are routed to this activity's handler from
        // here on.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this));

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mPreferenceInfoManager.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        init();


        // The handler is static, so it is replaced on every onCreate and always refers to the
        // newest activity instance.
        mMainActivityHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                if (msg.what == R.id.copy_file_finish) {

                    // The canvas is cleared before the imported picture is loaded, so strokes from
                    // the previous image never lie over the new one.
                    mDrawingView.clean();
                    mPhotoView.reLoadImage(mImportPicturePath);
                    RectF r = mPhotoView.getImageLocation();
                    if (mDrawingView != null) {
                        // The drawing view is reset to fill the frame with zero margins, then its
                        // brush is fitted to the image bounds measured just above.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        params.leftMargin = (int) 0;
                        params.topMargin = (int) 0;
                        mDrawingView.setLayoutParams(params);
                        setDrawingViewBrush(r);
                    }
                } else if (msg.what == R.id.change_color_from_color_picker) {
                    // Only a visible change in color (RGB or rounded alpha percent) is recorded in
                    // history; repeated picks of the same color are ignored. The initial
                    // mLastSelectColor of 999999 makes the first comparison differ from any normal
                    // opaque color.
                    if (!getColorString(mSelectColor).equals(getColorString(mLastSelectColor))) {
                        updateHistoryDatabase();
                        mLastSelectColor = mSelectColor;
                        mPreferenceInfoManager.setLastSelectColor(mLastSelectColor);
                    }
                } else if (msg.what == R.id.search_color_pen){
                    // A new scan is started only while the wrapper exists and no pen is connected,
                    // so repeated search messages do not disturb a live connection.
                    if(mMozbiiBleWrapper != null && !mMozbiiBleWrapper.isConnected()){
                        SearchColorPenAsyncTask task = new SearchColorPenAsyncTask();
                        task.execute();
                    }
                } else if (msg.what == R.id.import_ppcp_finish) {

                    // msg.obj is unboxed to boolean, so this message must always carry a non-null
                    // Boolean; true means the template loaded, false shows the load failure
                    // dialog.
                    if ((boolean) msg.obj) {
                        mCompareIV
                                .setImageDrawable(getResources().getDrawable(R.drawable.ic_canvas_top_function_line_draft_vs_org_img_n));
                        mEdgeDetectionIV
                                .setImageDrawable(getResources().getDrawable(R.drawable.ic_canvas_top_function_switch_img_mode_g));

                        mShowing = TEMPLATE;
                        mIsNeedSaveDraft = true;

                        // The old drawing view is detached and its bitmaps released before the
                        // field is cleared, so setDrawingView can build a fresh view for the
                        // reloaded template image without the old one lingering in the layout.
                        mFrameLayout.removeView(mDrawingView);
                        mDrawingView.releaseBrushSizeBitmaps();
                        mDrawingView.release();
                        mDrawingView = null;
                        mPhotoView.reLoadImage(Global.mMainOriginalPath);
                        setDrawingView();

                        // Alpha is converted to a whole percent and back to a 0..1 fraction, so
                        // the opacity handed to the drawing view is quantised to 1% steps.
                        // Example: alpha 200 gives 200*100/255 = 78.4, truncated to 78, then 0.78.
                        int seekbarAlpha = (int) (Color.alpha(mSelectColor) * 100.0f / 255.0f);
                        float OpacityValue = seekbarAlpha / 100.0f;
                        if (mDrawingView != null) {
                            mDrawingView.setDrawColor(mSelectColor);
                            mDrawingView.setDrawingAlpha(OpacityValue);
                        }

                    } else {
                        showLoadImageFileDialog();
                    }
                    // The loading dialog is dismissed on both outcomes, so whoever posts this
                    // message must have shown mLoadingDialog first.
                    mLoadingDialog.dismiss();

                } else if (msg.what == R.id.initial_draw_view_finish) {
                    // The merged layer is copied as a mutable ARGB_8888 bitmap so the undo
                    // snapshot does not change when the drawing view keeps painting.
                    Bitmap bitmap = null;
                    bitmap = mDrawingView.getMergedLayer().copy(Bitmap.Config.ARGB_8888, true);
                    setUndo(bitmap);
                } else if (msg.what == R.id.click_tips) {
                    // Once the user taps a tip, the pending tips run is cancelled and the flag is
                    // saved so the tour is not shown again.
                    mMainActivityHandler.removeCallbacks(tipsRunnable);
                    mPreferenceInfoManager.setHasShowMainTips(true);
                } else if (msg.what == -999999) {
                    mMainActivityHandler.removeCallbacks(mDeviceNotFoundRunnable);
                } else if (msg.what == R.id.re_detection_has_cut_or_rotate) {
                    mHasCutReDetection = true;
                } else if (msg.what == R.id.crash) {
                    Log.d("20170418devLoggggg", "crash");
                    finish();
                } else if(msg.what == R.id.orientation_change){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mPreferenceInfoManager.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

                super.handleMessage(msg);
            }
        };


        // Without a genuine pen recorded in preferences, the sell page is opened on top of this
        // screen; this activity keeps running underneath.
        if(!mPreferenceInfoManager.getIsGenuine()) {
            Global.mNowActivity = 2;
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, SellPenActivity.class);
            startActivity(intent);
        }
    }

    class SearchColorPenAsyncTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected String doInBackground(Void... params) {
            // Any earlier timeout is removed before a new scan, and a new one is armed after it,
            // so at most one "not found" callback is pending per scan.
            if(!mMozbiiBleWrapper.isConnected()){
                mMainActivityHandler.removeCallbacks(mDeviceNotFoundRunnable);
                mMozbiiBleWrapper.startScanning();
                mMainActivityHandler.postDelayed(mDeviceNotFoundRunnable, SEARCH_PEN_INTERVALS_TIME);
            }

            return "ok";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }

    /**
     * Builds a string of the color for comparison: alpha percentage followed by the hex RGB parts.
     */
    private String getColorString(int color) {

        // Alpha is scaled from 0..255 to a 0..100 percentage and rounded; 255 gives 100, 0 gives
        // 0.
        int a = Math.round(Color.alpha(color) * 100.0f / 255.0f);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        Log.d(TAG, "A: " + Integer.toHexString(Color.alpha(color)));

        return a + Integer.toHexString(r) + Integer.toHexString(g) + Integer.toHexString(b);
    }

    private boolean checkPromotionAdCount() {
        // True on every fifth count, including a count of 0.
        if (mPreferenceInfoManager.getPromotionAdCount() % 5 == 0) {
            return true;
        }
        return false;
    }

}
