/*
 * Holds one color-vote row: the static strings are its column names, and the public fields carry
 * the row's ID, name and two time strings, set directly or through the four-argument constructor.
 */
package com.zenvetia.colorpen.database.DataBaseTableFiled;

public class ColorVote {

    public static final String ID   = "ColorVoteID";
    public static final String NAME = "ColorVoteName";

    public static final String CREATE_TIME = "CreateTime";
    public static final String MODIFY_TIME = "ModifyTime";

    public static final String RESERVED_ONE = "ReservedOne";
    public static final String RESERVED_TWO = "ReservedTwo";

    public String mColorVoteID   = "";
    public String mColorVoteName = "";

    /**
     * Unlike the ID and name, the two time fields start as null rather than an empty string.
     */
    public String mCreateTime;
    public String mFixTime;

    public ColorVote() {

    }

    public ColorVote(String ID, String Name, String createTime, String fixTime)
    {
        mColorVoteID = ID;
        mColorVoteName = Name;
        mCreateTime = createTime;
        mFixTime = fixTime;
    }
}
