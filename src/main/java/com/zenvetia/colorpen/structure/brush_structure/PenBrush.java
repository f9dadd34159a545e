/*
 * Sets the brush attribute fields for a pen that draws in black by default, with sizes taken from
 * pen dimension resources through the given context.
 */
package com.zenvetia.colorpen.structure.brush_structure;

import android.content.Context;

import com.zenvetia.colorpen.R;
import com.zenvetia.colorpen.structure.BrushAttribute;

public class PenBrush extends BrushAttribute {

	public PenBrush(Context context) {
		super();
		this.mAngle = 0.0f;
		// Angle jitter of 1.0 is the whole fraction of randomness, so particle angles vary as far
		// as this setting allows.
		this.mAngleJitter = 1.0f;
		this.mAutoStrokeCount = 1;
		this.mAutoStrokeDistribution = 1.0f;
		this.mAutoStrokeJointPitch = 0.5f;
		this.mAutoStrokeStraight = 0.5f;
		// All color comes from center particles and none from the top particle.
		this.mColorPatchAlpha = 1.0f;
		this.mColoringType = coloringType.normal.ordinal();
		this.mIsEraser = false;
		this.mJitterBrightness = 0.0f;
		this.mJitterHue = 0.0f;
		this.mJitterSaturation = 0.0f;
		this.mLineEndAlphaScale = 0f;
		this.mLineEndFadeLength = 0;
		this.mLineEndSizeScale = 0.0f;
		this.mLineEndSpeedLength = 0f;
		this.mLineTaperFadeLength = 0;
        this.mLineTaperStartLength = 0;
		this.mMaskImageArray0 = R.drawable.brush_01_gb45;

		this.mMaxSize = context.getResources().getDimension(R.dimen.pen_max_size);
		this.mMinSize = context.getResources().getDimension(R.dimen.pen_min_size);
		this.mSize = context.getResources().getDimension(R.dimen.pen_size);
		this.mSmudgingPatchAlpha = 0.9f;
		// Steps about 0.249 of the brush width per particle; a 20 px brush places a particle
		// roughly every 5 px.
		this.mSpacing = 0.2489539683f;
		this.mSpread = 0.0f;
		this.mTextureDepth = 0.0f;
		this.mTraceMode = false;
		this.mUseDeviceAngle = false;
		this.mUseFirstJitter = false;
		this.mUseFlowingAngle = false;
		this.mUseSmudging = false;
		this.mDefaultColor = context.getResources().getColor(R.color.black);
		this.mImageCount = 1;
	}
}
