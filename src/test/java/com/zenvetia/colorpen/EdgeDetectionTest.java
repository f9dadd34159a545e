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
import android.graphics.Paint;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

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
        photo = new File("/sdcard/Pictures/photo.jpg");
        photo.getParentFile().mkdirs();
        savePhoto(photo);
    }

    /** A photo of a few shapes: a red square, a blue disc and a green bar on light grey. */
    static void savePhoto(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(230, 230, 230));
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(50, 50, 150, 150, paint);
        paint.setColor(Color.BLUE);
        canvas.drawCircle(280, 100, 50, paint);
        paint.setColor(Color.rgb(40, 160, 40));
        canvas.drawRect(100, 190, 300, 260, paint);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
    }

    /** Import, then the original-or-line dialog's choice; returns the EdgeDetection screen. */
    private EdgeDetection importPhoto(int choice) {
        Tablet.pickFromGallery(main, photo);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(choice).performClick();
        EdgeDetection edge = Tablet.follow(main, EdgeDetection.class);
        Tablet.until(() -> photoView(edge) != null);
        Tablet.frame(edge);
        return edge;
    }

    static PhotoView photoView(android.app.Activity activity) {
        ViewGroup frame = (ViewGroup) activity.findViewById(
                activity instanceof EdgeDetection ? R.id.FrameLayout_edge : R.id.FrameLayout_cut_process);
        return frame.getChildCount() > 0 ? (PhotoView) frame.getChildAt(0) : null;
    }

    private Bitmap finish(EdgeDetection edge) {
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
}
