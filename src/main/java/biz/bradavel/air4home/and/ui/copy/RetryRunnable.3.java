package biz.bradavel.air4home.and.ui.copy;

/**
 * Reruns the registration mode that the listener recorded.
 */
class RetryRunnable implements Runnable {
    final RetryDialogListener listener;
    @Override
    public void run() {
        if (listener.isSourceGate) {
            listener.activity.registerWithSourceGate();
        } else {
            listener.activity.registerWithOpenGate();
        }
    }
    RetryRunnable(RetryDialogListener listener) {
        this.listener = listener;
    }
}
