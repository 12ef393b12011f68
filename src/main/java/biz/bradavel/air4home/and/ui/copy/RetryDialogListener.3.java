package biz.bradavel.air4home.and.ui.copy;

import android.content.DialogInterface;

class RetryDialogListener implements DialogInterface.OnClickListener {

    final RegisterManuallyHcsActivity activity;
    final boolean isSourceGate;

    RetryDialogListener(RegisterManuallyHcsActivity activity, boolean isSourceGate) {
        this.activity = activity;
        this.isSourceGate = isSourceGate;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button retries. Posting the retry lets it run after the dialog click
        // handler has returned.
        if (which == DialogInterface.BUTTON_POSITIVE ) {
            activity.uiHandler.post( new RetryRunnable(this) );
        }
    }
}
