package util.cancel;

import android.os.CancellationSignal;

public final class CancelHandle {
    private boolean cancelled;
    private Object signal;
    private boolean cancelling;
    private CancelListener listener;


    /**
     * Only the first call runs the listener and cancels the signal. Both run outside the lock.
     * cancelling is cleared and waiters are notified even when a callback throws, and then the
     * throwable is rethrown.
     */
    public void cancel2() {
        Object currentSignal;
        CancelListener cancelListener;
        synchronized (this) {
            if (this.cancelled) {
                return;
            }
            this.cancelled = true;
            this.cancelling = true;
            cancelListener = this.listener;
            currentSignal = this.signal;

        }
        try {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            if (currentSignal != null) {
                ((CancellationSignal) currentSignal).cancel();
            }
        } catch (Throwable throwable) {
            synchronized (this) {
                this.cancelling = false;
                notifyAll();
            }
            throw throwable;
        }
        synchronized (this) {
            this.cancelling = false;
            notifyAll();
        }
    }


    public Object getSignal() {
        synchronized (this) {
            if (this.signal == null) {
                // Created lazily. If cancel2() already ran, the new signal is cancelled before it
                // is returned.
                this.signal = new CancellationSignal();
                if (this.cancelled) {
                    CancellationSignal cancellationSignal = (CancellationSignal) this.signal;
                    cancellationSignal.cancel();
                }
            }
            return this.signal;
        }
    }


    public interface CancelListener {
        void onCancel();
    }
}
