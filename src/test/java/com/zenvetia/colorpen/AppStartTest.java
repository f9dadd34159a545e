/*
 * Robolectric tests of app start-up on a simulated tablet, driven through the Tablet test helper.
 * They cover a first run that seeds colour votes and templates and reaches MainActivity, and a
 * later run that seeds nothing. They also cover a refusal on low storage, a denied permission, and
 * a crash report offered at the next start. Each test begins from the state set up by
 * Tablet.prepare in setUp.
 */
package com.zenvetia.colorpen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zenvetia.colorpen.database.DataBaseTableFiled.ColorVote;
import com.zenvetia.colorpen.database.DataBaseTableFiled.Colors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

/** The start: LaunchPage on a simulated tablet, through to the canvas, with screenshots. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Tablet.QUALIFIERS)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        Tablet.prepare(2000);
    }

    @Test
    public void firstRunSeedsAndReachesTheCanvas() {
        // After the first run, the preferences must show that it is over and that the history vote
        // is selected. There must be two colour votes, twelve colours ending in black, and twenty
        // template files.
        MainActivity main = Tablet.startApp();
        Tablet.screenshot(main, "canvas");

        PreferenceInfoManager prefs = PreferenceInfoManager.getInstance(main);
        assertFalse(prefs.getIsFirstRunApp());
        assertEquals(Global.HISTORY_ID, prefs.getHistoryColorVoteID());
        ArrayList<ColorVote> votes = new ArrayList<ColorVote>();
        Global.mDataManager.getAllColorVoteNote(votes);
        assertEquals(2, votes.size());
        ArrayList<Colors> colors = new ArrayList<Colors>();
        Global.mDataManager.getTheVoteAllColor(colors, prefs.getLastSelectColorVoteID());
        assertEquals(12, colors.size());
        assertEquals(main.getResources().getColor(R.color.black), colors.get(11).mColor);
        assertEquals(20, new File(Tablet.SKETCH, "ColorPenSketchTemplates").list().length);

        TurnTable wheel = (TurnTable) main.findViewById(R.id.colorturntable);
        assertEquals(main.getResources().getColor(R.color.pink), wheel.getSelectColor());

        // The canvas is expected to have started SellPenActivity, and pressing its go-to button
        // must finish it.
        SellPenActivity sellPen = Tablet.follow(main, SellPenActivity.class);
        Tablet.screenshot(sellPen, "sell_pen");
        sellPen.findViewById(R.id.linearlayout_go_to).performClick();
        assertTrue(sellPen.isFinishing());
    }

    @Test
    public void laterRunSeedsNothingAndEmptiesTheTempFolder() throws Exception {
        MainActivity first = Tablet.startApp();
        // A leftover file in the cache folder and a deleted template check that a later start
        // empties the cache and does not copy the templates again.
        File temp = new File(first.getCacheDir(), "old_temp.png");
        assertTrue(temp.createNewFile());
        new File(Tablet.SKETCH, "ColorPenSketchTemplates/2048x1536_1_ppcp.png").delete();

        final LaunchPage launchPage = Tablet.launch();
        Tablet.until(launchPage::isFinishing);
        Tablet.follow(launchPage, MainActivity.class);

        assertFalse(temp.exists());
        assertFalse(new File(Tablet.SKETCH, "ColorPenSketchTemplates/2048x1536_1_ppcp.png").exists());
        ArrayList<ColorVote> votes = new ArrayList<ColorVote>();
        Global.mDataManager.getAllColorVoteNote(votes);
        // There are still two votes, so the second start must not add the seed rows again.
        assertEquals(2, votes.size());
    }

    @Test
    public void tooLittleStorageOnFirstRunClosesTheApp() throws Exception {
        // Preparing with 30 instead of the 2000 used in setUp makes the first start show a dialog.
        // Confirming it closes LaunchPage and leaves the first-run flag set, so seeding is tried
        // again next time.
        Tablet.prepare(30);
        LaunchPage launchPage = Tablet.launch();
        AlertDialog dialog = Tablet.alert();
        assertTrue(dialog.isShowing());
        Tablet.screenshot(dialog.getWindow().getDecorView(), "storage_dialog");
        Tablet.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(launchPage.isFinishing());
        assertTrue(PreferenceInfoManager.getInstance(launchPage).getIsFirstRunApp());
    }

    @Test
    public void aDeniedPermissionClosesLaunchPage() {
        LaunchPage launchPage = Tablet.open(LaunchPage.class, new Intent(Intent.ACTION_MAIN));
        Tablet.answerPermissions(launchPage, false);
        assertTrue(launchPage.isFinishing());
        // Lets delayed work run, then drains every activity LaunchPage started to check that none
        // of them was MainActivity.
        Tablet.run(3000);
        Intent started;
        while ((started = shadowOf(launchPage).getNextStartedActivity()) != null) {
            assertFalse(String.valueOf(started.getComponent()).contains("MainActivity"));
        }
    }

    @Test
    public void aRecordedCrashIsReportedAtTheNextStart() {
        MainActivity main = Tablet.startApp();
        PreferenceInfoManager prefs = PreferenceInfoManager.getInstance(main);
        // Records a crash through PPUtility so that its file path is stored in the preferences.
        PPUtility.handleException(new IllegalStateException("boom"), main, prefs);
        String crashPath = prefs.getHasCrashPath();
        assertTrue(new File(crashPath).isFile());

        LaunchPage launchPage = Tablet.launch();
        Tablet.until(launchPage::isFinishing);
        final MainActivity next = Tablet.follow(launchPage, MainActivity.class);
        AlertDialog dialog = Tablet.alert();
        assertTrue(dialog.isShowing());
        // The stored path is already cleared while the report dialog is still open.
        assertEquals("", prefs.getHasCrashPath());
        // Earlier started activities are dropped so that the loop below sees only the intent sent
        // after the press.
        shadowOf(next).clearNextStartedActivities();
        Tablet.press(dialog, DialogInterface.BUTTON_POSITIVE);

        final Intent[] mail = new Intent[1];
        Tablet.until(() -> (mail[0] = shadowOf(next).getNextStartedActivity()) != null);
        // ACTION_SEND_MULTIPLE with two streams matches how LogCollector.sendLogFile sends a log
        // file plus an existing crash file. One file alone would use ACTION_SEND.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail[0].getAction());
        ArrayList<Uri> files = mail[0].getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
        assertTrue(mail[0].getStringExtra(Intent.EXTRA_TEXT).contains("Manufacturer = "));
    }
}
