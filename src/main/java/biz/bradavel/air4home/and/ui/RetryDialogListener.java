/*
 * Handles the retry dialog shown after repeated icon failures: the positive button posts a
 * RetryRunnable to the activity's handler to send the same icon again, and any other button
 * finishes the activity.
 */
package biz.bradavel.air4home.and.ui;

import android.content.DialogInterface;

import biz.bradavel.air4home.and.model.ActionIcon;

class RetryDialogListener implements DialogInterface.OnClickListener {

    final SelectActionIconActivity activity;
    final ActionIcon icon;

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (which == DialogInterface.BUTTON_POSITIVE) {
            activity.handler.post(new RetryRunnable(this));
        } else {
            activity.finish();
        }
    }

    RetryDialogListener(SelectActionIconActivity activity, ActionIcon icon) {
        this.activity = activity;
        this.icon = icon;
    }
}
