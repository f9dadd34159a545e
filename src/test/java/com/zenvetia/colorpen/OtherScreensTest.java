package com.zenvetia.colorpen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ufro.android.mozbiisdk.MozbiiBleWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, About, the web pages, the feedback e-mail, the sell-pen page, licence registration and the promotion page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Tablet.QUALIFIERS)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherScreensTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Tablet.prepare(2000);
    }

    private SettingActivity openSettings() {
        main = Tablet.canvas();
        main.findViewById(R.id.linearlayout_setting).performClick();
        return Tablet.follow(main, SettingActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The page that the given screen opened: its title and the address its WebView loads; Back closes it. */
    private static void assertWebPage(Activity from, int title, int url) {
        ManualAndMoreAppActivity page = Tablet.follow(from, ManualAndMoreAppActivity.class);
        assertEquals(page.getString(title), text(page, R.id.textview_title));
        assertEquals(page.getString(url), shadowOf((WebView) page.findViewById(R.id.webview_mian)).getLastLoadedUrl());
        page.findViewById(R.id.linearlayout_previous).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void settingsShowsThePenStatusAndFollowsAConnection() {
        SettingActivity settings = openSettings();
        Tablet.screenshot(settings, "settings");
        assertEquals(settings.getString(R.string.Com_disconnect), text(settings, R.id.tv_bluetooth_status_result));
        MozbiiBleWrapper.setPenInRange(true, 100);
        Tablet.run(7000);
        assertEquals(settings.getString(R.string.Com_connect), text(settings, R.id.tv_bluetooth_status_result));
    }

    @Test
    public void theManualOfficialSiteAndAboutPagesOpenTheirAddresses() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.linearLayout_manual).performClick();
        assertWebPage(settings, R.string.manual_title, R.string.manual_url);
        settings.findViewById(R.id.linearLayout_more_app).performClick();
        assertWebPage(settings, R.string.more_app_title, R.string.official_web_url);

        settings.findViewById(R.id.linearLayout_about).performClick();
        AboutActivity about = Tablet.follow(settings, AboutActivity.class);
        Tablet.screenshot(about, "about");
        String version = text(about, R.id.tv_verion);
        assertTrue(version.contains("1.0." + PPUtility.getBuildDate() + ".1"));
        assertTrue(version.contains(PPUtility.getBuildYear(about)));
        about.findViewById(R.id.btn_go_web).performClick();
        assertWebPage(about, R.string.official_title, R.string.official_web_url);

        // a page given no address closes at once
        assertTrue(Tablet.open(ManualAndMoreAppActivity.class, new Intent().putExtra("ACTION_PAGE", 1)).isFinishing());
        assertTrue(Tablet.open(ManualAndMoreAppActivity.class, new Intent()).isFinishing());
    }

    @Test
    public void theReportRowSendsTheDeviceInformationByEmail() {
        SettingActivity settings = openSettings();
        shadowOf(settings).clearNextStartedActivities();
        settings.findViewById(R.id.linearLayout_report_question).performClick();
        final Intent[] mail = new Intent[1];
        Tablet.until(() -> (mail[0] = shadowOf(settings).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, mail[0].getAction());
        assertTrue(mail[0].getStringExtra(Intent.EXTRA_TEXT).contains("Model = "));
        assertTrue(mail[0].getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }

    @Test
    public void theSellPenPageOffersTheWebsiteOrASkipAndIgnoresBack() {
        main = Tablet.startApp();
        SellPenActivity sellPen = Tablet.follow(main, SellPenActivity.class);
        assertFalse(sellPen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(sellPen.isFinishing());

        sellPen.findViewById(R.id.linearlayout_think).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Tablet.screenshot(dialog.getWindow().getDecorView(), "web_or_skip");
        dialog.findViewById(R.id.linearLayout_skip).performClick();
        assertTrue(sellPen.isFinishing());
        assertFalse(dialog.isShowing());

        SellPenActivity again = Tablet.open(SellPenActivity.class, new Intent());
        again.findViewById(R.id.linearlayout_think).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.linearLayout_web).performClick();
        assertWebPage(again, R.string.official_title, R.string.official_web_url);
    }

    @Test
    public void registrationChecksItsFieldsAndTheServerRefuses() {
        main = Tablet.startApp();
        LicenseRegister register = Tablet.open(LicenseRegister.class, new Intent());
        Tablet.screenshot(register, "license_register");
        View next = register.findViewById(R.id.linearlayout_next_step);
        EditText email = (EditText) register.findViewById(R.id.product_account);

        email.setText("user@mail.example");
        next.performClick();
        assertEquals(register.getString(R.string.Net_network_failed_alert_dlg_message), ShadowToast.getTextOfLatestToast());

        Tablet.online(true);
        email.setText("");
        next.performClick();
        assertEquals(register.getString(R.string.Prot_setting_active_code_email), ShadowToast.getTextOfLatestToast());
        email.setText("not an address");
        next.performClick();
        assertEquals(register.getString(R.string.Com_email_format_error), ShadowToast.getTextOfLatestToast());

        email.setText("user@mail.example");
        next.performClick();
        assertEquals(register.getString(R.string.Prot_setting_active_code_error_no_sn), text(register, R.id.active_code_error_message));
        ((EditText) register.findViewById(R.id.product_sn1)).setText("AB12");
        next.performClick();
        assertEquals(register.getString(R.string.Prot_setting_active_code_error_sn), text(register, R.id.active_code_error_message));

        for (int id : new int[]{R.id.product_sn2, R.id.product_sn3, R.id.product_sn4}) {
            ((EditText) register.findViewById(id)).setText("CD34");
        }
        next.performClick();
        Tablet.until(() -> text(register, R.id.active_code_error_message)
                .equals(register.getString(R.string.Prot_setting_active_code_error_unknow)));
        assertFalse(PreferenceInfoManager.getInstance(register).getIsGenuine());

        register.findViewById(R.id.linearlayout_no_pen).performClick();
        Tablet.follow(register, SellPenActivity.class);
    }

    @Test
    public void thePromotionPageOpensAndSkipSendsANonGenuineUserToTheSellPenPage() {
        main = Tablet.startApp();
        PromotionAdActivity promotion = Tablet.open(PromotionAdActivity.class, new Intent());
        assertTrue(shadowOf((WebView) promotion.findViewById(R.id.ad_webView)).getLastLoadedUrl().startsWith("https://"));
        promotion.findViewById(R.id.ad_skip_button).performClick();
        assertEquals(-1, PreferenceInfoManager.getInstance(promotion).getPromotionAdCount());
        assertTrue(promotion.isFinishing());
        Tablet.follow(promotion, SellPenActivity.class);
    }
}
