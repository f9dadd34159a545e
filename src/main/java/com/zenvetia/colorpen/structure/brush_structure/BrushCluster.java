/*
 * Builds one attribute set per brush kind and stores them in a shared static array at slots PEN
 * through ERASER. It then hands that array to Brush.parseStyleData and keeps and returns the
 * result.
 */
package com.zenvetia.colorpen.structure.brush_structure;

import android.content.Context;

import com.zenvetia.colorpen.Brush;
import com.zenvetia.colorpen.structure.BrushAttribute;

public class BrushCluster {
    private static Brush[] mBrushList;
    private static BrushAttribute[] mBrushAttributeList = new BrushAttribute[5];

    public static final int PEN = 0;
    public static final int PENCIL = 1;
    public static final int WATER_PEN = 2;
    public static final int AIR_PEN = 3;
    public static final int ERASER = 4;
    public static final int FILL_UP = 5;

    /**
     * Each call creates fresh attribute objects and overwrites both static fields, so the arrays
     * from an earlier call are no longer held here.
     */
    public static Brush[] getAllBrush(Context context) {

        PenBrush penBrush = new PenBrush(context);
        PencilBrush pencilBrush = new PencilBrush(context);
        AirBrush airBrush = new AirBrush(context);
        WaterPenBrush waterPenBrush = new WaterPenBrush(context);
        EraserBrush eraserBrush = new EraserBrush(context);

        mBrushAttributeList[0] = penBrush;
        mBrushAttributeList[1] = pencilBrush;
        // Water pen goes in slot 2 and air pen in slot 3 to match WATER_PEN and AIR_PEN, not the
        // order they were created in.
        mBrushAttributeList[2] = waterPenBrush;
        mBrushAttributeList[3] = airBrush;
        mBrushAttributeList[4] = eraserBrush;

        mBrushList = Brush.parseStyleData(context, mBrushAttributeList);

        return mBrushList;
    }
}
