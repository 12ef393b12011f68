package biz.bradavel.air4home.and.ui.copy;

import android.content.DialogInterface;

/**
 * Handles the dialog shown once automatic retries run out. Retry reposts the step on the
 * activity's handler. Any other button finishes the activity.
 */
class RetryDialogListener implements DialogInterface.OnClickListener {
    final PositionRemoteActivity activity;
    final boolean identical;

    RetryDialogListener(PositionRemoteActivity positionRemoteActivity, boolean identical) {
        this.activity = positionRemoteActivity;
        this.identical = identical;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // -1 is the positive (retry) button
        if (which == -1) {
            // retryCount is untouched, so if this step fails again the dialog is shown again.
            this.activity.handler.post(new RetryRunnable(this));
        } else {
            this.activity.finish();
        }
    }
}
