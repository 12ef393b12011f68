/*
 * Runs on the activity's uiHandler after a dialog retry and calls verifySecondStep or
 * undoSecondStep, as the listener's verifyStep says.
 */
package biz.bradavel.air4home.and.ui.copy;

class ScannerSecondStepRetryRunnable implements Runnable {
    final ScannerSecondStepRetryListener listener;

    public void run() {
        if(listener.verifyStep) listener.activity.verifySecondStep();
        else listener.activity.undoSecondStep();
    }

    ScannerSecondStepRetryRunnable(ScannerSecondStepRetryListener retryListener) {
        listener = retryListener;
    }
}
