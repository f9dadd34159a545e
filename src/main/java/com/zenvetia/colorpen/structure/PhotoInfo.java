package com.zenvetia.colorpen.structure;

/**
 * Image paths and settings for one photo. mAngle and color always start at 0.
 */
public class PhotoInfo {
    public String mLineImageStorePath;
    public String mOriginalImageStorePath;
    public boolean mIsOriginal;
    public int mAngle;
    public int mLongEdge;
    public int color;

    public PhotoInfo(String lineImageStorePath, String originalImageStorePath, boolean isOriginal, int longEdge) {
        this.mAngle = 0;
        this.color = 0;

        this.mLineImageStorePath = lineImageStorePath;
        this.mOriginalImageStorePath = originalImageStorePath;
        this.mIsOriginal = isOriginal;
        this.mLongEdge = longEdge;
    }
}
