/*
 * Sets the brush attribute fields for an eraser: mIsEraser is true, and the sizes come from eraser
 * dimension resources read through the given context.
 */
package com.zenvetia.colorpen.structure.brush_structure;

import android.content.Context;

import com.zenvetia.colorpen.R;
import com.zenvetia.colorpen.structure.BrushAttribute;

public class EraserBrush extends BrushAttribute {

    public EraserBrush(Context context) {

        super();
        this.mAngle = 0.0f;
        this.mAngleJitter = 0.0f;
        this.mAutoStrokeCount = 1;
        this.mAutoStrokeDistribution = 1.0f;
        this.mAutoStrokeJointPitch = 0.5f;
        this.mAutoStrokeStraight = 0.5f;
        // At 1.0, all color comes from center particles and none from the top particle.
        this.mColorPatchAlpha = 1.0f;
        this.mColoringType = coloringType.normal.ordinal();
        this.mIsEraser = true;
        this.mJitterBrightness = 0.0f;
        this.mJitterHue = 0.0f;
        this.mJitterSaturation = 0.0f;
        // Both line-end scales are 1.0, whereas the pen, air and water pen brushes set them to 0.
        this.mLineEndAlphaScale = 1.0f;
        this.mLineEndFadeLength = 0;
        this.mLineEndSizeScale = 1.0f;
        this.mLineEndSpeedLength = 0.0f;
        this.mLineTaperFadeLength = 0;
        this.mLineTaperStartLength = 0;
        this.mMaskImageArray0 = R.drawable.brush_01;

        this.mMaxSize = context.getResources().getDimension(R.dimen.eraser_max_size);
        this.mMinSize = context.getResources().getDimension(R.dimen.eraser_min_size);
        this.mSize = context.getResources().getDimension(R.dimen.eraser_size);
        this.mSmudgingPatchAlpha = 0.0f;
        this.mSpacing = 0.2f;
        this.mSpread = 0.0f;
        this.mTextureDepth = 0.0f;
        this.mTraceMode = false;
        this.mUseDeviceAngle = false;
        this.mUseFirstJitter = false;
        this.mUseFlowingAngle = false;
        this.mUseSmudging = false;
        // mDefaultColor is never assigned here, so it keeps the Java default of 0.
        this.mImageCount = 1;
    }
}
