/*
 * Sets the brush attribute fields for a pencil: gray default color, textured particles, and sizes
 * from pencil dimension resources read through the given context.
 */
package com.zenvetia.colorpen.structure.brush_structure;

import android.content.Context;

import com.zenvetia.colorpen.R;
import com.zenvetia.colorpen.structure.BrushAttribute;

public class PencilBrush extends BrushAttribute {

	public PencilBrush(Context context){
		super();
		this.mAngle = 0.0f;
		this.mAngleJitter = 0.0f;
		this.mAutoStrokeCount = 1;
		// An exponent just above 1 makes the auto-stroke joints lean slightly towards the end
		// instead of spacing them linearly.
		this.mAutoStrokeDistribution = 1.0292886f;
		this.mAutoStrokeJointPitch = 0.548117154811715481f;
		this.mAutoStrokeStraight = 0.5f;
		// About 27% of the color comes from center particles and 73% from the top particle.
		this.mColorPatchAlpha = 0.2688229064939371352f;
		this.mColoringType = coloringType.normal.ordinal();
		this.mIsEraser = false;
		this.mJitterBrightness = 0.0f;
		this.mJitterHue = 0.0f;
		this.mJitterSaturation = 0.0f;
		this.mLineEndAlphaScale = 0f;
		// This is the only brush here with a nonzero end fade length; its alpha scale stays 0
		// while its size scale is 1.0.
		this.mLineEndFadeLength = 1;
		this.mLineEndSizeScale = 1.0f;
		this.mLineEndSpeedLength = 0f;
		this.mLineTaperFadeLength = 0;
        this.mLineTaperStartLength = 0;
		this.mMaskImageArray0 = R.drawable.brush_04;

		this.mMaxSize = context.getResources().getDimension(R.dimen.pencil_max_size);
		this.mMinSize = context.getResources().getDimension(R.dimen.pencil_min_size);
		this.mSize = context.getResources().getDimension(R.dimen.pencil_size);
		this.mSmudgingPatchAlpha = 0.0f;
		this.mSpacing = 0.2f;
		this.mSpread = 0.0f;
		// The texture depth is positive, about 0.5; the field may also be negative.
		this.mTextureDepth = 0.5010604f;
		this.mTraceMode = false;
		this.mUseDeviceAngle = false;
		this.mUseFirstJitter = false;
		this.mUseFlowingAngle = false;
		this.mUseSmudging = false;
		this.mDefaultColor = context.getResources().getColor(R.color.gray);
		this.mImageCount = 1;
	}
}
