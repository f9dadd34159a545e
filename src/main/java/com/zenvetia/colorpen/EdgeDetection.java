package com.zenvetia.colorpen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvetia.colorpen.imageprocess.ImageEditTask;
import com.zenvetia.colorpen.imageprocess.ImageEditTask.IPType;
import com.zenvetia.colorpen.structure.PhotoInfo;
import com.zenvetia.edge.detection.JNISDK_EDGE_DETECTION;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The screen is forced to landscape in onCreate, in onResume and again on each orientation_change
 * message. An instance recreated from saved state restarts the app instead of restoring itself.
 */
public class EdgeDetection extends Activity{

	private final String TAG = "EdgeDetection";
	// if mIsOriginal == true, it will not do edge detection
	private static Handler mOtherActivityHandler;
	/**
	 * Main-thread handler that receives every result of this screen: the copy and detection tasks,
	 * ImageEditTask (given this handler in doAction) and the native dense detection, which posts
	 * edge_detection_update_process with the progress in arg1.
	 */
	private Handler mEdgeDetectionActivityHandler;
	private PreferenceInfoManager mPreferenceInfoManager;

	private LinearLayout mTouchLL, mFilterLL, mFinishBtn, mCancelBtn, mFilterPopupWindowSimpleLL, mFilterPopupWindowDenseLL;
	private TextView mEdgeTitleTV, mFilterPopupWindowSimpleTV, mFilterPopupWindowDenseTV;
	private ImageView mRotateLeftIV, mRotateRightIV, mCutIV, mFilterIV;
	private MyOrientationEventListener mOrientationListener;
	private ProgressBar mProgressBar;
	private SeekBar mThresholdSB;
	private FrameLayout mFr;
	private ZoomLayout mZoomLayout;
	private int mZoomLayoutWidth;
	private int mZoomLayoutHeight;
	private View mFilterPopupWindowLayout;
	private PopupWindow mFilterPopupWindow;
	private AlertDialog mContinueCutDialog;

	private PhotoView mPhotoView;
	private CornerView mCornerView;
	private final int DEFAULT_THRESHOLD = 64;
	/**
	 * The threshold passed in the intent; it replaces the default for the active filter only
	 * during re-detection, and only when it is not -1.
	 */
	private int mThresholdValue = -1;
	/**
	 * Simple and dense thresholds are kept apart so switching filters restores each one's own
	 * slider position; both start at DEFAULT_THRESHOLD.
	 */
	private int mSampleThresholdProcess = DEFAULT_THRESHOLD;
	private int mComplexThresholdProcess = DEFAULT_THRESHOLD;
	/**
	 * Counts pinch zoom steps between Define.MIN_SCALE and Define.MAX_SCALE. Each step up
	 * multiplies the zoom matrix by 1.1 and each step down by 0.9, and dropping to 1 resets the
	 * matrix to identity.
	 */
	private int mNowScale = 1;
	/**
	 * Angle from the previous rotation; setCornerXY compares it with the new angle to decide how
	 * to reorder the corners.
	 */
	private int mLastAngle = 0;
	/**
	 * mTempXY is scratch for getRealPoint. mCoreRect holds four corners as x,y pairs in bitmap
	 * pixels, ordered (0,h), (w,h), (0,0), (w,0). mCornerRectF is an integer-truncated copy of it.
	 */
	private float[] mTempXY = new float[2], mCoreRect, mCornerRectF = new float[8];

	private PhotoInfo mPhotoInfo;
	private ImageEditTask.IPType mIPType;

	/**
	 * Decoded detection BMPs; their mRawData is kept unchanged so each threshold change starts
	 * again from the source pixels.
	 */
	private BmpInfo mSampleBmpInfo, mComplexBmpInfo;

	/**
	 * mHasRotate and mHasCut decide on finish whether ImageEditTask runs first. mIsShowComplex
	 * selects the dense filter. mIsDoingTask keeps the dense task from starting twice from the
	 * popup.
	 */
	private boolean mHasRotate = false, mHasCut = false, mIsHitCorner = false, 
			mHasSetCornerLocation = false, mIsOriginal = false	, mIsPNGFile = false, 
			mHasDrawing = false, mIsOurTemplate = false, mIsReEdgeDetection = false, 
			mIsShowComplex = false, mIsDoingTask = false;

	/**
	 * mTempImportPicturePath is the working JPEG copy that every detection call reads.
	 * mImportPicturePath and mImportComplexPicturePath are the preview BMPs. mFileName is the most
	 * recently generated BMP name, which the handler loads.
	 */
	private String mOriginalImagePath = "", mImportPicturePath = "", mImportComplexPicturePath = "",
			mFileName = "", mTempImportPicturePath = "";
	/**
	 * mXYPoint is the touch in unzoomed layout coordinates. mMidStart anchors zoom scaling.
	 * mLastMidStart is the previous two-finger midpoint, and (0,0) there means none yet.
	 */
	private PointF mXYPoint = new PointF(), mTouchStart = new PointF(), mMidStart = new PointF(), mLastMidStart = new PointF();
	private float mOldDist;
	private Bitmap mSampleGrayBitmap = null, mComplexGrayBitmap = null, mOriginalBitmap = null;
	/**
	 * Streams opened in the background tasks and handed to PPUtility.copyFile; each task reassigns
	 * them before use.
	 */
	private FileInputStream mSourceFile;
	private FileOutputStream mDestinationFile;

	/**
	 * Scratch matrix that is reset and refilled on each use by doAction, doRotate and
	 * getRealPoint.
	 */
	private Matrix mInverse = new Matrix();
	private RectF mValidRegion = new RectF();

	/**
	 * Not cancelable. onResume checks whether it is showing to avoid starting the copy task while
	 * one is already running.
	 */
	private ProgressDialog mLoadingDialog = null;

