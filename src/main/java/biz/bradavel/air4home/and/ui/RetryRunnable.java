/*
 * Resends the icon held by its listener by calling setIcon on the listener's activity.
 */
package biz.bradavel.air4home.and.ui;

class RetryRunnable implements Runnable {

    final RetryDialogListener retryListener;

    RetryRunnable(RetryDialogListener retryListener) {
        this.retryListener = retryListener;
    }

    @Override
    public void run() {
        retryListener.activity.setIcon(retryListener.icon);
    }

}
