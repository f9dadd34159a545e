/*
 * Device stand-in for the Mozbii colour pen SDK: the callbacks that the pen's wrapper calls.
 */
package com.ufro.android.mozbiisdk;

public interface MozbiiBleCallBack {

    void onMozbiiConnected();

    void onMozbiiDisconnected();

    void onMozbiiColorArrayChanged(int[] colors);

    void onMozbiiColorIndexChanged(int index);

    void onMozbiiBatteryStatusChanged(int battery);
}
