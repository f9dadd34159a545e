/*
 * Holds one color row that belongs to a color vote. The static strings are column names, and the
 * public fields carry one row's values. The seven-argument constructor fills the identity, color,
 * index and time fields. setColorInformation fills address, location and remarks in a separate
 * step.
 */
package com.zenvetia.colorpen.database.DataBaseTableFiled;

public class Colors {

    /**
     * Same column-name string as ColorVote.ID, so a color row can name the vote it belongs to.
     */
    public static final String ColorVoteID = "ColorVoteID";
    public static final String ID          = "ColorID";
    public static final String COLOR       = "color";
    public static final String COLOR_INDEX = "ColorIndex";
    public static final String NAME        = "ColorName";
    public static final String ADDRESS     = "ColorAddress";
    public static final String LATITUDE    = "ColorLatitude";
    public static final String LONGITUDE   = "ColorLongitude";
    public static final String REMARKS     = "ColorRemarks";
    
    public static final String CREATE_TIME = "CreateTime";
    public static final String MODIFY_TIME = "ModifyTime";
    
    public static final String RESERVED_ONE = "ReservedOne";
    public static final String RESERVED_TWO = "ReservedTwo";
    
    public String mColorVoteID    = "";
    public String mColorID = "";
    public String mColorName = "";
    public String mColorAddress = "";
    
    /**
     * Whole-number coordinates that default to 0; setColorInformation stores them as given, with
     * no scaling.
     */
    public long mColorLongitude = 0;
    public long mColorLatitude = 0;
    
    public String mColorRemarks = "";
    
    public String mColorCreateTime = "";
    public String mColorModifyTime = "";
    /**
     * Both default to 0 when the no-argument constructor is used.
     */
    public int mColor;
    public int mColorIndex;
    

    public Colors()
    {

    }

    /**
     * Address, location and remarks are not set here, so they keep their defaults ("" and 0) until
     * setColorInformation is called.
     */
    public Colors(String ColorVoteID, String ID, int color, int iColorIndex, String Name, String CreateTime, String ModifyTime)
    {
        mColorVoteID = ColorVoteID;
        mColorID = ID;
        mColor = color;
        mColorIndex = iColorIndex;
        mColorName = Name;
        mColorCreateTime = CreateTime;
        mColorModifyTime = ModifyTime;
    }
    
    /**
     * Overwrites all four fields at once with no checks, so passing null makes the string fields
     * null instead of "".
     */
    public void setColorInformation(String Address, long Longitude, long Latitude, String Remarks)
    {
    	mColorAddress = Address;
    	mColorLongitude = Longitude;
    	mColorLatitude = Latitude;
    	mColorRemarks = Remarks;
    }
}
