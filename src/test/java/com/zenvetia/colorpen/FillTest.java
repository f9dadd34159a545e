package com.zenvetia.colorpen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The fill tool on a template line image, as a user fills. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Tablet.QUALIFIERS)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FillTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Tablet.prepare(2000);
        main = Tablet.canvas();
        // template 1 is a circle of radius 70 around (128, 96) on a 256x192 picture
        Tablet.pickFromGallery(main, new File(Tablet.SKETCH, "ColorPenSketchTemplates/2048x1536_1_ppcp.png"));
        Tablet.until(() -> Tablet.frame(main) != null && Tablet.drawingView(main) != null
                && Tablet.drawingView(main).getMergedLayer() != null
                && Tablet.drawingView(main).getMergedLayer().getWidth() == 256);
        main.findViewById(R.id.imageview_color_fill).performClick();
    }

    private Bitmap layer() {
        return Tablet.drawingView(main).getMergedLayer();
    }

    @Test
    public void aTapInsideTheShapeFillsItInOneUndoStep() {
        Tablet.tap(main, 128, 96);
        Tablet.until(() -> Color.alpha(layer().getPixel(128, 96)) > 0);
        Tablet.save(Tablet.frame(main), "fill");
        int blue = layer().getPixel(128, 96);
        assertEquals(Color.BLUE, blue);
        assertEquals(blue, layer().getPixel(80, 96));
        assertEquals(blue, layer().getPixel(128, 40));
        assertEquals(0, Color.alpha(layer().getPixel(10, 10)));      // outside
        assertEquals(0, Color.alpha(layer().getPixel(198, 96)));     // on the line

        main.findViewById(R.id.linearlayout_undo).performClick();
        Tablet.run(200);
        assertEquals(0, Color.alpha(layer().getPixel(128, 96)));
    }

    @Test
    public void onlyTheRegionThatAStrokeClosedOffFills() {
        main.findViewById(R.id.imageview_pen).performClick();
        Tablet.drag(main, 128, 5, 128, 187);
        main.findViewById(R.id.imageview_color_fill).performClick();
        Tablet.tap(main, 90, 96);
        Tablet.until(() -> Color.alpha(layer().getPixel(90, 96)) == 255);
        assertEquals(Color.BLUE, layer().getPixel(90, 96));
        assertEquals(0, Color.alpha(layer().getPixel(170, 96)));
    }
}
