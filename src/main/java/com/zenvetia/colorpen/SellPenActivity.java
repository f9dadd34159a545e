/*
 * Shows a full-screen, landscape-locked prompt with two choices and acts on the one the user
 * picks. The go-to choice marks the preference as genuine, raises Global.mIsShowGuide, sets
 * Global.mNowActivity to MAIN and closes the screen. The think choice opens a dialog offering the
 * official web page or a skip. Both dialog choices also mark the preference genuine, set MAIN and
 * finish, and the web choice first opens ManualAndMoreAppActivity. onCreate runs in a fixed order:
 * window features, then content, then init() to find views and size text, then initClick() to
 * attach listeners to those views.
 */
package com.zenvetia.colorpen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SellPenActivity extends Activity {

    private final String TAG = "SellPenActivity";
    private MyOrientationEventListener mOrientationListener;
    private PreferenceInfoManager mPreferenceInfoManager;
    private LinearLayout mGoToLL;
    private LinearLayout mThinkLL;
	private LinearLayout mBottomBarLL;
    private TextView mIntroductionTV;
    /**
     * Created in onCreate, so it runs on the main thread and may touch views directly.
     */
    private Handler mSellPenActivityHandler = null;

    private Dialog mShowWebOrSkipDialog;
    private LinearLayout.LayoutParams mDialogTitleParams;
    private LinearLayout.LayoutParams mDialogContentParams;
    private RelativeLayout.LayoutParams mShowWebOrSkipDialogMainParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Title and fullscreen window features must be requested before setContentView, or the
        // framework rejects the request; super.onCreate sits between them without adding content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sell_pen_activity_layout);

        // A non-null bundle means the activity is being recreated from saved state; rather than
        // rebuild this screen, the app is sent back to LaunchPage through PPUtility.reStartApp,
        // and the rest of onCreate still runs.
        if(savedInstanceState != null) {    //系統回收記憶體喚醒APP的prevention  (出現小男孩聖誕老人那個)
            PPUtility.reStartApp(SellPenActivity.this, LaunchPage.class);
        }

        mPreferenceInfoManager = PreferenceInfoManager.getInstance(this);

        // Replaces the process-wide default handler for every thread, so whichever activity ran
        // onCreate last owns uncaught exceptions.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(SellPenActivity.this));    //new Exception handler

        // The same lock and the same stored value are applied again in onResume and on
        // R.id.orientation_change, so the preference always matches the requested orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);   //set landscape
        mPreferenceInfoManager.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        Intent intent = getIntent();
        boolean isShowButton = intent.getBooleanExtra("isShowButton", true);

        //receive msg from other class or thread
        mSellPenActivityHandler = new Handler()
        {
            // Only R.id.orientation_change is acted on; every message, handled or not, is then
            // passed to the base Handler.
            public void handleMessage(Message msg)
            {
                if(msg.what == R.id.orientation_change)
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mPreferenceInfoManager.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                super.handleMessage(msg);
            }
        };

        // init() must come first because initClick() sets listeners on mGoToLL and mThinkLL, which
        // stay null until init() looks them up.
        init();
        initClick();
    }

    /**
     * Loads the background and adjusts text for small windows; when Global.mRealWindowHeight is
     * 500 or more, the text sizes from the layout XML are kept unchanged.
     */
    private void init() {
        ImageView backgroundIV = (ImageView) findViewById(R.id.imageview_background);
        Bitmap background = PPUtility.decodeResourceToBitmap(SellPenActivity.this, R.drawable.img_license_launch, 2);
        backgroundIV.setScaleType(ScaleType.FIT_XY);
        backgroundIV.setImageBitmap(background);

        mGoToLL = (LinearLayout) findViewById(R.id.linearlayout_go_to);
        mThinkLL = (LinearLayout) findViewById(R.id.linearlayout_think);
        mBottomBarLL = (LinearLayout) findViewById(R.id.linearlayout_bottombar);
        mIntroductionTV = (TextView) findViewById(R.id.textview_introduction);
        final TextView goToTV = (TextView) findViewById(R.id.textview_go_to);
        final TextView thinkTV = (TextView) findViewById(R.id.textview_think);

        //compute the apk screen real size , but not include soft bar
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Diagonal in inches from pixel counts over dpi; for example 1280x720 at 294 dpi on both
        // axes gives sqrt(4.354² + 2.449²) ≈ 4.995, which is not above 5 and so takes the
        // smaller-text branch.
        double dia = Math.sqrt(
                Math.pow((metrics.widthPixels / metrics.xdpi), 2) +
                        Math.pow((metrics.heightPixels / metrics.ydpi), 2));    //screen inch size
        Log.d("20170420joshLog", "Global.mRealWindowWidth: " + Global.mRealWindowWidth + " Global.mRealWindowHeight: " + Global.mRealWindowHeight +" screenInches: " + dia);
        // Both branches apply only to short windows; the diagonal then picks between two sets of
        // smaller dimensions.
        if(Global.mRealWindowHeight < 500f) {
            if(dia > 5) {    //larger than 5 inch
                // getDimension already returns pixels, so COMPLEX_UNIT_PX stops the size from
                // being scaled a second time.
                goToTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sell_pen_action_small_than_five_point_two_text_size_in_dp));
                thinkTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sell_pen_action_small_than_five_point_two_text_size_in_dp));
                mIntroductionTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sell_pen_introduction_small_than_five_point_two_text_size_in_dp));
                // Letting the bottom bar wrap its content means its height shrinks with the
                // smaller text and does not keep the height set in the layout.
                ViewGroup.LayoutParams params = mBottomBarLL.getLayoutParams();
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                mBottomBarLL.setLayoutParams(params);

            } else {        //5 inch or smaller
                goToTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sell_pen_action_small_text_size_in_dp));
                thinkTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sell_pen_action_small_text_size_in_dp));
                mIntroductionTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.sell_pen_introduction_small_text_size_in_dp));
                ViewGroup.LayoutParams params = mBottomBarLL.getLayoutParams();
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                mBottomBarLL.setLayoutParams(params);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lock is applied again on every resume, so it holds after returning from another
        // screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);   //set landscape
        mPreferenceInfoManager.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The go-to choice closes this screen without starting anything, so the user lands on whatever
     * activity sits below it in the task.
     */
    private void initClick() {

        mGoToLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPreferenceInfoManager.setIsGenuine(true);
                Global.mIsShowGuide = true;

                // Set before finish() so the global already reads MAIN while this screen is being
                // torn down.
                Global.mNowActivity = Global.MAIN;
                finish();
            }
        });

        mThinkLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWebOrSkipDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the global on every destruction, including the restart path taken from onCreate,
        // not only after a choice is made.
        Global.mNowActivity = Global.MAIN;
    }

    /**
     * Returns false for every key without calling the superclass, so Activity's own key-down
     * handling, back included, does not run here.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return false;
        }
        return false;
    }

    /**
     * Builds a fresh dialog on each call and closes any earlier one first; a failure while
     * dismissing it is only logged, so the new dialog is still shown.
     */
    public void showWebOrSkipDialog() {
        if(mShowWebOrSkipDialog != null) {
            try {
                mShowWebOrSkipDialog.dismiss();
            } catch (Exception e) {
                Log.d(TAG, "showWebOrSkipDialog() e: " + e);
            }
        }
        mShowWebOrSkipDialog = new Dialog(SellPenActivity.this, R.style.LodingDialog);
        mShowWebOrSkipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mShowWebOrSkipDialog.setContentView(R.layout.web_or_skip_dialog_layout);
        mShowWebOrSkipDialog.show();
        // A back-key cancel closes the dialog but leaves the field non-null; the dismiss at the
        // top of the next call copes with that.
        mShowWebOrSkipDialog.setCancelable(true);

        // Uses the same 500 threshold as init(), choosing between small and big dimension sets for
        // the box, title and content.
        if(Global.mRealWindowHeight < 500f) {
            mShowWebOrSkipDialogMainParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.original_and_line_dialog_main_small_width),
                    (int) getResources().getDimension(R.dimen.original_and_line_dialog_main_small_height));
            // RelativeLayout params mean the dialog's main box must sit directly inside a
            // RelativeLayout in web_or_skip_dialog_layout.
            mShowWebOrSkipDialogMainParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            mShowWebOrSkipDialogMainParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

            mDialogTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.original_and_line_dialog_title_small_height));
            mDialogContentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.original_and_line_dialog_content_small_height));

        } else {
            mShowWebOrSkipDialogMainParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.original_and_line_dialog_main_big_width),
                    (int) getResources().getDimension(R.dimen.original_and_line_dialog_main_big_height));
            mShowWebOrSkipDialogMainParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            mShowWebOrSkipDialogMainParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

            mDialogTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.original_and_line_dialog_title_big_height));
            mDialogContentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.original_and_line_dialog_content_big_height));
        }

        //dialog control part init and set listener
        LinearLayout outside = (LinearLayout) mShowWebOrSkipDialog.findViewById(R.id.linearLayout_outside);

        LinearLayout dialogMain = (LinearLayout) mShowWebOrSkipDialog.findViewById(R.id.linearLayout_dialog);
        dialogMain.setLayoutParams(mShowWebOrSkipDialogMainParams);

        LinearLayout title = (LinearLayout) mShowWebOrSkipDialog.findViewById(R.id.linearlayout_title);
        LinearLayout content = (LinearLayout) mShowWebOrSkipDialog.findViewById(R.id.linearLayout_content);

        title.setLayoutParams(mDialogTitleParams);
        content.setLayoutParams(mDialogContentParams);

        LinearLayout web = (LinearLayout) mShowWebOrSkipDialog.findViewById(R.id.linearLayout_web);
        LinearLayout skip = (LinearLayout) mShowWebOrSkipDialog.findViewById(R.id.linearLayout_skip);

        // Tapping the outer area closes the dialog and clears the field, leaving the user on this
        // screen.
        outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowWebOrSkipDialog.dismiss();
                mShowWebOrSkipDialog = null;
            }
        });

        // Sends page code OFFICIAL_WEB and the official URL in a bundle for
        // ManualAndMoreAppActivity to read.
        web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getResources().getString(R.string.official_web_url);
                mPreferenceInfoManager.setIsGenuine(true);

                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt(Define.ACTION_PAGE, Define.PAGE.OFFICIAL_WEB);
                bundle.putString(Define.URL, url);
                intent.putExtras(bundle);
                intent.setClass(SellPenActivity.this, ManualAndMoreAppActivity.class);
                startActivity(intent);

                Global.mNowActivity = Global.MAIN;
                // finish() only schedules destruction, so the dialog is still dismissed and
                // cleared afterward in the same click.
                finish();
                mShowWebOrSkipDialog.dismiss();
                mShowWebOrSkipDialog = null;
            }
        });

        // Same outcome as the web choice except that no page is opened.
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPreferenceInfoManager.setIsGenuine(true);

                Global.mNowActivity = Global.MAIN;
                finish();
                mShowWebOrSkipDialog.dismiss();
                mShowWebOrSkipDialog = null;
            }
        });

    }
}
