/*
 * Builds run-time brushes from BrushAttribute presets: parseStyleData makes one Brush per preset,
 * and the constructor copies each setting into a public field that drawing code reads directly.
 * The mask image ids go into maskImageIdArray with zero entries dropped. Size is held in pixels.
 * getSizeFromScaledSize, setScaledSize and getScaledSize let it be set and read as a fraction
 * between the preset's minimum and maximum, all sharing mMinSize and mMaxSize.
 */
package com.zenvetia.colorpen;

import android.content.Context;

import com.zenvetia.colorpen.structure.BrushAttribute;

import java.util.ArrayList;

/**
 * Run-time brush read by DrawingView, made from a BrushAttribute preset.
 */
public class Brush {

    /**
     * Current size in px. It starts at the preset size and is changed only by setScaledSize.
     */
    public float size;
    public float spacing;
    public float lineEndSpeedLength;
    public float lineEndSizeScale;
    public float lineEndAlphaScale;
    public float spread;
    public float textureDepth;
    public float angle;
    public float angleJitter;
    public float smudgingPatchAlpha;
    public float colorPatchAlpha;
    public float jitterHue;
    public float jitterSaturation;
    public float jitterBrightness;

    public boolean isEraser;
    public boolean useSmudging;
    public boolean useDeviceAngle;
    public boolean useFlowingAngle;
    public boolean useSingleLayerStroke;
    public boolean useFirstJitter;

    public int[] maskImageIdArray;

    /**
     * Bounds of the scaled size, set once from the preset. A fraction of 0 maps to mMinSize and 1
     * maps to mMaxSize.
     */
    private float mMinSize;
    private float mMaxSize;

    /**
     * One Brush per attribute, in the same order.
     */
    public static Brush[] parseStyleData(Context context, BrushAttribute[] attributes) {
        Brush[] brushes = new Brush[attributes.length];
        for (int i = 0; i < attributes.length; i++) {
            brushes[i] = new Brush(attributes[i]);
        }
        return brushes;
    }

    private Brush(BrushAttribute a) {
        size = a.mSize;
        mMinSize = a.mMinSize;
        mMaxSize = a.mMaxSize;
        spacing = a.mSpacing;
        lineEndSpeedLength = a.mLineEndSpeedLength;
        lineEndSizeScale = a.mLineEndSizeScale;
        lineEndAlphaScale = a.mLineEndAlphaScale;
        spread = a.mSpread;
        textureDepth = a.mTextureDepth;
        angle = a.mAngle;
        angleJitter = a.mAngleJitter;
        smudgingPatchAlpha = a.mSmudgingPatchAlpha;
        colorPatchAlpha = a.mColorPatchAlpha;
        jitterHue = a.mJitterHue;
        jitterSaturation = a.mJitterSaturation;
        jitterBrightness = a.mJitterBrightness;
        isEraser = a.mIsEraser;
        useSmudging = a.mUseSmudging;
        useDeviceAngle = a.mUseDeviceAngle;
        useFlowingAngle = a.mUseFlowingAngle;
        useSingleLayerStroke = a.mUseSingleLayerStroke;
        useFirstJitter = a.mUseFirstJitter;

        // The ten mask slots are scanned in order and zero ids are skipped, so slots {5, 0, 7, 0,
        // ...} give maskImageIdArray {5, 7}.
        int[] masks = {a.mMaskImageArray0, a.mMaskImageArray1, a.mMaskImageArray2,
                a.mMaskImageArray3, a.mMaskImageArray4, a.mMaskImageArray5, a.mMaskImageArray6,
                a.mMaskImageArray7, a.mMaskImageArray8, a.mMaskImageArray9};
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (int id : masks) {
            if (id != 0) {
                ids.add(id);
            }
        }
        maskImageIdArray = new int[ids.size()];
        for (int i = 0; i < maskImageIdArray.length; i++) {
            maskImageIdArray[i] = ids.get(i);
        }
    }

    /**
     * The size in px for a fraction from 0 (smallest) to 1 (largest).
     */
    public float getSizeFromScaledSize(float scaledSize) {
        // Linear and not clamped. With min 2 and max 50, 0.5 gives 2 + 48 * 0.5 = 26, and values
        // outside 0 to 1 give sizes outside the range.
        return mMinSize + (mMaxSize - mMinSize) * scaledSize;
    }

    /**
     * Returns true only when the size changed, so that the caller rebuilds the brush.
     */
    public boolean setScaledSize(float scaledSize) {
        float newSize = getSizeFromScaledSize(scaledSize);
        // This is an exact float comparison, so only an identical result counts as unchanged.
        if (newSize == size) {
            return false;
        }
        size = newSize;
        return true;
    }

    public float getScaledSize() {
        // Equal bounds would divide by zero below, so the fraction is reported as 0.
        if (mMaxSize == mMinSize) {
            return 0f;
        }
        // Inverse of getSizeFromScaledSize: size 26 with bounds 2 and 50 gives (26 - 2) / 48 =
        // 0.5.
        return (size - mMinSize) / (mMaxSize - mMinSize);
    }
}
