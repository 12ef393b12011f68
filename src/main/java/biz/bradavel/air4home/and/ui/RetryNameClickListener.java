/*
 * Click handler for the rename retry dialog; on the positive button it posts a RetryNameRunnable
 * to the activity's handler, and other buttons do nothing.
 */
package biz.bradavel.air4home.and.ui;

import android.content.DialogInterface;

class RetryNameClickListener implements DialogInterface.OnClickListener {

    final DeviceGateAdvancedDetailsActivity activity;
    final String name;

    RetryNameClickListener(DeviceGateAdvancedDetailsActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.handler.post(new RetryNameRunnable(this));
        }
    }
}