	public EdgeDetection() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so these run ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edge_detection_main_layout);
		// A non-null bundle means the system recreated this activity; this class saves nothing to
		// it, so the app is restarted from LaunchPage instead.
		if (savedInstanceState != null) {
			PPUtility.reStartApp(EdgeDetection.this, LaunchPage.class);
		}
		mPreferenceInfoManager = PreferenceInfoManager.getInstance(EdgeDetection.this);

		// Installs a process-wide handler for uncaught exceptions, replacing whichever one was set
		// before.
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this));

		// Set force landscape layout
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		mPreferenceInfoManager.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// The extras are read without a null check, so the starting intent must always supply
		// them.
		Bundle bundle = getIntent().getExtras();
		mThresholdValue = bundle.getInt(Define.THRESHOLD_VALUE);
		mOriginalImagePath = bundle.getString(Define.IMAGE_PATH);
		mIsOriginal = bundle.getBoolean(Define.ORIGINAL_OR_LINE);
		mIsPNGFile = bundle.getBoolean(Define.IS_PNG_FILE);
		mIsReEdgeDetection = bundle.getBoolean(Define.RE_EDGEDETECTION);
		mHasDrawing = bundle.getBoolean(Define.HAS_DRAWING);
		// During re-detection the incoming threshold goes to whichever filter Global.mFilter says
		// was used last time. A fresh detection always starts on the simple filter.
		if(mIsReEdgeDetection){
			switch (Global.mFilter) {
			case Define.FILTER.SIMPLE:
				if(mThresholdValue != -1){
					mSampleThresholdProcess = mThresholdValue;
				}
				break;
			case Define.FILTER.DENSE:
				if(mThresholdValue != -1){
					mComplexThresholdProcess = mThresholdValue;
				}
				break;
			}
		}else{
			Global.mFilter = Define.FILTER.SIMPLE;
		}

		Log.d(TAG,"mOriginalImagePath: "+mOriginalImagePath);

		// init runs before the handler exists. That is enough because the first task that posts to
		// the handler starts in onResume, after onCreate returns.
		init();

		mEdgeDetectionActivityHandler = new Handler() {

			public void handleMessage(Message msg) {
				// This message arrives once from the main copy task and possibly later from the
				// dense task; whether mPhotoView is null tells the two apart.
				if (msg.what == R.id.edge_detection_copy_file_finish) {
					if (mPhotoView == null) {
						mPhotoView = new PhotoView(EdgeDetection.this, null);
						mCoreRect = new float[8];
						if (!mIsOriginal) {
							// Reads the BMP the native call just wrote, named by mFileName from
							// CopyFilesToLineImageAsyncTask.
							mSampleBmpInfo = PPUtility.loadWindowsbitmap(Global.mDirectory + "/", mFileName);
							if (mSampleBmpInfo == null) {
								Toast.makeText(EdgeDetection.this, getResources().getString(R.string.image_preview_load_format_error), Toast.LENGTH_SHORT).show();
								cancelProcess();
								return;
							}
							mSampleGrayBitmap = Bitmap.createBitmap(
									mSampleBmpInfo.mWidth,
									mSampleBmpInfo.mHeight,
									Bitmap.Config.ARGB_8888);
							if (mSampleGrayBitmap != null) {    
								// mIsShowComplex is still false here, so setImageThreshold reads
								// mSampleBmpInfo; it is set true only afterwards, when a dense
								// re-detection is started.
								int[] newOriColor = setImageThreshold(mSampleThresholdProcess);
								mSampleGrayBitmap.setPixels(newOriColor, 0,
										mSampleBmpInfo.mWidth, 0, 0,
										mSampleBmpInfo.mWidth, mSampleBmpInfo.mHeight);
								mPhotoView.setBitmap(mSampleGrayBitmap);
							}
							// Re-detection that last used the dense filter starts the dense pass
							// at once. Its finish message lands in the else branch below, because
							// mPhotoView is non-null by then.
							if(mIsReEdgeDetection && Global.mFilter == Define.FILTER.DENSE){
								mIsShowComplex = true;
								mProgressBar.setProgress(0);
								mProgressBar.setVisibility(View.VISIBLE);
								mTouchLL.setClickable(true);
								new CopyFilesComplexToLineImageAsyncTask().execute();
							}
						} else {
							// In original mode no detection ran, so the working JPEG copy itself
							// is shown at full size.
							mOriginalBitmap = PPUtility.loadBitmap(mTempImportPicturePath, 1);
							mPhotoView.setBitmap(mOriginalBitmap);
						}
						FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						mPhotoView.setLayoutParams(lp);
						mFr.addView(mPhotoView);

						// The crop handles start hidden; the cut button toggles them.
						mCornerView = new CornerView(EdgeDetection.this);
						if (mCornerView != null) {
							mCornerView.setVisibility(View.INVISIBLE);
							android.widget.FrameLayout.LayoutParams lpCorner = new android.widget.FrameLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.MATCH_PARENT);
							lp.leftMargin = 0;
							lp.topMargin = 0;
							mCornerView.setLayoutParams(lpCorner);
							mFr.addView(mCornerView);
						}

						// Corners can only be placed once the layout has a size. The listener
						// fires on every layout change, so mHasSetCornerLocation makes the
						// placement happen once.
						mZoomLayout.addOnLayoutChangeListener(new OnLayoutChangeListener() {
							@Override
							public void onLayoutChange(View v, int left,
									int top, int right, int bottom,
									int oldLeft, int oldTop,
									int oldRight, int oldBottom) {
								if (right - left > 0) {
									if (!mHasSetCornerLocation) {
										mHasSetCornerLocation = true;
										if (!mIsOriginal) {
											// Corners in bitmap pixels, e.g. an 800x600 bitmap
											// gives {0,600, 800,600, 0,0, 800,0}.
											mCoreRect[0] = 0;
											mCoreRect[1] = mSampleBmpInfo.mHeight;
											mCoreRect[2] = mSampleBmpInfo.mWidth;
											mCoreRect[3] = mSampleBmpInfo.mHeight;
											mCoreRect[4] = 0;
											mCoreRect[5] = 0;
											mCoreRect[6] = mSampleBmpInfo.mWidth;
											mCoreRect[7] = 0;
										} else {
											mCoreRect[0] = 0;
											mCoreRect[1] = mOriginalBitmap.getHeight();
											mCoreRect[2] = mOriginalBitmap.getWidth();
											mCoreRect[3] = mOriginalBitmap.getHeight();
											mCoreRect[4] = 0;
											mCoreRect[5] = 0;
											mCoreRect[6] = mOriginalBitmap.getWidth();
											mCoreRect[7] = 0;
										}
										for (int i = 0; i < mCoreRect.length; i++) {
											mCornerRectF[i] = (int) mCoreRect[i];
										}
										RectF region = mPhotoView.getImageLocation();
										if (region != null) {
											// A copy is mapped so that mCoreRect stays in bitmap
											// coordinates while the CornerView gets screen
											// positions.
											float[] rect = new float[8];
											for (int i = 0; i < 8; i++) {
												rect[i] = mCoreRect[i];
											}
											mPhotoView.mapPoint(rect);
											mCornerView.setCornerRect(rect);
											// The image's on-screen bounds are kept as the valid
											// region, within which CornerView keeps the handles.
											mValidRegion.set(region);
											mCornerView.setValidRegion(region);
										}
									}
								}
							}
						});
					} else {
						// Second arrival: the dense task finished and mFileName now names its BMP.
						mComplexBmpInfo = PPUtility.loadWindowsbitmap(Global.mDirectory + "/", mFileName);
						if (mComplexBmpInfo == null) {
							Toast.makeText(EdgeDetection.this, getResources().getString(R.string.image_preview_load_format_error), Toast.LENGTH_SHORT).show();
							cancelProcess();
							return;
						}
						mComplexGrayBitmap = Bitmap.createBitmap(
								mComplexBmpInfo.mWidth,
								mComplexBmpInfo.mHeight,
								Bitmap.Config.ARGB_8888);
						// Shows the dense threshold on the slider; onProgressChanged stores the
						// value into the threshold that mIsShowComplex selects.
						mThresholdSB.setProgress(mComplexThresholdProcess);

						if (mComplexGrayBitmap != null) {
							// Relies on mIsShowComplex being true, which every path that starts
							// the dense task sets first, so the dense pixels are thresholded.
							int[] newOriColor = setImageThreshold(mComplexThresholdProcess);
							mComplexGrayBitmap.setPixels(newOriColor, 0,
									mComplexBmpInfo.mWidth, 0, 0,
									mComplexBmpInfo.mWidth,
									mComplexBmpInfo.mHeight);
							// The dense bitmap goes into PhotoView's second slot;
							// showOriginalImage switches between it and the simple one without
							// reloading.
							mPhotoView.setOriginalBitmap(mComplexGrayBitmap);
							mPhotoView.showOriginalImage(true);
						}
					}
				} else if (msg.what == R.id.adjust_black_white_finish) {
					// The reset flag tells the drawing screen to reload from the new Global paths.
					Global.mIsNeedResetDrawingView = true;
					mLoadingDialog.dismiss();
					EdgeDetection.this.finish();
				} else if (msg.what == R.id.image_processing_finish) {
					// ImageEditTask has written the rotated or cropped working image, so the final
					// black-and-white pass runs on it.
					new AdjustImageBlackAndWhiteAsyncTask().execute();
				} else if (msg.what == R.id.image_processing_fail) {
					// On failure the screen still closes with the reset flag set, so the drawing
					// screen reloads whatever the Global paths hold.
					Global.mIsNeedResetDrawingView = true;
					mLoadingDialog.dismiss();
					EdgeDetection.this.finish();
				} else if (msg.what == R.id.orientation_change) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					mPreferenceInfoManager.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else if (msg.what == R.id.edge_detection_update_process) {
					mProgressBar.setProgress(msg.arg1);
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Stores the receiver in a static field; it stays set for later instances until replaced.
	 */
	public static void setHandler(Handler handler) {
		mOtherActivityHandler = handler;
	}

	@Override
	protected void onDestroy() {
		// uninit is called only if the load finished and created the view.
		if (mPhotoView != null)
			mPhotoView.uninit();
		Global.mNowActivity = Global.MAIN;

		super.onDestroy();
	}

	/**
	 * Sizes the popup by window height, wires every button and the slider, and clears the frame
	 * that the handler later fills.
	 */
	private void init() {

		// Loading Dialog
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(this, R.style.transparentDialog);
			mLoadingDialog.setCancelable(false);
		}

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFilterPopupWindowLayout = layoutInflater.inflate(R.layout.edge_filter_popupwindow_layout, null);
		// Windows shorter than 500 get the small popup size and position; the same test chooses
		// the show position in the filter click listener.
		if(Global.mRealWindowHeight < 500){
			mFilterPopupWindow = new PopupWindow(mFilterPopupWindowLayout, 
					(int)getResources().getDimension(R.dimen.edge_filter_PopupWindow_small_width), 
					(int)getResources().getDimension(R.dimen.edge_filter_PopupWindow_small_height));
		}else{
			mFilterPopupWindow = new PopupWindow(mFilterPopupWindowLayout, 
					(int)getResources().getDimension(R.dimen.edge_filter_PopupWindow_big_width), 
					(int)getResources().getDimension(R.dimen.edge_filter_PopupWindow_big_height));
		}
		// Focusable with a transparent background drawable and outside touch enabled, so a tap
		// outside the popup dismisses it.
		mFilterPopupWindow.setFocusable(true);

		mFilterPopupWindowSimpleLL = (LinearLayout)mFilterPopupWindowLayout.findViewById(R.id.linearlayout_simple);
		mFilterPopupWindowDenseLL = (LinearLayout)mFilterPopupWindowLayout.findViewById(R.id.linearlayout_dense);
		mFilterPopupWindowSimpleTV = (TextView)mFilterPopupWindowLayout.findViewById(R.id.textview_simple);
		mFilterPopupWindowDenseTV = (TextView)mFilterPopupWindowLayout.findViewById(R.id.textview_denes);


		mFilterPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mFilterPopupWindow.setOutsideTouchable(true);
		// Initial highlight follows Global.mFilter, using the same styling that
		// setFilterItemsStatus applies later.
		switch (Global.mFilter) {
		case Define.FILTER.SIMPLE:
			mFilterPopupWindowSimpleLL.setBackground(getResources().getDrawable(R.drawable.setting_items_background_focus_selector));
			mFilterPopupWindowSimpleTV.setTextColor(getResources().getColor(R.color.edge_detection_text_press_true_color));
			mFilterPopupWindowDenseLL.setBackground(getResources().getDrawable(R.drawable.setting_items_background_selector));
			mFilterPopupWindowDenseTV.setTextColor(getResources().getColor(R.color.actionbar_title_color));
			break;
		case Define.FILTER.DENSE:
			mFilterPopupWindowSimpleLL.setBackground(getResources().getDrawable(R.drawable.setting_items_background_selector));
			mFilterPopupWindowSimpleTV.setTextColor(getResources().getColor(R.color.actionbar_title_color));
			mFilterPopupWindowDenseLL.setBackground(getResources().getDrawable(R.drawable.setting_items_background_focus_selector));
			mFilterPopupWindowDenseTV.setTextColor(getResources().getColor(R.color.edge_detection_text_press_true_color));
			break;
		}

		mTouchLL = (LinearLayout)findViewById(R.id.linearlayout_touch);
		mProgressBar = (ProgressBar)findViewById(R.id.progressbar_initial);
		mFilterLL = (LinearLayout)findViewById(R.id.linearlayout_filter);
		mFilterIV = (ImageView)findViewById(R.id.imageview_filter);
		mRotateLeftIV = (ImageView) findViewById(R.id.imageview_left);
		mRotateRightIV = (ImageView) findViewById(R.id.imageview_right);
		mCutIV = (ImageView) findViewById(R.id.imageview_cut);

		mFinishBtn = (LinearLayout) findViewById(R.id.linearLayout_button_finish);
		mCancelBtn = (LinearLayout) findViewById(R.id.linearLayout_button_cancel);

		mEdgeTitleTV = (TextView) findViewById(R.id.textview_edge_title);

		mThresholdSB = (SeekBar) findViewById(R.id.seekbar_threshold);
		// Original mode shows no line art, so the threshold controls are hidden and the filter
		// button does nothing.
		if (mIsOriginal) {
			mThresholdSB.setVisibility(View.INVISIBLE);
			mEdgeTitleTV.setVisibility(View.INVISIBLE);
		}

		// Toggle the filter popup window
		mFilterLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mIsOriginal){
					if(!mFilterPopupWindow.isShowing()){
						if(Global.mRealWindowHeight < 500){
							mFilterPopupWindow.showAtLocation(mZoomLayout, Gravity.LEFT|Gravity.CENTER_VERTICAL,
									(int)getResources().getDimension(R.dimen.edge_filter_PopupWindow_small_location_x), 
									(int)getResources().getDimension(R.dimen.edge_filter_PopupWindow_small_location_y));
						}else{
							mFilterPopupWindow.showAtLocation(mZoomLayout, Gravity.LEFT|Gravity.CENTER_VERTICAL,
									(int)getResources().getDimension(R.dimen.edge_filter_PopupWindow_big_location_x), 
									(int)getResources().getDimension(R.dimen.edge_filter_PopupWindow_big_location_y));
						}
					}else{
						mFilterPopupWindow.dismiss();
					}
				}
			}
		});

		mFilterPopupWindowSimpleLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is cleared before setProgress so onProgressChanged writes into the
				// simple threshold rather than the dense one.
				mIsShowComplex = false;
				mThresholdSB.setProgress(mSampleThresholdProcess);
				mPhotoView.showOriginalImage(false);
				setFilterItemsStatus();
				mFilterPopupWindow.dismiss();
			}
		});
		mFilterPopupWindowDenseLL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dense result is made lazily on first selection and reused afterwards.
				// mTouchLL is made clickable while the task runs and is released in its
				// onPostExecute.
				mIsShowComplex = true;
				if(mComplexGrayBitmap == null){
					if(!mIsDoingTask){
						mIsDoingTask = true;
						mProgressBar.setProgress(0);
						mProgressBar.setVisibility(View.VISIBLE);
						mTouchLL.setClickable(true);
						new CopyFilesComplexToLineImageAsyncTask().execute();
					}
				}else{
					mThresholdSB.setProgress(mComplexThresholdProcess);
					mPhotoView.showOriginalImage(true);
				}
				setFilterItemsStatus();
				mFilterPopupWindow.dismiss();
			}
		});

		mCutIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips both the handle visibility and mHasCut, so a second tap cancels
				// the crop.
				if (mHasCut) {
					mCornerView.setVisibility(View.INVISIBLE);
				} else {
					mCornerView.setVisibility(View.VISIBLE);
				}
				mHasCut = !mHasCut;
			}
		});

		mRotateLeftIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// PhotoView rotates first; doRotate then moves the handles to match the new angle.
				mPhotoView.leftRotate();
				doRotate();
			}
		});

		mRotateRightIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPhotoView.rightRotate();
				doRotate();
			}
		});

		mFinishBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The chosen filter is recorded globally so a later re-detection reopens on it.
				if(mIsShowComplex){
					Global.mFilter = Define.FILTER.DENSE;
				}else{
					Global.mFilter = Define.FILTER.SIMPLE;
				}
				// With no rotate or crop the detection runs directly on the working copy, skipping
				// ImageEditTask.
				if (!mHasRotate && !mHasCut) {
					new AdjustImageBlackAndWhiteAsyncTask().execute();
				} else {
					// When re-detecting over an existing drawing, a real change (non-zero angle or
					// crop) asks for confirmation first. A rotation that came back to 0 with no
					// crop goes straight to doAction and sends no message.
					if(mIsReEdgeDetection && mHasDrawing){
						if(Global.mRotateAngle == 0 && !mHasCut){
							doAction();
						}else{
							showDetermineContinueCutAppDialog();
						}
					}else{
						doAction();
						if(mIsReEdgeDetection){
							Message msg = new Message();
							msg.arg1 = 0;
							msg.what = R.id.re_detection_has_cut_or_rotate;
							// Tells the receiver set through setHandler that the image was cut or
							// rotated, with arg1 0.
							mOtherActivityHandler.sendMessage(msg);
						}
					}
				}
			}
		});

		mCancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelProcess();
			}
		});

		// Dragging only stores the value in onProgressChanged; the whole pixel array is
		// re-thresholded once, on release.
		mThresholdSB.setProgress(mSampleThresholdProcess);
		mThresholdSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if(mIsShowComplex){
					// Re-thresholds the full image from the untouched raw data and writes it into
					// the displayed bitmap, and updateView redraws it.
					int[] newOriColor = setImageThreshold(mComplexThresholdProcess);
					mComplexGrayBitmap.setPixels(newOriColor, 0, mComplexBmpInfo.mWidth, 0,
							0, mComplexBmpInfo.mWidth, mComplexBmpInfo.mHeight);
				}else{
					int[] newOriColor = setImageThreshold(mSampleThresholdProcess);
					mSampleGrayBitmap.setPixels(newOriColor, 0, mSampleBmpInfo.mWidth, 0, 0,
							mSampleBmpInfo.mWidth, mSampleBmpInfo.mHeight);
				}
				mPhotoView.updateView();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(mIsShowComplex){
					mComplexThresholdProcess = progress;
				}else{
					mSampleThresholdProcess = progress;
				}
			}
		});

		mFr = (FrameLayout) findViewById(R.id.FrameLayout_edge); 
		// Emptied so the handler can add the PhotoView and CornerView fresh.
		mFr.removeAllViews();
		mZoomLayout = (ZoomLayout) findViewById(R.id.zoomlayout_edge);
		mZoomLayout.setWillNotDraw(false);
	}
	/**
	 * Highlights the simple or dense popup row according to mIsShowComplex.
	 */
	private void setFilterItemsStatus(){
		if(!mIsShowComplex){
			mFilterPopupWindowSimpleLL.setBackground(getResources().getDrawable(R.drawable.setting_items_background_focus_selector));
			mFilterPopupWindowSimpleTV.setTextColor(getResources().getColor(R.color.edge_detection_text_press_true_color));
			mFilterPopupWindowDenseLL.setBackground(getResources().getDrawable(R.drawable.setting_items_background_selector));
			mFilterPopupWindowDenseTV.setTextColor(getResources().getColor(R.color.actionbar_title_color));
		}else{
			mFilterPopupWindowSimpleLL.setBackground(getResources().getDrawable(R.drawable.setting_items_background_selector));
			mFilterPopupWindowSimpleTV.setTextColor(getResources().getColor(R.color.actionbar_title_color));
			mFilterPopupWindowDenseLL.setBackground(getResources().getDrawable(R.drawable.setting_items_background_focus_selector));
			mFilterPopupWindowDenseTV.setTextColor(getResources().getColor(R.color.edge_detection_text_press_true_color));
		}
	}

	private void cancelProcess() {
		// Set false so the drawing screen keeps its current image after the cancel.
		Global.mIsNeedResetDrawingView = false;
		// Delete the files
		File file = new File(mImportPicturePath);
		if (file.exists()) {
			file.delete();
		}
		File file2 = new File(mTempImportPicturePath);
		if (file2.exists()) {
			file2.delete();
		}
		File file3 = new File(mImportComplexPicturePath);
		if (file3.exists()) {
			file3.delete();
		}
		finish();
	}

	/**
	 * Maps the on-screen handles back into image coordinates through the inverse of the PhotoView
	 * matrix, stores them in Global.mRecordClipRectF, and starts ImageEditTask. That task reports
	 * through image_processing_finish or image_processing_fail.
	 */
	private void doAction() {
		float[] rectF = new float[8];
		mCornerView.getCornerRect(rectF);
		mInverse.reset();
		mPhotoView.getImageViewMatrix().invert(mInverse);
		mInverse.mapPoints(rectF);
		Global.mRecordClipRectF = rectF;
		mLoadingDialog.show();
		if (mPhotoInfo == null)
			mPhotoInfo = new PhotoInfo("", mTempImportPicturePath, true, 0);
		mPhotoInfo.mAngle = (int) mPhotoView.getAngle();
		mPhotoInfo.color = 0;
		// Cut plus a rotation that ended at 0 needs only a clip. doAction runs only when at least
		// one flag is set, and doRotate already leaves mIPType as ROTATE.
		if(mHasCut && !mHasRotate){
			mIPType = IPType.CLIP;
		}else if(!mHasCut && mHasRotate){
			mIPType = IPType.ROTATE;
		}else if(mHasCut && mHasRotate){
			if (mPhotoInfo.mAngle == 0)
				mIPType = IPType.CLIP;
			else
				mIPType = IPType.ROTATE_AND_CLIP;
		}
		new ImageEditTask(this, mIPType, mPhotoInfo, rectF, mEdgeDetectionActivityHandler, 100).execute();			
	}

	/**
	 * Records the new angle globally, maps the current handles back to image coordinates, reorders
	 * them for the new angle, and maps them back onto the rotated image.
	 */
	private void doRotate(){
		mIPType = IPType.ROTATE;
		Global.mRotateAngle = (int)mPhotoView.getAngle();
		mHasRotate = true;
		float[] rectF = new float[8];
		mCornerView.getCornerRect(rectF);
		mInverse.reset();
		mPhotoView.getImageViewMatrix().invert(mInverse);
		mInverse.mapPoints(rectF);
		float[] arrF = setCornerXY(rectF, (int)mPhotoView.getAngle());
		RectF region = mPhotoView.getImageLocation();
		if (region != null) {
			mPhotoView.mapPoint(arrF);
			mCornerView.setCornerRect(arrF);
			mValidRegion.set(region);
			mCornerView.setValidRegion(region);
		}
	}


	/**
	 * Reorders the four corner pairs p0..p3 (at indexes 0-1, 2-3, 4-5, 6-7) after a 90-degree
	 * step. When the angle drops by 90 (mod 360) the result is p2,p0,p3,p1; when it rises by 90 it
	 * is p1,p3,p0,p2. For example, 0 to 90 turns {BL,BR,TL,TR} into {BR,TR,BL,TL}. Any other pair
	 * of angles returns eight zeros, and mLastAngle always takes the new angle.
	 */
	private float[] setCornerXY(float[] rectF, int angle) {
		float[] rectFOder = new float[8];
		if (angle == 0) {
			switch (mLastAngle) {
			case 90:
				rectFOder[0] = rectF[4];
				rectFOder[1] = rectF[5];
				rectFOder[2] = rectF[0];
				rectFOder[3] = rectF[1];
				rectFOder[4] = rectF[6];
				rectFOder[5] = rectF[7];
				rectFOder[6] = rectF[2];
				rectFOder[7] = rectF[3];
				break;
			case 270:
				rectFOder[0] = rectF[2];
				rectFOder[1] = rectF[3];
				rectFOder[2] = rectF[6];
				rectFOder[3] = rectF[7];
				rectFOder[4] = rectF[0];
				rectFOder[5] = rectF[1];
				rectFOder[6] = rectF[4];
				rectFOder[7] = rectF[5];
				break;
			default:
				break;
			}
		} else if (angle == 180) {
			switch (mLastAngle) {
			case 270:
				rectFOder[0] = rectF[4];
				rectFOder[1] = rectF[5];
				rectFOder[2] = rectF[0];
				rectFOder[3] = rectF[1];
				rectFOder[4] = rectF[6];
				rectFOder[5] = rectF[7];
				rectFOder[6] = rectF[2];
				rectFOder[7] = rectF[3];
				break;
			case 90:
				rectFOder[0] = rectF[2];
				rectFOder[1] = rectF[3];
				rectFOder[2] = rectF[6];
				rectFOder[3] = rectF[7];
				rectFOder[4] = rectF[0];
				rectFOder[5] = rectF[1];
				rectFOder[6] = rectF[4];
				rectFOder[7] = rectF[5];
				break;
			default:
				break;
			}
		} else if (angle == 270) {
			switch (mLastAngle) {
			case 180:
				rectFOder[0] = rectF[2];
				rectFOder[1] = rectF[3];
				rectFOder[2] = rectF[6];
				rectFOder[3] = rectF[7];
				rectFOder[4] = rectF[0];
				rectFOder[5] = rectF[1];
				rectFOder[6] = rectF[4];
				rectFOder[7] = rectF[5];
				break;
			case 0:
				rectFOder[0] = rectF[4];
				rectFOder[1] = rectF[5];
				rectFOder[2] = rectF[0];
				rectFOder[3] = rectF[1];
				rectFOder[4] = rectF[6];
				rectFOder[5] = rectF[7];
				rectFOder[6] = rectF[2];
				rectFOder[7] = rectF[3];
				break;
			default:
				break;
			}
		} else if (angle == 90) {
			switch (mLastAngle) {
			case 0:
				rectFOder[0] = rectF[2];
				rectFOder[1] = rectF[3];
				rectFOder[2] = rectF[6];
				rectFOder[3] = rectF[7];
				rectFOder[4] = rectF[0];
				rectFOder[5] = rectF[1];
				rectFOder[6] = rectF[4];
				rectFOder[7] = rectF[5];
				break;
			case 180:
				rectFOder[0] = rectF[4];
				rectFOder[1] = rectF[5];
				rectFOder[2] = rectF[0];
				rectFOder[3] = rectF[1];
				rectFOder[4] = rectF[6];
				rectFOder[5] = rectF[7];
				rectFOder[6] = rectF[2];
				rectFOder[7] = rectF[3];
				break;
			default:
				break;
			}
		}
		mLastAngle = angle;
		return rectFOder;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set force landscape layout
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		mPreferenceInfoManager.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// The copy and detection run only once. mPhotoView is set when the load finishes, and
		// the loading dialog shows while it runs, so a later resume does not repeat the work.
		if (mPhotoView == null && !mLoadingDialog.isShowing()) {
			new CopyFilesToLineImageAsyncTask().execute();
		}
		// Installs the touch listener on every resume, replacing the one set before.
		setZoomLayoutOnTouch();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The source is chosen by mIsShowComplex and not by threshold. Callers have to set that flag
	 * before calling, so the threshold is applied to the matching BmpInfo.
	 */
	private int[] setImageThreshold(int threshold){
		int[] newOriColor;
		if(mIsShowComplex){
			newOriColor = new int[mComplexBmpInfo.mRawData.length];
			for (int i = 0; i < mComplexBmpInfo.mRawData.length; i++) {
				newOriColor[i] = mComplexBmpInfo.mRawData[i];
			}
			
			for (int i = 0; i < newOriColor.length; i++) {
				// Takes the lowest 8 bits of each ARGB pixel, the blue byte. Values above the
				// threshold become black and the rest white, so with 64 a value of 200 turns black
				// and 30 turns white.
				int red = newOriColor[i] & 0xFF;
				if (red > threshold) {
					newOriColor[i] = Color.BLACK;
				} else {
					newOriColor[i] = Color.WHITE;
				}
			}
		}else{
			newOriColor = new int[mSampleBmpInfo.mRawData.length];
			for (int i = 0; i < mSampleBmpInfo.mRawData.length; i++) {
				newOriColor[i] = mSampleBmpInfo.mRawData[i];
			}
			
			for (int i = 0; i < newOriColor.length; i++) {
				int red = newOriColor[i] & 0xFF;
				if (red > threshold) {
					newOriColor[i] = Color.BLACK;
				} else {
					newOriColor[i] = Color.WHITE;
				}
			}
		}
		return newOriColor;
	}

	/**
	 * One finger hit-tests and drags crop corners in unzoomed coordinates. Two fingers pan and
	 * pinch the ZoomLayout unless a corner is being dragged. Every event is consumed and the
	 * layout redrawn.
	 */
	private void setZoomLayoutOnTouch(){
		mZoomLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction() & MotionEvent.ACTION_MASK;
				int pointerCount = event.getPointerCount();
				switch (pointerCount) {
				case 1:
					getRealPoint(event);
					switch (action & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						mIsHitCorner = false;
						if (mCornerView.getVisibility() == View.VISIBLE) {
							if (mCornerView.isHitCorner(mXYPoint.x,
									mXYPoint.y)) {
								mIsHitCorner = true;
								mHasSetCornerLocation = true;
							}
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if (mIsHitCorner) {
							// A corner moves only while the mapped touch stays inside the
							// ZoomLayout bounds; outside them it stays at its last position.
							if (mXYPoint.x >= 0
									&& mXYPoint.y >= 0
									&& mXYPoint.x < mZoomLayout
									.getWidth()
									&& mXYPoint.y < mZoomLayout
									.getHeight()) {
								mCornerView.moveCorner(mXYPoint.x,	mXYPoint.y);
							}
						}
						break;
					case MotionEvent.ACTION_UP:
						// Every single-finger release calls upCorner, whether or not a corner was
						// hit.
						mCornerView.upCorner();
						break;
					default:
						break;
					}


					break;
				case 2:
					if(mIsHitCorner){

					}else{
						switch (action & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
							zoomAndDragDown(event);
							break;
						case MotionEvent.ACTION_MOVE:
							zoomAndDragMove(event);
							break;
						case MotionEvent.ACTION_UP:
							zoomAndDragUP(MotionEvent.ACTION_UP);
							break;
						case MotionEvent.ACTION_POINTER_DOWN:
							// A second finger going down records the start distance and midpoint,
							// which anchor the zoom and start the pan tracking.
							mZoomLayoutWidth = mZoomLayout.getWidth();
							mZoomLayoutHeight = mZoomLayout.getHeight();
							mOldDist = PPUtility.getSpacing(event);
							PPUtility.getMidPoint(mMidStart, event);
							PPUtility.getMidPoint(mLastMidStart, event);
							break;
						case MotionEvent.ACTION_POINTER_UP:
							zoomAndDragUP(MotionEvent.ACTION_POINTER_UP);
							break;
						}
					}
					break;
				default:
					break;
				}

				mZoomLayout.invalidate();
				return true;
			}
		});
	}

	/**
	 * Records the starting spacing and position. The parent may intercept the touch only when the
	 * layout is not in a scale gesture.
	 */
	private void zoomAndDragDown(MotionEvent event){
		mZoomLayoutWidth = mZoomLayout.getWidth();
		mZoomLayoutHeight = mZoomLayout.getHeight();
		mOldDist = PPUtility.getSpacing(event);
		mTouchStart.set(event.getX(), event.getY());
		if (!mZoomLayout.mIsScale) {
			mZoomLayout.getParent().requestDisallowInterceptTouchEvent(false);
		} else {
			mZoomLayout.getParent().requestDisallowInterceptTouchEvent(true);
		}
	}
	
	private void zoomAndDragMove(MotionEvent event){
		// Mid Start Drag
		float x = (event.getX(0) + event.getX(1)) / 2;
		float y = (event.getY(0) + event.getY(1)) / 2;
		mZoomLayout.getParent().requestDisallowInterceptTouchEvent(false);
		int moveX = 0;
		int moveY = 0;
		// (0,0) in mLastMidStart means no previous midpoint, so the first move after a second
		// finger lands does not jump.
		if (mLastMidStart.x != 0 || mLastMidStart.y != 0) {
			moveX = (int) (x - mLastMidStart.x);
			moveY = (int) (y - mLastMidStart.y);
		}
		mLastMidStart.x = x;
		mLastMidStart.y = y;
		if (moveX != 0 || moveY != 0) {
			// Drag limited
			RectF dragRect = new RectF(0, 0, mZoomLayoutWidth, mZoomLayoutHeight);
			Matrix matrix = mZoomLayout.getImageViewMatrix();
			boolean fitWidth = false;
			boolean fitHeight = false;
			if (matrix != null) {
				matrix.mapRect(dragRect);
			}
			// Panning is allowed only when the zoomed content is wider or taller than the layout,
			// e.g. wider after one 1.1 step on a 1000-pixel-wide layout.
			if (dragRect.width() > mZoomLayoutWidth)
				fitWidth = true;
			if (dragRect.height() > mZoomLayoutHeight)
				fitHeight = true;

			if (fitWidth || fitHeight) {
				mZoomLayout.mOffsetMatrix.postTranslate(moveX, moveY);
			}
		}

		float newDist = PPUtility.getSpacing(event);
		float diffToLast = Math.abs(newDist - mOldDist);
		// A zoom step fires only when the spacing changed by more than 10 pixels since the last
		// step. For example, 200 to 215 steps up and makes 215 the new base, while 200 to 205 does
		// nothing.
		if (newDist > 10f && diffToLast > 10) {
			mZoomLayout.mIsScale = true;
			if (newDist / mOldDist > 1) {
				if (mNowScale < Define.MAX_SCALE && mNowScale >= Define.MIN_SCALE) {
					mNowScale ++ ;
					mZoomLayout.mZoomMatrix.postScale(1.1f, 1.1f,	mMidStart.x, mMidStart.y);
				}
			} else {
				if (mNowScale <= Define.MAX_SCALE && mNowScale > Define.MIN_SCALE) {
					mNowScale -- ;
					// Stepping down to 1 resets the matrix instead of scaling by 0.9, because 1.1
					// then 0.9 gives 0.99, not 1.
					if (mNowScale <= 1) {
						mZoomLayout.mZoomMatrix.reset();
						mNowScale = 1;
					} else if (mNowScale > 1) {
						mZoomLayout.mZoomMatrix.postScale(0.9f,	0.9f, mMidStart.x, mMidStart.y);
					}
				}
			}
			mZoomLayout.mIsScale = false;
			mOldDist = newDist;
		}
	}
	
	private void zoomAndDragUP(int action){
		switch(action){
		case MotionEvent.ACTION_UP:
			mZoomLayout.getParent().requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Clearing the last midpoint makes the next two-finger move start a fresh pan.
			mLastMidStart.x = 0;
			mLastMidStart.y = 0;
			mZoomLayout.getParent().requestDisallowInterceptTouchEvent(false);
			break;
		}
	}


	/**
	 * Maps the first pointer through the inverse of the ZoomLayout display matrix, so that corner
	 * tests see unzoomed coordinates, and truncates to whole pixels.
	 */
	private void getRealPoint(MotionEvent event){
		mInverse.reset();
		mZoomLayout.mDisplayMatrix.invert(mInverse);
		mTempXY[0] = event.getX(0);
		mTempXY[1] = event.getY(0);
		mInverse.mapPoints(mTempXY);
		mXYPoint.x = (int) mTempXY[0];
		mXYPoint.y  = (int) mTempXY[1];
	}

	/**
	 * Runs the native dense detection on the working copy into a new timestamped BMP. It sets
	 * mFileName so the handler loads this file, and progress arrives as
	 * edge_detection_update_process messages.
	 */
	class CopyFilesComplexToLineImageAsyncTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {
			String time = PPUtility.getCurrentTimeString("yyyyMMdd_HHmmss");
			mFileName = time + ".bmp";			
			mImportComplexPicturePath = Global.mDirectory + "/" + mFileName;
			int rtn = JNISDK_EDGE_DETECTION.doContourEdgeDetection(mTempImportPicturePath.getBytes(),
					mImportComplexPicturePath.getBytes(),-1, 1, mEdgeDetectionActivityHandler, R.id.edge_detection_update_process);
			Log.d(TAG, "CopyFilesComplexToLineImageAsyncTask rtn: " + rtn);
			
			// The native return code is only logged; "ok" is returned in every case, so
			// onPostExecute always posts the finish message.
			return "ok";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("ok")) {
				mEdgeDetectionActivityHandler.sendEmptyMessage(R.id.edge_detection_copy_file_finish);
				// Hides the progress bar and releases the touch block set when the task was
				// started.
				mProgressBar.setVisibility(View.GONE);
				mTouchLL.setClickable(false);
			}
		}
	}

	/**
	 * Copies the source picture to a timestamped working JPEG, downsizes it when needed, and
	 * rewrites it as JPEG quality 100. Unless in original mode, it then runs simple detection into
	 * a BMP named by mFileName.
	 */
	class CopyFilesToLineImageAsyncTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String time = PPUtility.getCurrentTimeString("yyyyMMdd_HHmmss");
			mFileName = time + ".bmp";
			
			mTempImportPicturePath = Global.mDirectory + File.separator + time + "_original.jpg";
			mImportPicturePath = Global.mDirectory + File.separator + mFileName;
			try {
				mSourceFile = new FileInputStream(mOriginalImagePath);
				mDestinationFile = new FileOutputStream(mTempImportPicturePath, true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			Log.d("20170428devLogaaa", "a");
			PPUtility.copyFile(mSourceFile, mDestinationFile);
			Log.d("20170428devLogaaa", "b");
			BitmapFactory.Options options = new BitmapFactory.Options();
		    // Decoding only the bounds gives the picture's size without loading its pixels, to
		    // pick a sample size against 1920x1080.
		    options.inJustDecodeBounds = true;
		    BitmapFactory.decodeFile(mTempImportPicturePath, options);
		    int sampleSize = 0;
		    int scale = 0;
		    // Re-detection skips the scale lookup, so the working copy is decoded at sample size
		    // 1.
		    if(!mIsReEdgeDetection){
		    	scale = PPUtility.getScale(options.outWidth, options.outHeight, 1920, 1080);
		    }
		    Log.d("20170428devLogaaa", "c");
		    // A scale of 0 is treated as 1, full size.
		    if(scale == 0){
		    	sampleSize = 1;
		    }else{
		    	sampleSize = scale;
		    }
			Bitmap bitmap = PPUtility.loadBitmap(mTempImportPicturePath, sampleSize);
			Log.d("20170428devLogaaa", "d");
			try {
				File file = new File(mTempImportPicturePath);
				OutputStream outStream = new FileOutputStream(file);
				// Overwrites the working copy with the possibly downsized bitmap, so every later
				// detection reads the smaller image.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.close();
				bitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("20170428devLogaaa", "Exception e: " + e.toString());
			}
			Log.d("20170428devLogaaa", "e");
			// -8888 marks that no detection ran; the value is only logged.
			int rtn = -8888;
			if (!mIsOriginal) {
				rtn = JNISDK_EDGE_DETECTION.doEdgeDetection(
						mTempImportPicturePath.getBytes(),
						mImportPicturePath.getBytes(),
						-1, 1);
			}
			Log.d("20170428devLogaaa", "f");
			Log.d(TAG, "CopyFilesAsyncTask rtn: " + rtn);
			
			return "ok";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("ok")) {
				// The dialog is dismissed before the finish message is posted; onResume's check
				// then relies on mPhotoView being set by the handler.
				mLoadingDialog.dismiss();
				mEdgeDetectionActivityHandler.sendEmptyMessage(R.id.edge_detection_copy_file_finish);
			}
		}
	}


	class AdjustImageBlackAndWhiteAsyncTask extends
	AsyncTask<Void, Integer, String> {
		
		/**
		 * Captured on the main thread in onPreExecute, so a filter change during the background
		 * work does not affect which detection runs.
		 */
		boolean isComplexFilter = false;
		@Override
		protected void onPreExecute() {
			if(mIsShowComplex){
				isComplexFilter = true;
			}
			if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String time = PPUtility
					.getCurrentTimeString("yyyyMMdd_HHmmss");
			String tempImportPath = Global.mDirectory + "/" + time
					+ "'_line.bmp";
			int rtn = -1;
			// Delete Old drawing image
			deleteOldImage();

			if (!mIsOriginal) {
				if(isComplexFilter){
					// The threshold actually applied is stored globally, so a later re-detection
					// gets it back through the intent.
					Global.mThresholdValue = mComplexThresholdProcess;
					rtn = JNISDK_EDGE_DETECTION.doContourEdgeDetection(mTempImportPicturePath.getBytes(),
							tempImportPath.getBytes(), mComplexThresholdProcess, 1, mEdgeDetectionActivityHandler, R.id.edge_detection_update_process);
				}else{
					Global.mThresholdValue = mSampleThresholdProcess;
					rtn = JNISDK_EDGE_DETECTION.doEdgeDetection(
							mTempImportPicturePath.getBytes(),
							tempImportPath.getBytes(),
							mSampleThresholdProcess, 1);
				}

				// Final line art lives at a timestamped .png path, and the working copy becomes
				// the main original.
				Global.mLineMainPath = Global.mDirectory + "/" + time + ".png";
				Global.mMainOriginalPath = mTempImportPicturePath;
				// The simple preview BMP is no longer needed once the final image exists.
				File importFile = new File(mImportPicturePath);
				importFile.delete();
				try {
					mSourceFile = new FileInputStream(tempImportPath);
					mDestinationFile = new FileOutputStream(Global.mLineMainPath, true);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// The BMP bytes are first copied under the .png name and then re-encoded below, so
				// the file ends up as real PNG data.
				PPUtility.copyFile(mSourceFile, mDestinationFile);
				File tempImportFile = new File(tempImportPath);
				tempImportFile.delete();
				Bitmap bitmap = PPUtility.loadBitmap(Global.mLineMainPath, 1);
				try {
					File file = new File(Global.mLineMainPath);
					OutputStream outStream = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
					outStream.close();
					bitmap.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {// Original image
				// Original mode re-encodes the working copy as PNG in place, keeping its .jpg
				// name, and records no line image.
				Bitmap bitmap = PPUtility.loadBitmap(mTempImportPicturePath, 1);
				try {
					File file = new File(mTempImportPicturePath);
					OutputStream outStream = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
					outStream.close();
					bitmap.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}

				Global.mLineMainPath = "";
				Global.mMainOriginalPath = mTempImportPicturePath;
				rtn = -8888;
			}
			Log.d(TAG, "AdjustImageBlackAndWhiteAsyncTask rtn: " + rtn);
			return "ok";			
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("ok")) {
				// 資料夾的圖片處理好
				mEdgeDetectionActivityHandler
						.sendEmptyMessage(R.id.adjust_black_white_finish);
			}
		}

	}

	/**
	 * Asks before applying a crop or rotation to an image that already has drawing on it. Continue
	 * runs doAction and notifies the handler set through setHandler. Every way of closing the
	 * dialog clears mContinueCutDialog.
	 */
	private void showDetermineContinueCutAppDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(EdgeDetection.this);
		builder.setMessage(R.string.Com_dialog_continue_cut_content);
		builder.setPositiveButton(R.string.Com_continue,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int arg1) {
				doAction();
				Message msg = new Message();
				msg.arg1 = 0;
				msg.what = R.id.re_detection_has_cut_or_rotate;
				mOtherActivityHandler.sendMessage(msg);
				dialog.dismiss();
				mContinueCutDialog = null;
			}
		});
		builder.setNegativeButton(R.string.Com_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mContinueCutDialog = null;
			}
		});
		builder.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				mContinueCutDialog = null;
			}
		});
		mContinueCutDialog = builder.create();
		mContinueCutDialog.show();
	}

	/**
	 * Runs on the background thread of AdjustImageBlackAndWhiteAsyncTask. It deletes both previous
	 * Global images, clears their paths, and saves empty paths with no draft image in the
	 * preferences.
	 */
	private void deleteOldImage() {
		File linePath = new File(Global.mLineMainPath);
		linePath.delete();
		File originalPath = new File(Global.mMainOriginalPath);
		originalPath.delete();

		Global.mLineMainPath = "";
		Global.mMainOriginalPath = "";

		// Save last image path
		mPreferenceInfoManager.setHasDraftImage(false);
		mPreferenceInfoManager.setLastLineImagePath(Global.mLineMainPath);
		mPreferenceInfoManager.setLastOriginalImagePath(Global.mMainOriginalPath);
	}

}
