/*
 * Stand-in for the permissions manager library's permission page. Started for result with the
 * extra "PERMISSION_PREF"; it asks the system for the permissions not yet granted, shows the
 * reason (or the settings text, where the system will no longer ask) of each one denied, and
 * returns "ActivityPermissionsResultStatus" = 0 and "PermissionsResultStatus" = a
 * PermissionsResult.
 */
package com.zenvetia.permissionsmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

public class PermissionMain extends Activity {

    private static final int REQUEST_CODE = 1;

    private PermissionsPref mPref;

    private ArrayList<Boolean> mHasRequest = new ArrayList<Boolean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPref = (PermissionsPref) getIntent().getSerializableExtra("PERMISSION_PREF");

        ArrayList<String> ask = new ArrayList<String>();
        for (String permission : mPref.mPermissions) {
            boolean granted = checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            mHasRequest.add(!granted);
            if (!granted) {
                ask.add(permission);
            }
        }
        if (ask.isEmpty()) {
            finishWithResult();
        } else {
            requestPermissions(ask.toArray(new String[0]), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        String message = "";
        for (int i = 0; i < mPref.mPermissions.size(); i++) {
            String permission = mPref.mPermissions.get(i);
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                message += (shouldShowRequestPermissionRationale(permission)
                        ? mPref.mReasons.get(i) : mPref.mSettings.get(i)) + "\n";
            }
        }
        if (message.isEmpty() || !mPref.mShowReason) {
            finishWithResult();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(message.trim())
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithResult();
                    }
                })
                .show();
    }

    private void finishWithResult() {
        PermissionsResult result = new PermissionsResult();
        result.mRequestNumber = mPref.mPermissions.size();
        for (int i = 0; i < result.mRequestNumber; i++) {
            String permission = mPref.mPermissions.get(i);
            result.mManifestPermission.add(permission);
            result.mIsGranted.add(checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
            result.mHasRequest.add(mHasRequest.get(i));
        }
        Intent data = new Intent();
        data.putExtra("ActivityPermissionsResultStatus", 0);
        data.putExtra("PermissionsResultStatus", result);
        setResult(RESULT_OK, data);
        finish();
    }
}
