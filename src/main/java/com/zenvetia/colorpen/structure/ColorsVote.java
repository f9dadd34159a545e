/*
 * Holds a named vote, its ID and its color items; the constructor stores each argument as given,
 * with the list kept by reference.
 */
package com.zenvetia.colorpen.structure;

import java.util.ArrayList;

public class ColorsVote {
    public String mVoteName;
    public String mVoteID;
    public ArrayList<NewColorItem> mColorNumberArrayList;

    public ColorsVote(String voteName, ArrayList<NewColorItem> colorNumberArrayList, String voteID) {
        this.mVoteName = voteName;
        this.mVoteID = voteID;
        this.mColorNumberArrayList = colorNumberArrayList;
    }
}
