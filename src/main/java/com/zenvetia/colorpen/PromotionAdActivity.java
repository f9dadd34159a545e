/*
 * Shows a full-screen, landscape-locked web page of promotional content that the user leaves
 * through one of two buttons. onCreate builds the page address with getAdUrl from the OS release,
 * app version, locale country and a code for the time-zone ID. It loads that address into a
 * WebView with JavaScript on and records fixed landscape as the saved screen orientation, which
 * onResume sets again. Both buttons call checkLiteOrGenuine and then finish the activity; the skip
 * button first stores -1 as the promotion count.
 */
package com.zenvetia.colorpen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Locale;
import java.util.TimeZone;

public class PromotionAdActivity extends Activity {

	private static final boolean DEBUG = false;// 是否顯示 LOG
	private static final String TAG = PromotionAdActivity.class.getSimpleName();
	private WebView             mWebView;
	private Handler             mPromotionAdActivityHandler = null;
	private MyOrientationEventListener mOrientationListener;
	private PreferenceInfoManager   mPreferenceInfoManager;
	private LinearLayout mWebViewLayout;
	private LinearLayout mImageLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 定义全屏参数
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The window feature and flags are requested before setContentView, because a feature
		// request after content has been added throws.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion_ad_layout);

		// A non-null bundle means the system is recreating this activity. The app is then
		// restarted from LaunchPage, but the rest of onCreate still runs.
		if (savedInstanceState != null) {
			PPUtility.reStartApp(PromotionAdActivity.this, LaunchPage.class);
		}

		mPreferenceInfoManager = PreferenceInfoManager.getInstance(PromotionAdActivity.this);
		// Replaces the default handler for uncaught exceptions on every thread of the process, not
		// only this activity's.
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(
				PromotionAdActivity.this));

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		mPreferenceInfoManager
				.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		Intent intent = getIntent();

		// Callers that leave out this extra get the buttons shown.
		boolean isShowButton = intent.getBooleanExtra("isShowButton", true);

		// Reacts only to orientation_change messages by locking landscape again; every message
		// then goes on to the base handler.
		mPromotionAdActivityHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.orientation_change) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					mPreferenceInfoManager
							.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				super.handleMessage(msg);
			}
		};

		Button ad_remind_button = (Button) findViewById(R.id.ad_remind_button);
		ad_remind_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkLiteOrGenuine();
				finish();
			}
		});

		Button ad_skip_button = (Button) findViewById(R.id.ad_skip_button);
		ad_skip_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stores -1 rather than 0, so a skip stays distinguishable from the 0 that an
				// unwritten count returns.
				mPreferenceInfoManager.setPromotionAdCount(-1);
				checkLiteOrGenuine();
				finish();

			}
		});

		// When the extra is false the whole button row is removed from layout, so neither button
		// can be tapped.
		if (!isShowButton) {
			LinearLayout ad_button_linearlayout = (LinearLayout) findViewById(R.id.ad_button_linerlayout);
			ad_button_linearlayout.setVisibility(View.GONE);
		}

		mWebView = (WebView) findViewById(R.id.ad_webView);
		mWebViewLayout = (LinearLayout) findViewById(R.id.web_layout);
		mImageLayout = (LinearLayout) findViewById(R.id.ad_viatalk_info_layout);
		// Shows the web view and hides the image layout on every creation, whatever visibility the
		// layout file sets.
		mWebView.setVisibility(View.VISIBLE);
		mImageLayout.setVisibility(View.GONE);

		String adUrl = getAdUrl(PromotionAdActivity.this);

		final WebSettings settings = mWebView.getSettings();

		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setJavaScriptEnabled(true);

		// Setting a plain WebViewClient makes links the page follows load inside this WebView
		// instead of going to an external browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(adUrl);
	}

	@Override
	protected void onResume() {
		super.onResume();

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		mPreferenceInfoManager
				.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Starts SellPenActivity only when the stored genuine flag is false, which is also its
	 * default. The caller's finish still closes this screen either way.
	 */
	public void checkLiteOrGenuine() {
		if (!mPreferenceInfoManager.getIsGenuine()) {
			Intent intent = new Intent();
			intent.setClass(PromotionAdActivity.this, SellPenActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Each query value is appended as-is, with no URL encoding, in a fixed order ending with
	 * Regional. For example, release 13 and country US give OSV=13 and lang-ver=US.
	 */
	public String getAdUrl(Context context) {

		String androidVersion = Build.VERSION.RELEASE;
		String regional = TimeZone.getDefault().getID();
		String regionalCode = PPUtility.convertIDToCode(regional);
		// getCountry returns the locale's country code, not its language, so lang-ver carries
		// values such as US or TW.
		String language = Locale.getDefault().getCountry();

		PackageInfo pinfo = null;
		try {
			pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Joins versionName and the build date with a dot, so versionName 2.1 and build date d
		// give 2.1.d.
		String version = pinfo.versionName + "." + PPUtility.getBuildDate();

		String strUrl = "https://mobile.vendor.example/index.asp?";
		strUrl += "OSType=" + "Android" + "&";
		strUrl += "OSV=" + androidVersion + "&";
		strUrl += "SWV=" + version + "&";
		strUrl += "Product=" + "snap2pdf" + "&";
		strUrl += "lang-ver=" + language + "&";
		strUrl += "Regional=" + regionalCode;

		return strUrl;
	}
}
