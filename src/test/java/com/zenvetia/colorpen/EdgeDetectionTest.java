/*
 * Robolectric tests of importing a picture into the canvas. `setUp` writes a JPEG of known shapes
 * to a fixed path, and `importPhoto` picks it from the gallery and answers the original-or-line
 * dialog, which opens `EdgeDetection`. A test then works that screen's controls, and `finish`
 * returns to the canvas and reads the picture from the canvas's `PhotoView`. `photoView` and
 * `blackPixels` are static so other tests in the package can share them. Besides pixels, tests
 * check shared `Global` fields such as the threshold, filter and working paths.
 */
package com.zenvetia.colorpen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.content.Intent;
import android.graphics.Paint;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

/** Photo and camera import through the EdgeDetection screen, as a user imports. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Tablet.QUALIFIERS)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EdgeDetectionTest {

    private MainActivity main;
    private File photo;

    @Before
    public void setUp() throws Exception {
        Tablet.prepare(2000);
        main = Tablet.canvas();
        // A fixed external-storage path; its parent folders are created before the photo is
        // written there.
        photo = new File("/sdcard/Pictures/photo.jpg");
        photo.getParentFile().mkdirs();
        savePhoto(photo);
    }

    /** A photo of a few shapes: a red square, a blue disc and a green bar on light grey. */
    static void savePhoto(File file) throws Exception {
        // 400 by 300, so a rotation must swap these to 300 by 400.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // a light grey gradient from top to bottom, as light falls on a photo's background
        Paint paint = new Paint();
        // A vertical grey gradient from 120 to 250 gives the background brightness that varies
        // down the picture, so the threshold has something to change.
        paint.setShader(new android.graphics.LinearGradient(0, 0, 0, 300, Color.rgb(120, 120, 120),
                Color.rgb(250, 250, 250), android.graphics.Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, 400, 300, paint);
        paint.setShader(null);
        paint.setColor(Color.RED);
        // The square spans 50..150 on both axes: its left edge at x 50 becomes a black line, and
        // its inside at (100, 100) stays white.
        canvas.drawRect(50, 50, 150, 150, paint);
        paint.setColor(Color.BLUE);
        // The disc's centre (280, 100) is the point the original-image test checks for blue.
        canvas.drawCircle(280, 100, 50, paint);
        paint.setColor(Color.rgb(40, 160, 40));
        canvas.drawRect(100, 190, 300, 260, paint);
        FileOutputStream out = new FileOutputStream(file);
        // JPEG at quality 95 shifts colours slightly, which is why the original-image test checks
        // ranges rather than exact colours.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
    }

    /** Import, then the original-or-line dialog's choice; returns the EdgeDetection screen. */
    private EdgeDetection importPhoto(int choice) {
        // `choice` is the dialog view to click, either the original-image or the line-image
        // option.
        Tablet.pickFromGallery(main, photo);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(choice).performClick();
        EdgeDetection edge = Tablet.follow(main, EdgeDetection.class);
        // The picture loads in the background, so the test waits until a `PhotoView` has been
        // added.
        Tablet.until(() -> photoView(edge) != null);
        Tablet.frame(edge);
        return edge;
    }

    static PhotoView photoView(android.app.Activity activity) {
        // `EdgeDetection` keeps its `PhotoView` in `FrameLayout_edge`, while the canvas keeps it
        // in `FrameLayout_cut_process`.
        ViewGroup frame = (ViewGroup) activity.findViewById(
                activity instanceof EdgeDetection ? R.id.FrameLayout_edge : R.id.FrameLayout_cut_process);
        // Returns null before any `PhotoView` is added, which the waiting loops rely on.
        return frame.getChildCount() > 0 ? (PhotoView) frame.getChildAt(0) : null;
    }

    private Bitmap finish(EdgeDetection edge) {
        // Finishing closes `EdgeDetection`; the test waits for that, returns to the canvas and
        // lays it out before reading the resulting bitmap.
        edge.findViewById(R.id.linearLayout_button_finish).performClick();
        Tablet.until(edge::isFinishing);
        Tablet.back(edge, main);
        Tablet.frame(main);
        return photoView(main).getBitmap();
    }

    @Test
    public void aPhotoImportedAsLineArtComesBackAsBlackLines() {
        EdgeDetection edge = importPhoto(R.id.linearLayout_transfer_line_image);
        Tablet.screenshot(edge, "edge_detection");
        Bitmap picture = finish(edge);
        Tablet.save(picture, "line_art");
        Tablet.screenshot(main, "canvas_line_art");
        assertEquals(400, picture.getWidth());
        assertEquals(Color.BLACK, picture.getPixel(50, 100));
        assertEquals(Color.WHITE, picture.getPixel(100, 100));
        assertEquals(Color.WHITE, picture.getPixel(20, 20));
        assertTrue(new File(Global.mLineMainPath).isFile());
    }

    static int blackPixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int n = 0;
        for (int p : pixels) {
            // Alpha is masked off, so both opaque black 0xFF000000 and fully transparent
            // 0x00000000 count.
            if ((p & 0xFFFFFF) == 0) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void aPhotoImportedAsAnOriginalIsThePhotoItself() {
        EdgeDetection edge = importPhoto(R.id.linearLayout_orignial_image);
        Bitmap picture = finish(edge);
        assertEquals(Global.mLineMainPath, "");
        int red = picture.getPixel(100, 100);
        // The square's centre must be strongly red and weakly green, allowing for JPEG drift.
        assertTrue(Color.red(red) > 200 && Color.green(red) < 60);
        assertTrue(Color.blue(picture.getPixel(280, 100)) > 200);
    }

    @Test
    public void theThresholdChangesTheLinesAndIsKept() {
        EdgeDetection edge = importPhoto(R.id.linearLayout_transfer_line_image);
        int before = blackPixels(photoView(edge).getBitmap());
        android.widget.SeekBar threshold = (android.widget.SeekBar) edge.findViewById(R.id.seekbar_threshold);
        // x is 250/255 of the way along the track, measured between the left and right paddings;
        // the swipe starts 50 px to its left and ends there.
        float x = threshold.getPaddingLeft() + 250 / 255f * (threshold.getWidth() - threshold.getPaddingLeft() - threshold.getPaddingRight());
        Tablet.swipe(threshold, x - 50, threshold.getHeight() / 2f, x, threshold.getHeight() / 2f);
        int after = blackPixels(photoView(edge).getBitmap());
        // The higher threshold gives fewer black pixels than the first detection.
        assertTrue(after < before);
        int kept = threshold.getProgress();
        Bitmap picture = finish(edge);
        assertEquals(kept, Global.mThresholdValue);
        // The canvas copy may differ slightly, so the tolerance is `after / 20 + 5`: for 2000
        // black pixels, 105.
        assertEquals(after, blackPixels(picture), after / 20 + 5);
    }

    @Test
    public void theDenseFilterShowsItsProgressAndGivesOtherLines() {
        EdgeDetection edge = importPhoto(R.id.linearLayout_transfer_line_image);
        Bitmap simple = photoView(edge).getBitmap();
        edge.findViewById(R.id.linearlayout_filter).performClick();
        // The filter popup is private to the activity, so it is read by reflection.
        android.widget.PopupWindow filter = org.robolectric.util.ReflectionHelpers.getField(edge, "mFilterPopupWindow");
        filter.getContentView().findViewById(R.id.linearlayout_dense).performClick();
        android.widget.ProgressBar progress = (android.widget.ProgressBar) edge.findViewById(R.id.progressbar_initial);
        // The progress bar shows right after choosing the dense filter and is gone once the work
        // ends at 100.
        assertEquals(android.view.View.VISIBLE, progress.getVisibility());
        Tablet.until(() -> progress.getVisibility() == android.view.View.GONE);
        assertEquals(100, progress.getProgress());
        Tablet.screenshot(edge, "dense_filter");
        // After filtering the view shows its original bitmap, so that bitmap is compared pixel by
        // pixel with the simple result.
        Bitmap dense = photoView(edge).getOriginalBitmap();
        assertTrue(photoView(edge).getIsShowOriginalImage());
        int differ = 0;
        for (int y = 0; y < dense.getHeight(); y++) {
            for (int x = 0; x < dense.getWidth(); x++) {
                if (dense.getPixel(x, y) != simple.getPixel(x, y)) {
                    differ++;
                }
            }
        }
        assertTrue(differ > 1000);
        finish(edge);
        // Finishing keeps the dense filter's value, 1, in `Global`.
        assertEquals(1, Global.mFilter);
    }

    @Test
    public void aRotatedPictureComesOutRotated() {
        EdgeDetection edge = importPhoto(R.id.linearLayout_transfer_line_image);
        edge.findViewById(R.id.imageview_right).performClick();
        Bitmap picture = finish(edge);
        assertEquals(300, picture.getWidth());
        assertEquals(400, picture.getHeight());
        // turned clockwise: the red square's top edge (y = 50, x 50..150) is now near column 249
        assertTrue(blackPixels(Bitmap.createBitmap(picture, 244, 60, 11, 80)) > 60);
        // (200, 100) in the turned picture lies clear of every shape's outline and stays white.
        assertEquals(Color.WHITE, picture.getPixel(200, 100));
    }

    @Test
    public void aCropKeepsOnlyThatRegionUpright() {
        EdgeDetection edge = importPhoto(R.id.linearLayout_transfer_line_image);
        edge.findViewById(R.id.imageview_cut).performClick();
        // The `CornerView` is the second child of the frame, above the `PhotoView`.
        CornerView corners = (CornerView) ((ViewGroup) edge.findViewById(R.id.FrameLayout_edge)).getChildAt(1);
        float[] rect = new float[8];
        // Fills eight floats with the current corner positions as x, y pairs, in the same order as
        // `target`.
        corners.getCornerRect(rect);
        // the four corners (bottom-left, bottom-right, top-left, top-right) dragged around the red square
        float[] target = {30, 170, 170, 170, 30, 30, 170, 30};
        // Maps the picture coordinates in `target` to the points to drag to, in place.
        photoView(edge).mapPoint(target);
        android.view.View zoom = edge.findViewById(R.id.zoomlayout_edge);
        for (int i = 0; i < 8; i += 2) {
            Tablet.swipe(zoom, rect[i], rect[i + 1], target[i], target[i + 1]);
        }
        Tablet.screenshot(edge, "crop");
        Bitmap picture = finish(edge);
        Tablet.save(picture, "cropped");
        // The target is 140 by 140 around the square, so the cropped picture is square within 4
        // px.
        assertEquals(picture.getWidth(), picture.getHeight(), 4);
        int w = picture.getWidth();
        assertEquals(Color.WHITE, picture.getPixel(w / 2, w / 2));
        // The square's left edge is 20 of 140 px in, about w/8, so a 9-px-wide strip there over
        // the middle half of the height must be mostly black.
        assertTrue(blackPixels(Bitmap.createBitmap(picture, w / 8 - 4, w / 4, 9, w / 2)) > w / 4);
    }

    @Test
    public void cancelKeepsTheCanvasAndDeletesTheWorkingFiles() {
        EdgeDetection edge = importPhoto(R.id.linearLayout_transfer_line_image);
        // The two working files are private fields of the activity, read by reflection; both exist
        // until cancel.
        String bmp = org.robolectric.util.ReflectionHelpers.getField(edge, "mImportPicturePath");
        String copy = org.robolectric.util.ReflectionHelpers.getField(edge, "mTempImportPicturePath");
        assertTrue(new File(bmp).isFile() && new File(copy).isFile());
        edge.findViewById(R.id.linearLayout_button_cancel).performClick();
        assertTrue(edge.isFinishing());
        Tablet.back(edge, main);
        assertFalse(new File(bmp).exists());
        assertFalse(new File(copy).exists());
        assertEquals("", Global.mMainOriginalPath);
        Tablet.drag(main, 200, 300, 600, 300);
        // The canvas still draws after cancelling; the drag's midpoint is blue.
        assertEquals(Color.BLUE, Tablet.drawingView(main).getMergedLayer().getPixel(400, 300));
    }

    @Test
    public void theCameraAsksForItsPermissionAndItsPhotoGoesToTheDialog() throws Exception {
        main.findViewById(R.id.linearlayout_camera).performClick();
        // The camera first asks for a permission, granted here, before the capture intent starts.
        Tablet.answerPermissions(main, true);
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The output URI comes from the app's provider authority.
        android.net.Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        assertEquals(main.getString(R.string.provider_google), output.getAuthority());
        String path = org.robolectric.util.ReflectionHelpers.getField(main, "mCameraImagePath");
        // Stands in for the camera by writing the photo where the activity asked it to be saved,
        // then returning `RESULT_OK`.
        savePhoto(new File(path));
        shadowOf(main).receiveResult(capture, android.app.Activity.RESULT_OK, new Intent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.linearLayout_transfer_line_image).performClick();
        EdgeDetection edge = Tablet.follow(main, EdgeDetection.class);
        // The captured file's path reaches `EdgeDetection` as its `IMAGE_PATH` extra.
        assertEquals(path, edge.getIntent().getStringExtra("IMAGE_PATH"));
    }

    @Test
    public void compareAndReDetectWorkOnTheOriginal() {
        Bitmap line = finish(importPhoto(R.id.linearLayout_transfer_line_image));
        android.view.View compare = main.findViewById(R.id.linearlayout_compare);
        long t = android.os.SystemClock.uptimeMillis();
        // Holding the compare button shows the original picture and hides the drawing layer;
        // lifting restores both.
        compare.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(photoView(main).getIsShowOriginalImage());
        assertEquals(android.view.View.INVISIBLE, Tablet.drawingView(main).getVisibility());
        compare.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 300, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        assertFalse(photoView(main).getIsShowOriginalImage());
        assertEquals(android.view.View.VISIBLE, Tablet.drawingView(main).getVisibility());

        Tablet.drag(main, 20, 280, 380, 280);
        android.view.View mode = main.findViewById(R.id.linearlayout_edge_detection);
        // Two zero-length swipes act as two taps, which open edge detection again on the original
        // picture with `RE_EDGEDETECTION` set.
        Tablet.swipe(mode, 5, 5, 5, 5);
        Tablet.swipe(mode, 5, 5, 5, 5);
        EdgeDetection again = Tablet.follow(main, EdgeDetection.class);
        assertTrue(again.getIntent().getBooleanExtra("RE_EDGEDETECTION", false));
        assertEquals(Global.mMainOriginalPath, again.getIntent().getStringExtra("IMAGE_PATH"));
        Tablet.until(() -> photoView(again) != null);
        Tablet.frame(again);
        again.findViewById(R.id.imageview_left).performClick();
        again.findViewById(R.id.linearLayout_button_finish).performClick();
        android.app.AlertDialog warning = Tablet.alert();
        // After drawing on the canvas, rotating and finishing a re-detection asks first with the
        // continue-cut message.
        assertEquals(again.getString(R.string.Com_dialog_continue_cut_content), shadowOf(warning).getMessage().toString());
    }

    @Test
    public void leavingAndComingBackDuringTheFirstLoadLoadsItOnce() {
        Tablet.pickFromGallery(main, photo);
        // the load waits in the background while the user switches apps and back
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ShadowDialog.getLatestDialog().findViewById(R.id.linearLayout_transfer_line_image).performClick();
        EdgeDetection edge = Tablet.follow(main, EdgeDetection.class);
        Tablet.resume(edge);
        background.runAll();
        // Passing null drops the executor override so later tasks run normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        Tablet.until(() -> photoView(edge) != null);
        Tablet.run(500);
        // The single load ends showing line art, not the original, and its result still has the
        // black left edge.
        assertFalse(photoView(edge).getIsShowOriginalImage());
        assertEquals(Color.BLACK, finish(edge).getPixel(50, 100));
    }

    @Test
    public void aBmpWithALargerHeaderIsReadFromItsDataOffsetAndAnImmutablePictureIsThresholded() throws Exception {
        // 2x1 pixels, 24 bits, a 108-byte info header, then 4 bytes before the pixel rows
        java.nio.ByteBuffer bmp = java.nio.ByteBuffer.allocate(134).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // File header: signature, file size 134, reserved 0, then the pixel data offset 126, which
        // is 14 + 108 + 4.
        bmp.put((byte) 'B').put((byte) 'M').putInt(134).putInt(0).putInt(126);
        // A 108-byte info header: width 2, height 1, one plane, 24 bits, no compression, and 8
        // bytes of pixels, since the 6-byte row is padded to 4-byte alignment.
        bmp.putInt(108).putInt(2).putInt(1).putShort((short) 1).putShort((short) 24).putInt(0).putInt(8);
        bmp.position(126);
        // BMP stores pixels blue, green, red, so these six bytes are a red pixel then a blue one,
        // as asserted below.
        bmp.put(new byte[]{0, 0, (byte) 255, (byte) 255, 0, 0});
        FileOutputStream out = new FileOutputStream(new File(Global.mDirectory, "v4.bmp"));
        out.write(bmp.array());
        out.close();
        BmpInfo info = PPUtility.loadWindowsbitmap(Global.mDirectory + "/", "v4.bmp");
        assertEquals(Color.RED, info.mRawData[0]);
        assertEquals(Color.BLUE, info.mRawData[1]);

        // A bitmap made from an int array is immutable, which the threshold call must handle.
        Bitmap immutable = Bitmap.createBitmap(new int[]{Color.BLACK, Color.WHITE}, 2, 1, Bitmap.Config.ARGB_8888);
        Bitmap thresholded = PPUtility.grayToBlackAndWhiteWithThreshold(immutable, 128);
        // At threshold 128 the black pixel comes out white and the white pixel comes out 0.
        assertEquals(Color.WHITE, thresholded.getPixel(0, 0));
        assertEquals(0, thresholded.getPixel(1, 0));
    }
}
