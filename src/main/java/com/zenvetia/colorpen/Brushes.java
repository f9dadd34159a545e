/*
 * Static brush lists with no instance state: get with a style returns the stylish list for 0 and
 * the photo list for any other value, and get without one returns the shared array; neither method
 * uses its Context.
 */
package com.zenvetia.colorpen;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Brushes {

    private static int[]       BRUSH_STYLES;

    private static Brush[]     mBrushList        = null;
    private static List<Brush> mStylishBrushList = new ArrayList<Brush>();

    private static List<Brush> mPhotoBrushList   = new ArrayList<Brush>();

    public static List<Brush> get(Context c, int style) {

        return (style == 0) ? mStylishBrushList : mPhotoBrushList;
    }

    public static Brush[] get(Context c) {

        return mBrushList;
    }

}
