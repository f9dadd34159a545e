/*
 * Holds one color value with an empty flag, an ID, and creation and modification time strings, all
 * filled straight from the constructor's arguments.
 */
package com.zenvetia.colorpen.structure;

/**
 * One color entry; null arguments are stored as null.
 */
public class NewColorItem {
    public int mColor;
    /**
     * Kept apart from mColor, so an item can be marked empty while it still holds a color value.
     */
    public boolean mIsEmpty;
    public String mColorID;
    public String mCreateTime;
    public String mModifyTime;


    public NewColorItem(int color, boolean isEmpty, String colorID, String createTime, String modifyTime) {
        this.mColor = color;
        this.mIsEmpty = isEmpty;
        this.mColorID = colorID;
        this.mCreateTime = createTime;
        this.mModifyTime = modifyTime;
    }
}
