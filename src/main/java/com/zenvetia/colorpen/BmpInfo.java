/*
 * Bundles a pixel array with its width and height; the constructor keeps the caller's array
 * reference rather than copying it.
 */
package com.zenvetia.colorpen;

public class BmpInfo {

    public int   mWidth;
    public int   mHeight;
    public int[] mRawData;

    public BmpInfo(int[] rawData, int width, int height) {

        mRawData = rawData;
        mWidth = width;
        mHeight = height;
    }
}
