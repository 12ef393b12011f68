/*
 * Resends the name held by its RetryNameClickListener through setDeviceName on that listener's
 * activity.
 */
package biz.bradavel.air4home.and.ui;

class RetryNameRunnable implements Runnable {
    final RetryNameClickListener listener;

    RetryNameRunnable(RetryNameClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.setDeviceName(listener.name);
    }
}
