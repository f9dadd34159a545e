/*
 * Runs the landscape, full-screen settings screen: its rows open the manual, more apps, about,
 * license registration, or gather logs for a problem report. A Bluetooth status label starts from
 * the Define.BLUETOOTH_STATUS extra. Afterward the public static mSettingActivityHandler updates
 * it when connect or disconnect messages arrive. onResume hides the serial-number section once the
 * preferences report genuine, so the section disappears when the user returns here after that flag
 * is set. As in SellPenActivity, init() must run before initClick(), because the listeners are
 * attached to views that init() looks up.
 */
package com.zenvetia.colorpen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SettingActivity extends Activity {

    private final String TAG = "SettingActivity";
    private MyOrientationEventListener mOrientationListener;
    private PreferenceInfoManager mPreferenceInfoManager;
    private LinearLayout mPreviousLL;
    private LinearLayout mManualLL;
    private LinearLayout mReportLL;
    private LinearLayout mMoreAppLL;
    private LinearLayout mCertificationLL;
    private LinearLayout mCertificationMainLL;
    private LinearLayout mAboutLL;
    private TextView mManualTV;
    private TextView mReportTV;
    private TextView mMoreAppTV;
    private TextView mCertificationTV;
    private TextView mAboutTV;
    /**
     * Static so other classes can post to it without a reference to this activity; each onCreate
     * reassigns it to the newest instance.
     */
    public static Handler mSettingActivityHandler = null;
    /**
     * Seeded from the launching intent, then kept in step with the connect and disconnect
     * messages.
     */
    private boolean mIsConnectBluetooth;
    private TextView mConnectStatusTV;

    private final String SUPPORT_EMAIL = "support@sketchvendor.example";
    private final String EMAIL_TITLE = "Android ColorSketch ";
    private ProgressDialog mLoadingDialog = null;
    private LogCollector mLogCollector = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity_layout);

        if(savedInstanceState != null) {    //系統回收記憶體喚醒APP的prevention  (出現小男孩聖誕老人那個)
            PPUtility.reStartApp(SettingActivity.this, LaunchPage.class);
        }

        mPreferenceInfoManager = PreferenceInfoManager.getInstance(this);

        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(SettingActivity.this));    //new Exception handler

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);   //set landscape
        mPreferenceInfoManager.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        Intent intent = getIntent();
        boolean isShowButton = intent.getBooleanExtra("isShowButton", true);
        // The launching intent must carry extras, or getExtras() is null and this line throws; if
        // the key is absent, the status reads as disconnected.
        mIsConnectBluetooth = intent.getExtras().getBoolean(Define.BLUETOOTH_STATUS);

        //receive msg from other class or thread
        mSettingActivityHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                // Both Bluetooth branches do nothing until init() has set mConnectStatusTV, so the
                // flag is not updated by messages that arrive earlier either.
                if(msg.what == R.id.connect_bluetooth_notify_setting_activity) //connect bluetooth
                {
                    if(mConnectStatusTV != null) {
                        mIsConnectBluetooth = true;
                        mConnectStatusTV.setText(getResources().getString(R.string.Com_connect));
                        mConnectStatusTV.setTextColor(getResources().getColor(R.color.bluetooth_connect_text_color));
                    }
                } else if(msg.what == R.id.disconnect_bluetooth_notify_setting_activity) { //disconnect bluetooth
                    if(mConnectStatusTV != null) {
                        mIsConnectBluetooth = false;
                        mConnectStatusTV.setText(getResources().getString(R.string.Com_disconnect));
                        mConnectStatusTV.setTextColor(getResources().getColor(R.color.bluetooth_disconnect_text_color));
                    }
                }
                else if(msg.what == R.id.orientation_change)
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mPreferenceInfoManager.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }


                super.handleMessage(msg);
            }
        };

        init();
        initClick();
    }

    /**
     * Only logs whether a bundle is present before the default save; if that bundle reaches
     * onCreate, the app restarts from LaunchPage.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if(outState == null)
            Log.d("20170425joshLog", "onSaveInstanceState outState == null ");
        else
            Log.d("20170425joshLog", "onSaveInstanceState outState != null ");
        super.onSaveInstanceState(outState);
    }

    /**
     * Creates this screen's LogCollector, which the report row later passes to
     * PPUtility.logCollect, and creates the loading dialog only when none exists yet.
     */
    private void init() {

        mLogCollector = new LogCollector(SettingActivity.this);

        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this, R.style.transparentDialog);       //透明
            mLoadingDialog.setCancelable(false);
        }

        mPreviousLL = (LinearLayout) findViewById(R.id.linearlayout_previous);
        mManualLL = (LinearLayout) findViewById(R.id.linearLayout_manual);
        mReportLL = (LinearLayout) findViewById(R.id.linearLayout_report_question);
        mMoreAppLL = (LinearLayout) findViewById(R.id.linearLayout_more_app);
        mCertificationLL = (LinearLayout) findViewById(R.id.linearLayout_serial_number);
        mCertificationMainLL = (LinearLayout) findViewById(R.id.ll_serial_number);
        mAboutLL = (LinearLayout) findViewById(R.id.linearLayout_about);

        mManualTV = (TextView) findViewById(R.id.textview_manual);
        mReportTV = (TextView) findViewById(R.id.textview_report_question);
        mMoreAppTV = (TextView) findViewById(R.id.textview_more_app);
        mCertificationTV = (TextView) findViewById(R.id.textview_serial_number);
        mAboutTV = (TextView) findViewById(R.id.textview_about);
        mConnectStatusTV = (TextView) findViewById(R.id.tv_bluetooth_status_result);

        // Only the connected state is written here, so the disconnected case keeps whatever text
        // and color the layout defines.
        if(mIsConnectBluetooth){
            mConnectStatusTV.setText(getResources().getString(R.string.Com_connect));
            mConnectStatusTV.setTextColor(getResources().getColor(R.color.bluetooth_connect_text_color));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);   //set landscape
        mPreferenceInfoManager.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Checked on every resume, not only once, so the section disappears as soon as the
        // preference turns genuine.
        if(mPreferenceInfoManager.getIsGenuine())
            mCertificationMainLL.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initClick() {

        // Closes this screen and returns to the one below it.
        mPreviousLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mManualLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getResources().getString(R.string.manual_url);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // ManualAndMoreAppActivity reads the page code and URL from this bundle to decide
                // what to show.
                bundle.putInt(Define.ACTION_PAGE, Define.PAGE.MANUAL);
                bundle.putString(Define.URL, url);
                intent.putExtras(bundle);
                intent.setClass(SettingActivity.this, ManualAndMoreAppActivity.class);
                startActivity(intent);
            }
        });

        mAboutLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });

        mCertificationLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, LicenseRegister.class);
                startActivity(intent);
            }
        });

        mMoreAppLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same official URL as the web choice in SellPenActivity, but sent with page code
                // MORE_APP.
                String url = getResources().getString(R.string.official_web_url);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt(Define.ACTION_PAGE, Define.PAGE.MORE_APP);
                bundle.putString(Define.URL, url);
                intent.putExtras(bundle);
                intent.setClass(SettingActivity.this, ManualAndMoreAppActivity.class);
                startActivity(intent);
            }
        });

        mReportLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands this screen's collector and preferences to PPUtility with an empty string
                // as the last argument.
                PPUtility.logCollect(mLogCollector, SettingActivity.this, mPreferenceInfoManager, "");
            }
        });
    }

    /**
     * Builds the about text as versionName.buildDate.versionCode; for example, name "1.2" and code
     * 15 give "1.2.<build date>.15". That string and the build year fill the two placeholders of
     * about_message in a centered monospace view.
     */
    private void aboutInfo() {
        TextView content = new TextView(this);

        PackageInfo pi = null;

        try {
            pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);//此处对应Manifest中的versionCode:pi.versionCode与versionName:pi.versionName 
            this.getPackageManager().getApplicationInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String versionCode = Integer.toString(pi.versionCode);
        String versionName = pi.versionName;

        versionName += "." + PPUtility.getBuildDate() + "." + versionCode;
        String year = PPUtility.getBuildYear(SettingActivity.this);

        content.setTypeface(Typeface.MONOSPACE);
        content.setText(String.format(getString(R.string.about_message), versionName, year));
        content.setGravity(Gravity.CENTER);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Com_about));
        builder.setView(content);

        builder.setPositiveButton(R.string.Com_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Not cancelable, so only the confirm button closes the dialog.
        builder.setCancelable(false);
        builder.show();

    }

    @Override
    protected void onDestroy() {
        // Sets the global before super.onDestroy on every destruction of this screen.
        Global.mNowActivity = Global.MAIN;
        super.onDestroy();
    }


}
