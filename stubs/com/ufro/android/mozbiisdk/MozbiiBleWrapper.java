/*
 * Device stand-in for the Mozbii colour pen SDK. There is no Bluetooth stack and no pen here: the
 * wrapper keeps one simulated pen (in range or not, its battery level, its colour slots and the
 * slot its tip is on). With no pen in range, scanning finds nothing, as on a tablet with no pen
 * nearby.
 */
package com.ufro.android.mozbiisdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;

public class MozbiiBleWrapper {

    /** What the wrapper posts to the handler when a scan finds the pen. */
    private static final int PEN_FOUND = -999999;

    private static boolean sPenInRange = false;
    private static int sBattery = 100;
    private static int[] sColors = new int[4];
    private static MozbiiBleWrapper sConnected;

    private Activity mActivity;
    private MozbiiBleCallBack mCallBack;
    private Handler mHandler;
    private boolean mIsConnected = false;

    public MozbiiBleWrapper(Activity activity, MozbiiBleCallBack callBack, Handler handler) {
        mActivity = activity;
        mCallBack = callBack;
        mHandler = handler;
    }

    /** Puts the simulated pen in range of the tablet, or takes it away, with its battery level. */
    public static void setPenInRange(boolean inRange, int battery) {
        sPenInRange = inRange;
        sBattery = battery;
    }

    /** The simulated pen's tip picks a colour into a slot, and a connected pen reports it. */
    public static void pickColor(int slot, int color) {
        sColors[slot] = color;
        if (sConnected != null) {
            sConnected.mCallBack.onMozbiiColorIndexChanged(slot);
            sConnected.mCallBack.onMozbiiColorArrayChanged(sColors.clone());
        }
    }

    public boolean initialize() {
        return checkBleHardwareAvailable();
    }

    public boolean checkBleHardwareAvailable() {
        return mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isConnected() {
        return mIsConnected;
    }

    public void startScanning() {
        if (!sPenInRange || mIsConnected) {
            return;
        }
        mIsConnected = true;
        sConnected = this;
        mHandler.sendEmptyMessage(PEN_FOUND);
        mCallBack.onMozbiiConnected();
    }

    public void stopScanning() {
    }

    public void disconnect() {
        if (!mIsConnected) {
            return;
        }
        mIsConnected = false;
        if (sConnected == this) {
            sConnected = null;
        }
        mCallBack.onMozbiiDisconnected();
    }

    public void updateBattery() {
        if (mIsConnected) {
            mCallBack.onMozbiiBatteryStatusChanged(sBattery);
        }
    }
}
