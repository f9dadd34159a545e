/*
 * Fills the shared brush attribute fields with fixed airbrush settings, reading the size limits
 * and default color from app resources through the given context, so the context must be able to
 * reach those resources.
 */
package com.zenvetia.colorpen.structure.brush_structure;

import android.content.Context;

import com.zenvetia.colorpen.R;
import com.zenvetia.colorpen.structure.BrushAttribute;

public class AirBrush extends BrushAttribute {

    public AirBrush(Context context) {

        super();
        this.mAngle = 0.0f;
        this.mAngleJitter = 0.0f;
        this.mAutoStrokeCount = 1;
        this.mAutoStrokeDistribution = 1.0f;
        this.mAutoStrokeJointPitch = 0.5f;
        this.mAutoStrokeStraight = 0.5f;
        // By mColorPatchAlpha's rule, about 42% of the color comes from center particles and 58%
        // from the top particle.
        this.mColorPatchAlpha = 0.41848618f;
        this.mColoringType = coloringType.normal.ordinal();
        this.mIsEraser = false;
        this.mJitterBrightness = 0.0f;
        this.mJitterHue = 0.0f;
        this.mJitterSaturation = 0.0f;
        this.mLineEndAlphaScale = 0.0f;
        this.mLineEndFadeLength = 0;
        this.mLineEndSizeScale = 0.0f;
        this.mLineEndSpeedLength = 0.0f;
        this.mLineTaperFadeLength = 0;
        this.mLineTaperStartLength = 0;
        this.mMaskImageArray0 = R.drawable.brush_05;

        // getDimension returns pixel values scaled for the device, so these sizes change with
        // screen density.
        this.mMaxSize = context.getResources().getDimension(R.dimen.air_pen_max_size);
        this.mMinSize = context.getResources().getDimension(R.dimen.air_pen_min_size);
        this.mSize = context.getResources().getDimension(R.dimen.air_pen_size);
        this.mSmudgingPatchAlpha = 0.9f;
        // Advances about 0.267 of the brush width per particle; a 20 px brush places one about
        // every 5.3 px.
        this.mSpacing = 0.2671033394f;
        this.mSpread = 0.0f;
        this.mTextureDepth = 0.0f;
        this.mTraceMode = false;
        this.mUseDeviceAngle = false;
        this.mUseFirstJitter = false;
        this.mUseFlowingAngle = false;
        this.mUseSmudging = false;
        this.mDefaultColor = context.getResources().getColor(R.color.yellow);
        this.mImageCount = 1;
    }
}
