/*
 * Robolectric tests that drive the colour-vote screen from the canvas activity by clicking views
 * by id, then check what `Global.mDataManager`, `PreferenceInfoManager` and the canvas hold
 * afterwards. Each test gets a new canvas from `setUp`. Any votes it needs are seeded through
 * `storeVote` or `storeOlderVote` before `openVotes` opens the screen. `row`, `swatches` and
 * `editSwatches` find list rows and swatch containers, and they all dereference `votes`, so they
 * only work after `openVotes`. `storedColors`, `voteId` and `voteName` read results back from the
 * data manager.
 */
package com.zenvetia.colorpen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;
import com.ufro.android.mozbiisdk.MozbiiBleWrapper;
import com.zenvetia.colorpen.database.DataBaseTableFiled.ColorVote;
import com.zenvetia.colorpen.database.DataBaseTableFiled.Colors;
import com.zenvetia.tipsmanager.TipsWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

/** The colour-votes screen, opened from the canvas's "my colour vote" button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Tablet.QUALIFIERS)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorVoteTest {

    /**
     * The canvas activity, replaced in `setUp` before every test, so no test sees another's
     * activity.
     */
    private MainActivity main;
    /**
     * Null until `openVotes` runs; every view helper below reads through it.
     */
    private MyColorVoteActivity votes;

    @Before
    public void setUp() throws Exception {
        Tablet.prepare(2000);
        // Runs before each test, so every test starts on a freshly prepared canvas.
        main = Tablet.canvas();
    }

    private void openVotes() {
        // The click starts the vote screen from the canvas; `follow` returns that started
        // `MyColorVoteActivity`, and `frame` lays it out so list rows exist before any test reads
        // them.
        main.findViewById(R.id.linearlayout_my_color_vote).performClick();
        votes = Tablet.follow(main, MyColorVoteActivity.class);
        Tablet.frame(votes);
    }

    private View row(int position) {
        ListView list = (ListView) votes.findViewById(R.id.color_vote_list_for_tip_id);
        // Laid out again on every call, so rows reflect the latest adapter contents, for example
        // after an edit or delete has just been confirmed.
        Tablet.frame(votes);
        // A `ListView` holds children only for visible rows, and `getChildAt` is indexed from the
        // first visible one: position 3 with first visible 1 gives child 2. A row scrolled off
        // screen yields null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private ViewGroup swatches(int position) {
        // The swatch strip of one row; child i is the vote's i-th colour, so the default vote's
        // row has 12 children.
        return (ViewGroup) row(position).findViewById(R.id.linearLayout_listview_color_vote_color);
    }

    private ViewGroup editSwatches() {
        // The swatches of the vote being added or edited; tapping child i selects that slot for
        // the next swatch, picker or pen colour.
        return (ViewGroup) votes.findViewById(R.id.linearLayout_edit_colors);
    }

    private ArrayList<Colors> storedColors(String voteId) {
        ArrayList<Colors> colors = new ArrayList<Colors>();
        // The data manager fills the passed list rather than returning one.
        Global.mDataManager.getTheVoteAllColor(colors, voteId);
        return colors;
    }

    /**
     * Linear scan returning the first vote with that exact name, or null when none matches. With
     * duplicate names, as "sea" and "bay" both named "Sea", only the first stored match is found,
     * so those tests use `voteName` by id instead.
     */
    private static String voteId(String name) {
        ArrayList<ColorVote> stored = new ArrayList<ColorVote>();
        Global.mDataManager.getAllColorVoteNote(stored);
        for (ColorVote v : stored) {
            if (v.mColorVoteName.equals(name)) {
                return v.mColorVoteID;
            }
        }
        return null;
    }

    /** A vote stored before the screen opens, as one made on an earlier visit. */
    private void storeVote(String id, String name, int... colors) {
        Global.mDataManager.addColorVote(new ColorVote(id, name, "2030/01/01_00:00:00", "2030/01/01_00:00:00"));
        for (int i = 0; i < colors.length; i++) {
            // Each colour row's id is the vote id plus its index, as "sea0", "sea1", and that
            // index is also stored as its position.
            Global.mDataManager.addColor(new Colors(id, id + i, colors[i], i, "", "t", "t"));
        }
    }

    /** A vote older than the default one, so it is listed last. */
    private void storeOlderVote(String id, String name, int... colors) {
        Global.mDataManager.addColorVote(new ColorVote(id, name, "2000/01/01_00:00:00", "2000/01/01_00:00:00"));
        for (int i = 0; i < colors.length; i++) {
            // Same colour layout as `storeVote`; only the vote's time stamps differ.
            Global.mDataManager.addColor(new Colors(id, id + i, colors[i], i, "", "t", "t"));
        }
    }

    @Test
    public void theListShowsTheDefaultAndTheHistoryVotes() {
        openVotes();
        Tablet.screenshot(votes, "color_votes");
        ListView list = (ListView) votes.findViewById(R.id.color_vote_list_for_tip_id);
        // Exactly two rows with nothing seeded: the history row first and the default vote second.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(votes.getString(R.string.history_color_vote_name),
                ((TextView) row(0).findViewById(R.id.textview_color_vote_name)).getText().toString());
        assertEquals(votes.getString(R.string.default_color_vote_name),
                ((TextView) row(1).findViewById(R.id.textview_color_vote_name)).getText().toString());
        // The default vote holds 12 colours, one swatch each.
        assertEquals(12, swatches(1).getChildCount());
    }

    @Test
    public void choosingAVoteMakesItThePalette() {
        storeVote("sea", "Sea", Color.CYAN, Color.BLUE);
        openVotes();
        // Row order seen across these tests is history, newer seeded votes, the default vote, then
        // older votes, so "Sea" is row 1 here. Tapping its name selects it and closes the screen.
        row(1).findViewById(R.id.textview_color_vote_name).performClick();
        Tablet.run(50);
        assertTrue(votes.isFinishing());
        Tablet.back(votes, main);
        Tablet.frame(main);
        TurnTable wheel = (TurnTable) main.findViewById(R.id.colorturntable);
        // The vote's first colour becomes the wheel's selection, and the private colour list holds
        // exactly the vote's two colours.
        assertEquals(Color.CYAN, wheel.getSelectColor());
        assertEquals(2, ((java.util.List<?>) ReflectionHelpers.getField(wheel, "mPaintingColors")).size());
        Tablet.drag(main, 200, 300, 600, 300);
        // The drag runs from x 200 to 600 along y 300, so its midpoint (400, 300) must be painted
        // in the newly selected cyan.
        assertEquals(Color.CYAN, Tablet.drawingView(main).getMergedLayer().getPixel(400, 300));
    }

    @Test
    public void tappingASwatchShowsItsCodeAndOpacity() {
        openVotes();
        // Child 1 of the default vote's row, the second default colour.
        swatches(1).getChildAt(1).performClick();
        Tablet.run(50);
        assertEquals(View.VISIBLE, votes.findViewById(R.id.framelayout_color_info_main).getVisibility());
        // Upper-casing makes the check independent of the hex letters' case.
        assertEquals("#E53935", ((TextView) votes.findViewById(R.id.textview_color_info_code)).getText().toString().toUpperCase());
        assertEquals("100%", ((TextView) votes.findViewById(R.id.textview_color_info_transparency)).getText().toString());
        votes.findViewById(R.id.imageview_color_info_cancel).performClick();
        assertEquals(View.GONE, votes.findViewById(R.id.framelayout_color_info_main).getVisibility());
    }

    @Test
    public void aNewVoteGetsColoursFromASwatchThePickerAndThePenAndIsStored() {
        // The pen is marked in range and the clock advanced before the screen opens; a pen pick
        // later fills a slot.
        MozbiiBleWrapper.setPenInRange(true, 100);
        Tablet.run(7000);
        openVotes();
        // Enters the edit mode for a new, empty vote.
        votes.findViewById(R.id.linearLayout_add_vote).performClick();
        Tablet.run(50);
        // a swatch of the default vote
        votes.findViewById(R.id.linearlayout_add_color).performClick();
        Tablet.run(200);
        // The tapped default swatch fills slot 0, but the picker below then overwrites that slot
        // with yellow, which is why yellow and not this swatch is stored first.
        swatches(1).getChildAt(2).performClick();
        Tablet.run(50);
        // the picker, opened on the chosen slot
        editSwatches().getChildAt(0).performClick();
        // The picker dialog is private to the activity, so it is read by reflection.
        Dialog picker = ReflectionHelpers.getField(votes, "mColorPickerDialog");
        assertTrue(picker.isShowing());
        ((ColorPickerView) picker.findViewById(R.id.colorpickerview__color_picker_view)).setColor(Color.YELLOW, true);
        Tablet.run(50);
        picker.dismiss();
        // the pen
        votes.findViewById(R.id.linearlayout_add_color).performClick();
        Tablet.run(200);
        MozbiiBleWrapper.pickColor(0, Color.GREEN);
        Tablet.run(50);
        picker.dismiss();
        ((EditText) votes.findViewById(R.id.edittext_color_name)).setText("Spring");
        Tablet.screenshot(votes, "new_vote");
        votes.findViewById(R.id.linearlayout_confirm).performClick();
        // Confirming a new vote asks whether to use it; the positive answer both stores it and
        // makes it current, as the preference checks at the end show.
        AlertDialog useIt = Tablet.alert();
        assertEquals(votes.getString(R.string.vote_use_new_vote_dialog_content), shadowOf(useIt).getMessage().toString());
        Tablet.press(useIt, DialogInterface.BUTTON_POSITIVE);

        String id = voteId("Spring");
        ArrayList<Colors> colors = storedColors(id);
        // Two stored colours trace the steps above: yellow from the picker in slot 0 and green
        // from the pen in slot 1.
        assertEquals(2, colors.size());
        assertEquals(Color.YELLOW, colors.get(0).mColor);
        assertEquals(Color.GREEN, colors.get(1).mColor);
        assertEquals(id, PreferenceInfoManager.getInstance(votes).getLastSelectColorVoteID());
        assertEquals(Color.YELLOW, PreferenceInfoManager.getInstance(votes).getLastSelectColor());
    }

    @Test
    public void editingAVoteRenamesChangesAndDeletesColours() {
        storeVote("sea", "Sea", Color.CYAN, Color.BLUE, Color.WHITE);
        // An older, colourless vote with the same name, used to show that renaming and editing act
        // on the vote's id and not its name.
        storeOlderVote("bay", "Sea");
        openVotes();
        row(1).findViewById(R.id.linearlayout_edit_vote).performClick();
        Tablet.run(50);
        EditText name = (EditText) votes.findViewById(R.id.edittext_color_name);
        assertEquals("Sea", name.getText().toString());

        // An empty name is refused with a dialog; the positive button only closes it, leaving edit
        // mode open for the next steps.
        name.setText("");
        votes.findViewById(R.id.linearlayout_confirm).performClick();
        AlertDialog refused = Tablet.alert();
        assertEquals(votes.getString(R.string.canvas_vote_title_empty_dialog_content), shadowOf(refused).getMessage().toString());
        Tablet.press(refused, DialogInterface.BUTTON_POSITIVE);

        name.setText("Ocean");
        editSwatches().getChildAt(0).performClick();
        Tablet.run(50);
        swatches(2).getChildAt(1).performClick();         // the default vote's red replaces cyan
        Tablet.run(50);
        // Slot 2 holds white; selecting it and pressing delete leaves two colours.
        editSwatches().getChildAt(2).performClick();
        Tablet.run(50);
        votes.findViewById(R.id.linearLayout_delete_color).performClick();
        votes.findViewById(R.id.linearlayout_confirm).performClick();
        // The negative answer still keeps the edit, as the assertions below show; only the palette
        // switch is declined.
        Tablet.press(Tablet.alert(), DialogInterface.BUTTON_NEGATIVE);

        assertEquals("Ocean", voteName("sea"));
        assertEquals("Sea", voteName("bay"));
        ArrayList<Colors> colors = storedColors("sea");
        assertEquals(2, colors.size());
        // Slot 0 now holds the red resource in place of cyan, blue is unchanged and white is gone.
        assertEquals(votes.getResources().getColor(R.color.red), colors.get(0).mColor);
        assertEquals(Color.BLUE, colors.get(1).mColor);
    }

    /**
     * Reverse of `voteId`: the name stored for an id, or null once that id has been deleted.
     */
    private static String voteName(String id) {
        ArrayList<ColorVote> stored = new ArrayList<ColorVote>();
        Global.mDataManager.getAllColorVoteNote(stored);
        for (ColorVote v : stored) {
            if (v.mColorVoteID.equals(id)) {
                return v.mColorVoteName;
            }
        }
        return null;
    }

    @Test
    public void deletingTheCurrentVoteRemovesItAndMovesThePalette() {
        storeVote("sea", "Sea", Color.CYAN, Color.BLUE);
        storeOlderVote("bay", "Sea");
        PreferenceInfoManager prefs = PreferenceInfoManager.getInstance(main);
        String defaultId = prefs.getLastSelectColorVoteID();
        // The seeded vote is made current, so deleting it must move the palette elsewhere.
        prefs.setLastSelectColorVoteID("sea");
        openVotes();
        row(1).findViewById(R.id.linearlayout_edit_vote).performClick();
        Tablet.run(50);
        votes.findViewById(R.id.linearlayout_delete_vote).performClick();
        AlertDialog confirm = Tablet.alert();
        assertEquals(votes.getString(R.string.confirm_delete_vote_msg_content), shadowOf(confirm).getMessage().toString());
        // After the positive answer, "sea" and its colour rows are gone while same-named "bay"
        // stays. The current vote returns to the default id, and the last colour becomes the pink
        // resource.
        Tablet.press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, voteName("sea"));
        assertEquals(0, storedColors("sea").size());
        assertEquals("Sea", voteName("bay"));
        assertEquals(defaultId, prefs.getLastSelectColorVoteID());
        assertEquals(votes.getResources().getColor(R.color.pink), prefs.getLastSelectColor());
    }

    @Test
    public void aVoteIsExportedAsAPngToSaveOrShare() {
        openVotes();
        // A long press on a vote's name opens the export dialog for that vote.
        row(1).findViewById(R.id.textview_color_vote_name).performLongClick();
        Tablet.run(50);
        Dialog export = ShadowDialog.getLatestDialog();
        assertTrue(export.isShowing());
        export.findViewById(R.id.linearLayout_save_local).performClick();
        // Saving finishes asynchronously, so the test waits for a toast before checking it.
        Tablet.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(votes.getString(R.string.Com_saved)));
        // Exactly one PNG is written under the sketch folder's `ColorChip` directory, named by the
        // vote's name followed by "_".
        File[] chips = new File(Tablet.SKETCH, "ColorChip").listFiles();
        assertEquals(1, chips.length);
        assertTrue(chips[0].getName().startsWith(votes.getString(R.string.default_color_vote_name) + "_"));
        Tablet.save(android.graphics.BitmapFactory.decodeFile(chips[0].getPath()), "vote_export");

        row(1).findViewById(R.id.textview_color_vote_name).performLongClick();
        Tablet.run(50);
        // Cleared so that the next started activity read below is the one the share button starts.
        shadowOf(votes).clearNextStartedActivities();
        ShadowDialog.getLatestDialog().findViewById(R.id.linearLayout_share).performClick();
        final Intent[] chooser = new Intent[1];
        // The one-element array lets the lambda hand the captured intent back out, since a lambda
        // cannot assign a local.
        Tablet.until(() -> (chooser[0] = shadowOf(votes).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream is a content URI from the app's provider authority, wrapped in a
        // chooser around `ACTION_SEND`.
        assertEquals(votes.getString(R.string.provider_google), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        // a name that cannot be a file name: nothing is written and nothing is said to be saved
        Tablet.back(votes, main);
        // Stored as a newer vote, so it appears at row 1 once the screen reopens.
        storeVote("slash", "Sea/Bay", Color.CYAN);
        openVotes();
        // Toasts are cleared so that null afterwards proves no toast was shown.
        ShadowToast.reset();
        int exported = new File(Tablet.SKETCH, "ColorChip").listFiles().length;
        row(1).findViewById(R.id.textview_color_vote_name).performLongClick();
        Tablet.run(50);
        ShadowDialog.getLatestDialog().findViewById(R.id.linearLayout_save_local).performClick();
        ProgressDialog loading = ReflectionHelpers.getField(votes, "mLoadingDialog");
        // Waits for the loading dialog to close, then runs 100 ms more so any late toast or file
        // write would have happened.
        Tablet.until(() -> !loading.isShowing());
        Tablet.run(100);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals(exported, new File(Tablet.SKETCH, "ColorChip").listFiles().length);
    }

    @Test
    public void aPenColourAfterEditingALongerVoteGoesToTheShorterVotesSlot() {
        // "sea" has three colours and "one" has a single colour, so slot 2 of the first is out of
        // range in the second.
        storeVote("sea", "Sea", Color.CYAN, Color.BLUE, Color.WHITE);
        storeOlderVote("one", "One", Color.RED);
        MozbiiBleWrapper.setPenInRange(true, 100);
        Tablet.run(7000);
        openVotes();
        row(1).findViewById(R.id.linearlayout_edit_vote).performClick();
        Tablet.run(50);
        // Selects slot 2, index 2, which remains the editor's chosen slot after confirming.
        editSwatches().getChildAt(2).performClick();
        Tablet.run(50);
        votes.findViewById(R.id.linearlayout_confirm).performClick();
        Tablet.press(Tablet.alert(), DialogInterface.BUTTON_NEGATIVE);

        // Row 3 is "one", listed after the default vote because it is older.
        row(3).findViewById(R.id.linearlayout_edit_vote).performClick();
        Tablet.run(50);
        MozbiiBleWrapper.pickColor(0, Color.GREEN);
        Tablet.run(50);
        ((Dialog) ReflectionHelpers.getField(votes, "mColorPickerDialog")).dismiss();
        votes.findViewById(R.id.linearlayout_confirm).performClick();
        Tablet.press(Tablet.alert(), DialogInterface.BUTTON_NEGATIVE);
        // The pen's green lands in slot 0 of the one-colour vote instead of the remembered index
        // 2.
        assertEquals(Color.GREEN, storedColors("one").get(0).mColor);
    }

    @Test
    public void leavingEditModeWithChangesWarns() {
        openVotes();
        row(1).findViewById(R.id.linearlayout_edit_vote).performClick();
        Tablet.run(50);
        // The back button in edit mode shows a warning and leaves the screen open.
        votes.findViewById(R.id.linearlayout_previous).performClick();
        AlertDialog warning = Tablet.alert();
        assertEquals(votes.getString(R.string.cancel_edit_vote_msg_content), shadowOf(warning).getMessage().toString());
        assertFalse(votes.isFinishing());
    }

    @Test
    public void eachTipsTourPlaysOnceOnTheFirstVisits() {
        openVotes();
        // Time is advanced so the first tips window appears over the screen.
        Tablet.run(600);
        TipsWindow first = tip();
        assertTrue(first != null);
        Tablet.screenshot(votes, "vote_tips");
        first.performClick();
        Tablet.run(50);
        // Dismissing the first tour records it as shown in the preferences.
        assertTrue(PreferenceInfoManager.getInstance(votes).getHasShowColorVoteFirstTips());

        votes.findViewById(R.id.linearLayout_add_vote).performClick();
        // Entering add-vote mode starts the second tour, a different `TipsWindow` instance.
        Tablet.run(700);
        TipsWindow second = tip();
        assertTrue(second != null && second != first);
        second.performClick();
        Tablet.run(50);
        assertTrue(PreferenceInfoManager.getInstance(votes).getHasShowColorVoteSecondTips());
    }

    /**
     * Scans the whole decor view and keeps the last `TipsWindow`, so the newest tour wins; it
     * returns null when none is attached.
     */
    private TipsWindow tip() {
        ViewGroup decor = (ViewGroup) votes.getWindow().getDecorView();
        TipsWindow last = null;
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TipsWindow) {
                last = (TipsWindow) decor.getChildAt(i);
            }
        }
        return last;
    }
}
