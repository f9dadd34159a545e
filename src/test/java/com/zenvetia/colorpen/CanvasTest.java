/*
 * Robolectric tests that drive MainActivity's canvas as a user would, through clicks, synthetic
 * touch events and dialogs. They check the results on the merged drawing layer, the saved files,
 * the started intents and the next start. Each test starts from Tablet.canvas after
 * Tablet.prepare, and several restart the app with nextStart to check what is remembered. Private
 * fields of the screens are read with ReflectionHelpers. Pixels are mostly checked at the midpoint
 * of horizontal strokes drawn with Tablet.drag.
 */
package com.zenvetia.colorpen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** The canvas's jobs, run from the start as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Tablet.QUALIFIERS)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Tablet.prepare(2000);
        main = Tablet.canvas();
    }

    /**
     * Fetched again on every call, so a check after undo or redo does not rely on an earlier
     * reference.
     */
    private Bitmap layer() {
        return Tablet.drawingView(main).getMergedLayer();
    }

    /**
     * Resource id of the drawable an ImageView shows, used to tell the grey undo and redo icons
     * from the active ones.
     */
    private int shownResource(int imageViewId) {
        return shadowOf(((ImageView) main.findViewById(imageViewId)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Acts as a full restart: launches LaunchPage, waits until it finishes, takes the MainActivity
     * it started and lets a frame pass.
     */
    private MainActivity nextStart() {
        LaunchPage launchPage = Tablet.launch();
        Tablet.until(launchPage::isFinishing);
        MainActivity next = Tablet.follow(launchPage, MainActivity.class);
        Tablet.frame(next);
        return next;
    }

    @Test
    public void eachToolIsMarkedAndRememberedAtTheNextStart() {
        int[] tools = {R.id.imageview_pen, R.id.imageview_pencil, R.id.imageview_waterpen,
                R.id.imageview_color_pen, R.id.imageview_eraser, R.id.imageview_color_fill};
        int[] marks = {R.id.imageview_pen_clicked, R.id.imageview_pencil_clicked, R.id.imageview_waterpen_clicked,
                R.id.imageview_color_pen_clicked, R.id.imageview_eraser_clicked, R.id.imageview_color_fill_clicked};
        // Each click must show exactly that tool's mark and hide the other five.
        for (int i = 0; i < tools.length; i++) {
            main.findViewById(tools[i]).performClick();
            for (int j = 0; j < tools.length; j++) {
                assertEquals(i == j ? View.VISIBLE : View.INVISIBLE, main.findViewById(marks[j]).getVisibility());
            }
        }
        // The water pen is picked last, and after the restart its mark, not the pen's, must be
        // visible.
        main.findViewById(R.id.imageview_waterpen).performClick();
        MainActivity next = nextStart();
        assertEquals(View.VISIBLE, next.findViewById(R.id.imageview_waterpen_clicked).getVisibility());
        assertEquals(View.INVISIBLE, next.findViewById(R.id.imageview_pen_clicked).getVisibility());
    }

    @Test
    public void undoAndRedoStepThroughStrokesAndGreyOutAtTheEnds() {
        assertEquals(R.drawable.ic_undo_g, shownResource(R.id.imageview_undo));
        for (int i = 0; i < 3; i++) {
            // Draws three strokes across x 200 to 600 at y 200, 350 and 500. The pixel at x 400 on
            // each line tells whether that stroke is present.
            Tablet.drag(main, 200, 200 + 150 * i, 600, 200 + 150 * i);
        }
        // Waits for mSaveTempImageArrayList to drain, because the undo checks below assume all
        // three strokes are already recorded.
        Tablet.until(() -> ((List<?>) ReflectionHelpers.getField(main, "mSaveTempImageArrayList")).isEmpty());
        // Two undos remove the strokes at y 500 and 350, newest first, leaving the one at y 200.
        main.findViewById(R.id.linearlayout_undo).performClick();
        main.findViewById(R.id.linearlayout_undo).performClick();
        assertTrue(Color.alpha(layer().getPixel(400, 200)) > 0);
        assertEquals(0, Color.alpha(layer().getPixel(400, 350)));
        // One redo brings back only the y 350 stroke. The second restores y 500 and greys the redo
        // icon, as nothing is left to redo.
        main.findViewById(R.id.linearlayout_redo).performClick();
        assertTrue(Color.alpha(layer().getPixel(400, 350)) > 0);
        assertEquals(0, Color.alpha(layer().getPixel(400, 500)));
        main.findViewById(R.id.linearlayout_redo).performClick();
        assertEquals(R.drawable.ic_redo_g, shownResource(R.id.imageview_redo));
        // Three undos remove every stroke and grey the undo icon again.
        for (int i = 0; i < 3; i++) {
            main.findViewById(R.id.linearlayout_undo).performClick();
        }
        assertEquals(R.drawable.ic_undo_g, shownResource(R.id.imageview_undo));
        assertEquals(0, Color.alpha(layer().getPixel(400, 200)));
    }

    @Test
    public void twoFingersZoomAndPanTheCanvas() {
        ZoomLayout zoom = (ZoomLayout) main.findViewById(R.id.cut_zoom_layout);
        long t = SystemClock.uptimeMillis();
        zoom.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 400, 0));
        // The second finger goes down as pointer index 1, which is encoded in the action's upper
        // bits by shifting 1 left by 8.
        zoom.dispatchTouchEvent(Tablet.twoFingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 600, 400, 700, 400));
        for (int i = 1; i <= 10; i++) {
            // The fingers spread 20 px each per step. After ten steps they are at 400 and 900, a
            // gap of 500 against the starting 100, so the scale in values[0] must exceed 1.5.
            zoom.dispatchTouchEvent(Tablet.twoFingers(t, t + 10 + i * 10, MotionEvent.ACTION_MOVE, 600 - 20 * i, 400, 700 + 20 * i, 400));
        }
        float[] values = new float[9];
        zoom.mZoomMatrix.getValues(values);
        assertTrue(values[0] > 1.5f);
        for (int i = 1; i <= 5; i++) {
            // Both fingers then move right by 30 px per step. After five steps they are at 550 and
            // 1050, their midpoint has moved from 650 to 800, and the translation in values[2] of
            // mOffsetMatrix must exceed 100.
            zoom.dispatchTouchEvent(Tablet.twoFingers(t, t + 200 + i * 10, MotionEvent.ACTION_MOVE, 400 + 30 * i, 400, 900 + 30 * i, 400));
        }
        zoom.mOffsetMatrix.getValues(values);
        assertTrue(values[2] > 100);
        // The fingers lift at the last positions reached, the second pointer first.
        zoom.dispatchTouchEvent(Tablet.twoFingers(t, t + 300, MotionEvent.ACTION_POINTER_UP | (1 << 8), 550, 400, 1050, 400));
        zoom.dispatchTouchEvent(MotionEvent.obtain(t, t + 310, MotionEvent.ACTION_UP, 550, 400, 0));
        Tablet.screenshot(main, "zoomed");
    }

    @Test
    public void theStretchHandleHidesTheBarsAndATapBringsThemBack() throws Exception {
        // The stretch control hides both tool bars and shows mStretchView once Tablet.run(600) has
        // let the pending work finish.
        main.findViewById(R.id.linearlayout_stretch).performClick();
        Tablet.run(600);
        assertEquals(View.GONE, main.findViewById(R.id.linearlayout_top_tool_bar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.linearlayout_bottom_tool_bar).getVisibility());
        StretchView handle = ReflectionHelpers.getField(main, "mStretchView");
        assertEquals(View.VISIBLE, handle.getVisibility());
        Tablet.screenshot(main, "bars_hidden");
        // the window changes size (as in split screen), then a drag moves the handle, and it
        // stays there through the next layout pass
        View zoom = main.findViewById(R.id.cut_zoom_layout);
        zoom.layout(0, 0, zoom.getWidth(), zoom.getHeight() - 1);
        long t = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 400, 300, 0));
        Thread.sleep(200);
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 400, 300, 0));
        handle.requestLayout();
        Tablet.run(100);
        // The expected position is the finger's 400, 300 less the 10, 10 at which it first touched
        // the handle, so the handle keeps its offset under the finger.
        assertEquals(390, handle.getLeft());
        assertEquals(290, handle.getTop());
        Tablet.screenshot(main, "handle_moved");
        t = SystemClock.uptimeMillis();
        // A short press and release without movement counts as a tap, which restores the bars and
        // hides the handle.
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        Tablet.run(600);
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearlayout_top_tool_bar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearlayout_bottom_tool_bar).getVisibility());
        assertEquals(View.GONE, handle.getVisibility());
    }

    @Test
    public void aWheelDotSetsTheDrawingColour() {
        TurnTable wheel = (TurnTable) main.findViewById(R.id.colorturntable);
        // Entry 1 of the wheel's mPaintingColors is expected to be red. Tapping its mCircleCenter
        // selects it, and the next stroke's midpoint must be exactly that colour.
        List<?> dots = ReflectionHelpers.getField(wheel, "mPaintingColors");
        Object red = dots.get(1);
        Point centre = ReflectionHelpers.getField(red, "mCircleCenter");
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, centre.x, centre.y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, centre.x, centre.y, 0));
        Tablet.drag(main, 200, 300, 600, 300);
        assertEquals(main.getResources().getColor(R.color.red), layer().getPixel(400, 300));
    }

    @Test
    public void thePickedColourAndOpacityBecomeTheDrawingColour() {
        main.findViewById(R.id.imageview_color_picker).performClick();
        android.app.Dialog dialog = ReflectionHelpers.getField(main, "mColorPickerDialog");
        assertTrue(dialog.isShowing());
        Tablet.screenshot(dialog.getWindow().getDecorView(), "color_picker");
        ColorPickerView picker = (ColorPickerView) dialog.findViewById(R.id.colorpickerview__color_picker_view);
        int w = picker.getWidth(), h = picker.getHeight();
        long t = SystemClock.uptimeMillis();
        // bottom-right of the square: full saturation and value; then the alpha bar at half
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.6f, 2, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, w * 0.6f, 2, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_DOWN, w * 0.4f, h - 2, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, w * 0.4f, h - 2, 0));
        // The touch at 0.4 of the bar's width is expected to give an alpha near the middle. The
        // accepted range of 90 to 160 contains both 0.4 and 0.6 of 255, which are 102 and 153.
        int picked = picker.getColor();
        assertTrue(Color.alpha(picked) > 90 && Color.alpha(picked) < 160);
        dialog.dismiss();
        Tablet.drag(main, 200, 300, 600, 300);
        int drawn = layer().getPixel(400, 300);
        // overlapping spots of a half-opaque colour build up, but stay short of opaque
        assertTrue(Color.alpha(drawn) > 0 && Color.alpha(drawn) < 250);
        // The red and blue of the drawn pixel must be within 8 of the picked colour, and the
        // picked colour must be stored as the last selection.
        assertEquals(Color.red(picked), Color.red(drawn), 8);
        assertEquals(Color.blue(picked), Color.blue(drawn), 8);
        assertEquals(picked, PreferenceInfoManager.getInstance(main).getLastSelectColor());
    }

    @Test
    public void theHistoryListsBothColoursAndATapSelectsOne() {
        // The first stroke uses the starting colour, which the later assertions show to be blue.
        // The second stroke uses green.
        Tablet.drag(main, 200, 200, 600, 200);
        main.changeColor(Color.GREEN);
        Tablet.drag(main, 200, 400, 600, 400);
        Tablet.run(100);
        main.clickHistoryButton();
        PopupWindow history = ReflectionHelpers.getField(main, "mHistoryPopupWindow");
        assertTrue(history.isShowing());
        LinearLayout row = (LinearLayout) history.getContentView().findViewById(R.id.linearLayout_popupwindow);
        // Two colours were used, so the history row holds two circles.
        assertEquals(2, row.getChildCount());
        // each circle shows its own colour, the newest first
        assertEquals(Color.GREEN, ((GradientDrawable) row.getChildAt(0).getBackground()).getColor().getDefaultColor());
        assertEquals(Color.BLUE, ((GradientDrawable) row.getChildAt(1).getBackground()).getColor().getDefaultColor());
        Tablet.screenshot(history.getContentView(), "history");
        // Tapping the last circle, the older blue one, makes the next stroke blue.
        row.getChildAt(row.getChildCount() - 1).performClick();
        Tablet.drag(main, 200, 600, 600, 600);
        assertEquals(Color.BLUE, layer().getPixel(400, 600));
    }

    @Test
    public void aTemplateOpensAsThePictureToColour() {
        // Opens a template file that the first run copied, as if picked from the gallery, and
        // waits until the main picture path points at it.
        Tablet.pickFromGallery(main, new File(Tablet.SKETCH, "ColorPenSketchTemplates/2048x1536_3_ppcp.png"));
        Tablet.until(() -> Global.mMainOriginalPath.contains("ppcp"));
        Tablet.run(100);
        PhotoView photo = (PhotoView) ((android.view.ViewGroup) main.findViewById(R.id.FrameLayout_cut_process)).getChildAt(0);
        assertEquals(256, photo.getBitmap().getWidth());
        // OR-ing in 0xFF000000 forces full alpha, so only the pixel's RGB is compared with black.
        assertEquals(Color.BLACK, photo.getBitmap().getPixel(128, 96 - 85) | 0xFF000000);
        Tablet.screenshot(main, "template");
    }

    @Test
    public void newCanvasAndCleanAreBehindTheirWarnings() {
        Tablet.pickFromGallery(main, new File(Tablet.SKETCH, "ColorPenSketchTemplates/2048x1536_1_ppcp.png"));
        Tablet.until(() -> Global.mMainOriginalPath.contains("ppcp"));
        Tablet.frame(main);
        // Drawn on the template at y 96, so the point 128, 96 lies on this stroke.
        Tablet.drag(main, 60, 96, 200, 96);
        // Clean, once confirmed, empties the drawing layer but keeps the template as the picture.
        main.findViewById(R.id.linearlayout_clean).performClick();
        Tablet.press(Tablet.alert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Color.alpha(layer().getPixel(128, 96)));
        assertTrue(Global.mMainOriginalPath.contains("ppcp"));

        Tablet.drag(main, 60, 96, 200, 96);
        // New canvas does nothing when declined. When confirmed, it clears both the picture path
        // and the drawing layer.
        main.findViewById(R.id.linearlayout_new_canvas).performClick();
        Tablet.press(Tablet.alert(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(Global.mMainOriginalPath.contains("ppcp"));
        main.findViewById(R.id.linearlayout_new_canvas).performClick();
        Tablet.press(Tablet.alert(), DialogInterface.BUTTON_POSITIVE);
        Tablet.frame(main);
        assertEquals("", Global.mMainOriginalPath);
        assertEquals(0, Color.alpha(layer().getPixel(128, 96)));
    }

    @Test
    public void saveWritesThePictureAndTheDrawingAndShareSendsIt() throws Exception {
        Tablet.drag(main, 200, 300, 600, 300);
        main.findViewById(R.id.linearlayout_save_file).performClick();
        // The test waits for the toast, because saving completes later than the click.
        Tablet.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.Com_saved)));
        File[] saved = Tablet.SKETCH.listFiles((dir, name) -> name.startsWith("ColorPenSketch_") && name.endsWith(".png"));
        assertEquals(1, saved.length);
        Bitmap png = BitmapFactory.decodeStream(new java.io.FileInputStream(saved[0]));
        // The saved PNG has the blue stroke at 400, 300 and white at 400, 100, off the stroke,
        // where the drawing layer has no paint.
        assertEquals(Color.BLUE, png.getPixel(400, 300));
        assertEquals(Color.WHITE, png.getPixel(400, 100));

        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.linearlayout_share).performClick();
        // Sharing while offline only shows the network-failed toast. After Tablet.online(true), it
        // starts a chooser wrapping an ACTION_SEND whose stream URI has the provider_google
        // authority.
        assertEquals(main.getString(R.string.Net_network_failed_alert_dlg_message), ShadowToast.getTextOfLatestToast());
        Tablet.online(true);
        main.findViewById(R.id.linearlayout_share).performClick();
        final Intent[] chooser = new Intent[1];
        Tablet.until(() -> (chooser[0] = shadowOf(main).getNextStartedActivity()) != null);
        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(main.getString(R.string.provider_google), uri.getAuthority());
    }

    @Test
    public void backWithChangesSavesADraftThatTheNextStartRestores() {
        // Back with no drawing asks whether to leave, and declining keeps the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog leave = Tablet.alert();
        assertEquals(main.getString(R.string.Com_leave_app), shadowOf(leave).getMessage().toString());
        Tablet.press(leave, DialogInterface.BUTTON_NEGATIVE);

        Tablet.drag(main, 200, 300, 600, 300);
        // Back after a stroke asks about a draft instead. Accepting finishes the activity and
        // writes draft.png, which the next start loads back into the layer.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog draft = Tablet.alert();
        assertEquals(main.getString(R.string.save_draft_content), shadowOf(draft).getMessage().toString());
        Tablet.press(draft, DialogInterface.BUTTON_POSITIVE);
        Tablet.until(main::isFinishing);
        assertTrue(new File(Global.mDirectory, "draft.png").isFile());

        MainActivity next = nextStart();
        assertEquals(Color.BLUE, Tablet.drawingView(next).getMergedLayer().getPixel(400, 300));
    }

    @Test
    public void aLostDraftGivesAnEmptyCanvasAtTheNextStart() {
        // The preference claims a draft while its file is gone, and the next start must still
        // open, with an empty layer.
        PreferenceInfoManager.getInstance(main).setHasDraftImage(true);
        new File(Global.mDirectory, "draft.png").delete();
        MainActivity next = nextStart();
        assertEquals(0, Color.alpha(Tablet.drawingView(next).getMergedLayer().getPixel(400, 300)));
    }

    @Test
    public void lowStorageShowsTheStorageDialog() {
        // Robolectric's ShadowStatFs uses 4096-byte blocks, so 30 * 256 = 7680 free and available
        // blocks make 30 MiB on a root of 2^22 blocks, 16 GiB. Resuming the activity then shows
        // the not-enough-storage dialog.
        ShadowStatFs.registerStats("/", 1 << 22, 30 * 256, 30 * 256);
        Tablet.resume(main);
        AlertDialog dialog = Tablet.alert();
        assertEquals(main.getString(R.string.menu_storage_not_enough), shadowOf(dialog).getMessage().toString());
    }
}
