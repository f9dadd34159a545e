package com.zenvetia.colorpen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;
import com.ufro.android.mozbiisdk.MozbiiBleCallBack;
import com.ufro.android.mozbiisdk.MozbiiBleWrapper;

import java.io.File;

public class MainActivity extends Activity implements TurnTableListener,
		ColorPickerView.OnColorChangedListener, MozbiiBleCallBack, View.OnClickListener {
	public static Handler mMainActivityHandler = null; // UI message handler
	private AlertDialog mOpenGPSDialog;
	private Dialog mShowNoviceGuidelinesDialog;
	private boolean mIsShowTwoPage;
	private TextView mDialogContentTV;

	/**
	 * Runs the scan start off the UI thread. It returns right after scheduling, so onPostExecute
	 * does not mean a device was found.
	 */
	class SearchColorPenAsyncTask extends
			AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Void... params) {
			// start scanning; if no color pen is found within 6.5 seconds, the not-found runnable runs
			if (mMozbiiBleWrapper.isConnected() == false) {
				// Clears any pending timeout first, so repeated scans don't stack several
				// not-found callbacks.
				mMainActivityHandler.removeCallbacks(mDeviceNotFoundRunnable);
				mMozbiiBleWrapper.startScanning();
				// The not-found runnable fires 6500 ms after scanning starts unless it is removed
				// first.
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

	@Override
	protected void onResume() {
		Log.d("ColorPen_MainActivity", "onResume");
		super.onResume();

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		mPreferenceInfoManager.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		mToOtherPlace = false;

		// get path dir
		if (Global.mDirectory == null || Global.mDirectory.equals("")) {
			Global.mDirectory = mPreferenceInfoManager.getStoreFilePath();
		}
		// When the original image file is missing, both top buttons show their "g" icons. The
		// mode-switch icon also uses "g" for ppcp files.
		if (new File(Global.mMainOriginalPath).exists()) {
			mCompareIV.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_canvas_top_function_line_draft_vs_org_img_n));
			if (Global.mMainOriginalPath.contains("ppcp")) {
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
		Log.d("ColorPen_MainActivity", "currentApiVersion: " + currentapiVersion);

		if (mMozbiiBleWrapper != null) {
			// if BLE not enabled, jump to OS system setting Activity with
			// REQUEST_ENABLE requestCode
			if (BluetoothAdapter.getDefaultAdapter().isEnabled() == false) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				startActivityForResult(enableBtIntent, 2019);
				return;
			}

			// if not connected, do action
			if (mMozbiiBleWrapper.checkBleHardwareAvailable() == true) {
				if (mMozbiiBleWrapper.isConnected() == false) {
					// check the GPS site permission
					boolean isAOpenGPS = PPUtility
							.isOpenGps(MainActivity.this);
					if (isAOpenGPS == false) {
						// after the open GPS dialog, continue the resume actions
						if (mOpenGPSDialog == null) {
							// The early return below skips the normal tail of onResume, so this
							// runnable repeats those steps (updateInfo, crash report, storage
							// check) once the GPS dialog is done. Without GPS on, no scan is
							// started.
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
									// The warning shows whenever the free space reported for the
									// storage directory is under 40.0.
									if (mAvailableExternalMemorySize < 40.0) {
										showStorageNotEnoughDialog();
									}
								}
							});
						}
						return;
					}
					SearchColorPenAsyncTask searchColorPenAsyncTask = new SearchColorPenAsyncTask();
					searchColorPenAsyncTask.execute();
				}
			} else { // not support BLE
				Toast.makeText(
						MainActivity.this,
						getResources()
								.getString(R.string.Com_no_support_ble),
						Toast.LENGTH_SHORT).show();
			}
		}

		updateInfo();
		mIsOnCreate = false;

		if (new File(mPreferenceInfoManager.getHasCrashPath()).exists()) {
			showCrashReportDialog(mPreferenceInfoManager.getHasCrashPath());
			// Clearing the stored path makes the crash report appear a single time.
			mPreferenceInfoManager.setHasCrashPath("");
		}

		mAvailableExternalMemorySize = PPUtility.getSDCardAvailSize(
				MainActivity.this, Global.mDirectory);
		if (mAvailableExternalMemorySize < 40.0) {
			showStorageNotEnoughDialog();
		}
	}

	private void updateInfo() {
		initColorPickerDialog();

		if (Global.mIsNeedResetDrawingView == true) {
			mShowing = -1;
			mIsNeedSaveDraft = true;
			// The reset flag is consumed here, so a reset runs once per request.
			Global.mIsNeedResetDrawingView = false;
			mPhotoView.showOriginalImage(false);
			// On a repeated edge detection without a cut re-detection, the drawing view and
			// undo/redo history are kept and only the background image is reloaded.
			if ((!mIsEdgeDetectionAgain || mHasCutReDetection)) {
				resetUndoRedo();
			}
			if ((!mIsEdgeDetectionAgain || mHasCutReDetection)) {
				mFrameLayout.removeView(mDrawingView);
				mDrawingView.releaseBrushSizeBitmaps();
				mDrawingView.release();
				mDrawingView = null;
			}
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
		// A stored 0 is treated as no saved color, and the current selection stays.
		if (mPreferenceInfoManager.getLastSelectColor() != 0) {
			mSelectColor = mPreferenceInfoManager.getLastSelectColor();
			mLastSelectColor = mSelectColor;
		}
		mColorTurnTable.setInintial(true);
		mColorTurnTable.setInnerArcColor(mSelectColor);
		// Integer math maps the 0–255 alpha to a 0–100 percent and then to a 0.0–1.0 fraction. For
		// example, alpha 128 gives 128*100/255 = 50 and then 0.5. Fractions below a whole percent
		// are dropped.
		float alpha = (float) (Color.alpha(mSelectColor) * 100 / 255);
		alpha = (int) alpha;
		alpha /= 100;
		if (mDrawingView != null) {
			mDrawingView.setDrawColor(mSelectColor);
			mDrawingView.setDrawingAlpha(alpha);
		}
		Log.d("DevDebug20191107", "要顯示新手指引嗎? " + Global.mIsShowGuide);
		Log.d("DevDebug20191107", "mOpenGPSDialog = " + mOpenGPSDialog);
		// The guide flag is cleared before use, so the guide and survey page open only once.
		// Otherwise the main tips appear after 500 ms, but only on the activity marked 0 and only
		// if they were never shown.
		if (Global.mIsShowGuide == true) {
			Global.mIsShowGuide = false;
			showNoviceGuidelines();
			
			// start Guide(improve link)
			String url = getResources().getString(R.string.customer_survey_address);
			final Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("ACTION_PAGE", 3);
			bundle.putString("URL", url);
			intent.putExtras(bundle);
			intent.setClass(this, ManualAndMoreAppActivity.class);	
			startActivity(intent);
			//end Guide(improve link)
		} else if (Global.mNowActivity == 0) {
			if (mPreferenceInfoManager.getHasShowMainTips() == false) {
				mMainActivityHandler.postDelayed(tipsRunnable, 500);
			}
		}

		// mShowing is -1 with no image, 1 with both original and line image (an existing choice is
		// kept), 2 for a ppcp file, and 0 for an original image only.
		if (Global.mMainOriginalPath.equals("")
				&& Global.mLineMainPath.equals("")) {
			mShowing = -1;
		} else if (!Global.mMainOriginalPath.equals("")
				&& !Global.mLineMainPath.equals("")) {

			if (mShowing == -1) {
				mShowing = 1;
			}
		} else if (!Global.mMainOriginalPath.equals("")
				&& Global.mLineMainPath.equals("")) {
			// ppcp file
			if (Global.mMainOriginalPath.contains("ppcp")) {
				mShowing = 2;
			} else { // only original png images
				mShowing = 0;
			}
		}
	}

	private void showNoviceGuidelines() {
		
		mPreferenceInfoManager.setNoviceGuidelines(true);
		mIsShowTwoPage = false;
		// Any earlier guide dialog is dismissed before it is replaced, so two don't stay open.
		// Failures while dismissing are only logged.
		if (mShowNoviceGuidelinesDialog != null) {
			if (mShowNoviceGuidelinesDialog != null) {
				try {
					mShowNoviceGuidelinesDialog.dismiss();
				} catch (Exception e) {
					Log.d("ColorPen_MainActivity", "showNoviceGuidelines e: " + e);
				}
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
		// Windows under 500 in height get the small dialog and board sizes; all others get the big
		// ones.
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
				// The first tap turns to the second page and hides Skip. Later taps go through the
				// branch below.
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
					// The guide closes only while a pen is connected; otherwise the start button
					// does nothing. A connected finish also marks the device genuine and schedules
					// the tips.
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
				// Skip closes the guide without marking the device genuine or scheduling the tips.
				mShowNoviceGuidelinesDialog.dismiss();
				mShowNoviceGuidelinesDialog = null;
			}
		});
	}


	public static boolean mIsOnCreate = true;
	/**
	 * See updateInfo for the values -1, 0, 1 and 2.
	 */
	private int mShowing; // use to decide show which path
	private int mSelectColor;

	private PhotoView mPhotoView;
	private TurnTable mColorTurnTable;
	private DrawingView mDrawingView;

	private int mLastSelectColor;

	private ImageView mCompareIV;
	private ImageView mEdgeDetectionIV;

	private double mAvailableExternalMemorySize;

	

	private boolean mIsNeedSaveDraft;

	private boolean mIsOriginal;
	private boolean mIsEdgeDetectionAgain; // for edge detection first time use
	private boolean mHasCutReDetection;

	private boolean mToOtherPlace;

	private MozbiiBleWrapper mMozbiiBleWrapper;
	private PreferenceInfoManager mPreferenceInfoManager;

	private FrameLayout mFrameLayout;

	private int mRealWindowHeightDpi;

	final Runnable tipsRunnable;
}
