package com.zenvetia.colorpen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.zenvetia.colorpen.strokesize.StrokeSizeCircleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Strokes of the five tools and the stroke size, drawn on the canvas as a user draws. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Tablet.QUALIFIERS)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintingTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Tablet.prepare(2000);
        main = Tablet.canvas();
    }

    /** Painted pixels across a horizontal stroke at row y: {count of painted rows, their alpha sum}. */
    static int[] crossSection(Bitmap layer, int x, int y) {
        int rows = 0, alpha = 0;
        for (int yy = Math.max(0, y - 80); yy < Math.min(layer.getHeight(), y + 80); yy++) {
            int a = Color.alpha(layer.getPixel(x, yy));
            if (a > 0) {
                rows++;
                alpha += a;
            }
        }
        return new int[]{rows, alpha};
    }

    @Test
    public void eachToolDrawsItsOwnStrokeAndTheEraserClearsIt() {
        int[] tools = {R.id.imageview_pen, R.id.imageview_pencil, R.id.imageview_waterpen, R.id.imageview_color_pen};
        int[][] sections = new int[tools.length][];
        for (int i = 0; i < tools.length; i++) {
            main.findViewById(tools[i]).performClick();
            int y = 150 + 150 * i;
            Tablet.drag(main, 200, y, 700, y);
            Bitmap layer = Tablet.drawingView(main).getMergedLayer();
            int centre = layer.getPixel(450, y);
            assertTrue(Color.alpha(centre) > 0);
            assertTrue(Color.blue(centre) > 200 && Color.red(centre) < 60);
            assertEquals(0, Color.alpha(layer.getPixel(450, y + 100)));
            assertEquals(0, Color.alpha(layer.getPixel(900, y)));
            sections[i] = crossSection(layer, 450, y);
        }
        Tablet.save(Tablet.drawingView(main).getMergedLayer(), "strokes");
        for (int i = 0; i < tools.length; i++) {
            for (int j = i + 1; j < tools.length; j++) {
                assertTrue(sections[i][0] != sections[j][0] || sections[i][1] != sections[j][1]);
            }
        }

        main.findViewById(R.id.imageview_pen).performClick();
        Tablet.tap(main, 1000, 300);
        assertEquals(0, Color.alpha(Tablet.drawingView(main).getMergedLayer().getPixel(1000, 300)));

        main.findViewById(R.id.imageview_eraser).performClick();
        Tablet.drag(main, 150, 150, 750, 150);
        assertEquals(0, Color.alpha(Tablet.drawingView(main).getMergedLayer().getPixel(450, 150)));
        assertTrue(Color.alpha(Tablet.drawingView(main).getMergedLayer().getPixel(450, 300)) > 0);
    }

    @Test
    public void theSizePopupShowsTheBrushSizeAndALargerSizeDrawsWider() {
        main.findViewById(R.id.imageview_pen).performClick();
        Tablet.drag(main, 200, 200, 700, 200);
        int thin = crossSection(Tablet.drawingView(main).getMergedLayer(), 450, 200)[0];

        main.findViewById(R.id.imageView_stroke).performClick();
        Tablet.run(50);
        SeekBar seekBar = (SeekBar) ReflectionHelpers.getField(main, "mStrokePopupSeekBar");
        assertTrue(seekBar.isShown());
        // the user drags the seek bar's thumb to 90%
        float x = seekBar.getPaddingLeft() + 0.9f * (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight());
        float y = seekBar.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 40, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(90, seekBar.getProgress(), 1);
        PopupWindow bubble = ReflectionHelpers.getField(seekBar, "mPopup");
        StrokeSizeCircleView circle = (StrokeSizeCircleView) bubble.getContentView().findViewById(R.id.sizePopupCircle);
        float expected = Tablet.drawingView(main).getBrush().getSizeFromScaledSize(seekBar.getProgress() / 100f) / 2;
        assertEquals(expected, (Float) ReflectionHelpers.getField(circle, "mRadius"), 0.01f);
        Tablet.screenshot(bubble.getContentView(), "stroke_size_bubble");

        Tablet.drag(main, 200, 500, 700, 500);
        int wide = crossSection(Tablet.drawingView(main).getMergedLayer(), 450, 500)[0];
        assertTrue(wide > thin + 10);
    }

    @Test
    public void aDrawingViewFromALayoutDrawsAndAPhotoViewMapsBeforeItsPicture() {
        DrawingView fromLayout = new DrawingView(main, (android.util.AttributeSet) null);
        android.widget.FrameLayout parent = new android.widget.FrameLayout(main);
        parent.addView(fromLayout);
        parent.layout(0, 0, 200, 100);
        fromLayout.layout(0, 0, 200, 100);
        fromLayout.draw(new android.graphics.Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        assertEquals(200, fromLayout.getMergedLayer().getWidth());

        float[] point = {10, 20};
        new PhotoView(main, null).mapPoint(point);
        assertEquals(10, point[0], 0);
    }
}
