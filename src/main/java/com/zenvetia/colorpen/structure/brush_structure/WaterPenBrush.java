/*
 * Sets the brush attribute fields for a water pen: blue default color, random angles, textured
 * particles, and sizes from water pen dimension resources read through the given context.
 */
package com.zenvetia.colorpen.structure.brush_structure;

import android.content.Context;

import com.zenvetia.colorpen.R;
import com.zenvetia.colorpen.structure.BrushAttribute;

public class WaterPenBrush extends BrushAttribute {
	
	public WaterPenBrush(Context context){
		super();
		this.mAngle = 0f;
		this.mAngleJitter = 1f;
		this.mAutoStrokeCount = 1;
		this.mAutoStrokeDistribution = 1f;
		this.mAutoStrokeJointPitch = 0.5f;    
		this.mAutoStrokeStraight = 0.5f;	
		// 36% of the color comes from center particles and 64% from the top particle.
		this.mColorPatchAlpha = 0.36f;
		this.mColoringType = coloringType.normal.ordinal();
		this.mIsEraser = false;
		this.mJitterBrightness = 0f;      
		this.mJitterHue = 0f;
		this.mJitterSaturation = 0f;
		this.mLineEndAlphaScale = 0f;
		this.mLineEndFadeLength = 0;
		this.mLineEndSizeScale = 0f;
		this.mLineEndSpeedLength = 0f;
		this.mLineTaperFadeLength = 0;
        this.mLineTaperStartLength = 0;
		this.mMaskImageArray0 = R.drawable.brush_10_gb11;
		
		this.mMaxSize = context.getResources().getDimension(R.dimen.water_pen_max_size);
		this.mMinSize = context.getResources().getDimension(R.dimen.water_pen_min_size);
		this.mSize = context.getResources().getDimension(R.dimen.water_pen_size);
		this.mSmudgingPatchAlpha = 0.9f;
		// This is the widest spacing of these brushes, about a third of the width; a 30 px brush
		// steps about 10 px.
		this.mSpacing = 0.3326359884f;
		this.mSpread = 0f;
		this.mTextureDepth = 0.3345705224f;
		this.mTraceMode = false;
		this.mUseDeviceAngle = false;
		this.mUseFirstJitter = false;
		this.mUseFlowingAngle = false;
		this.mUseSmudging = false;
		// This is the only brush here that sets this flag itself; false is also the field's
		// default, so the other brushes get the same value.
		this.mUseSingleLayerStroke = false;
		this.mDefaultColor = context.getResources().getColor(R.color.blue);		
		this.mImageCount = 1;
	}
}
