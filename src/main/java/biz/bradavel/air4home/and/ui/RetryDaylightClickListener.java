/*
 * Click handler for the daylight retry dialog of DeviceGateAdvancedDetailsActivity; on the
 * positive button it posts a RetryDaylightRunnable to the activity's handler, and other buttons do
 * nothing.
 */
package biz.bradavel.air4home.and.ui;

import android.content.DialogInterface;

class RetryDaylightClickListener implements DialogInterface.OnClickListener {

    final DeviceGateAdvancedDetailsActivity activity;
    final boolean enabled;

    RetryDaylightClickListener(DeviceGateAdvancedDetailsActivity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.handler.post(new RetryDaylightRunnable(this));
        }
    }
}
