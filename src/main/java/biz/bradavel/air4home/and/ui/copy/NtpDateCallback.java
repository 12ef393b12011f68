/*
 * Receives the time fetched by TimeSync and writes it to the device through DeviceManager. It
 * passes itself to a DateSetResultCallback so the outcome can reach the activity together with the
 * original source-or-open-gate choice.
 */
package biz.bradavel.air4home.and.ui.copy;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.helper.TimeSync;

import logging.Logger;

import org.joda.time.DateTime;

class NtpDateCallback implements TimeSync.TimeCallback {

    final RegisterManuallyHcsActivity activity;
    final boolean isSourceGate;

    @Override
    public void onTimeResult(DateTime serverDate) {
        Logger.log(RegisterManuallyHcsActivity.TAG,"Date from NTP server: "+serverDate.toString() );
        DeviceManager.getInstance().setDeviceDateTime( activity, activity.getDevice(), serverDate, new DateSetResultCallback(this) );
    }

    NtpDateCallback(RegisterManuallyHcsActivity activity, boolean isSourceGate) {
        this.activity = activity;
        this.isSourceGate = isSourceGate;
    }
}
