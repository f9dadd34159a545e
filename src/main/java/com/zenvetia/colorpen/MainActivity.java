/*
 * Runs the landscape drawing screen: a PhotoView holding the line or original picture sits under a
 * DrawingView inside a FrameLayout, and the ZoomLayout turns one-finger touches into strokes or
 * flood fills and two-finger touches into zoom and pan. Colors come from the turntable, the color
 * picker dialog, the history popup or the Bluetooth pen behind MozbiiBleWrapper, whose scan,
 * timeout and rescan loop runs through the static handler built in onCreate. Each finished stroke
 * or fill is written as a PNG snapshot by a background task, and undo and redo load those files
 * back into the drawing view's merged layer. Gallery and camera imports pass through
 * EdgeDetection, while save, share, draft and template import run as AsyncTasks that report back
 * on the UI thread. State shared with other screens travels through Global fields and
 * PreferenceInfoManager, and onResume relies on the views and paths that init() set up in
 * onCreate.
 */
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
import android.util.TypedValue;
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
import com.zenvetia.colorpen.database.DataBase;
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
import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import com.zenvetia.colorpen.strokesize.StrokeSizePopupWindow;
import com.zenvetia.colorpen.structure.brush_structure.BrushCluster;
import com.zenvetia.permissionsmanager.PermissionMain;
import com.zenvetia.permissionsmanager.PermissionsPref;
import com.zenvetia.permissionsmanager.PermissionsResult;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;
public class MainActivity extends Activity implements
        TurnTableListener,
        ColorPickerView.OnColorChangedListener,
        MozbiiBleCallBack,
        View.OnClickListener{

    /**
     * Set true in onCreate and false once onResume, or the GPS dialog's deferred steps, have run
     * updateInfo.
     */
    public static boolean mIsOnCreate = true;
    /**
     * Static so other screens can post to this activity; EdgeDetection receives it through
     * setHandler, and the drawing view and tips manager are built with it. It is assigned in
     * onCreate after init(). That is early enough because the drawing view is only created from a
     * later layout callback.
     */
    public static Handler mMainActivityHandler;

    /**
     * Request code under which onActivityResult reads the permission screen's result for the
     * camera.
     */
    private final int PERMISSIONS_MANAGER_REQUESTCODE = 2011;
    /**
     * Request code for the system's enable-Bluetooth request; a cancel there finishes this
     * activity.
     */
    private final int ENABLE_BLUETOOTH_REQUESTCODE = 2019;
    /**
     * Delay in ms before the first battery request after checkBattery starts its timer.
     */
    private final int UPDATE_TIME = 2000;
    /**
     * Period in ms between later battery requests, so a level is asked for every 100 s.
     */
    private final int UPDATE_PERIOD_TIME = 100000;
    /**
     * Milliseconds a pen scan may run before mDeviceNotFoundRunnable stops it and asks for a new
     * search.
     */
    private final int SEARCH_PEN_INTERVALS_TIME = 6500;
    /**
     * Largest number of snapshot paths kept in mUndoPathArrayList; setUndo drops the oldest once
     * this is reached.
     */
    private final int RECOVER_LIMIT = 6;
    /**
     * Pixel distance between a press and its last move below which a press on the edge-detection
     * button, or a fill gesture, counts as a tap rather than a drag.
     */
    private final int CLICK_RANGE = 70;

    /**
     * Values of mShowing; startToEdgeDetection also takes ORIGINAL or LINE as its tag.
     */
    private final int NONE = -1;
    private final int ORIGINAL = 0;
    private final int LINE = 1;
    private final int TEMPLATE = 2;
    /**
     * Request codes for the gallery picker and the camera, matched in onActivityResult.
     */
    private final int ACTIVITY_REQUEST_CODE_GET_IMG = 1;
    private final int ACTIVITY_REQUEST_CODE_GET_IMG_FROM_CAMERA = 2;
    /**
     * Arguments to setUndoAndRedoStatus that choose which of the undo and redo icons are greyed.
     */
    private final int UNDO = 0;
    private final int REDO = 1;
    private final int RESET = 2;

    private final String TAG = "ColorPen_MainActivity";
    /**
     * Draft file written by SaveDraftImageTask into Global.mDirectory and read back by
     * setDrawingView when the preference says a draft exists.
     */
    private final String DRAFT_FILE_NAME = "draft.png";
    /**
     * Substring that marks a template file: a picked path containing it is imported as a black and
     * white original with no line image.
     */
    private final String PP_TEMPLATE = "ppcp";

    /**
     * Which picture lies under the drawing: NONE, ORIGINAL, LINE or TEMPLATE. The compare and
     * edge-detection buttons switch on it, and updateInfo derives it from the Global image paths.
     */
    private int mShowing = NONE;
    private int mRealWindowWidth;
    private int mRealWindowHeight;
    /**
     * Window size in density-independent pixels; a height below 500 selects the small dimensions
     * for dialogs, popups, swatches and the turntable.
     */
    private int mRealWindowWidthDpi;
    private int mRealWindowHeightDpi;
    /**
     * Last battery percent reported by the pen, shown in a toast when the battery icon is tapped.
     */
    private int mBattery;
    /**
     * Index into the color array the pen reports, updated by onMozbiiColorIndexChanged and read by
     * onMozbiiColorArrayChanged.
     */
    private int mMozbiiColorIndex = 0;
    private int mZoomLayoutWidth;
    private int mZoomLayoutHeight;
    /**
     * Zoom step counter: each pinch-out step adds one and scales the zoom matrix by 1.1, each
     * pinch-in step subtracts one and scales by 0.9, and reaching 1 resets the matrix.
     */
    private int mNowScale = 1;
    private int mSelectColor = Color.BLUE;
    /**
     * Last color written to the history; a new history entry is added only when getColorString of
     * the current color differs from getColorString of this one.
     */
    private int mLastSelectColor = 999999;
    /**
     * Top-left corner of the dragged stretch handle, clamped inside mMainRL.
     */
    private int mStretchX;
    private int mStretchY;
    /**
     * Left margin of the stretch handle, taken from the top tool bar's x position once the zoom
     * layout has a width.
     */
    private int mStretchGapWidth = 0;
    /**
     * Fill gesture points in bitmap coordinates. A move value of 0,0 marks that no move was seen,
     * and the up handler then uses the down point, giving a distance of 0.
     */
    private int mFillUpDownX;
    private int mFillUpDownY;
    private int mFillUpMoveX;
    private int mFillUpMoveY;
    private int mSelectBrush;
    private int mEdgeDetectionDownX;
    private int mEdgeDetectionDownY;
    private int mEdgeDetectionMoveX;
    private int mEdgeDetectionMoveY;
    /**
     * Scaled stroke size last applied through setStrokeSize and saved to preferences.
     */
    private float mStrokeSize = 0.01f;
    /**
     * Scaled size chosen on the stroke seek bar, reapplied whenever the brush changes; seek bar
     * progress 25 gives 0.25.
     */
    private float mStrokeFromSeekBarSize = 0.01f;
    /**
     * Finger spacing at the last zoom step; zoomAndDragMove compares each new spacing with it.
     */
    private float mOldDist;
    private float mOldX;
    private float mOldY;
    /**
     * Reused two-element buffer for mapping the first touch point in getRealPoint.
     */
    private float[] mTempXY = new float[2];
    private double mAvailableExternalMemorySize = 0;
    /**
     * Time in ms of the last press on the stretch handle; -1 until the first press, which keeps an
     * up without a down from counting as a tap.
     */
    private long mStretchLastTouchTime = -1;
    /**
     * Set by the share button so SaveTask goes on to share the file once its save succeeds.
     */
    private boolean mIsShare = false;
    /**
     * True from a stroke that began inside the picture until its up event; only such strokes send
     * their moves and up to the drawing view.
     */
    private boolean mIsTouchInnerPicture = false;
    /**
     * Whether the back key offers to save a draft. Strokes, fills, a picture reset in updateInfo
     * and a template import set it; clean, new canvas, a saved draft and giving up clear it.
     */
    private boolean mIsNeedSaveDraft = false;
    /**
     * Which picture EdgeDetection was last asked to produce: true for the original, false for the
     * line image. updateInfo reloads the matching Global path when the drawing view is reset.
     */
    private boolean mIsOriginal = false;
    /**
     * Set when a second finger lifts; the next one-finger up clears it instead of ending a stroke
     * or starting a fill.
     */
    private boolean mIsZoomOrShift = false;
    /**
     * Marks an edge-detection run started from the top bar in ORIGINAL state. Unless
     * mHasCutReDetection is also set, updateInfo then keeps the drawing view and its undo history
     * and only reloads the picture.
     */
    private boolean mIsEdgeDetectionAgain = false;
    /**
     * True while a DrawFullColorAsyncTask runs, so a second tap cannot start another fill on the
     * same layer.
     */
    private boolean mIsFilling = false;
    /**
     * Passed to EdgeDetection; set when the picked gallery file's path ends in PNG.
     */
    private boolean mIsPNGFile = false;
    /**
     * Set when a touch outside the stroke popup closes it; the canvas then ignores that touch
     * until its up event, which clears the flag.
     */
    private boolean mIsDismissPopupWindow = false;
    private boolean mIsShowTwoPage = false;
    /**
     * Set by the re_detection_has_cut_or_rotate message; makes updateInfo rebuild the drawing view
     * and wipe undo even on a re-detection.
     */
    private boolean mHasCutReDetection = false;
    /**
     * Guard against starting a second screen or picker before the first returns. Buttons that
     * leave the activity set it; onResume, onActivityResult and SaveTask's completion clear it.
     */
    private boolean mToOtherPlace = false;
    /**
     * Picture handed to edge detection: a gallery path, a local copy of a remote image, or the
     * camera file.
     */
    private String mLoadPicturePath = "";
    private String mImportPicturePath = "";
    /**
     * File the camera is asked to write into, checked in onActivityResult.
     */
    private String mCameraImagePath = "";
    private String mHistoryColorVoteID = "";
    /**
     * Path of the last saved PNG. setUndo empties it, so a share after a new stroke saves a fresh
     * file first.
     */
    private String mSaveImagePath = "";
    /**
     * Swatch views built by setHistoryColorStatus, one per entry of mHistoryColor and in the same
     * order, so onClick can turn a clicked view into its color.
     */
    private ArrayList<View> mHistoryColorView = new ArrayList<View>();
    /**
     * History colors, newest first, at most 20, kept in step with mColorsArrayList.
     */
    private ArrayList<Integer> mHistoryColor = new ArrayList<Integer>();
    /**
     * Database rows for the history colors, in the same order as mHistoryColor.
     */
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
    /**
     * Streams used by CopyFilesToLineImageAsyncTask to copy a template file.
     */
    private FileOutputStream mDestinationFile;
    private FileInputStream mSourceFile;


    /**
     * Bitmap last loaded from an undo snapshot file and handed to the drawing view.
     */
    private Bitmap mUndoBitmap;
    private Bitmap mRedoBitmap;
    /**
     * Snapshot PNG paths in order, the current state last. Entry 0 is the base taken when the
     * drawing view first reports ready or after a clean or new canvas, so undo needs at least two
     * entries.
     */
    private ArrayList<String> mUndoPathArrayList = new ArrayList<String>();
    /**
     * Paths moved off the end of mUndoPathArrayList by undo; redo moves them back from the end,
     * and a new one-finger touch on the canvas clears the list.
     */
    private ArrayList<String> mRedoPathArrayList = new ArrayList<String>();
    /**
     * One entry per snapshot whose PNG is still being written; undo and redo do nothing until it
     * is empty, so they only load finished files.
     */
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
    /**
     * Touch point after undoing the zoom layout's display matrix; also used to test whether a
     * press is inside the picture.
     */
    private PointF mXYPoint = new PointF();
    private PointF mTouchStart = new PointF();
    /**
     * Two-finger midpoint at pointer down, used as the zoom pivot.
     */
    private PointF mMidStart = new PointF();
    /**
     * Midpoint at the previous two-finger move; 0,0 means there was none, so the next move does
     * not pan.
     */
    private PointF mLastMidStart = new PointF();
    /**
     * Reused inverse of the zoom layout's display matrix.
     */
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
    /**
     * Brushes from BrushCluster.getAllBrush, indexed by the BrushCluster tool constants.
     */
    private Brush[] mBrush;
    private TextView mDialogContentTV;

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private MozbiiBleWrapper mMozbiiBleWrapper;

    private MyOrientationEventListener mOrientationListener;

    /**
     * Builds the tip sequence on its first run only, while mTipsManager is null. Each description
     * is paired with the view id at the same index, so both arrays must keep the same length and
     * order. It is posted with a 500 ms delay; the click_tips message removes pending runs and
     * records that tips were shown.
     */
    final Runnable tipsRunnable = new Runnable() {
        public void run() {
            if(mTipsManager == null){
                mTipsManager = new TipsManager(mMainActivityHandler);

                String[] descriptions = new String[6];
                descriptions[0] = getString(R.string.Tips_main_adjust_stroke_size);
                descriptions[1] = getString(R.string.Tips_main_adjust_color);
                descriptions[2] = getString(R.string.Tips_main_palette);
                descriptions[3] = getString(R.string.Tips_main_stretch_tool);
                descriptions[4] = getString(R.string.Tips_main_enter_my_vote);
                descriptions[5] = getResources().getString(R.string.Tips_main_re_edge_detection);

                // Targets in description order: stroke button, color picker button, turntable,
                // stretch button, vote button, edge-detection button.
                int[] tipsTargetResourseId = { R.id.imageView_stroke, R.id.imageview_color_picker, R.id.colorturntable,
                        R.id.linearlayout_stretch, R.id.linearlayout_my_color_vote, R.id.linearlayout_edge_detection };

                for(int i = 0; i < descriptions.length; i++){
                    int id = tipsTargetResourseId[i];

                    // A new TipsWindow per tip is added to the manager; the field keeps only the
                    // last one.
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
        // Posted SEARCH_PEN_INTERVALS_TIME after each scan starts. The dialog is dismissed,
        // scanning stopped and any half-made connection dropped before the search message, so the
        // next SearchColorPenAsyncTask begins a clean scan; this repeats until onMozbiiConnected
        // removes the callback.
        public void run() {
            if (mBluetoothConnectDialog.isShowing()) {
                mBluetoothConnectDialog.dismiss();
            }
            if (mMozbiiBleWrapper != null) {
                mMozbiiBleWrapper.stopScanning();

                if (mMozbiiBleWrapper.isConnected()) {
                    mMozbiiBleWrapper.disconnect();
                }
            }

            // Drops any duplicate posting so only the next search's timeout stays pending.
            mMainActivityHandler.removeCallbacks(mDeviceNotFoundRunnable);
            mMainActivityHandler.sendEmptyMessage(R.id.search_color_pen);
        }
    };

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before setContentView, so the title bar and
        // full-screen flags are set first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A non-null bundle means the activity is being recreated; the app is restarted through
        // LaunchPage instead of rebuilding from saved state.
        if (savedInstanceState != null) {
            PPUtility.reStartApp(this, LaunchPage.class);
        }

        mIsOnCreate = true;
        mPreferenceInfoManager = PreferenceInfoManager.getInstance(MainActivity.this);
        // From here on, uncaught exceptions on any thread go to MyExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this));

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mPreferenceInfoManager.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // init() finds the views, reads the stored image paths and builds the photo view; the
        // handler below is created afterwards.
        init();


        mMainActivityHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                // copy_file_finish clears the drawing, reloads the photo view from
                // mImportPicturePath, and resets the drawing view to fill the frame with its brush
                // limited to the new image bounds.
                if (msg.what == R.id.copy_file_finish) {

                    mDrawingView.clean();
                    mPhotoView.reLoadImage(mImportPicturePath);
                    RectF r = mPhotoView.getImageLocation();
                    if (mDrawingView != null) {
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        params.leftMargin = 0;
                        params.topMargin = 0;
                        mDrawingView.setLayoutParams(params);
                        setDrawingViewBrush(r);
                    }
                } else if (msg.what == R.id.change_color_from_color_picker) {
                    // Adds the color to history only when it differs in rounded alpha percent or
                    // in RGB from the last recorded one, so another stroke in the same color adds
                    // nothing.
                    if (!getColorString(mSelectColor).equals(getColorString(mLastSelectColor))) {
                        updateHistoryDatabase();
                        mLastSelectColor = mSelectColor;
                        mPreferenceInfoManager.setLastSelectColor(mLastSelectColor);
                    }
                } else if (msg.what == R.id.search_color_pen){
                    // Starts a scan only when the wrapper exists and no pen is connected;
                    // onDestroy nulls the wrapper, so a late message does nothing.
                    if(mMozbiiBleWrapper != null && !mMozbiiBleWrapper.isConnected()){
                        SearchColorPenAsyncTask task = new SearchColorPenAsyncTask();
                        task.execute();
                    }
                } else if (msg.what == R.id.import_ppcp_finish) {

                    // msg.obj is the success flag from CopyFilesToLineImageAsyncTask. On success
                    // the template becomes the picture in TEMPLATE mode and the drawing view is
                    // rebuilt over it; on failure a dialog that finishes the activity is shown.
                    if ((boolean) msg.obj) {
                        mCompareIV
                                .setImageDrawable(getResources().getDrawable(R.drawable.ic_canvas_top_function_line_draft_vs_org_img_n));
                        mEdgeDetectionIV
                                .setImageDrawable(getResources().getDrawable(R.drawable.ic_canvas_top_function_switch_img_mode_g));

                        mShowing = TEMPLATE;
                        mIsNeedSaveDraft = true;

                        // Remove, release and null the view before setDrawingView, which only
                        // builds a new one while the field is null.
                        mFrameLayout.removeView(mDrawingView);
                        mDrawingView.releaseBrushSizeBitmaps();
                        mDrawingView.release();
                        mDrawingView = null;
                        mPhotoView.reLoadImage(Global.mMainOriginalPath);
                        setDrawingView();

                        // Alpha 0..255 to a whole percent and back to 0..1, e.g. 128 gives
                        // (int)50.2 = 50 and then 0.5.
                        int seekbarAlpha = (int) (Color.alpha(mSelectColor) * 100.0f / 255.0f);
                        float opacityValue = seekbarAlpha / 100.0f;
                        if (mDrawingView != null) {
                            mDrawingView.setDrawColor(mSelectColor);
                            mDrawingView.setDrawingAlpha(opacityValue);
                        }

                    } else {
                        showLoadImageFileDialog();
                    }
                    mLoadingDialog.dismiss();

                } else if (msg.what == R.id.initial_draw_view_finish) {
                    // The drawing view reports it is ready; a copy of its merged layer, empty or
                    // holding the draft, becomes snapshot 0, the base state undo returns to.
                    Bitmap bitmap = mDrawingView.getMergedLayer().copy(Bitmap.Config.ARGB_8888, true);
                    setUndo(bitmap);
                } else if (msg.what == R.id.click_tips) {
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
                    // orientation_change locks landscape again and saves it to preferences.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mPreferenceInfoManager.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

                super.handleMessage(msg);
            }
        };


        // When the preference says no pen was confirmed, the sales screen is opened on top; the
        // guide dialog sets this preference once its second page is closed with a connected pen.
        if(!mPreferenceInfoManager.getIsGenuine()) {
            Global.mNowActivity = Global.OTHER;
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, SellPenActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Starts a BLE scan off the UI thread and arms the not-found timeout; removing the old timeout
     * first keeps only one pending.
     */
    class SearchColorPenAsyncTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected String doInBackground(Void... params) {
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

        // Alpha becomes a rounded percent, e.g. 0x80 (128) gives round(50.2) = 50, and red 255,
        // green 0, blue 0 then give 50ff0000. Colors whose alphas round to the same percent
        // compare equal.
        int a = Math.round(Color.alpha(color) * 100.0f / 255.0f);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        Log.d(TAG, "A: " + Integer.toHexString(Color.alpha(color)));

        return a + String.format("%02x%02x%02x", r, g, b);
    }

    private boolean checkPromotionAdCount() {
        // True when the stored count is a multiple of 5, including 0.
        if (mPreferenceInfoManager.getPromotionAdCount() % 5 == 0) {
            return true;
        }
        return false;
    }

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();

		// Landscape is locked again on every resume and saved to preferences.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		mPreferenceInfoManager.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// Back on this screen, so the buttons that leave it may launch again.
		mToOtherPlace = false;

		// get path dir
		if (Global.mDirectory == null || Global.mDirectory.equals("")) {
			// Falls back to the stored directory when Global has none.
			Global.mDirectory = mPreferenceInfoManager.getStoreFilePath();
		}
		// With an original image file present the compare button is enabled, and the
		// edge-detection button stays greyed for templates, which have no line image. With no
		// original file both are greyed.
		if (new File(Global.mMainOriginalPath).exists()) {
			mCompareIV.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_canvas_top_function_line_draft_vs_org_img_n));
			if (Global.mMainOriginalPath.contains(PP_TEMPLATE)) {
				mEdgeDetectionIV.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_canvas_top_function_switch_img_mode_g));
			} else {
				mEdgeDetectionIV.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_canvas_top_function_switch_img_mode_n));
			}
		} else {
			mCompareIV.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_canvas_top_function_line_draft_vs_org_img_g));
			mEdgeDetectionIV.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_canvas_top_function_switch_img_mode_g));
		}

		/* init mozbii BLE and check the availability when onResume() */
		if (mMozbiiBleWrapper == null) {
			// init Bluetooth LE Wrapper object
			mMozbiiBleWrapper = new MozbiiBleWrapper(this, this,
					mMainActivityHandler);
			// initialize
			mMozbiiBleWrapper.initialize();
		}
		int currentapiVersion = Build.VERSION.SDK_INT;
		Log.d(TAG, "currentApiVersion: " + currentapiVersion);

		if (mMozbiiBleWrapper != null) {
			// if BLE not enabled, jump to OS system setting Activity with
			// REQUEST_ENABLE requestCode
			if (BluetoothAdapter.getDefaultAdapter().isEnabled() == false) {
				// With Bluetooth off, the system enable request is shown and the rest of onResume
				// is skipped; it runs on the next resume after the request returns.
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				// A declined request finishes the activity, which then is not asked again.
				if (!isFinishing())
					startActivityForResult(enableBtIntent, ENABLE_BLUETOOTH_REQUESTCODE);
				return;
			}

			// if not connected, do action
			if (mMozbiiBleWrapper.checkBleHardwareAvailable() == true) {
				// Only an unconnected pen needs a search; a connected one goes straight on to
				// updateInfo.
				if (mMozbiiBleWrapper.isConnected() == false) {
					// check the GPS site permission
					boolean isAOpenGPS = PPUtility
							.isOpenGps(MainActivity.this);
					// Location must be on before scanning; otherwise the GPS dialog is shown and
					// onResume stops here.
					if (isAOpenGPS == false) {
						// after the open GPS dialog, continue the resume actions
						if (mOpenGPSDialog == null) {
							// The runnable repeats the end of onResume and runs only from the
							// dialog's cancel button; choosing settings leaves it to the next
							// onResume. While a GPS dialog already exists no second one is made,
							// and onResume still returns.
							showOpenGPSDialog(new Runnable() {
								public void run() {
									updateInfo();
									mIsOnCreate = false;

									if (new File(mPreferenceInfoManager
											.getHasCrashPath()).exists()) {
										showCrashReportDialog(mPreferenceInfoManager
												.getHasCrashPath());
										mPreferenceInfoManager
												.setHasCrashPath("");
									}

									mAvailableExternalMemorySize = PPUtility
											.getSDCardAvailSize(
													MainActivity.this,
													Global.mDirectory);
									// Below 40.0 as measured by PPUtility.getSDCardAvailSize, a
									// dialog that finishes the activity is shown.
									if (mAvailableExternalMemorySize < 40.0) {
										showStorageNotEnoughDialog();
									}
								}
							});
						}
						return;
					}
					// Starts the scan and its timeout loop; connection and not-found results come
					// back through the wrapper callbacks and mDeviceNotFoundRunnable.
					SearchColorPenAsyncTask searchColorPenAsyncTask = new SearchColorPenAsyncTask();
					searchColorPenAsyncTask.execute();
				}
			} else { // not support BLE
				// Without BLE hardware a toast is shown and no search runs, but the rest of
				// onResume still continues.
				Toast.makeText(
						MainActivity.this,
						getResources()
								.getString(R.string.Com_no_support_ble),
						Toast.LENGTH_SHORT).show();
			}
		}

		// Reached when Bluetooth is on and no GPS dialog path returned early.
		updateInfo();
		mIsOnCreate = false;

		// A crash file path stored by the exception handler is offered for reporting once, then
		// cleared.
		if (new File(mPreferenceInfoManager.getHasCrashPath()).exists()) {
			showCrashReportDialog(mPreferenceInfoManager.getHasCrashPath());
			mPreferenceInfoManager.setHasCrashPath("");
		}

		mAvailableExternalMemorySize = PPUtility.getSDCardAvailSize(
				MainActivity.this, Global.mDirectory);
		if (mAvailableExternalMemorySize < 40.0) {
			showStorageNotEnoughDialog();
		}
	}

	/**
	 * Rebuilds the color picker dialog, applies a pending drawing-view reset after edge detection,
	 * restores the last color, starts the guide or the tips, and derives mShowing from the Global
	 * image paths.
	 */
	private void updateInfo() {
		initColorPickerDialog();

		// Global.mIsNeedResetDrawingView marks a new picture. A normal import wipes undo and
		// rebuilds the drawing view; a re-detection with no cut or rotate keeps both and only
		// swaps the picture underneath.
		if (Global.mIsNeedResetDrawingView == true) {
			mShowing = NONE;
			mIsNeedSaveDraft = true;
			Global.mIsNeedResetDrawingView = false;
			mPhotoView.showOriginalImage(false);
			if ((!mIsEdgeDetectionAgain || mHasCutReDetection)) {
				resetUndoRedo();
			}
			if ((!mIsEdgeDetectionAgain || mHasCutReDetection)) {
				mFrameLayout.removeView(mDrawingView);
				mDrawingView.releaseBrushSizeBitmaps();
				mDrawingView.release();
				mDrawingView = null;
			}
			// mIsOriginal selects which Global path the photo view loads.
			if (mIsOriginal) {
				mPhotoView.reLoadImage(Global.mMainOriginalPath);
			} else {
				mPhotoView.reLoadImage(Global.mLineMainPath);
			}
			if ((!mIsEdgeDetectionAgain || mHasCutReDetection)) {
				setDrawingView();
				mHasCutReDetection = false;
			}
			mIsEdgeDetectionAgain = false;
		}
		// 0 means no color was saved, so the current color stays.
		if (mPreferenceInfoManager.getLastSelectColor() != 0) {
			mSelectColor = mPreferenceInfoManager.getLastSelectColor();
			mLastSelectColor = mSelectColor;
		}
		mColorTurnTable.setInitial(true);
		mColorTurnTable.setInnerArcColor(mSelectColor);
		// Integer division comes first: alpha 128 gives 12800 / 255 = 50, then 0.5.
		float alpha = (float) (Color.alpha(mSelectColor) * 100 / 255);
		alpha = (int) alpha;
		alpha /= 100;
		if (mDrawingView != null) {
			mDrawingView.setDrawColor(mSelectColor);
			mDrawingView.setDrawingAlpha(alpha);
		}
		Log.d("DevDebug20191107", "要顯示新手指引嗎? " + Global.mIsShowGuide);
		Log.d("DevDebug20191107", "mOpenGPSDialog = " + mOpenGPSDialog);
		// First run shows the guide dialog and opens the survey page in ManualAndMoreAppActivity.
		// On later runs on the main screen, tips are scheduled until they have been shown once.
		if (Global.mIsShowGuide == true) {
			Global.mIsShowGuide = false;
			showNoviceGuidelines();
			
			// start Guide(improve link)
			String url = getResources().getString(R.string.customer_survey_address);
			final Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt(Define.ACTION_PAGE, Define.PAGE.CUSTOMER_SURVEY);
			bundle.putString(Define.URL, url);
			intent.putExtras(bundle);
			intent.setClass(this, ManualAndMoreAppActivity.class);	
			startActivity(intent);
			//end Guide(improve link)
		} else if (Global.mNowActivity == Global.MAIN) {
			if (mPreferenceInfoManager.getHasShowMainTips() == false) {
				mMainActivityHandler.postDelayed(tipsRunnable, 500);
			}
		}

		// mShowing is NONE with no image, LINE with both original and line image (an existing
		// choice is kept), TEMPLATE for a ppcp file, and ORIGINAL for an original image only.
		if (Global.mMainOriginalPath.equals("")
				&& Global.mLineMainPath.equals("")) {
			mShowing = NONE;
		} else if (!Global.mMainOriginalPath.equals("")
				&& !Global.mLineMainPath.equals("")) {

			// Only NONE is replaced by LINE, so an ORIGINAL, LINE or even TEMPLATE value from
			// before stays.
			if (mShowing == NONE) {
				mShowing = LINE;
			}
		} else if (!Global.mMainOriginalPath.equals("")
				&& Global.mLineMainPath.equals("")) {
			// ppcp file
			if (Global.mMainOriginalPath.contains(PP_TEMPLATE)) {
				mShowing = TEMPLATE;
			} else { // only original png images
				mShowing = ORIGINAL;
			}
		}
	}

	/**
	 * Shows the two-page guide. Page one's next button turns the dialog into page two; page two's
	 * button closes it only when a pen is connected, which also marks the pen as genuine and
	 * schedules the tips. Skip closes it at once.
	 */
	private void showNoviceGuidelines() {
		
		mPreferenceInfoManager.setNoviceGuidelines(true);
		mIsShowTwoPage = false;
		// Any guide already shown is dismissed first; a failing dismiss is only logged.
		if (mShowNoviceGuidelinesDialog != null) {
			try {
				mShowNoviceGuidelinesDialog.dismiss();
			} catch (Exception e) {
				Log.d(TAG, "showNoviceGuidelines e: " + e);
			}
		}
		// make new dialog
		mShowNoviceGuidelinesDialog = new Dialog(MainActivity.this, R.style.LodingDialog);
		mShowNoviceGuidelinesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mShowNoviceGuidelinesDialog.setContentView(R.layout.guide_dialog_layout);
		// set dialog
		mShowNoviceGuidelinesDialog.show();
		mShowNoviceGuidelinesDialog.setCancelable(true);
		// find view
		mDialogContentTV = (TextView) mShowNoviceGuidelinesDialog.
				findViewById(R.id.textview_title);
		final TextView contentTV = (TextView) mShowNoviceGuidelinesDialog
				.findViewById(R.id.textview_content);
		final TextView skipTV = (TextView) mShowNoviceGuidelinesDialog
				.findViewById(R.id.textview_skip);
		final TextView nextStepTV = (TextView) mShowNoviceGuidelinesDialog
				.findViewById(R.id.textview_next_step);

		// set layout sizes
		RelativeLayout.LayoutParams frameLp = null;
		LinearLayout.LayoutParams boardLp = null;
		// Frame and board sizes follow the window height in dp.
		if (mRealWindowHeightDpi < 500) {
			frameLp = new RelativeLayout.LayoutParams(
					(int) getResources().getDimension(
							R.dimen.guide_dialog_small_width),
					(int) getResources().getDimension(
							R.dimen.guide_dialog_small_height));
			boardLp = new LinearLayout.LayoutParams(
					(int) getResources().getDimension(
							R.dimen.guide_dialog_board_small_width),
					(int) getResources().getDimension(
							R.dimen.guide_dialog_board_small_height));
		} else {
			frameLp = new RelativeLayout.LayoutParams(
					(int) getResources().getDimension(
							R.dimen.guide_dialog_big_width),
					(int) getResources().getDimension(
							R.dimen.guide_dialog_big_height));
			boardLp = new LinearLayout.LayoutParams(
					(int) getResources().getDimension(
							R.dimen.guide_dialog_board_big_width),
					(int) getResources().getDimension(
							R.dimen.guide_dialog_board_big_height));
		}
		frameLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		frameLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		boardLp.gravity = Gravity.CENTER;
		LinearLayout outsideLL = (LinearLayout) mShowNoviceGuidelinesDialog
				.findViewById(R.id.linearLayout_outside);
		final LinearLayout frameLL = (LinearLayout) mShowNoviceGuidelinesDialog
				.findViewById(R.id.linearLayout_frame);
		frameLL.setLayoutParams(frameLp);
		final LinearLayout boardLL = (LinearLayout) mShowNoviceGuidelinesDialog
				.findViewById(R.id.linearlayout_board);
		boardLL.setLayoutParams(boardLp);

		nextStepTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsShowTwoPage == false) {
					boardLL.setBackground(getResources().getDrawable(R.drawable.bg_guide_statr_painting));
					mIsShowTwoPage = true;
					skipTV.setVisibility(View.INVISIBLE);
					nextStepTV.setText(getResources().getString(R.string.Com_guide_start_draw));
					if (mMozbiiBleWrapper.isConnected()) {
						mDialogContentTV.setText(getResources().getString(R.string.bluetooth_connect));
					} else {
						mDialogContentTV.setText(getResources().getString(R.string.Com_guide_first_step_two_title_no_connect));
					}
					contentTV.setText(getResources().getString(R.string.Com_guide_first_step_two_content));

					return;
				} else {
					// Without a connection the start button does nothing, so the dialog stays
					// until a pen connects or skip is pressed.
					if (mMozbiiBleWrapper.isConnected() == true) {
						if (mPreferenceInfoManager.getHasShowMainTips() == false) {
							mMainActivityHandler.postDelayed(tipsRunnable, 500);
						}
						mPreferenceInfoManager.setIsGenuine(true);
						mShowNoviceGuidelinesDialog.dismiss();
						mShowNoviceGuidelinesDialog = null;
					}
				}

			}
		});

		skipTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mShowNoviceGuidelinesDialog.dismiss();
				mShowNoviceGuidelinesDialog = null;
			}
		});
	}

    /**
     * Reads display metrics, inflates the popups, finds the views, picks the starting image paths,
     * builds the photo view and registers the layout listener that later creates the stretch
     * handle and the drawing view. It ends by wiring clicks and canvas touches, building
     * animations and loading the color history.
     */
    private void init() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        Display display  = getWindowManager().getDefaultDisplay();
        mRealWindowWidth = display.getWidth();
        mRealWindowHeight = display.getHeight();
        // Pixels over density give dp, e.g. 1920 px at density 3.0 is 640 dp.
        mRealWindowWidthDpi = (int)(metric.widthPixels/ metric.density);
        mRealWindowHeightDpi = (int)(metric.heightPixels/ metric.density);

        Global.mRealWindowWidth =  mRealWindowWidthDpi;
        Global.mRealWindowHeight = mRealWindowHeightDpi;

        mBrush = BrushCluster.getAllBrush(this);
        Log.d(TAG, "mRealWindowWidthDpi: "+mRealWindowWidthDpi);

        if(mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(MainActivity.this,R.style.transparentDialog);
            mLoadingDialog.setCancelable(false);
        }

        // A saved color of 0 means none was stored and blue stays.
        if(mPreferenceInfoManager.getLastSelectColor() != 0) {
            mSelectColor = mPreferenceInfoManager.getLastSelectColor();
        }

        LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mHistoryPopupWindowLayout = li.inflate(R.layout.color_history_popupwindow_layout, null);
        mColorStrokePopupWindowLayout = li.inflate(R.layout.color_stroke_size_popupwindow_layout, null);

        TextView textViewTitle = (TextView)mHistoryPopupWindowLayout.findViewById(R.id.textview_history_title);

        Log.d("20170412debugLog", "mRealWindowHeightDpi: "+mRealWindowHeightDpi);

        // A height under 500 dp picks the small turntable, history popup and stroke popup sizes.
        if(mRealWindowHeightDpi < 500){
            mColorTurnTableParams = new LinearLayout.LayoutParams( (int)getResources().getDimension(R.dimen.turntable_small_size),(int)getResources().getDimension(R.dimen.turntable_small_size) );
            mHistoryPopupWindow = new PopupWindow(mHistoryPopupWindowLayout,  (int)getResources().getDimension(R.dimen.history_PopupWindow_small_width), (int)getResources().getDimension(R.dimen.history_PopupWindow_small_height));
            textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)getResources().getDimension(R.dimen.history_PopupWindow_small_title_size));
            mStrokePopupWindow = new PopupWindow(mColorStrokePopupWindowLayout, (int)getResources().getDimension(R.dimen.stroke_popup_width_size), (int)getResources().getDimension(R.dimen.stroke_popup_height_size));
        } else {
            mColorTurnTableParams = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.turntable_big_size), (int)getResources().getDimension(R.dimen.turntable_big_size) );
            mHistoryPopupWindow = new PopupWindow(mHistoryPopupWindowLayout,(int)getResources().getDimension(R.dimen.history_PopupWindow_big_width), (int)getResources().getDimension(R.dimen.history_PopupWindow_big_height));
            textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)getResources().getDimension(R.dimen.history_PopupWindow_big_title_size));
            mStrokePopupWindow = new PopupWindow(mColorStrokePopupWindowLayout, (int)getResources().getDimension(R.dimen.stroke_popup_big_width_size), (int)getResources().getDimension(R.dimen.stroke_popup_big_height_size));
        }
        // Focusable popup with a transparent background and outside touches enabled, so a touch
        // outside closes it.
        mHistoryPopupWindow.setFocusable(true);
        mHistoryPopupWindowLL = (LinearLayout)mHistoryPopupWindowLayout.findViewById(R.id.linearLayout_popupwindow);
        mStrokePopupSeekBar = (StrokePopupSeekBar)mColorStrokePopupWindowLayout.findViewById(R.id.sizePopupSeekbar);
        mHistoryPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mHistoryPopupWindow.setOutsideTouchable(true);

        //DrawingViewBrushStrokeSize
        mStrokePopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The stroke popup gets the same background and outside touch setup; its outside touches
        // are handled by the interceptor in initClick.
        mStrokePopupWindow.setOutsideTouchable(true);


        // Spinner shown while a pen connects; the battery timer dismisses it once polling runs.
        mBluetoothConnectDialog = new ProgressDialog(this);
        mBluetoothConnectDialog.setMessage(getString(R.string.bluetooth_connecting));
        mBluetoothConnectDialog.setCancelable(false);
        mBluetoothConnectDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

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

        // Clears the frame so the photo view is its first child and the drawing view added later
        // sits above it.
        mFrameLayout.removeAllViews();
        mZoomLayout.setWillNotDraw(false);
        mStrokePopupSeekBar.setView(mZoomLayout);

        // When no line image path is saved, the stored original path is used as the picture and
        // Global.mMainOriginalPath is not set from preferences; otherwise both paths are restored.
        Global.mLineMainPath = mPreferenceInfoManager.getLastLineImagePath();
        if(Global.mLineMainPath.equals("")){
            Global.mLineMainPath = mPreferenceInfoManager.getLastOriginalImagePath();
        }
        else{
            Global.mMainOriginalPath = mPreferenceInfoManager.getLastOriginalImagePath();
        }
        // PhotoView receives null when no picture path is stored.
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
                // This listener runs on every layout change; work happens only once the layout has
                // a width.
                if(right-left >0) {
                    // The handle's left margin lines up with the left edge of the top tool bar.
                    mStretchGapWidth = (int)mTopToolBarLL.getX();

                    int handleSize;
                    // The handle is a square as big as the stretch button's larger side.
                    if (mStretchLL.getWidth() > mStretchLL.getHeight()){
                        handleSize = mStretchLL.getWidth();
                    }else{
                        handleSize = mStretchLL.getHeight();
                    }
                    mStretchParams = new RelativeLayout.LayoutParams(handleSize, handleSize);
                    mStretchParams.leftMargin = mStretchGapWidth;

                    // The handle is created once, added hidden to the main layout, and shown by
                    // the stretch button.
                    if(mStretchLL.getWidth() > 0 && mStretchView == null){
                        mStretchView = new StretchView(MainActivity.this);
                        mStretchView.setLayoutParams(mStretchParams);
                        mStretchView.setBackground(getResources().getDrawable(R.drawable.bg_show_toolbar));
                        mStretchView.setImageResource(R.drawable.ic_canvas_top_function_show_toolbar_n);
                        mStretchView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                        mMainRL.addView(mStretchView);
                        mStretchView.setVisibility(View.GONE);
                    }

                    // The touch listener is set again on each layout; the newest one replaces the
                    // earlier.
                    if(mStretchView != null){
                        mStretchView.setOnTouchListener(new View.OnTouchListener() {
                            public boolean onTouch(View view, MotionEvent event) {
                                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                    case MotionEvent.ACTION_DOWN:
                                        mStretchView.setImageResource(R.drawable.ic_canvas_top_function_show_toolbar_d);
                                        mStretchLastTouchTime = System.currentTimeMillis();
                                        mOldX = event.getX();
                                        mOldY = event.getY();
                                        break;
                                    case MotionEvent.ACTION_MOVE:
                                        // Raw screen position minus the offset inside the handle
                                        // at the press gives the new top-left, e.g. raw x 500 with
                                        // a press at x 20 gives 480. Both axes are then clamped to
                                        // 0 and to the main layout's size minus the handle's.
                                        mStretchX = (int) (event.getRawX() - mOldX);
                                        mStretchY = (int) (event.getRawY() - mOldY);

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
                                        // Moves the handle now and stores the margins so the next
                                        // layout pass keeps it in place.
                                        view.layout(mStretchX, mStretchY, mStretchX + view.getWidth(), mStretchY + view.getHeight());

                                        mStretchParams.leftMargin = mStretchX;
                                        mStretchParams.topMargin = mStretchY;

                                        mMainRL.updateViewLayout(mStretchView, mStretchParams);
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        long thisTime = System.currentTimeMillis();
                                        mStretchView.setImageResource(R.drawable.ic_canvas_top_function_show_toolbar_n);
                                        // A short tap shows the tool bars again and hides the handle
                                        if (thisTime - mStretchLastTouchTime < 150 && mStretchLastTouchTime != -1) {
                                            mTopToolBarLL.startAnimation(mTopShowAction);
                                            mTopToolBarLL.setVisibility(View.VISIBLE);

                                            mBottomToolBarLL.startAnimation(mBottomShowAction);
                                            mBottomToolBarLL.setVisibility(View.VISIBLE);

                                            // Keeps the handle where it was left, for the next
                                            // time it is shown.
                                            mStretchParams.leftMargin = view.getLeft();
                                            mStretchParams.topMargin = view.getTop();

                                            mMainRL.updateViewLayout(mStretchView, mStretchParams);
                                            mStretchView.setVisibility(View.GONE);
                                        }
                                        break;
                                }
                                return true;
                            }
                        });
                    }
                    // Builds the drawing view once the zoom layout has a size; later layouts find
                    // it non-null and return.
                    setDrawingView();

                }

            }
        });

        // Order matters: clicks, canvas touches and animations are set up before the history
        // colors are loaded from the database and their swatches built.
        initClick();
        setZoomLayoutOnTouch();
        setAnimation();
        getDatabaseHistoryColor();

        setHistoryColorStatus();
    }

    /**
     * Empties the snapshot directory by deleting and recreating it; mkdir creates only the last
     * level, so the parent has to exist.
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
     * Settings opens the location settings and leaves the rest to the next onResume; cancel runs
     * the given runnable on the UI thread. Every way out clears the field, so onResume can show
     * the dialog again.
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
        // Not cancelable and not closed by outside touches, so one of the two buttons must be
        // chosen.
        builder.setCancelable(false);
        mOpenGPSDialog = builder.create();
        mOpenGPSDialog.setCanceledOnTouchOutside(false);
        mOpenGPSDialog.show();
    }

    /**
     * Builds the drawing view only when none exists. It is sized to the photo bitmap, loads the
     * saved draft when the preference says one exists, fills the frame above the photo view and
     * gets its brush with the image rectangle as valid region; its scaled size is then pushed to
     * the seek bar.
     */
    private void setDrawingView() {
        if(mDrawingView ==null) {
            mPhotoView.uninit();

            RectF imageViewRectF = mPhotoView.getImageLocation();

            mDrawingView = new DrawingView(MainActivity.this, mMainActivityHandler);
            Bitmap photoViewBitmap = mPhotoView.getBitmap();

            // With no picture bitmap the drawing size is left to the drawing view.
            if(photoViewBitmap!=null)
            {
                mDrawingView.setDrawingPhotoSize(photoViewBitmap.getWidth(),photoViewBitmap.getHeight());
            }

            if (mPreferenceInfoManager.getHasDraftImage()) {
                mDrawingView.setLastDraft(Global.mDirectory + File.separator + DRAFT_FILE_NAME);
            }

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(    FrameLayout.LayoutParams.MATCH_PARENT,    FrameLayout.LayoutParams.MATCH_PARENT);
            params.leftMargin = 0;
            params.topMargin = 0;
            mDrawingView.setLayoutParams(params);
            mFrameLayout.addView(mDrawingView );
            mDrawingView.setVisibility(View.VISIBLE);
            setDrawingViewBrush(imageViewRectF);

            //Drawing in Strokesize PopupSeekBar Also.
            mStrokeFromSeekBarSize = mDrawingView.getDrawingScaledSize();
            setScaledSize(mStrokeFromSeekBarSize);

        }
    }
	
	/**
	 * Sets drawing view brush.
	 * 
	 * @param boundRectF
	 *            the bound rect f
	 */
	private void setDrawingViewBrush(RectF boundRectF){

		//取得目前選取的brush
		mSelectBrush = mPreferenceInfoManager.getSelectPaintingTool();
		// the fill tool draws with the pen's brush
		Brush brush = mSelectBrush == BrushCluster.FILL_UP ? mBrush[BrushCluster.PEN] : mBrush[mSelectBrush];
		//set eraser pen mode
		setPenAndEraserStatus(mSelectBrush);

		//set drawing view brush
		mDrawingView.setBrush(brush);

		// Alpha to a whole percent, e.g. 204 gives (int)80.0 = 80, then 0.8.
		int opacity = (int)(100 * 1.f * Color.alpha(mSelectColor) / 255);
		float alphaFloat = ((float)opacity)/100.f;
		if ( mDrawingView != null ) {
			//set color and alpha
			mDrawingView.setDrawColor(mSelectColor);
			mDrawingView.setDrawingAlpha(alphaFloat);
		}

		//set stroke size
		float size = mPreferenceInfoManager.getStrokeSize();
		// Stroke size comes from preferences and is saved back by setStrokeSize.
		setStrokeSize(size);
		// A null rectangle leaves the valid region as it was.
		if(boundRectF != null){
			mDrawingView.setValidRegion(boundRectF);
		}
	}

	/**
	 * Gets database history color.
	 */
	private void getDatabaseHistoryColor(){
		// Loads the rows for the stored vote id into mColorsArrayList and copies their colors into
		// mHistoryColor in the same order; init calls it once.
		mHistoryColorVoteID = mPreferenceInfoManager.getHistoryColorVoteID();
		Global.mDataManager.getTheVoteAllColor(mColorsArrayList, mHistoryColorVoteID);
		//update history color array
		for(int i = 0; i < mColorsArrayList.size(); i++){
			mHistoryColor.add(mColorsArrayList.get(i).mColor);
		}
	}

	/**
	 * Update history database.
	 */
	private void updateHistoryDatabase(){
		// Adds mSelectColor to the front of the history in memory and in the database, keeping at
		// most 20. Under 20, existing rows get vote color ids 1..n in list order and the new row
		// is added. At 20, the last row is deleted from database and list, the new row is added,
		// the remaining 19 are renumbered 1..19 and the new row goes to the front.
		Global.mDataManager.openDatabase();

		String colorID;
		String timeString;
		int voteColorID = 1;
		// Both timestamps of the new row use this string.
		timeString = PPUtility.convertUnixTimeToString(PPUtility.getCurrentUnixTime(), Define.DATE_PATTERN);
		
		if(mHistoryColor.size() < 20){
			//update color vote color id in database
			for(int i = 0; i < mColorsArrayList.size(); i++){
				Global.mDataManager.updateColorVoteColorID(mColorsArrayList.get(i).mColorID, (voteColorID++));
			}
			colorID = PPUtility.getUUID();
			
			Colors colors = new Colors(mHistoryColorVoteID, colorID, mSelectColor, 0, "", timeString, timeString);
			mColorsArrayList.add(0, colors);
			Global.mDataManager.addColor(colors);
		}else{
			colorID = PPUtility.getUUID();
			
			// history is full: drop the oldest color
			Global.mDataManager.deleteTheColor(mColorsArrayList.get(mColorsArrayList.size()-1).mColorID);
			mColorsArrayList.remove(mColorsArrayList.size()-1);
			
			Colors colors = new Colors(mHistoryColorVoteID, colorID, mSelectColor, 0, "", timeString, timeString);
			Global.mDataManager.addColor(colors);

			//update color vote color id in database
			for(int i = 0; i < mColorsArrayList.size(); i++){
				Global.mDataManager.updateColorVoteColorID(mColorsArrayList.get(i).mColorID, (voteColorID++));
			}
			
			// Trims mHistoryColor to 19 before the new color is put in front below, so both lists
			// end at 20.
			if(mHistoryColor.size() > 19)
				mHistoryColor.remove(mHistoryColor.size()-1);
			mColorsArrayList.add(0, colors);
		}
		
		mHistoryColor.add(0, mSelectColor);
		// Swatches are rebuilt from mHistoryColor after each change.
		setHistoryColorStatus();
	}

	/**
	 * Sets history color status.
	 */
	private void setHistoryColorStatus(){
		// Rebuilds one round swatch view per history color, newest first, each with this activity
		// as click listener.
		LinearLayout.LayoutParams layoutParams;

		//回收之前的view
		for(int i = mHistoryColorView.size() - 1; i >= 0; i--){
			// Empties the view list from the end; the views themselves are removed from the popup
			// just below.
			mHistoryColorView.remove(i);
		}
		//make sure don't duplicate view
		mHistoryPopupWindowLL.removeAllViews();

		for(int i = 0; i < mHistoryColor.size(); i++){
			//create color view
			View colorView = new View(this);
			//set background(type circle)
			//if dpi < 500 and small circle otherwise big circle
			if(mRealWindowHeightDpi < 500){
				colorView.setBackground(getResources().getDrawable(R.drawable.color_small_circle));
				layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)getResources().getDimension(R.dimen.history_PopupWindow_color_small_height));
			}else{
				colorView.setBackground(getResources().getDrawable(R.drawable.color_big_circle));
				layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)getResources().getDimension(R.dimen.history_PopupWindow_color_height));
			}
			//view setting, gravity and margin
			layoutParams.gravity = Gravity.CENTER;
			//color view top margin and bottom margin
			layoutParams.topMargin = (int)getResources().getDimension(R.dimen.history_PopupWindow_color_margin_top);
			layoutParams.bottomMargin = (int)getResources().getDimension(R.dimen.history_PopupWindow_color_margin_bottom);
			//color view background, because it is circle, so need to use GradientDrawable class
			// mutate() keeps the colour to this circle instead of the drawable's shared state
			GradientDrawable gradientDrawable = (GradientDrawable)colorView.getBackground().mutate();
			gradientDrawable.setColor(mHistoryColor.get(i));
			//first and last views get the start/end margin, the others the mid margin
			if(i == (mHistoryColor.size()-1)|| i == 0){
				// With a single color only the i == 0 branch runs, so it gets the start margin on
				// the left and the mid margin on the right.
				if(i == 0){
					layoutParams.leftMargin = (int)getResources().getDimension(R.dimen.history_PopupWindow_color_margin_start_and_end);
					layoutParams.rightMargin = (int)getResources().getDimension(R.dimen.history_PopupWindow_color_margin_mid);
				}else if(i == (mHistoryColor.size()-1)){
					layoutParams.rightMargin = (int)getResources().getDimension(R.dimen.history_PopupWindow_color_margin_start_and_end);
				}
			}else{
				layoutParams.rightMargin = (int)getResources().getDimension(R.dimen.history_PopupWindow_color_margin_mid);
			}

			//update color view
			colorView.setLayoutParams(layoutParams);
			colorView.setOnClickListener(this);
			colorView.measure(0, 0);
			//add color view to array and add into layout
			mHistoryColorView.add(colorView);
			mHistoryPopupWindowLL.addView(colorView);
		}
	}
	
	/**
	 * Sets the scaled size on the seek bar and the drawing view.
	 * 
	 * @param progress
	 *            the scaled size
	 */
	private void setScaledSize(float progress) {
		// The seek bar holds the scaled size times 100 as an int, e.g. 0.25 becomes 25; fractions
		// below 0.01 are cut off.
		mStrokePopupSeekBar.setProgress((int) (progress * 100));
		mDrawingView.setDrawingScaledSize(progress);
	}

    /**
     * Value popup for the stroke seek bar that shows the current brush's real size for a progress
     * value.
     */
    private class MySizePopupWindow extends StrokeSizePopupWindow {

        MySizePopupWindow(Context context) {
            super(context);
        }

        @Override
        public float convertValue(float fValue) {
            // Progress 25 becomes scaled size 0.25 before the brush converts it; it reads
            // mDrawingView, so the drawing view must exist when the popup shows.
            return mDrawingView.getBrush().getSizeFromScaledSize(fValue / 100.0F);
        }
    }

    /**
     * Wires every tool bar button. Buttons that leave the activity are guarded by mToOtherPlace,
     * undo and redo by pending snapshot writes, and the stroke popup is not offered for the fill
     * tool.
     */
    private void initClick() {
        mEdgeDetectionLL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                File file = new File(Global.mMainOriginalPath);
                // Touches are ignored, but still consumed, unless the original image file exists
                // and mShowing is not TEMPLATE. The handler returns true in every case, so no click
                // listener on this view ever fires.
                if (file.exists() && mShowing != TEMPLATE) {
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
                            // With no move event the move point is 0,0 and is replaced by the down
                            // point, so the distance is 0. It is reset to 0,0 after use so the
                            // next press starts fresh.
                            if (mEdgeDetectionMoveX == 0 && mEdgeDetectionMoveY == 0) {
                                mEdgeDetectionMoveX = mEdgeDetectionDownX;
                                mEdgeDetectionMoveY = mEdgeDetectionDownY;
                            }
                            // Argument order is down x, move x, down y, move y.
                            int dist = PPUtility.getDist(mEdgeDetectionDownX, mEdgeDetectionMoveX, mEdgeDetectionDownY, mEdgeDetectionMoveY);
                            mEdgeDetectionMoveX = 0;
                            mEdgeDetectionMoveY = 0;
                            mEdgeDetectionIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_canvas_top_function_switch_img_mode_n));
                            Log.d("20170410devLog", "dist: " + dist);
                            // a short press (not a drag) switches the image mode
                            if (dist < CLICK_RANGE) {
                                // From ORIGINAL this starts EdgeDetection again with the original
                                // path. It sends the stored threshold only once a line image path
                                // has been set. From LINE it simply switches back to the
                                // original image in place.
                                switch (mShowing) {
                                    case ORIGINAL:
                                        mIsEdgeDetectionAgain = true;
                                        Global.mNowActivity = Global.OTHER;
                                        mIsOriginal = false;
                                        Intent intent = new Intent();
                                        Bundle bundle = new Bundle();
                                        // Global.mThresholdValue is passed only when a line image
                                        // path is set.
                                        if (!Global.mLineMainPath.equals("")) {
                                            bundle.putInt(Define.THRESHOLD_VALUE, Global.mThresholdValue);
                                        }
                                        bundle.putString(Define.IMAGE_PATH, Global.mMainOriginalPath);
                                        bundle.putBoolean(Define.ORIGINAL_OR_LINE, mIsOriginal);
                                        bundle.putBoolean(Define.RE_EDGEDETECTION, true);
                                        // More than the base snapshot means something has been
                                        // drawn.
                                        bundle.putBoolean(Define.HAS_DRAWING, mUndoPathArrayList.size() > 1);
                                        intent.putExtras(bundle);
                                        intent.setClass(MainActivity.this, EdgeDetection.class);
                                        // EdgeDetection gets this handler so it can post messages
                                        // back to this activity.
                                        EdgeDetection.setHandler(mMainActivityHandler);
                                        startActivity(intent);
                                        break;
                                    // LINE switches to the original in place without leaving;
                                    // TEMPLATE and NONE do nothing.
                                    case LINE:
                                        mShowing = ORIGINAL;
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

        mTopToolBarLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // consume clicks on the tool bar

            }
        });

        // Undo example: paths [A, B, C] become [A, B] with C on the redo list, and B is loaded
        // into the merged layer. Once only the base is left, undo is greyed while redo stays
        // enabled.
        mUndoLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSaveTempImageArrayList.isEmpty() && mUndoPathArrayList.size() > 1) {
                    mRedoPathArrayList.add(mUndoPathArrayList.get(mUndoPathArrayList.size() - 1));
                    mUndoPathArrayList.remove(mUndoPathArrayList.size() - 1);

                    // Snapshots are reloaded from disk; a null load leaves the layer as it is but
                    // the view is still refreshed.
                    mUndoBitmap = PPUtility.loadBitmap(mUndoPathArrayList.get(mUndoPathArrayList.size() - 1), 1);
                    if (mUndoPathArrayList.size() == 1) {
                        mUndoIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_undo_g));
                        mRedoIV.setImageDrawable(getResources().getDrawable(R.drawable.redo_selector));
                    } else if (mUndoPathArrayList.size() > 1) {
                        mUndoIV.setImageDrawable(getResources().getDrawable(R.drawable.undo_selector));
                        mRedoIV.setImageDrawable(getResources().getDrawable(R.drawable.redo_selector));
                    }
                    if (mUndoBitmap != null) {
                        mDrawingView.setMergedLayer(mUndoBitmap);
                    }
                    mDrawingView.updateView();
                }
            }
        });

        // Redo example: undo [A, B] with redo [C] become [A, B, C] and an empty redo list, and C
        // is loaded. Redo is greyed when its list empties.
        mRedoLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSaveTempImageArrayList.isEmpty() && mRedoPathArrayList.size() > 0) {
                    mUndoPathArrayList.add(mRedoPathArrayList.get(mRedoPathArrayList.size() - 1));
                    mRedoPathArrayList.remove(mRedoPathArrayList.size() - 1);

                    mUndoBitmap = PPUtility.loadBitmap(mUndoPathArrayList.get(mUndoPathArrayList.size() - 1), 1);
                    if (mUndoBitmap != null) {
                        mDrawingView.setMergedLayer(mUndoBitmap);
                    }
                    mDrawingView.updateView();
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

        // A touch outside the stroke popup closes it and is consumed; mIsDismissPopupWindow makes
        // the canvas ignore the rest of that touch, so closing the popup does not draw.
        mStrokePopupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (mStrokePopupWindow.isShowing()) {
                        mStrokePopupSeekBar.showOrDismissPopup(StrokePopupSeekBar.DISMISS, 0.0F);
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
                // The fill tool, set by mColorFillIV, has no stroke size, so the size popup is not
                // offered for it.
                if (mSelectBrush != BrushCluster.FILL_UP) {
                    // Toggles the popup and the seek bar's value popup together.
                    if (!mStrokePopupWindow.isShowing()) {
                        // Vertical offset from the centre: half the window height less the bottom
                        // bar height and gap, e.g. 1080 px, a 120 px bar and a 20 px gap give 400.
                        int height = mRealWindowHeight / 2 - (int) getResources().getDimension(R.dimen.canvas_buttombar_height) -
                                (int) getResources().getDimension(R.dimen.canvas_buttombar_gap);
                        if (mRealWindowHeightDpi < 500) {
                            mStrokePopupWindow.showAtLocation(mZoomLayout, Gravity.CENTER_VERTICAL | Gravity.LEFT,
                                    (int) getResources().getDimension(R.dimen.stroke_PopupWindow_padding_right), height);
                        } else {
                            mStrokePopupWindow.showAtLocation(mZoomLayout, Gravity.CENTER_VERTICAL | Gravity.LEFT,
                                    (int) getResources().getDimension(R.dimen.stroke_PopupWindow_big_padding_right), height);
                        }
                        mStrokePopupSeekBar.showOrDismissPopup(StrokePopupSeekBar.SHOW, mStrokePopupSeekBar.getProgress());
                    } else {
                        mStrokePopupSeekBar.showOrDismissPopup(StrokePopupSeekBar.DISMISS, 0.0F);
                        mStrokePopupWindow.dismiss();
                    }
                }
            }
        });
        // Only the value on release is applied, not each step while dragging.
        mStrokePopupSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mStrokeFromSeekBarSize = seekBar.getProgress() / 100.0F;
                setScaledSize(seekBar.getProgress() / 100.0F);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        mStrokePopupSeekBar.setValuePopupWindow(new MySizePopupWindow(this));
        // Sharing needs a network connection. mIsShare tells SaveTask to share once a save
        // completes when no saved file exists yet.
        mShareImageLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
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
        // Saving composes the picture and the drawing and writes them through SaveTask, whose
        // completion clears mToOtherPlace.
        mSaveImageLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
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
                // under PERMISSIONS_MANAGER_REQUESTCODE, and the camera is not opened in this pass.
                if (mPreferenceInfoManager.getCameraPermission()) {
                    if (!mToOtherPlace) {
                        openCamera();
                    }
                    mToOtherPlace = true;
                } else {
                    ArrayList<String> permissionList = new ArrayList<String>();
                    ArrayList<String> reasonList = new ArrayList<String>();
                    ArrayList<String> manualList = new ArrayList<String>();
                    permissionList.add(Manifest.permission.CAMERA);
                    reasonList.add(getResources().getString(R.string.Com_permissions_camera_reason));
                    manualList.add(getResources().getString(R.string.Com_permissions_manual_camera));
                    PermissionsPref pp = new PermissionsPref(permissionList, reasonList, manualList, true);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("PERMISSION_PREF", pp);
                    intent.putExtras(bundle);
                    intent.setClass(MainActivity.this, PermissionMain.class);
                    startActivityForResult(intent, PERMISSIONS_MANAGER_REQUESTCODE);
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
        // While pressed, the other of ORIGINAL and LINE is shown and the drawing hidden; release
        // restores both. For TEMPLATE and NONE only the drawing is hidden. Without an original
        // file the touch is consumed and ignored.
        mCompareLL.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                File file = new File(Global.mMainOriginalPath);
                if (file.exists()) {
                    final int action = motionEvent.getAction();
                    switch (action & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            mCompareIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_canvas_top_function_line_draft_vs_org_img_d));
                            switch (mShowing) {
                                case ORIGINAL:
                                    mPhotoView.showOriginalImage(false);
                                    break;
                                case LINE:
                                    mPhotoView.showOriginalImage(true);
                                    break;
                            }
                            mDrawingView.setVisibility(View.INVISIBLE);
                            break;
                        case MotionEvent.ACTION_UP:
                            mCompareIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_canvas_top_function_line_draft_vs_org_img_n));
                            switch (mShowing) {
                                case ORIGINAL:
                                    mPhotoView.showOriginalImage(true);
                                    break;
                                case LINE:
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
                    // Global.mNowActivity records which screen is being opened: OTHER for settings
                    // and edge detection, and MY_COLOR_VOTE for the vote screen.
                    Global.mNowActivity = Global.OTHER;
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Settings receives the current connection state.
                    bundle.putBoolean(Define.BLUETOOTH_STATUS, mMozbiiBleWrapper.isConnected());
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
                    Global.mNowActivity = Global.MY_COLOR_VOTE;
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
                // Asks a connected pen for a fresh level; the toast shows the stored value, which
                // onMozbiiBatteryStatusChanged updates when the answer arrives.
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
                // Only a connected pen offers the disconnect dialog.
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
                // The picker and its old-color panel start from the current color each time it
                // opens.
                if (!mColorPickerDialog.isShowing()) {
                    mColorPickerView.setColor(mSelectColor, true);
                    mOldColorPanelView.setColor(mSelectColor);
                    mColorPickerDialog.show();
                }
            }
        });
        // Each tool button selects its BrushCluster tool through setPenAndEraserStatus.
        mEraserIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPenAndEraserStatus(BrushCluster.ERASER);
            }
        });
        mPencilIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPenAndEraserStatus(BrushCluster.PENCIL);
            }
        });
        mWaterPenIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPenAndEraserStatus(BrushCluster.WATER_PEN);
            }
        });
        mPenIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPenAndEraserStatus(BrushCluster.PEN);
            }
        });
        mColorPenIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPenAndEraserStatus(BrushCluster.AIR_PEN);
            }
        });
        mColorFillIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPenAndEraserStatus(BrushCluster.FILL_UP);
            }
        });
        // Hides both bars and shows the floating handle, whose short tap brings them back.
        mStretchLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTopToolBarLL.startAnimation(mTopHiddenAction);
                mTopToolBarLL.setVisibility(View.GONE);

                mBottomToolBarLL.startAnimation(mBottomHiddenAction);
                mBottomToolBarLL.setVisibility(View.GONE);

                mStretchView.startAnimation(mTopShowAction);
                mStretchView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * UNDO greys undo and enables redo, REDO enables undo and greys redo, RESET greys both; other
     * values change nothing.
     */
    private void setUndoAndRedoStatus(int status) {
        switch (status) {
            case UNDO:
                mUndoIV.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_undo_g));
                mRedoIV.setImageDrawable(getResources().getDrawable(
                        R.drawable.redo_selector));
                break;
            case REDO:
                mUndoIV.setImageDrawable(getResources().getDrawable(
                        R.drawable.undo_selector));
                mRedoIV.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_redo_g));
                break;
            case RESET:
                mUndoIV.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_undo_g));
                mRedoIV.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_redo_g));
                break;
            default:
                break;
        }
    }
    /**
     * Deletes every snapshot file in the undo list, empties both lists, greys both buttons, frees
     * the cached bitmaps and recreates an empty temp directory. Callers that keep the drawing view
     * take a new base snapshot afterwards.
     */
    private void resetUndoRedo() {
        for (int m = 0; m < mUndoPathArrayList.size(); m++) {
            File tmp = new File(mUndoPathArrayList.get(m));
            tmp.delete();
        }

        mUndoPathArrayList.clear();
        mRedoPathArrayList.clear();
        setUndoAndRedoStatus(RESET);

        if (mUndoBitmap != null) {
            mUndoBitmap.recycle();
            mUndoBitmap = null;
        }

        if (mRedoBitmap != null) {
            mRedoBitmap.recycle();
            mRedoBitmap = null;
        }
        // delete temp folder
        deleteTemp();
    }

    /**
     * Copies the database files to external storage, shows a toast and asks the media scanner to
     * index a log file in Global.mDirectory.
     */
    private void saveDataBaseData() {
		backupDatabase();
        Toast.makeText(this,"Database is copied.", Toast.LENGTH_LONG).show();
		String path[] = { Global.mDirectory +"/" + "pplog.txt" };
		callMediaScanner(path);
	}

    /**
     * Confirming deletes the picture files and stored paths, clears the undo history and leaves an
     * empty canvas in the current color.
     */
    private void showWarningNewCanvasDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.canvas_new_msg)
                .setPositiveButton(R.string.Com_add_new, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        mCompareIV.setImageDrawable(getResources().getDrawable(
                                R.drawable.ic_canvas_top_function_line_draft_vs_org_img_g));
                        mEdgeDetectionIV.setImageDrawable(getResources().getDrawable(
                                R.drawable.ic_canvas_top_function_switch_img_mode_g));
                        deleteLastImageAndResetStatus();
                        mIsNeedSaveDraft = false;
                        // NONE marks that neither the original nor the line image is being shown.
                        mShowing = NONE;
                        resetUndoRedo();

                        // If the photo view already shows an empty canvas, only the drawing is
                        // cleared and a new base snapshot taken; otherwise the drawing view is
                        // torn down, an empty image loaded and a new drawing view built.
                        if (mPhotoView.isEmptyCanvas()) {
                            if (mDrawingView != null)
                                mDrawingView.clean();
                            setUndo(mDrawingView.getMergedLayer().copy(
                                    Bitmap.Config.ARGB_8888, true));
                        } else {
                            if (mDrawingView != null) {
                                mDrawingView.clean();
                            }
                            mFrameLayout.removeView(mDrawingView);
                            mDrawingView.releaseBrushSizeBitmaps();
                            mDrawingView.release();
                            mDrawingView = null;
                            mPhotoView.reLoadEmptyImage();

                            setDrawingView();
                            if (mDrawingView != null) {
                                // e.g. alpha 255 gives 100, then 1.0.
                                float alpha = (float) ((int) (((float) Color
                                        .alpha(mSelectColor) * 100f) / 255f)) / 100f;
                                mDrawingView.setDrawColor(mSelectColor);
                                mDrawingView.setDrawingAlpha(alpha);
                            }
                        }
                        mWarningNewCanvasDialog = null;
                    }
                })
                .setNegativeButton(R.string.Com_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mWarningNewCanvasDialog = null;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mWarningNewCanvasDialog = null;
                    }
                });
        mWarningNewCanvasDialog = builder.create();
        mWarningNewCanvasDialog.show();
    }
    /**
     * Asks whether to continue with the original picture or a line image and passes the choice to
     * startToEdgeDetection. Any earlier dialog of this kind is dismissed first.
     */
    public void showOriginalOrLineImageDialog() {
        if (mShowOriginalOrLineImageDialog != null) {
            try {
                mShowOriginalOrLineImageDialog.dismiss();
            } catch (Exception e) {
                Log.d(TAG, "showOriginalOrLineImageDialog() e: " + e);
            }
        }

        // Dialog size depends on the window height.
        if (mRealWindowHeightDpi < 500) {
            mOrignialOrLineDialogMainParams = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(
                            R.dimen.original_and_line_dialog_main_small_width),
                    (int) getResources()
                            .getDimension(
                                    R.dimen.original_and_line_dialog_main_small_height));
            mOrignialOrLineDialogMainParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            mOrignialOrLineDialogMainParams.addRule(
                    RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            mDialogTitleParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources()
                            .getDimension(
                                    R.dimen.original_and_line_dialog_title_small_height));
            mDialogContentParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources()
                            .getDimension(
                                    R.dimen.original_and_line_dialog_content_small_height));
        } else {
            mOrignialOrLineDialogMainParams = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(
                            R.dimen.original_and_line_dialog_main_big_width),
                    (int) getResources()
                            .getDimension(
                                    R.dimen.original_and_line_dialog_main_big_height));
            mOrignialOrLineDialogMainParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            mOrignialOrLineDialogMainParams.addRule(
                    RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            mDialogTitleParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources()
                            .getDimension(
                                    R.dimen.original_and_line_dialog_title_big_height));
            mDialogContentParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources()
                            .getDimension(
                                    R.dimen.original_and_line_dialog_content_big_height));

        }

        mShowOriginalOrLineImageDialog = new Dialog(this, R.style.LodingDialog);
        mShowOriginalOrLineImageDialog
                .requestWindowFeature(Window.FEATURE_NO_TITLE);
        mShowOriginalOrLineImageDialog
                .setContentView(R.layout.original_or_line_dialog_layout);
        mShowOriginalOrLineImageDialog.show();
        mShowOriginalOrLineImageDialog.setCancelable(true);

        LinearLayout original_or_line_linearlayout = (LinearLayout) mShowOriginalOrLineImageDialog
                .findViewById(R.id.linearLayout_outside);
        LinearLayout original_image_linearlayout = (LinearLayout) mShowOriginalOrLineImageDialog
                .findViewById(R.id.linearLayout_dialog);
        original_image_linearlayout.setLayoutParams(mOrignialOrLineDialogMainParams);
        LinearLayout original_or_line_top_linearlayout = (LinearLayout) mShowOriginalOrLineImageDialog
                .findViewById(R.id.linearlayout_title);
        LinearLayout original_or_line_content_linearlayout = (LinearLayout) mShowOriginalOrLineImageDialog
                .findViewById(R.id.linearLayout_content);
        original_or_line_top_linearlayout.setLayoutParams(mDialogTitleParams);
        original_or_line_content_linearlayout.setLayoutParams(mDialogContentParams);

        LinearLayout original_image = (LinearLayout) mShowOriginalOrLineImageDialog
                .findViewById(R.id.linearLayout_orignial_image);
        LinearLayout line_image = (LinearLayout) mShowOriginalOrLineImageDialog
                .findViewById(R.id.linearLayout_transfer_line_image);
        // Empty listener: taps on the backdrop do nothing and do not close the dialog.
        original_or_line_linearlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        original_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startToEdgeDetection(ORIGINAL);
            }
        });
        line_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startToEdgeDetection(LINE);
            }
        });
    }
    /**
     * Tag ORIGINAL opens edge detection with the original image and LINE with the line image; any
     * other tag keeps the last value of mIsOriginal.
     */
    private void startToEdgeDetection(int tag) {
        // Go To EdgeDetection.
        Global.mNowActivity = Global.OTHER;
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (tag) {
            case ORIGINAL:// Original image.
                mIsOriginal = true;
                break;
            case LINE:// Line image.
                mIsOriginal = false;
                break;
            default:
                break;
        }
        // mLoadPicturePath must already hold the chosen picture.
        bundle.putBoolean(Define.IS_PNG_FILE, mIsPNGFile);
        bundle.putString(Define.IMAGE_PATH, mLoadPicturePath);
        bundle.putBoolean(Define.ORIGINAL_OR_LINE, mIsOriginal);
        intent.putExtras(bundle);
        intent.setClass(MainActivity.this, EdgeDetection.class);
        mShowOriginalOrLineImageDialog.dismiss();
        mShowOriginalOrLineImageDialog =  null;
        startActivity(intent);
    }
    /**
     * Lists the share targets from getShareDestination; tapping one sends the last saved PNG
     * straight to that package through a chooser, and tapping the backdrop closes the dialog.
     */
    public void showShareDestinationDialog() {
        if (mShowShareDestinationDialog != null) {
            try {
                mShowShareDestinationDialog.dismiss();
            } catch (Exception e) {
                Log.d(TAG, "showShareDestinationDialog() e: " + e);
            }
        }

        mShowShareDestinationDialog = new Dialog(this, R.style.LodingDialog);
        mShowShareDestinationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mShowShareDestinationDialog.setContentView(R.layout.share_dialog_layout);
        mShowShareDestinationDialog.show();
        mShowShareDestinationDialog.setCancelable(true);

        RelativeLayout.LayoutParams dialoguser_params;
        if (mRealWindowHeightDpi < 500) {
            dialoguser_params = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(
                            R.dimen.share_dialog_small_width_size),
                    (int) getResources().getDimension(
                            R.dimen.share_dialog_small_height_size));
        } else {
            dialoguser_params = new RelativeLayout.LayoutParams(
                    (int) getResources().getDimension(
                            R.dimen.original_or_line_dialog_big_width_size),
                    (int) getResources().getDimension(
                            R.dimen.original_or_line_dialog_big_height_size));
        }
        dialoguser_params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        dialoguser_params.addRule(RelativeLayout.CENTER_VERTICAL,
                RelativeLayout.TRUE);

        LinearLayout outside_linearlayout = (LinearLayout) mShowShareDestinationDialog
                .findViewById(R.id.linearLayout_outside);
        LinearLayout dialog_user_area_linearlayout = (LinearLayout) mShowShareDestinationDialog
                .findViewById(R.id.linearLayout_frame);
        dialog_user_area_linearlayout.setLayoutParams(dialoguser_params);

        ArrayList<String> destination = getShareDestination();
        ListView listView = (ListView) mShowShareDestinationDialog
                .findViewById(R.id.listview_destination);
        ShareDestinationAdapter sa = new ShareDestinationAdapter(this,
                destination);
        listView.setAdapter(sa);

        outside_linearlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mShowShareDestinationDialog.dismiss();
                mShowShareDestinationDialog = null;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                File image = new File(mSaveImagePath);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/png");
                share.setPackage(destination.get(position));
                // Uses a plain file URI built from mSaveImagePath.
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
                startActivity(Intent.createChooser(share,MainActivity.this.getString(R.string.Com_share)));
                mShowShareDestinationDialog.dismiss();
                mShowShareDestinationDialog = null;
            }
        });
    }

    /**
     * Queries activities that accept ACTION_SEND with image/png and keeps package names equal to
     * one of several Define constants, or containing Define.MESSENGE or Define.MAIL, each once and
     * in query order.
     */
    private ArrayList<String> getShareDestination() {
        ArrayList<String> shareName = new ArrayList<String>();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        PackageManager pm = getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            for (int i = 0; i < resInfo.size(); i++) {
                ResolveInfo ri = resInfo.get(i);
                String packageName = ri.activityInfo.packageName;
                if (packageName.equals(Define.FACEBOOK)
                        && !shareName.contains(packageName)) {
                    shareName.add(packageName);
                } else if (packageName.equals(Define.WEIBO)
                        && !shareName.contains(packageName)) {
                    shareName.add(packageName);
                } else if (packageName.equals(Define.FACEBOOK_MESSENGE)
                        && !shareName.contains(packageName)) {
                    shareName.add(packageName);
                } else if (packageName.contains(Define.MESSENGE)
                        && !shareName.contains(packageName)) {
                    shareName.add(packageName);
                } else if (packageName.contains(Define.MAIL)
                        && !shareName.contains(packageName)) {
                    shareName.add(packageName);
                } else if (packageName.equals(Define.GMAIL)
                        && !shareName.contains(packageName)) {
                    shareName.add(packageName);
                } else if (packageName.equals(Define.LINE)
                        && !shareName.contains(packageName)) {
                    shareName.add(packageName);
                } else if (packageName.equals(Define.WECHAT)
                        && !shareName.contains(packageName)) {
                    shareName.add(packageName);
                } else if (packageName.equals(Define.INSTAGRAM)
                        && !shareName.contains(packageName)) {
                    shareName.add(packageName);
                } else if (packageName.equals(Define.DROPBOX)
                        && !shareName.contains(packageName)) {
                    shareName.add(packageName);
                } else if (packageName.equals(Define.GOOGLE_DRIVE)
                        && !shareName.contains(packageName)) {
                    shareName.add(packageName);
                } else if (packageName.equals(Define.GOOGLE_PLUS)
                        && !shareName.contains(packageName)) {
                    shareName.add(packageName);
                } else if (packageName.equals(Define.WHAT_APP)
                        && !shareName.contains(packageName)) {
                    shareName.add(packageName);
                }
            }
        }
        return shareName;
    }

    /**
     * Deletes the line and original files and the snapshot files, empties the Global paths, and
     * saves the empty paths and the no-draft flag to preferences. The snapshot path lists
     * themselves are emptied by resetUndoRedo.
     */
    private void deleteLastImageAndResetStatus() {
        File lineImage = new File(Global.mLineMainPath);
        lineImage.delete();
        File orignialImage = new File(Global.mMainOriginalPath);
        orignialImage.delete();
        Global.mLineMainPath = "";
        Global.mMainOriginalPath = "";

        for (int i = 0; i < mUndoPathArrayList.size(); i++) {
            File tempFile = new File(mUndoPathArrayList.get(i));
            tempFile.delete();
        }
        mPreferenceInfoManager.setHasDraftImage(false);
        mPreferenceInfoManager.setLastLineImagePath(Global.mLineMainPath);
        mPreferenceInfoManager.setLastOriginalImagePath(Global.mMainOriginalPath);
    }

    /**
     * Confirming forgets the draft, wipes the undo history, clears the drawing and takes a new
     * base snapshot of the empty layer.
     */
    private void showWarningCleanDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.canvas_clean_msg)
                .setPositiveButton(R.string.Com_clean, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        mPreferenceInfoManager.setHasDraftImage(false);
                        mIsNeedSaveDraft = false;
                        resetUndoRedo();
                        if (mDrawingView != null) {
                            mDrawingView.clean();
                        }
                        setUndo(mDrawingView.getMergedLayer().copy(
                                Bitmap.Config.ARGB_8888, true));
                        mWarningCleanDialog = null;
                    }
                })
                .setNegativeButton(R.string.Com_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mWarningCleanDialog = null;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mWarningCleanDialog = null;
                    }
                });
        mWarningCleanDialog = builder.create();
        mWarningCleanDialog.show();
    }
    /**
     * Save draws the drawing layer alone, without the picture, on a transparent bitmap the size of
     * the picture and writes it as the draft; SaveDraftImageTask finishes the activity on success.
     * Give up deletes the picture and snapshots and finishes.
     */
    private void showSaveDraftDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.save_draft_content)
                .setPositiveButton(R.string.Com_save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Bitmap comparedBitmap = Bitmap.createBitmap(mPhotoView
                                .getBitmap().getWidth(), mPhotoView.getBitmap()
                                .getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(comparedBitmap);
                        canvas.drawBitmap(mDrawingView.getMergedLayer(), new Matrix(),
                                null);
                        new SaveDraftImageTask().execute(comparedBitmap);
                        // The flag is set before the background write completes.
                        mPreferenceInfoManager.setHasDraftImage(true);
                        mSaveDraftDialog = null;
                    }
                })
                .setNegativeButton(R.string.Com_give_up, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mIsNeedSaveDraft = false;
                        deleteLastImageAndResetStatus();
                        finish();
                        mSaveDraftDialog = null;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mSaveDraftDialog = null;
                    }
                });
        mSaveDraftDialog = builder.create();
        mSaveDraftDialog.show();
    }
    /**
     * Report hands the stored crash path to PPUtility.logCollect with a new LogCollector; confirm
     * only closes.
     */
    private void showCrashReportDialog(final String path) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.Com_crash_dialog_content)
                .setPositiveButton(R.string.Com_report, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        LogCollector logCollector = new LogCollector(
                                MainActivity.this);
                        PPUtility.logCollect(logCollector, MainActivity.this,
                                mPreferenceInfoManager, path);
                        mCrashReportDialog = null;
                    }
                })
                .setNegativeButton(R.string.Com_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mCrashReportDialog = null;
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mCrashReportDialog = null;
                    }
                });
        mCrashReportDialog = builder.create();
        mCrashReportDialog.show();
    }

	/**
	 * Confirm finishes the activity; cancel and back only clear the field.
	 */
	private void showLeaveAppDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.Com_leave_app);
		builder.setPositiveButton(R.string.Com_confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						mLeaveAppDialog = null;
						finish();
					}
				});

		builder.setNegativeButton(R.string.Com_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						mLeaveAppDialog = null;
					}
				});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				mLeaveAppDialog = null;
			}
		});

		mLeaveAppDialog = builder.create();
		mLeaveAppDialog.show();
	}

	/**
	 * Not cancelable; its only button finishes the activity.
	 */
	private void showStorageNotEnoughDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.menu_storage_not_enough);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.Com_confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						mStorageNotEnoughDialog = null;
						finish();
					}
				});

		mStorageNotEnoughDialog = builder.create();
		mStorageNotEnoughDialog.show();
	}

	/**
	 * Shown when a template import fails; not cancelable, and its only button finishes the
	 * activity.
	 */
	private void showLoadImageFileDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.image_preview_load_businesscard_failed);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.Com_confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						mLoadImageFileDialog = null;
						finish();
					}
				});

		mLoadImageFileDialog = builder.create();
		mLoadImageFileDialog.show();
	}

	/**
	 * Disconnecting sends search_color_pen at once, so a new scan begins.
	 */
	private void showWarningDisconnectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.bt_disconnect_msg_title);
		builder.setPositiveButton(R.string.bluetooth_disconnect,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						mMozbiiBleWrapper.disconnect();
						Toast.makeText(MainActivity.this,
								getString(R.string.bluetooth_disconnect),
								Toast.LENGTH_SHORT).show();
						mWarningDisconnectDialog = null;
						mMainActivityHandler
								.sendEmptyMessage(R.id.search_color_pen);
					}
				});

		builder.setNegativeButton(R.string.Com_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						mWarningDisconnectDialog = null;
					}
				});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				mWarningDisconnectDialog = null;
			}
		});

		mWarningDisconnectDialog = builder.create();
		mWarningDisconnectDialog.show();
	}

	/**
	 * Stores the scaled size in preferences and in the field and applies it; mDrawingView must
	 * exist.
	 */
	private void setStrokeSize(float size) {
		mPreferenceInfoManager.setStrokeSize(size);
		this.mStrokeSize = size;
		mDrawingView.setDrawingScaledSize(mStrokeSize);
	}

	/**
	 * Takes a BrushCluster index; AIR_PEN is the color pen. The chosen tool's normal icon is hidden
	 * and its clicked icon shown; every other tool shows its normal icon. A value outside PEN to
	 * ERASER other than FILL_UP would fail on the brush array.
	 */
	private void setPenAndEraserStatus(int selectBrush) {
		switch (selectBrush) {
		case BrushCluster.PEN:
			mEraserIV.setVisibility(View.VISIBLE);
			mPencilIV.setVisibility(View.VISIBLE);
			mWaterPenIV.setVisibility(View.VISIBLE);
			mPenIV.setVisibility(View.INVISIBLE);
			mColorPenIV.setVisibility(View.VISIBLE);
			mColorFillIV.setVisibility(View.VISIBLE);

			mEraserClickedIV.setVisibility(View.INVISIBLE);
			mPencilClickedIV.setVisibility(View.INVISIBLE);
			mWaterPenClickedIV.setVisibility(View.INVISIBLE);
			mPenClickedIV.setVisibility(View.VISIBLE);
			mColorPenClickedIV.setVisibility(View.INVISIBLE);
			mColorFillClickedIV.setVisibility(View.INVISIBLE);
			break;
		case BrushCluster.PENCIL:
			mEraserIV.setVisibility(View.VISIBLE);
			mPencilIV.setVisibility(View.INVISIBLE);
			mWaterPenIV.setVisibility(View.VISIBLE);
			mPenIV.setVisibility(View.VISIBLE);
			mColorPenIV.setVisibility(View.VISIBLE);
			mColorFillIV.setVisibility(View.VISIBLE);

			mEraserClickedIV.setVisibility(View.INVISIBLE);
			mPencilClickedIV.setVisibility(View.VISIBLE);
			mWaterPenClickedIV.setVisibility(View.INVISIBLE);
			mPenClickedIV.setVisibility(View.INVISIBLE);
			mColorPenClickedIV.setVisibility(View.INVISIBLE);
			mColorFillClickedIV.setVisibility(View.INVISIBLE);
			break;
		case BrushCluster.WATER_PEN:
			mEraserIV.setVisibility(View.VISIBLE);
			mPencilIV.setVisibility(View.VISIBLE);
			mWaterPenIV.setVisibility(View.INVISIBLE);
			mPenIV.setVisibility(View.VISIBLE);
			mColorPenIV.setVisibility(View.VISIBLE);
			mColorFillIV.setVisibility(View.VISIBLE);

			mEraserClickedIV.setVisibility(View.INVISIBLE);
			mPencilClickedIV.setVisibility(View.INVISIBLE);
			mWaterPenClickedIV.setVisibility(View.VISIBLE);
			mPenClickedIV.setVisibility(View.INVISIBLE);
			mColorPenClickedIV.setVisibility(View.INVISIBLE);
			mColorFillClickedIV.setVisibility(View.INVISIBLE);
			break;
		case BrushCluster.AIR_PEN: // color pen
			mEraserIV.setVisibility(View.VISIBLE);
			mPencilIV.setVisibility(View.VISIBLE);
			mWaterPenIV.setVisibility(View.VISIBLE);
			mPenIV.setVisibility(View.VISIBLE);
			mColorPenIV.setVisibility(View.INVISIBLE);
			mColorFillIV.setVisibility(View.VISIBLE);

			mEraserClickedIV.setVisibility(View.INVISIBLE);
			mPencilClickedIV.setVisibility(View.INVISIBLE);
			mWaterPenClickedIV.setVisibility(View.INVISIBLE);
			mPenClickedIV.setVisibility(View.INVISIBLE);
			mColorPenClickedIV.setVisibility(View.VISIBLE);
			mColorFillClickedIV.setVisibility(View.INVISIBLE);
			break;
		case BrushCluster.ERASER:
			mEraserIV.setVisibility(View.INVISIBLE);
			mPencilIV.setVisibility(View.VISIBLE);
			mWaterPenIV.setVisibility(View.VISIBLE);
			mPenIV.setVisibility(View.VISIBLE);
			mColorPenIV.setVisibility(View.VISIBLE);
			mColorFillIV.setVisibility(View.VISIBLE);

			mEraserClickedIV.setVisibility(View.VISIBLE);
			mPencilClickedIV.setVisibility(View.INVISIBLE);
			mWaterPenClickedIV.setVisibility(View.INVISIBLE);
			mPenClickedIV.setVisibility(View.INVISIBLE);
			mColorPenClickedIV.setVisibility(View.INVISIBLE);
			mColorFillClickedIV.setVisibility(View.INVISIBLE);
			break;
		case BrushCluster.FILL_UP:
			mEraserIV.setVisibility(View.VISIBLE);
			mPencilIV.setVisibility(View.VISIBLE);
			mWaterPenIV.setVisibility(View.VISIBLE);
			mPenIV.setVisibility(View.VISIBLE);
			mColorPenIV.setVisibility(View.VISIBLE);
			mColorFillIV.setVisibility(View.INVISIBLE);

			mEraserClickedIV.setVisibility(View.INVISIBLE);
			mPencilClickedIV.setVisibility(View.INVISIBLE);
			mWaterPenClickedIV.setVisibility(View.INVISIBLE);
			mPenClickedIV.setVisibility(View.INVISIBLE);
			mColorPenClickedIV.setVisibility(View.INVISIBLE);
			mColorFillClickedIV.setVisibility(View.VISIBLE);
			break;
		}

		// the color fill tool has no brush of its own
		if (selectBrush != BrushCluster.FILL_UP) {
			// The new brush takes the seek bar's scaled size, so the size stays the same across
			// tools.
			Brush brush = mBrush[selectBrush];
			mDrawingView.setBrush(brush);
			setScaledSize(mStrokeFromSeekBarSize);
		}
		// Saved so setDrawingViewBrush restores the tool when the drawing view is rebuilt.
		this.mSelectBrush = selectBrush;
		mPreferenceInfoManager.setSelectPaintingTool(mSelectBrush);
	}

	/**
	 * Show animations slide a bar in from one own height above (top) or below (bottom) its place,
	 * hidden ones slide it out the same way, each over 500 ms; mStretchShowAction has no movement.
	 */
	private void setAnimation() {
		mTopShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		mTopShowAction.setDuration(500);

		mBottomShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		mBottomShowAction.setDuration(500);

		mTopHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f);
		mTopHiddenAction.setDuration(500);

		mBottomHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f);
		mBottomHiddenAction.setDuration(500);

		mStretchShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		mStretchShowAction.setDuration(500);
	}

	/**
	 * Builds a new color picker dialog sized by window height, with this activity as color
	 * listener and the current color preset; updateInfo calls it on every run.
	 */
	private void initColorPickerDialog() {
		mColorPickerPanelParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mColorPickerViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		if (mRealWindowHeightDpi < 500) {
			mColorPickerParams = new RelativeLayout.LayoutParams(
					(int) getResources().getDimension(
							R.dimen.color_picker_small_width_size),
					(int) getResources().getDimension(
							R.dimen.color_picker_small_height_size));
			mColorPickerPanelParams.topMargin = (int) getResources()
					.getDimension(R.dimen.color_picker_panel_small_top);
			mColorPickerPanelParams.bottomMargin = (int) getResources()
					.getDimension(R.dimen.color_picker_panel_small_bottom);
			mColorPickerViewParams.topMargin = (int) getResources()
					.getDimension(R.dimen.color_picker_view_small_top);
		} else {
			mColorPickerParams = new RelativeLayout.LayoutParams(
					(int) getResources().getDimension(
							R.dimen.color_picker_big_width_size),
					(int) getResources().getDimension(
							R.dimen.color_picker_big_height_size));
			mColorPickerPanelParams.topMargin = (int) getResources()
					.getDimension(R.dimen.color_picker_panel_big_top);
			mColorPickerPanelParams.bottomMargin = (int) getResources()
					.getDimension(R.dimen.color_picker_panel_big_bottom);
			mColorPickerViewParams.topMargin = (int) getResources()
					.getDimension(R.dimen.color_picker_view_big_top);
		}
		mColorPickerDialog = new Dialog(this, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) MainActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.color_picker_layout,
				(ViewGroup) findViewById(R.id.re));
		((LinearLayout) layout.findViewById(R.id.linearLayout_dialog))
				.setLayoutParams(mColorPickerParams);
		((LinearLayout) layout.findViewById(R.id.linearlayout_picker_view))
				.setLayoutParams(mColorPickerViewParams);
		((LinearLayout) layout.findViewById(R.id.linearLayout_panel))
				.setLayoutParams(mColorPickerPanelParams);
		mColorPickerView = (ColorPickerView) layout
				.findViewById(R.id.colorpickerview__color_picker_view);
		mOldColorPanelView = (ColorPanelView) layout
				.findViewById(R.id.colorpickerview__color_panel_old);
		mNewColorPanelView = (ColorPanelView) layout
				.findViewById(R.id.colorpickerview__color_panel_new);

		// setColor with true asks the view to call the listener; onColorChanged acts only while
		// the picker is shown.
		mColorPickerView.setOnColorChangedListener(this);
		mColorPickerView.setColor(mSelectColor, true);
		mOldColorPanelView.setColor(mSelectColor);

		mColorPickerDialog.setContentView(layout);
	}

	/**
	 * Routes canvas touches by finger count: one finger draws, erases or fills in bitmap
	 * coordinates, two fingers zoom and pan. Every event is consumed and the layout redrawn.
	 */
	private void setZoomLayoutOnTouch() {
		mZoomLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction() & MotionEvent.ACTION_MASK;
				// Time since the gesture's first down, passed to the drawing view with each point.
				long downTime = event.getEventTime() - event.getDownTime();
				int fingerCount = event.getPointerCount();
				switch (fingerCount) {
				case 1: // one finger draws or fills
					// Two mappings: getRealPoint undoes the zoom layout's display matrix into
					// mXYPoint, then the inverse of the drawing view's image matrix takes that
					// point to bitmap pixels.
					getRealPoint(event);
					Matrix matrix = new Matrix();
					matrix.reset();
					mDrawingView.getImageViewMatrix().invert(matrix);
					float[] pointArray = new float[] { mXYPoint.x, mXYPoint.y };
					matrix.mapPoints(pointArray);
					Point smoothPoint = new Point((int) pointArray[0],
							(int) pointArray[1]);
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						if (!mIsDismissPopupWindow) {
							RectF rectF = mPhotoView.getImageLocation();
							if (rectF != null) {
								// An empty image rectangle counts every point as inside.
								boolean inside = rectF.isEmpty() ? true : rectF
										.contains(mXYPoint.x, mXYPoint.y);
								// The fill tool only records where the finger went
								// down; the fill itself is decided on release.
								if (!mIsZoomOrShift
										&& mSelectBrush != BrushCluster.FILL_UP
										&& inside) {
									mDrawingView.TouchDown(smoothPoint.x,
											smoothPoint.y, downTime);
									mIsTouchInnerPicture = true;
									mIsNeedSaveDraft = true;
									mRedoPathArrayList.clear();
								} else if (!mIsZoomOrShift) {
									// Fill tool, or a start outside the picture: the point is kept
									// as the fill start.
									mFillUpDownX = smoothPoint.x;
									mFillUpDownY = smoothPoint.y;
									mRedoPathArrayList.clear();
								}
							}
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if (!mIsDismissPopupWindow) {
							if (!mIsZoomOrShift
									&& mSelectBrush != BrushCluster.FILL_UP
									&& mIsTouchInnerPicture) {
								mDrawingView.TouchMove(smoothPoint.x,
										smoothPoint.y, downTime);
							} else if (!mIsZoomOrShift) {
								mFillUpMoveX = smoothPoint.x;
								mFillUpMoveY = smoothPoint.y;
							}
						}
						break;
					case MotionEvent.ACTION_UP:
						// The up that ends a popup-closing touch only clears the flag.
						if (mIsDismissPopupWindow) {
							mIsDismissPopupWindow = false;
						} else {
							if (!mIsZoomOrShift) {
								if (mSelectBrush == BrushCluster.FILL_UP) {
									if(mFillUpMoveX ==0 && mFillUpMoveY ==0){
										mFillUpMoveX = mFillUpDownX;
										mFillUpMoveY = mFillUpDownY;
									}
									// The travel between down and last move decides whether the
									// gesture counts as a tap; a fill only runs when it is under
									// CLICK_RANGE.
									int dist = PPUtility.getDist(mFillUpDownX,mFillUpMoveX,mFillUpDownY,mFillUpMoveY);
									// Back to the 0,0 no-move mark for the next gesture.
									mFillUpMoveX = 0;
									mFillUpMoveY = 0;
									// fill only on a tap inside the picture, not on a drag
									if (!mIsFilling
											&& (smoothPoint.x < mDrawingView.getMergedLayer()
											.getWidth() && smoothPoint.y < mDrawingView
											.getMergedLayer().getHeight())
											&& (smoothPoint.x) > 0
											&& (smoothPoint.y) > 0
											&&dist < CLICK_RANGE
											) {
										Log.d("20170421fillLog","mDrawingView.getMergedLayer().getWidth(): "+
									                mDrawingView.getMergedLayer().getWidth()+
									                " mDrawingView.getMergedLayer().getHeight(): "+
									                mDrawingView.getMergedLayer().getHeight());
										mIsNeedSaveDraft = true;
										mIsFilling = true;
										DrawFullColorAsyncTask task = new DrawFullColorAsyncTask();
										task.execute(smoothPoint);
									}
								} else if (mIsTouchInnerPicture) {
									// Ends a stroke that began inside the picture.
									mIsTouchInnerPicture = false;
									mDrawingView.TouchUp(smoothPoint.x, smoothPoint.y, downTime);
									// Only an up after real drawing takes a snapshot; the REDO
									// status greys redo because the redo list was cleared at the
									// press.
									if (mDrawingView.getHasDrawCanvas()) {
										// The eraser does not send the color-picker message.
										if (mSelectBrush != BrushCluster.ERASER) {
											// The message adds the color to history when it
											// differs from the last recorded one.
											mMainActivityHandler
													.sendEmptyMessage(R.id.change_color_from_color_picker);
										}
										mDrawingView.setHasDrawCanvas(false);
										setUndo(mDrawingView.getMergedLayer().copy(
												Bitmap.Config.ARGB_8888, true));
										setUndoAndRedoStatus(REDO);
									}
								}
							} else {
								// The first one-finger up after a pinch ends zoom mode instead of
								// drawing.
								mIsZoomOrShift = false;
							}
							// Battery polling starts here if a pen is connected while the icon is
							// hidden; checkBattery shows the icon, so this runs once per
							// connection.
							if (mMozbiiBleWrapper.isConnected()
									&& mBatteryIV.getVisibility() == View.INVISIBLE)
								checkBattery();
						}
						break;
					}
					break;
				case 2: // two fingers zoom and drag
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						zoomAndDragDown(event);
						break;
					// Second finger down: layout size, finger spacing and midpoints become the
					// starting values for zoomAndDragMove.
					case MotionEvent.ACTION_POINTER_DOWN:
						mZoomLayoutWidth = mZoomLayout.getWidth();
						mZoomLayoutHeight = mZoomLayout.getHeight();
						mOldDist = PPUtility.getSpacing(event);
						PPUtility.getMidPoint(mMidStart, event);
						PPUtility.getMidPoint(mLastMidStart, event);
						break;
					case MotionEvent.ACTION_POINTER_UP:
						// Marks zoom mode so the remaining finger's up does not draw.
						mIsZoomOrShift = true;
						zoomAndDragUP(MotionEvent.ACTION_POINTER_UP);
						break;
					case MotionEvent.ACTION_MOVE:
						zoomAndDragMove(event);
						break;
					case MotionEvent.ACTION_UP:
						zoomAndDragUP(MotionEvent.ACTION_UP);
						break;
					}
					break;
				}
				mZoomLayout.invalidate();
				return true;
			}
		});
	}

    /**
     * Saves a copy of the given bitmap as a PNG file in the temp directory for undo,
     * keeping at most six undo entries.
     */
    private void setUndo(final Bitmap icon) {
        String savePath;

        // A new snapshot means the saved file no longer matches the canvas, so the next share
        // saves again.
        if (!mSaveImagePath.equals(""))
            mSaveImagePath = "";
        File undoDirectory = new File(Global.mColorPenSketchTempDirectory);
        if (!undoDirectory.exists()) {
            boolean result = undoDirectory.mkdirs();
            Log.d("20170407joshLog",
                    "mColorPenSketchTempDirectory: " + result);
        }
        synchronized (mUndoPathArrayList) {
            // At RECOVER_LIMIT the oldest path is dropped by shifting paths 1..5 down one and
            // removing the last, e.g. [A..F] becomes [B..F] before G is added. The dropped file
            // stays on disk until the temp directory is deleted.
            if (mUndoPathArrayList.size() >= RECOVER_LIMIT) {
                int temp = 1;
                for (int i = 0; i < 5; i++) {
                    mUndoPathArrayList.set(i, mUndoPathArrayList.get(temp));
                    temp++;
                }
                mUndoPathArrayList.remove(mUndoPathArrayList.size() - 1);
            }
            // A UUID makes each snapshot file name unique.
            savePath = Global.mColorPenSketchTempDirectory + "/"
                    + PPUtility.getUUID() + "_temp.png";
            synchronized (mUndoPathArrayList) {
                mUndoPathArrayList.add(savePath);
            }
            // Marks a pending write; CopyFilesForUndoRedoAsyncTask removes one mark when done.
            mSaveTempImageArrayList.add(1);
        }

        // The bitmap is compressed and recycled on the thread pool, so callers pass a copy they no
        // longer use.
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
        // Records the layout size and finger spacing for later moves.
        mZoomLayoutWidth = mZoomLayout.getWidth();
        mZoomLayoutHeight = mZoomLayout.getHeight();
        mOldDist = PPUtility.getSpacing(event);
        mTouchStart.set(event.getX(), event.getY());
        // While scaling, the parent is asked not to take the touch stream.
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
        // Midpoint of the first two pointers.
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;

        (mZoomLayout.getParent()).requestDisallowInterceptTouchEvent(false);

        int movedX = 0;
        int movedY = 0;

        if ((mLastMidStart.x == 0.0f) && (mLastMidStart.y == 0.0f)) {// 第一次摸螢幕
            movedX = 0;
            movedY = 0;
        } else {
            // Pan delta since the last move, e.g. a midpoint at 300 after 290 pans by 10.
            movedX = (int) (x - mLastMidStart.x);
            movedY = (int) (y - mLastMidStart.y);
        }

        mLastMidStart.x = x;
        mLastMidStart.y = y;

        if ((movedX != 0) || (movedY != 0)) {
            // The layout rectangle mapped through the image matrix shows whether the image is
            // bigger than the view; panning is applied only then.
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

        // A zoom step needs spacing over 10 px and a change over 10 px since the last step, e.g.
        // 200 to 215 zooms in once and 215 becomes the new reference.
        if ((newDist > 10f) && (distDiff > 10f)) {
            mZoomLayout.mIsScale = true;

            if ((newDist / mOldDist > 1f)) {// 放大
                // Range checks compare the step counter with Define.MIN_SCALE and
                // Define.MAX_SCALE.
                if ((mNowScale < Define.MAX_SCALE) && (mNowScale >= Define.MIN_SCALE)) {
                    mNowScale += 1;
                    mZoomLayout.mZoomMatrix.postScale(1.1f, 1.1f,
                            mMidStart.x, mMidStart.y);
                }
            } else {// 縮小
                if ((mNowScale <= Define.MAX_SCALE) && (mNowScale > Define.MIN_SCALE)) {
                    mNowScale -= 1;
                    // Reaching step 1 resets the matrix outright instead of scaling by 0.9.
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
                // Clearing the last midpoint makes the next two-finger move start without a jump.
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
        // Example: a display matrix that scales by 2 and shifts x by 100 maps touch x 300 to (300
        // - 100) / 2 = 100. Results are truncated to whole pixels.
        mInverse.reset();
        mZoomLayout.mDisplayMatrix.invert(mInverse);
        mTempXY[0] = event.getX(0);
        mTempXY[1] = event.getY(0);
        mInverse.mapPoints(mTempXY);
        mXYPoint.x = (int) mTempXY[0];
        mXYPoint.y = (int) mTempXY[1];
    }

    /**
     * Composes the picture and the drawing into one bitmap the size of the picture and saves it
     * with SaveTask; it reads mPhotoView.getBitmap, so a picture or empty canvas bitmap must
     * exist.
     */
    private void saveImage() {
        Bitmap bitmap;
        bitmap = Bitmap.createBitmap(
                mPhotoView.getBitmap().getWidth(),
                mPhotoView.getBitmap().getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // White background when there is no picture, so the saved PNG is not transparent.
        if (!mPhotoView.hasImage()) {
            canvas.drawColor(Color.WHITE);
        }
        // Whichever picture is on screen, line or original, goes under the drawing.
        if (!mPhotoView.getIsShowOriginalImage()) {
            canvas.drawBitmap(mPhotoView.getBitmap(), new Matrix(), null);
        } else {
            if (null != mPhotoView.getOriginalBitmap()) {
                canvas.drawBitmap(mPhotoView.getOriginalBitmap(), new Matrix(), null);
            }
        }

        canvas.drawBitmap(mDrawingView.getMergedLayer(), new Matrix(), null);
        SaveTask saveTask = new SaveTask();
        saveTask.execute(bitmap);
    }

    /**
     * Share the current canvas file.
     */
    private void shareImage() {
        // With no saved file, a save runs first and SaveTask calls back here when mIsShare is set.
        if (mSaveImagePath.equals("")) {
            saveImage();
        } else {
            mToOtherPlace = true;
            File file = new File(mSaveImagePath);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/png");
            // Android N and later gets a FileProvider content URI, as a plain file URI would throw
            // there; older versions get a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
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
        // The result arrives under ACTIVITY_REQUEST_CODE_GET_IMG.
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, ""),
                ACTIVITY_REQUEST_CODE_GET_IMG);
    }

    /**
     * open Camera.
     */
    private void openCamera() {
        // File name from the current time, prefixed ColorPenSketch_ and ending in .jpg, in
        // Global.mDirectory.
        String imgName = (new SimpleDateFormat(
                "'ColorPenSketch_'yyyyMMddHHmmss'.jpg'")).format(new Date());
        File imgFile = new File(Global.mDirectory, imgName);
        mCameraImagePath = imgFile.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes through a FileProvider URI whose authority is a string resource; the
        // plain path is kept for onActivityResult.
        Uri uri = FileProvider.getUriForFile(MainActivity.this,
                getResources().getString(R.string.provider_google), imgFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, ACTIVITY_REQUEST_CODE_GET_IMG_FROM_CAMERA);
    }

    /**
     * Returns the DATA column of the first row for content URIs, null when the query returns no
     * cursor, and the URI path otherwise.
     */
    private String getImagePath(Uri uri) {
        String[] pro = { MediaStore.Images.Media.DATA };
        // 如果是content路徑
        if ("content".equals(uri.getScheme())) {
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
        // Choosing a color switches the eraser back to the pen so the new color is used at once.
        if (mSelectBrush == BrushCluster.ERASER) {
            changeEraserToPen();
        }
        // History is not updated here; the color reaches the history when a stroke or fill
        // finishes.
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
        // Toggles the popup when there are swatches, otherwise shows a no-history toast.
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
        // Acts only while the picker view is on screen, so setColor calls made while it is hidden
        // change nothing.
        if (mColorPickerView.isShown()) {
            if (null != mNewColorPanelView) {
                mNewColorPanelView.setColor(mColorPickerView.getColor());
            }
            // Alpha to a whole percent, e.g. 128 gives 50, then 0.5.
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
        // Posted to the UI thread since it changes views.
        runOnUiThread(new Runnable() {
            public void run() {
                // The pen was found, so the not-found timeout is cancelled.
                mMainActivityHandler
                        .removeCallbacks(mDeviceNotFoundRunnable);
                if (null != mMozbiiBleWrapper) {
                    if (null != mDialogContentTV) {
                        mDialogContentTV
                                .setText(getResources().getString(
                                        R.string.bluetooth_connect));
                    }

                    // The settings screen is told only while its handler exists.
                    if (null != SettingActivity.mSettingActivityHandler) {
                        SettingActivity.mSettingActivityHandler
                                .sendEmptyMessage(R.id.connect_bluetooth_notify_setting_activity);
                    }
                    mBluetoothIV.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_bluetooth_on));
                    // Starts battery polling and shows the battery icon; the guide dialog's title,
                    // if open, already shows the connected text.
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
                // Stops polling; the next connection starts a new timer.
                if (mBatteryTimer != null) {
                    mBatteryTimer.cancel();
                }
                Toast.makeText(MainActivity.this,
                        getString(R.string.bluetooth_disconnect),
                        Toast.LENGTH_SHORT).show();
                // Restarts the scan loop.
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
        // Each call starts a new Timer: the first request after 2 s, then every 100 s. The task
        // runs on the timer thread and also dismisses the connecting dialog.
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
        }, UPDATE_TIME, UPDATE_PERIOD_TIME);
    }

    /**
     * update UI when ColorPen changes the color of its tip.
     * If ColorPen is in eraser-mode, it will be set to pen mode automatically.
     */
    @Override
    public void onMozbiiColorArrayChanged(final int[] picked) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Global.mNowActivity sets where the pen color goes: MAIN applies it to drawing
                // here, MY_COLOR_VOTE sends it to the vote screen; any other value ignores it.
                switch (Global.mNowActivity) {
                    case Global.MAIN:
                        // The pen reports an array of colors; the entry at the last reported index
                        // is used.
                        mSelectColor = picked[mMozbiiColorIndex];
                        int alpha = Color.alpha(mSelectColor);
                        int red = Color.red(mSelectColor);
                        int green = Color.green(mSelectColor);
                        int blue = Color.blue(mSelectColor);
                        // Hex parts are not zero-padded, so this text is only for the log.
                        String argb = "#" + Integer.toHexString(alpha)
                                + Integer.toHexString(red)
                                + Integer.toHexString(green)
                                + Integer.toHexString(blue);
                        Log.d(TAG, "mSelectColor mMozbiiColorIndex: "
                                + mMozbiiColorIndex + " ARGB: " + argb
                                + " colors.length: " + picked.length);
                        // Turntable, picker, old panel and drawing view all take the pen color;
                        // the drawing alpha is left as it was.
                        mColorTurnTable.setInnerArcColor(mSelectColor);
                        mColorPickerView.setColor(mSelectColor, true);
                        mOldColorPanelView.setColor(mSelectColor);
                        mDrawingView.setDrawColor(mSelectColor);

                        if (mSelectBrush == BrushCluster.ERASER) {
                            changeEraserToPen();
                        }
                        break;
                    case Global.MY_COLOR_VOTE:
                        if (null != MyColorVoteActivity.mMyColorVoteActivityHandler) {
                            Message message = new Message();
                            message.what = R.id.picker_color_to_vote;
                            // The vote screen receives the color as arg1.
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
                // Icons step by 20: 81..100 full, then 61..80, 41..60, 21..40 and 1..20; 0 or more
                // than 100 leaves the icon as it was, e.g. 55 shows ic_battery_60.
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
        // Releases the pen: stops the battery timer, disconnects, stops scanning and cancels the
        // timeout. The wrapper is nulled, so a later onResume builds a new one.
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
        // Finds the clicked swatch by identity; views and colors share indexes because
        // setHistoryColorStatus builds one view per color.
        int location = -1;

        for (int i = 0; i < mHistoryColor.size(); i++)
            if (mHistoryColorView.get(i) == v) {
                location = i;
                break;
            }

        if (location != -1) {
            if (mSelectBrush == BrushCluster.ERASER) {
                changeEraserToPen();
            }
            mDrawingView.setDrawColor(mHistoryColor.get(location));
            mSelectColor = mHistoryColor.get(location);
            mColorTurnTable.setInnerArcColor(mSelectColor);
            Log.d("20170413joshLog", "onClick");
            mPreferenceInfoManager.setLastSelectColor(mSelectColor);
        }
        // The popup closes on any click, whether or not a swatch matched.
        mHistoryPopupWindow.dismiss();
    }

    private void changeEraserToPen() {
        setPenAndEraserStatus(BrushCluster.PEN);
    }

    private boolean backupDatabase() {

        // The journal is copied only if the main file was; the result is true either way.
        if (backupDatabaseFile(DataBase.DATABASE_NAME)) {

            backupDatabaseFile(DataBase.DATABASE_NAME + "-journal");
        }
        return true;
    }

    /**
     * Writes the draft bitmap as draft.png in the background behind a progress dialog, recycles
     * it, and on success saves the image paths and finishes the activity.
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
            File dest = new File(Global.mDirectory, DRAFT_FILE_NAME);
            FileOutputStream fos = null;

            try {
                fos = new FileOutputStream(dest);
                // PNG is lossless, so the quality argument has no effect.
                boolean success = params[0].compress(
                        Bitmap.CompressFormat.PNG, 100, fos);
                if (!success) {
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

            // The bitmap is recycled here, so callers must not use it afterwards.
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
            // A failed write leaves the activity open and the draft flag set.
            if (null != result) {
                mIsNeedSaveDraft = false;
                mDrawingView.setHasDrawing(false);
                mPreferenceInfoManager.setLastLineImagePath(Global.mLineMainPath);
                mPreferenceInfoManager.setLastOriginalImagePath(Global.mMainOriginalPath);
                finish();
            }
        }
    }

    /**
     * Writes the composed bitmap as a time-named PNG in Global.mColorPenSketchDirectory, asks the
     * media scanner to index it and recycles the bitmap, then reports the result and, for a share,
     * continues into shareImage.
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
            // Set on the background thread before the write, from the file name.
            mSaveImagePath = dest.getAbsolutePath();
            try {
                fos = new FileOutputStream(dest);
                boolean success = params[0].compress(
                        Bitmap.CompressFormat.PNG, 100, fos);
                if (success) {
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
            // Sharing runs only when the save succeeded.
            if (mIsShare) {
                mIsShare = false;
                if (null != result)
                    shareImage();
            }
            // Allows leaving the activity again once the save is done.
            mToOtherPlace = false;
        }
    }

    private boolean backupDatabaseFile(String dbFileName) {
        try {
            // Copies one database file from the app's data directory to ColorPen/Tmp on external
            // storage; returns false when storage is not writable or any exception occurs.
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            if (sd.canWrite()) {
                String dbPath = "//data//com.zenvetia.colorpen//databases//"+ dbFileName;
                String backupPath = "//ColorPen//Tmp//"+ dbFileName;
                File currentDB = new File(data, dbPath);
                File backupFile = new File(sd, backupPath);

                // mkdirs on the full path creates the missing parent folders plus a folder named
                // like the file, which the next step deletes so the file can be created.
                if (!backupFile.exists()) {
                    backupFile.mkdirs();
                }

                if (backupFile.exists()) {
                    backupFile.delete();
                }

                // A channel transfer copies the whole file, src.size() bytes from position 0.
                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backupFile).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
                callMediaScanner(new String[] { backupFile.toString() });
                return true;
            }

        } catch (Exception e) {
            return false;
        }
        return false;
    }

    private void callMediaScanner(String[] files) {
        // Null MIME types let the scanner infer each type from the file; completion is only
        // logged.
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
        // Only the photo view is released here; the drawing view stays.
        mPhotoView.uninit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult");
        // A declined Bluetooth request ends the activity; the permission screen's result decides
        // whether the camera opens.
        switch (requestCode) {
            case ACTIVITY_REQUEST_CODE_GET_IMG:
                // Gallery result: URIs outside the media store's external images are first copied
                // to a local file. Media store images must pass the format check, are flagged PNG
                // by path ending, and go to the template import when the path contains ppcp or to
                // the original-or-line dialog otherwise.
                if (data != null && data.getData() != null) {
                    if (!data.getData().toString().contains("media/external/images")) {
                        new CopyFilesFromServerAsyncTask(data.getData()).execute();
                    } else {
                        if(!PPUtility.isJpgFormat(getContentResolver(), data.getData())){
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_preview_load_format_error), Toast.LENGTH_LONG).show();
                            // Returning here skips the mToOtherPlace reset at the end of the
                            // method.
                            return;
                        }

                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor c = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
                        c.moveToFirst();
                        // Upper-casing makes the check match in any case, e.g. photo.Png.
                        if (c.getString(0).toUpperCase().endsWith("PNG")) {
                            mIsPNGFile = true;
                        }
                        c.close();

                        mLoadPicturePath = getImagePath(data.getData());
                        Log.d(TAG, "mLoadPicturePath: "+mLoadPicturePath);

                        if (mLoadPicturePath.contains(PP_TEMPLATE)) {
                            new CopyFilesToLineImageAsyncTask().execute();
                        } else {
                            // The photo view is released before the dialog leads on to edge
                            // detection.
                            cleanDrawingAndPhotoViewBitmap();
                            showOriginalOrLineImageDialog();
                        }
                    }
                }
                break;
            case ACTIVITY_REQUEST_CODE_GET_IMG_FROM_CAMERA:
                if(!PPUtility.isJpgFormat(mCameraImagePath)){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.image_preview_load_format_error), Toast.LENGTH_LONG).show();
                    return;
                }
                // Nothing happens when the camera left no file, e.g. after a cancel.
                if (new File(mCameraImagePath).exists()) {
                    mLoadPicturePath = mCameraImagePath;
                    cleanDrawingAndPhotoViewBitmap();
                    showOriginalOrLineImageDialog();
                }
                break;
            case ENABLE_BLUETOOTH_REQUESTCODE:
                if (RESULT_CANCELED == resultCode) {
                    finish();
                }
                break;
            case PERMISSIONS_MANAGER_REQUESTCODE:
                // Results are read only when the status extra is 0. The camera opens only when
                // every requested permission was granted, and the outcome is saved so a later tap
                // skips the permission screen once granted.
                if(data!=null && data.getExtras().getInt("ActivityPermissionsResultStatus") == 0) {
                    PermissionsResult permissionsResult = (PermissionsResult)data.getSerializableExtra("PermissionsResultStatus");
                    boolean isGranted = true;
                    for(int i=0; i<permissionsResult.mRequestNumber; i++) {
                        if(!permissionsResult.mIsGranted.get(i)) {
                            isGranted = false;
                        }
                        Log.d("20151207devLog", "permissionsResult.mManifestPermission.get("+i+"): " + permissionsResult.mManifestPermission.get(i));
                        Log.d("20151207devLog", "permissionsResult.mHasRequest.get("+i+"): " + String.valueOf(permissionsResult.mHasRequest.get(i)));
                        Log.d("20151207devLog", "permissionsResult.mIsGranted.get("+i+"): " + String.valueOf(permissionsResult.mIsGranted.get(i)));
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
        // Every path except the early returns clears the guard.
        mToOtherPlace = false;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back opens the draft or leave dialog and returns false without calling super, so the
        // default back handling does not finish the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsNeedSaveDraft) {
                showSaveDraftDialog();
            } else {
                showLeaveAppDialog();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Flood fills from a tapped point: the UI thread builds a composite of white, picture and
     * drawing, the background fills on it from the tapped point, and the result replaces the
     * drawing layer followed by a new undo snapshot.
     */
    class DrawFullColorAsyncTask extends AsyncTask<Point, Integer, String> {
        private Bitmap temp;

        @Override
        protected void onPreExecute() {
            // The fill color goes into history the same way a stroke's does.
            mMainActivityHandler
                    .sendEmptyMessage(R.id.change_color_from_color_picker);

            // Composite order is white, then picture, then drawing, so the fill reads borders from
            // both the line art and earlier strokes.
            Bitmap tempA = Bitmap.createBitmap(mPhotoView.getBitmap().getWidth(), mPhotoView.getBitmap().getHeight(), Bitmap.Config.ARGB_8888);
            Bitmap tempB = mPhotoView.getBitmap();
            Bitmap tempC = mDrawingView.getMergedLayer();
            Canvas canvas = new Canvas(tempA);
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
                // A point outside the composite returns fall, and onPostExecute then does nothing.
                if (params[0].x >= temp.getWidth()
                        || params[0].y >= temp.getHeight()) {
                    temp.recycle();
                    temp = null;
                    return "fall";
                }

                // The color under the tap in the composite is passed as the target color.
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
            // Only ok applies the result: the filled image becomes the drawing layer, FloodColor
            // is freed, a new fill may start and a snapshot is taken.
            if (result.equals("ok")) {
                mDrawingView.setMergedLayer(mFloodColor.getDrawImage());
                mDrawingView.updateView();
                mFloodColor.releaseBitmap();
                mFloodColor = null;
                mIsFilling = false;
                setUndo(mDrawingView.getMergedLayer().copy(Bitmap.Config.ARGB_8888, true));
                setUndoAndRedoStatus(REDO);
            }
        }
    }

    /**
     * Imports a template: copies it to a time-named _ppcp_original.png in Global.mDirectory, turns
     * it black and white with PPUtility.setImageBlackAndWhite, rewrites it as PNG, and points
     * Global at it as the only picture.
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
                // The destination is opened in append mode.
                mDestinationFile = new FileOutputStream(savePicPath, true);
                PPUtility.copyFile(mSourceFile, mDestinationFile);

                Bitmap src = PPUtility.loadBitmap(savePicPath, 1);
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

            // The Global paths are set even when the copy failed; the handler then shows the
            // load-failed dialog, which finishes the activity.
            Global.mLineMainPath = "";
            Global.mMainOriginalPath = savePicPath;

            // Always ok; the success flag travels in the message.
            return "ok";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("ok")) {
                // Undo history is wiped before the handler rebuilds the drawing view.
                resetUndoRedo();
                Message msg = new Message();
                msg.what = R.id.import_ppcp_finish;
                msg.obj = isSuccess;
                mMainActivityHandler.sendMessage(msg);
            }
        }
    }


    /**
     * Copies a picked image from a URI outside the media store to a time-named _server.jpg in
     * Global.mDirectory via PPUtility.saveFileFromServer, then opens the original-or-line dialog,
     * or shows a format error after an IOException.
     */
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
            // mLoadPicturePath is set before the copy, so edge detection later reads the local
            // copy.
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
     * Writes one undo snapshot as PNG to its path on the thread pool, then recycles the bitmap and
     * clears one pending-write mark.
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
            try {
                File dest = new File(mTempImportPicturePath);
                FileOutputStream fos = new FileOutputStream(dest);
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                mBitmap.recycle();
            } catch (Exception e) {
                // A failed write is only printed, and its path stays in the undo list.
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
                // With exactly two paths the first undo step has just become possible, so undo is
                // enabled and redo greyed.
                if (mUndoPathArrayList.size() == 2) {
                    mUndoIV.setImageDrawable(getResources().getDrawable(R.drawable.undo_selector));
                    mRedoIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_redo_g));
                }
                // Clears one pending-write mark; undo and redo run again once all marks are gone.
                if (!mSaveTempImageArrayList.isEmpty()) {
                    mSaveTempImageArrayList.remove(0);
                }
                System.gc();
            }
        }
    }
}
