/*
 * Runs on the activity's uiHandler after a dialog retry and calls verifyFirstStep or
 * undoFirstStep, as the listener's verifyStep says.
 */
package biz.bradavel.air4home.and.ui.copy;

class ScannerFirstStepRetryRunnable implements Runnable {
    final ScannerFirstStepRetryListener listener;

    public void run() {
        if(listener.verifyStep) listener.activity.verifyFirstStep();
        else listener.activity.undoFirstStep();
    }

    ScannerFirstStepRetryRunnable(ScannerFirstStepRetryListener retryListener) {
        listener = retryListener;
    }
}
