/*
 * Handles the buttons of the scanner first step's retry dialog. The positive button posts a
 * ScannerFirstStepRetryRunnable on the activity's uiHandler, which repeats the request chosen by
 * verifyStep; any other button finishes the activity.
 */
package biz.bradavel.air4home.and.ui.copy;

import android.content.DialogInterface;

class ScannerFirstStepRetryListener implements DialogInterface.OnClickListener {
    final ScannerFirstStepActivity activity;
    final boolean verifyStep;

    @Override
    public void onClick(DialogInterface dialogInterface, int option) {
        if(option == DialogInterface.BUTTON_POSITIVE)
            activity.uiHandler.post(new ScannerFirstStepRetryRunnable(this));
        else
            activity.finish();
    }

    ScannerFirstStepRetryListener(ScannerFirstStepActivity activity, boolean verifyStep) {
        this.activity = activity;
        this.verifyStep = verifyStep;
    }
}
