package com.zenvetia.colorpen.structure;

import android.graphics.drawable.Drawable;

/**
 * Plain holder of brush settings. Fields are public and mutable, and subclasses fill them in their
 * constructors; the base class sets nothing, so unset fields keep Java defaults (0, false, null).
 */
public class BrushAttribute {
    /**
     * Default angle of brush. In degrees. May be modified by jitter etc..
     */
    public float mAngle;

    /**
     * Fraction of how much randomness there is in particle angle
     */
    public float mAngleJitter;

    /**
     * Number of strokes to draw automatically towards the next point
     */
    public int mAutoStrokeCount;

    /**
     * Exponent that controls the distribution of the joints. 1=linear,
     * <1=more towards the start, >1=more towards the end.
     */
    public float mAutoStrokeDistribution;

    /**
     * Distance to the center particle, relative to pitch between particles
     */
    public float mAutoStrokeJointPitch;

    public int mAutoStrokeLength;

    public float mAutoStrokeStraight;

    /**
     * Set to 0 for 100% color from top particle, 1 for 100% color from center
     * particles (ignoring smudging), 0.5 for 50% from each, etc...
     */
    public float mColorPatchAlpha;

    /**
     * Stored elsewhere as an int via ordinal(), so reordering these constants changes what every
     * saved mColoringType value means.
     */
    public enum coloringType {
        /**
         * Add normal colorize data.
         */
        normal,
        /**
         * Add image colorize data, that will be colorize pattern all time.
         */
        imageAllTime,
        /**
         * Add image colorize data, that will be colorize pattern only in the beginning.
         */
        imageInitTime,
    }

    /**
     * This characteristic decides color filling rule.
     * <p/>
     * @see com.zenvetia.colorpen.structure.BrushAttribute.coloringType
     */
    public int mColoringType;

    /**
     * If true, enable eraser brush.
     */
    public boolean mIsEraser;

    // Jitters are randomized amounts, specified as fractions.

    /**
     * Amount of hue jitter per stroke (particle), where 1 = full cycle around hue color wheel
     */
    public float mJitterHue;
    /**
     * Brightness jitter. 1=full range anticipated 0~255 (black to white), jitter can be much higher for HSV brushes
     */
    public float mJitterBrightness;
    /**
     * Saturation jitter. 1=full range anticipated 0~255 (white to max saturation), jitter can be much higher for HSV brushes
     */
    public float mJitterSaturation;
    /**
     * No comment here; among the brush subclasses only false is ever assigned.
     */
    public boolean mUseFirstJitter;

    // Line end taper
    public int mLineEndFadeLength;
    public float mLineEndAlphaScale;
    public float mLineEndSizeScale;
    public float mLineEndSpeedLength;

    public int mLineTaperFadeLength;
    public int mLineTaperStartLength;

    public float mMaskWidth;

    /**
     * Rounded rectangle mask for easier strokes. mMaskRadius=0 results in normal mask image
     */
    public float mMaskRoundRadius;

    /**
     * Never assigned by any brush subclass, so it stays null unless set elsewhere.
     */
    public Drawable mMaskDrawable;

    /**
     * Mask image drawable resource id.
     */
    public int mMaskImageArray0;

    /**
     * Only mMaskImageArray0 is set by the brush subclasses; this and the later slots stay 0.
     */
    public int mMaskImageArray1;

    public int mMaskImageArray2;

    public int mMaskImageArray3;

    public int mMaskImageArray4;

    public int mMaskImageArray5;

    public int mMaskImageArray6;

    public int mMaskImageArray7;

    public int mMaskImageArray8;

    public int mMaskImageArray9;

    /**
     * Size of the rotated square that fits in a maskWidth circle to leave no masking on at any angle
     */
    public float mInnerRadius;

    /**
     * Never assigned by the brush subclasses and stays 0 unless set elsewhere.
     */
    public float mOuterRadius;

    /**
     * Not set by any brush subclass, so it stays 0.
     */
    public float mThreadPriority;

    /**
     * If true, enable threading
     */
    public boolean mUseThread;

    /**
     * Default particle width in pixels. This must be a floating point value to easily
     * handle fractal scaling. Image will be scaled to this size
     */
    public float mSize;

    /**
     * Maximum size for pinch zoom size changes
     */
    public float mMaxSize;

    /**
     * Minimum size for pinch zoom size changes
     */
    public float mMinSize;

    /**
     * Fraction of particle to make transparent with each recursive call
     */
    public float mSmudgingPatchAlpha;

    // Particle repetition
    /**
     * Fraction of brush width to advance before placing a new particle (between 0 and 1),
     * as well as to move brush back between strokes.
     */
    public float mSpacing;

    /**
     * How wide the spread is perpendicular to the line
     */
    public float mSpread;

    /**
     * Depth of texture sampling. Can be negative.
     */
    public float mTextureDepth;

    /**
     * False=blend colors by painting over, true=incremental blending like water
     */
    public boolean mTraceMode;

    /**
     * Flag use deviceAngle from events.
     */
    public boolean mUseDeviceAngle;

    /**
     * Flag specifies to keep particle angle parallel with direction of travel
     */
    public boolean mUseFlowingAngle;

    /**
     * Flag specifies if canvas particle based or full-canvas smudging
     */
    public boolean mUseSmudging;

    /**
     * Set brush color to something readily visible if the brush hasn't been assigned a specific color
     */
    public int mDefaultColor;

    /**
     * Number of particle image instances to create (positioned transversely along the brush axis)
     */
    public int mImageCount;

    /**
     * Flag use for set brush draw method.
     */
    public boolean mUseSingleLayerStroke;

}
