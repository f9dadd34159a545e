/*
 * Shows a full-screen, title-less about page locked to landscape. It has a back button, an
 * optional button that opens the official web address in ManualAndMoreAppActivity, and a version
 * line. Landscape is requested and saved to PreferenceInfoManager in onCreate, again in onResume,
 * and whenever the activity's handler gets an R.id.orientation_change message. onCreate installs
 * MyExceptionHandler as the default uncaught-exception handler before init wires the views and
 * fills in the version text.
 */
package com.zenvetia.colorpen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutActivity extends Activity {

    private PreferenceInfoManager mPreferenceInfoManager;

    private MyOrientationEventListener mOrientationListener;

    private Handler mAboutActivityHandler = null;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The no-title feature and fullscreen flag are set before setContentView, because Android
        // rejects requestWindowFeature once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity_layout);
        // A non-null bundle means the system is recreating this activity, so control is passed to
        // PPUtility.reStartApp with LaunchPage; onCreate still runs to the end afterwards.
        if (savedInstanceState != null) {
            PPUtility.reStartApp(this, LaunchPage.class);
        }
        mPreferenceInfoManager = PreferenceInfoManager.getInstance(this);

        // Replaces the process-wide default handler, so it catches uncaught exceptions on any
        // thread that has no handler of its own.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this));

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mPreferenceInfoManager.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Created without a Looper argument, the handler binds to the thread running onCreate, the
        // main thread, so handleMessage may change the window's orientation.
        mAboutActivityHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == R.id.orientation_change) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mPreferenceInfoManager.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

                super.handleMessage(msg);
            }

        };

        init();
    }

    @Override
    protected void onResume() {

        super.onResume();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mPreferenceInfoManager.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    private void init() {

        ImageView backBtn = (ImageView) findViewById(R.id.imageview_previous);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }

        });

        Button gotoWebBtn = (Button) findViewById(R.id.btn_go_web);
        // findViewById returns null when the inflated layout has no btn_go_web, so the listener is
        // attached only if the button exists.
        if (gotoWebBtn != null) {
            gotoWebBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String forwardUrl = getResources().getString(R.string.official_web_url);

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // ManualAndMoreAppActivity receives the page code PAGE.OFFICIAL_WEB (2) under
                    // ACTION_PAGE and the address under URL.
                    bundle.putInt(Define.ACTION_PAGE, Define.PAGE.OFFICIAL_WEB);
                    bundle.putString(Define.URL, forwardUrl);
                    intent.putExtras(bundle);
                    intent.setClass(AboutActivity.this, ManualAndMoreAppActivity.class);
                    startActivity(intent);
                }

            });
        }

        TextView versionTV = (TextView) findViewById(R.id.tv_verion);

        PackageInfo pi = null;

        try {
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            getPackageManager().getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int versionCode = pi.versionCode;
        String build_date = PPUtility.getBuildDate();
        String versionName = pi.versionName;
        // Joins the version name, build date and version code with dots: name 2.0, build date d
        // and code 7 give 2.0.d.7.
        String message = pi.versionName + "." + build_date + "." + Integer.toString(versionCode);
        String build_year = PPUtility.getBuildYear(this);

        versionTV.setTypeface(Typeface.MONOSPACE);
        // about_message is a format string that takes the joined version text first and the build
        // year second.
        String version = String.format(getString(R.string.about_message), message, build_year);
        versionTV.setText(version);
        versionTV.setGravity(Gravity.CENTER);
    }
}
