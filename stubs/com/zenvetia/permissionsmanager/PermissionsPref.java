/*
 * Stand-in for the permissions manager library: the request that LaunchPage and MainActivity hand
 * to PermissionMain. The three lists are matched by index.
 */
package com.zenvetia.permissionsmanager;

import java.io.Serializable;
import java.util.ArrayList;

public class PermissionsPref implements Serializable {

    public ArrayList<String> mPermissions;
    public ArrayList<String> mReasons;
    public ArrayList<String> mSettings;
    public boolean mShowReason;

    public PermissionsPref(ArrayList<String> permissions, ArrayList<String> reasons,
                           ArrayList<String> settings, boolean showReason) {
        mPermissions = permissions;
        mReasons = reasons;
        mSettings = settings;
        mShowReason = showReason;
    }
}
