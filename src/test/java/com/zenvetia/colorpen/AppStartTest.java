package com.zenvetia.colorpen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
    public void firstRunReachesTheCanvas() {
        MainActivity main = Tablet.startApp();
        Tablet.screenshot(main, "canvas");
        SellPenActivity sellPen = Tablet.follow(main, SellPenActivity.class);
        Tablet.screenshot(sellPen, "sell_pen");
        assertTrue(new java.io.File(Tablet.SKETCH, "ColorPenSketchTemplates/2048x1536_20_ppcp.png").isFile());
    }
}
