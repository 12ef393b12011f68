package biz.bradavel.air4home.and.ui.copy;

/**
 * Repeats the failed registration step: source when fromSource is true, transmit otherwise.
 */
class RetryRunnable implements Runnable {

	final RetryDialogListener listener;

	/* package */ RetryRunnable(RetryDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		// try again
		if (listener.fromSource) {
			listener.activity.registerSource();
		} else {
			listener.activity.transmitRegistration();
		}
	}
}
