/*
 * Shows a web page full-screen and in landscape, taking its address and title choice from the
 * launching intent's extras, and closes at once if no address was given. onCreate reads the
 * extras, builds a handler that forces landscape on orientation messages, then calls init and
 * initClick in that order. init sets the title, configures the WebView and loads the page.
 * initClick makes the back row call finish, which clears the window's views before closing.
 */
package com.zenvetia.colorpen;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 此為顯示使用說明和更多APP的畫面
 * 
 */
public class ManualAndMoreAppActivity extends Activity {

    /**
     * Matched against the Define.ACTION_PAGE extra in init to choose the title; any other value
     * leaves the title as the layout sets it.
     */
    private final int ACTION_USER_MANUAL = 0; // 使用手冊
    private final int ACTION_MORE_APP = 1; // 更多APP
    private final int ACTION_OFFICIAL = 2; // 官方網站
    private final int ACTION_CUSTOMER_SURVEY = 3; // 客戶問卷

    private WebView mWebViewWV; // 網頁瀏覽元件
    private LinearLayout mPreviousLL; // 上一頁
    private TextView mTitleTV;
    private String mURL = "";
    /**
     * Stays -1 only when no extras arrive; a bundle without the ACTION_PAGE key yields 0 from
     * getInt, so the user-manual title is shown.
     */
    private int mAction = -1;
    private PreferenceInfoManager mPreferenceInfoManager;

    // 強制改變 Orientation == LANDSCAPE
    private MyOrientationEventListener mOrientationListener;

    private Handler mManualAndMoreAppActivityHandler = null;

    @Override protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so these calls come ahead of
        // the layout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 沒有title
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全螢幕，沒有信號欄

        super.onCreate(savedInstanceState);
        setContentView(R.layout.manua_and_more_activity_layout);
        // A saved state means the system is recreating this page; it hands over to
        // PPUtility.reStartApp with LaunchPage, and onCreate still carries on afterwards.
        if (savedInstanceState != null) {
            PPUtility.reStartApp(this, LaunchPage.class);
        }
        mPreferenceInfoManager = PreferenceInfoManager.getInstance(this); // 取得設定檔參數值

        // 設定handler處理UncaughtException
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this));

        if (this.getIntent() != null) {
            Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                // A present extras bundle without "URL" keeps mURL empty.
                mURL = extras.getString(Define.URL, "");
                mAction = extras.getInt(Define.ACTION_PAGE);
            }
        }

        // finish() removes the views and only schedules closing, so onCreate stops here.
        if (mURL.length() == 0) {
            // 不留在此頁面
            this.finish();
            return;
        }

        // Created on the main thread, so messages run there; only orientation_change is acted on,
        // arg1 is ignored, and the result is always landscape, also saved as a preference.
        mManualAndMoreAppActivityHandler = new Handler() {

            @Override public void handleMessage(Message msg) {
                // 方向改變，修改layout
                if (msg.what == R.id.orientation_change) {
                    ManualAndMoreAppActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 橫向顯示
                    mPreferenceInfoManager
                            .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                super.handleMessage(msg);
            }
        };

        init();
        initClick();
    }

    /**
     * 初始化
     */
    private void init() {
        // These ids must exist in the layout set above, otherwise the calls that follow fail on
        // null.
        mWebViewWV = (WebView) findViewById(R.id.webview_mian);
        mPreviousLL = (LinearLayout) findViewById(R.id.linearlayout_previous);
        mTitleTV = (TextView) findViewById(R.id.textview_title);

        // 設定標題
        switch (mAction) {
            case ACTION_USER_MANUAL:
                mTitleTV.setText(getResources().getString(R.string.manual_title));
                break;
            case ACTION_MORE_APP:
                mTitleTV.setText(getResources().getString(R.string.more_app_title));
                break;
            case ACTION_OFFICIAL:
                mTitleTV.setText(getResources().getString(R.string.official_title));
                break;
            case ACTION_CUSTOMER_SURVEY:
                mTitleTV.setText(getResources().getString(R.string.customer_survey_title));
                break;
            default:
                break;
        }

        // Built-in zoom controls are enabled again through webSettings below. The two calls set the
        // same setting.
        mWebViewWV.getSettings().setBuiltInZoomControls(true);
        // 設定填滿螢幕(清除周圍的空白)
        mWebViewWV.setPadding(0, 0, 0, 0);
        // 設定初始大小
        mWebViewWV.setInitialScale(100);

        // 設定WebView屬性，能夠執行JavaScript，能夠用雙指縮放
        final WebSettings webSettings = mWebViewWV.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // setjs
        webSettings.setJavaScriptEnabled(true);
        // 在此WebView內開啟連結
        mWebViewWV.setWebViewClient(new WebViewClient());

        // 開始載入網頁
        mWebViewWV.loadUrl(mURL);
    }

    /**
     * 初始化點擊事件
     */
    private void initClick() {
        // 上一頁
        mPreviousLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 不留在此頁面
                finish();
            }
        });
    }

    @Override protected void onResume() {
        super.onResume();

        // 橫向顯示
        ManualAndMoreAppActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mPreferenceInfoManager.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override protected void onDestroy() {
        System.gc(); // 系統回收
        super.onDestroy();
    }

    @Override public void finish() {
        // 去除所有定義的View
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        super.finish(); // 關閉此Activity
    }
}
