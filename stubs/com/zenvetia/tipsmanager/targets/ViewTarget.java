/*
 * Stand-in for the tips tour library: a tip target given by its view id.
 */
package com.zenvetia.tipsmanager.targets;

import android.app.Activity;
import android.view.View;

public class ViewTarget implements Target {

    private int mViewId;
    private Activity mActivity;

    public ViewTarget(int viewId, Activity activity) {
        mViewId = viewId;
        mActivity = activity;
    }

    @Override
    public View getView() {
        return mActivity.findViewById(mViewId);
    }
}
