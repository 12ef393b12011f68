package biz.bradavel.air4home.and.ui.copy;

/**
 * Reruns whichever step the listener was built for: the identical copy or the clone from the
 * remote.
 */
class RetryRunnable implements Runnable {
    final RetryDialogListener listener;

    RetryRunnable(RetryDialogListener retryDialogListener) {
        this.listener = retryDialogListener;
    }

    @Override
    public void run() {
        if (this.listener.identical) {
            this.listener.activity.verifyPositionIdentical();
        } else {
            this.listener.activity.verifyPositionRemote();
        }
    }
}
