/*
 * Base for one command: subclasses set the bytes to send and turn the reply value into a T.
 * RequestQueue reads the timeout, retry and blocking settings and raises retryCount on each
 * timeout. It reports the outcome through the two listeners: ResponseListener gets the parsed
 * result, and RequestListener gets parse errors, send errors and a final timeout.
 */
package app.lormetro.request;

import it.cybenex.controldevicelibrary.lormetro.exception.ParseResponseException;
import it.cybenex.controldevicelibrary.lormetro.exception.RequestException;

public abstract class Request<T> {
    private RequestListener listener;

    private ResponseListener<T> responseListener;
    protected byte[] data;
    /**
     * Timeouts so far; RequestQueue resends while this is below maxRetries.
     */
    protected int retryCount;
    // ms
    protected long timeout = 6000;
    // just the resend
    protected int maxRetries = 1;
    /**
     * Only blocking requests become the queue's current request, wait for a reply and can time
     * out; others free the queue once sent.
     */
    protected boolean blocking = true;

    public byte[] getData() {
        return data;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public RequestListener getListener() {
        return listener;
    }

    public ResponseListener<T> getResponseListener() {
        return responseListener;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public long getTimeout() {
        return timeout;
    }

    public boolean isBlocking() {
        return blocking;
    }

    /**
     * Receives the reply TLV's value; a null result is not delivered, and a ParseResponseException
     * goes to onParseError.
     */
    public abstract T parse(byte[] value) throws ParseResponseException;

    protected void setData(byte[] data) {
        this.data = data;
    }

    public void setListener(RequestListener requestListener) {
        listener = requestListener;
    }

    public void setResponseListener(ResponseListener<T> responseListener) {
        this.responseListener = responseListener;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public interface RequestListener {
        void onParseError(Request<?> request, byte[] data, ParseResponseException error);

        void onRequestError(Request<?> request, RequestException error);

        void onTimeout(Request<?> request);
    }

    public interface ResponseListener<T> {
        void onResult(T response);
    }
}
