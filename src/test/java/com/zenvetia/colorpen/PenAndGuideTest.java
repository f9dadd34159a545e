package com.zenvetia.colorpen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ufro.android.mozbiisdk.MozbiiBleWrapper;
import com.zenvetia.tipsmanager.TipsWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Bluetooth pen, the tips tour and the novice guide on the canvas. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Tablet.QUALIFIERS)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PenAndGuideTest {

    @Before
    public void setUp() throws Exception {
        Tablet.prepare(2000);
    }

    private static String shown(MainActivity main, int id) {
        return main.getResources().getResourceEntryName(
                shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId());
    }

    private static TipsWindow tip(MainActivity main) {
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TipsWindow) {
                return (TipsWindow) decor.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void thePenConnectsPicksTheColourReportsItsBatteryAndDisconnects() {
        MainActivity main = Tablet.canvas();
        Tablet.run(7000);
        assertEquals("ic_bluetooth_off", shown(main, R.id.imageview_bluetooth));

        // searching repeats, so a pen that comes into range later connects
        MozbiiBleWrapper.setPenInRange(true, 35);
        Tablet.run(7000);
        assertEquals("ic_bluetooth_on", shown(main, R.id.imageview_bluetooth));
        assertEquals(main.getString(R.string.bluetooth_connect), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageview_battery).getVisibility());
        Tablet.screenshot(main, "pen_connected");

        MozbiiBleWrapper.pickColor(2, Color.MAGENTA);
        Tablet.run(50);
        Tablet.drag(main, 200, 300, 600, 300);
        assertEquals(Color.MAGENTA, Tablet.drawingView(main).getMergedLayer().getPixel(400, 300));

        main.findViewById(R.id.imageview_battery).performClick();
        assertEquals("ic_battery_40", shown(main, R.id.imageview_battery));
        assertEquals("35%", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.imageview_bluetooth).performClick();
        // the user also switches the pen off, so the search that follows a disconnect finds nothing
        MozbiiBleWrapper.setPenInRange(false, 35);
        Tablet.press(Tablet.alert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("ic_bluetooth_off", shown(main, R.id.imageview_bluetooth));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.imageview_battery).getVisibility());
    }

    @Test
    public void theTipsTourPlaysUntilATipIsTapped() {
        MainActivity main = Tablet.canvas();
        Tablet.run(600);
        TipsWindow first = tip(main);
        assertTrue(first != null);
        Tablet.screenshot(main, "tips");
        first.performClick();
        Tablet.run(100);
        assertTrue(tip(main) != first);
        assertTrue(PreferenceInfoManager.getInstance(main).getHasShowMainTips());

        LaunchPage launchPage = Tablet.launch();
        Tablet.until(launchPage::isFinishing);
        MainActivity next = Tablet.follow(launchPage, MainActivity.class);
        Tablet.run(1000);
        assertNull(tip(next));
    }

    @Test
    public void theNoviceGuideWaitsOnPageTwoForThePen() {
        MainActivity main = Tablet.startApp();
        SellPenActivity sellPen = Tablet.follow(main, SellPenActivity.class);
        sellPen.findViewById(R.id.linearlayout_go_to).performClick();
        Tablet.back(sellPen, main);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        ManualAndMoreAppActivity survey = Tablet.follow(main, ManualAndMoreAppActivity.class);
        assertEquals(main.getString(R.string.customer_survey_title),
                ((TextView) survey.findViewById(R.id.textview_title)).getText().toString());
        assertEquals(main.getString(R.string.customer_survey_address),
                shadowOf((android.webkit.WebView) survey.findViewById(R.id.webview_mian)).getLastLoadedUrl());
        Tablet.back(survey, main);

        TextView title = (TextView) guide.findViewById(R.id.textview_title);
        View next = guide.findViewById(R.id.textview_next_step);
        next.performClick();
        assertEquals(main.getString(R.string.Com_guide_first_step_two_title_no_connect), title.getText().toString());
        Tablet.screenshot(guide.getWindow().getDecorView(), "guide_page_two");
        next.performClick();
        assertTrue(guide.isShowing());

        MozbiiBleWrapper.setPenInRange(true, 100);
        Tablet.run(7000);
        assertEquals(main.getString(R.string.bluetooth_connect), title.getText().toString());
        next.performClick();
        assertFalse(guide.isShowing());
    }

    @Test
    public void decliningBluetoothClosesTheCanvasWithoutAskingAgain() {
        MainActivity main = Tablet.canvas();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Tablet.resume(main);
        Intent prompt = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(prompt, Activity.RESULT_CANCELED, null);
        Tablet.resume(main);
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
