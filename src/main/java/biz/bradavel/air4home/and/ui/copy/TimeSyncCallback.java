/*
 * Receives the time from TimeSync during syncDeviceDate and writes it to the device through
 * DeviceManager. It keeps the activity and the fromSource flag, and passes itself to
 * SetTimeResultCallback so the reply can rerun the right registration.
 */
package biz.bradavel.air4home.and.ui.copy;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.helper.TimeSync;

import logging.Logger;

import org.joda.time.DateTime;

class TimeSyncCallback implements TimeSync.TimeCallback {

	final RegisterManuallyActivity activity;
	final boolean fromSource;

	/* package */ TimeSyncCallback(RegisterManuallyActivity activity, boolean fromSource) {
		this.activity = activity;
		this.fromSource = fromSource;
	}

	@Override
	public void onTimeResult(DateTime receivedTime) {
		Logger.log(RegisterManuallyActivity.TAG,
				"Date from NTP server: " + receivedTime.toString());
		DeviceManager.getInstance().setDeviceDateTime(
				activity,
				activity.getDevice(),
				receivedTime,
				new SetTimeResultCallback(this)
		);
	}
}
