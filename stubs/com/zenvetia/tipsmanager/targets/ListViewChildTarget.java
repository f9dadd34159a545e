/*
 * Stand-in for the tips tour library: a tip target inside one row of a list.
 */
package com.zenvetia.tipsmanager.targets;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

public class ListViewChildTarget implements Target {

    private int mListViewId;
    private int mChildPosition;
    private int mChildViewId;
    private Activity mActivity;

    public ListViewChildTarget(int listViewId, int childPosition, int childViewId, Activity activity) {
        mListViewId = listViewId;
        mChildPosition = childPosition;
        mChildViewId = childViewId;
        mActivity = activity;
    }

    @Override
    public View getView() {
        ListView listView = (ListView) mActivity.findViewById(mListViewId);
        if (listView == null) {
            return null;
        }
        View row = listView.getChildAt(mChildPosition - listView.getFirstVisiblePosition());
        return row == null ? null : row.findViewById(mChildViewId);
    }
}
