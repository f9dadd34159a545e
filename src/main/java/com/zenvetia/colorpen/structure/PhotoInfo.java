package com.zenvetia.colorpen.structure;

/**
 * Image paths and settings for one photo. mAngle and color always start at 0; the path and edge
 * defaults are replaced by the arguments.
 */
public class PhotoInfo {
    public String mLineImageStorePath;
    public String mOriginalImageStorePath;
    public boolean mIsOriginal;
    public int mAngle;
    public int mLongEdge;
    public int color;

    public PhotoInfo(String lineImageStorePath, String originalImageStorePath, boolean isOriginal, int longEdge) {
        this.mLineImageStorePath = "";
        this.mOriginalImageStorePath = "";
        this.mAngle = 0;
        this.mLongEdge = -1;
        this.color = 0;

        this.mLineImageStorePath = lineImageStorePath;
        this.mOriginalImageStorePath = originalImageStorePath;
        this.mIsOriginal = isOriginal;
        // The caller supplies the edge length, so the -1 default never survives construction.
        this.mLongEdge = longEdge;
    }
}
