/*
 * Stand-in for the permissions manager library: what PermissionMain returns, one entry per
 * requested permission.
 */
package com.zenvetia.permissionsmanager;

import java.io.Serializable;
import java.util.ArrayList;

public class PermissionsResult implements Serializable {

    public int mRequestNumber;
    public ArrayList<String> mManifestPermission = new ArrayList<String>();
    public ArrayList<Boolean> mIsGranted = new ArrayList<Boolean>();
    public ArrayList<Boolean> mHasRequest = new ArrayList<Boolean>();
}
