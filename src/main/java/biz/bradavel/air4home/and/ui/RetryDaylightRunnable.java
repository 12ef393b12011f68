/*
 * Runs one more setDaylightSaving attempt on the activity, using the flag stored in the listener
 * that posted it.
 */
package biz.bradavel.air4home.and.ui;

class RetryDaylightRunnable implements Runnable {
    final RetryDaylightClickListener listener;

    RetryDaylightRunnable(RetryDaylightClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.setDaylightSaving(listener.enabled);
    }
}
