/*
 * Sends requests to a device one at a time over one Connection held by a lazily built singleton. A
 * worker thread from processQueue takes requests from the head of queue, fragmenting bodies longer
 * than maxFragmentSize. A blocking request becomes currentRequest and holds the queue until a
 * reply reaches onTlvReceived, its timeout fires or the send fails. Received TLVs are reassembled
 * if fragmented, then parsed for the current request or, with none waiting, posted to the
 * unsolicited listener. queue and currentRequest are guarded by lock. getInstance builds the
 * connection, connect starts the worker, and disconnect stops it.
 */
package app.lormetro.request;

import android.content.Context;
import android.os.Handler;

import it.cybenex.controldevicelibrary.lormetro.Fragmenter;
import it.cybenex.controldevicelibrary.lormetro.FragmentedTlv;
import it.cybenex.controldevicelibrary.lormetro.Tlv;
import it.cybenex.controldevicelibrary.lormetro.exception.NetworkException;
import it.cybenex.controldevicelibrary.lormetro.exception.ParseResponseException;
import it.cybenex.controldevicelibrary.lormetro.exception.RequestException;
import it.cybenex.controldevicelibrary.lormetro.exception.TypeUnknownException;

import ble.GattConnection;
import logging.Logger;
import util.HexUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class RequestQueue {
    protected final static String TAG = "RequestQueue";
    /**
     * Single shared instance; the constructor is protected, so callers obtain it through
     * getInstance.
     */
    protected static RequestQueue instance;
    /**
     * Guards queue and currentRequest across the worker thread, connection callbacks and the
     * timeout runnable.
     */
    protected final Object lock = new Object();
    protected DisconnectListener disconnectListener;
    protected UnsolicitedTlvListener unsolicitedListener;
    /**
     * The blocking request whose reply is awaited; null lets the worker dequeue the next request.
     * Non-blocking requests are never stored here.
     */
    protected Request<?> currentRequest;
    /**
     * Outgoing fragments of the request being sent. sendRequest replaces this list and
     * sendFragments drains it; the loop sends nothing else until sendingFragments is false again.
     */
    protected List<FragmentedTlv> fragments = new ArrayList<>();
    /**
     * Set by stop to end the worker loop; processQueue clears it on start.
     */
    protected AtomicBoolean stopped = new AtomicBoolean();
    /**
     * True while sendFragments drains fragments; the worker sends nothing meanwhile.
     */
    protected AtomicBoolean sendingFragments = new AtomicBoolean();
    /**
     * Set by disconnect and cleared when processQueue starts; while set, timeouts, request errors
     * and unsolicited TLVs are not reported.
     */
    protected AtomicBoolean disconnected = new AtomicBoolean();
    protected List<Request<?>> queue = new ArrayList<>();
    protected Connection connection;
    /**
     * Bodies longer than this many bytes are fragmented; being a byte, it can be at most 127.
     */
    protected byte maxFragmentSize = 18;
    /**
     * Both handlers bind to the Looper of the thread that constructs the instance, so the first
     * getInstance call needs a thread with a Looper. Posted listener calls and the timeout run on
     * that thread.
     */
    protected Handler callbackHandler = new Handler();
    protected Handler timeoutHandler = new Handler();
    /**
     * Fires when a blocking request gets no reply in time. With maxRetries 1, the first timeout
     * finds retryCount 0 < 1, raises it to 1 and puts the request back at the head. The second
     * finds 1 < 1 false and reports onTimeout, so the request is sent twice in all.
     */
    protected Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (lock) {
                try {
                    if (currentRequest != null) {
                        if (currentRequest.getRetryCount() < currentRequest.getMaxRetries()) {
                            Logger.debug(TAG, "request " + currentRequest.getClass().getSimpleName() + " timeout, " + (currentRequest.getMaxRetries() - currentRequest.getRetryCount()) + " retries left");
                            currentRequest.setRetryCount(currentRequest.getRetryCount() + 1);
                            queue.add(0, currentRequest);
                        } else {
                            Logger.debug(TAG, "request " + currentRequest.getClass().getSimpleName() + " timeout, no retries left");
                            // A request that times out after disconnect is dropped without notice.
                            if (!disconnected.get() && currentRequest.getListener() != null) {
                                currentRequest.getListener().onTimeout(currentRequest);
                            }
                        }
                        // no response is awaited any more, so the queue can go on
                        currentRequest = null;
                    }
                } catch (Exception e) {
                }
            }
        }
    };
    /**
     * Holds incoming fragments of one reply; reset before each send and after a reply is rebuilt.
     */
    protected TlvDefragmenter defragmenter = new TlvDefragmenter();
    protected Fragmenter fragmenter = new Fragmenter();

    protected RequestQueue() {
    }

    /**
     * Creates the instance on first call and builds the connection whenever it is still null.
     */
    public static RequestQueue getInstance() {
        if (instance == null)
            instance = new RequestQueue();
        if (instance.connection == null) {
            instance.initConnection();
        }
        return instance;
    }

    /**
     * Adds to the tail; the request runs once every earlier one has been sent and, if blocking,
     * answered or timed out.
     */
    public void enqueue(Request<?> request) {
        Logger.debug(TAG, "adding request " + request.getClass().getSimpleName());
        synchronized (lock) {
            queue.add(request);
        }
    }

    /**
     * Adds at the head, where a timed-out request with retries left also goes, so it is the next
     * one dequeued once the queue is free.
     */
    public void enqueueFirst(Request<?> request) {
        Logger.debug(TAG, "adding request " + request.getClass().getSimpleName());
        synchronized (lock) {
            queue.add(0, request);
        }
    }

    /**
     * Drops pending requests and stops waiting for the current reply. A reply that then arrives is
     * treated as unsolicited, and an already scheduled timeout finds currentRequest null and does
     * nothing.
     */
    public void clearQueue() {
        Logger.debug(TAG, "clearing requests");
        synchronized (lock) {
            queue.clear();
            currentRequest = null;
        }
    }

    /**
     * Fails at once when no connection exists. Otherwise it initialises and connects, starting the
     * worker before reporting success so that requests enqueued earlier begin to flow.
     */
    public void connect(Context context, DeviceInfo deviceInfo, final ConnectResultListener connectResultListener) {
        if (connection == null) {
            connectResultListener.onFailure();
        } else {
            connection.init(context);
            connection.connect(context, deviceInfo, new ConnectionCallback() {
                @Override
                public void onConnected() {
                    processQueue();
                    connectResultListener.onConnected();
                }

                @Override
                public void onFailure() {
                    connectResultListener.onFailure();
                }
            });
        }
    }

    /**
     * Closes the link, stops the worker and empties the queue. Clearing sendingFragments keeps a
     * later worker from staying held, and setting disconnected silences callbacks that finish
     * late.
     */
    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }
        stop();
        synchronized (lock) {
            queue.clear();
            currentRequest = null;
        }
        sendingFragments.set(false);
        disconnected.set(true);
    }

    public String getAddress() {
        if (connection == null) {
            return null;
        }
        return connection.getAddress();
    }

    /**
     * Runs when the connection reports the link lost; pending requests are dropped before the
     * listener is told.
     */
    protected void onConnectionLost() {
        clearQueue();
        if (disconnectListener != null)
            disconnectListener.onDisconnected();
    }

    /**
     * Entry point for every TLV from the connection. A fragment goes to the defragmenter, and
     * nothing more happens until all fragments of its sequence are in; the rebuilt TLV then
     * continues like an unfragmented one.
     */
    protected void onTlvReceived(Tlv tlv) {
        if (tlv.isFragmented()) {
            Logger.debug(TAG, "is fragmented");
            try {
                FragmentedTlv fragmentedTlv = new FragmentedTlv(tlv);
                defragmenter.addFragment(fragmentedTlv);
                if (!defragmenter.isComplete())
                    return;
                Tlv reassembled = defragmenter.reassemble();
                if (reassembled == null) {
                    Logger.error(TAG, "error with fragmented tlv");
                    return;
                }
                tlv = reassembled;
                Logger.debug(TAG, "fragment rebuilding completed");
                // Empties the stored fragments so the next fragmented reply starts from nothing.
                defragmenter.reset();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        Logger.debug(TAG, "new tlv received");
        synchronized (lock) {
            // Any received TLV stops the timer, even one handed to the unsolicited listener.
            cancelTimeout();
            // Replies to non-blocking requests also land here, since those never become
            // currentRequest.
            if (currentRequest == null) {
                Logger.debug(TAG, "no request waiting found");
                if (unsolicitedListener != null) {
                    dispatchUnsolicited(tlv);
                } else {
                    Logger.debug(TAG, "no tlv listener found");
                }
            } else {
                deliverResponse(currentRequest, tlv);
                // Freeing currentRequest lets the worker dequeue the next request.
                currentRequest = null;
            }
        }
    }

    /**
     * Parse errors are posted to callbackHandler's thread rather than run on the receiving thread.
     */
    protected void notifyParseError(final Request<?> request, final byte[] data, final ParseResponseException error) {
        if (request != null && request.getListener() != null) {
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    request.getListener().onParseError(request, data, error);
                }
            });
        }
    }

    /**
     * Parses on the calling thread while lock is held. A non-null result goes to the response
     * listener on a new thread of its own, and a null result is dropped. A ParseResponseException
     * is forwarded, with the raw value, to the request listener.
     */
    protected <T> void deliverResponse(final Request<T> request, Tlv tlv) {
        try {
            final T parsed = request.parse(tlv.getValue());
            if (parsed != null && request.getResponseListener() != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        request.getResponseListener().onResult(parsed);
                    }
                }).start();
            }
        } catch (ParseResponseException e) {
            notifyParseError(request, tlv.getValue(), e);
        }
    }

    /**
     * Posted to callbackHandler's thread, like parse errors.
     */
    protected void notifyRequestError(final Request<?> request, final RequestException error) {
        if (request != null && request.getListener() != null) {
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    request.getListener().onRequestError(request, error);
                }
            });
        }
    }

    /**
     * The listener and disconnected are checked when the posted task runs, so a disconnect between
     * posting and running suppresses delivery.
     */
    protected void dispatchUnsolicited(final Tlv tlv) {
        try {
            callbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (unsolicitedListener != null && !disconnected.get()) {
                        unsolicitedListener.onUnsolicitedTlv(tlv);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // sends the pending fragments one after another, each waiting for the previous one
    protected void sendFragments(final ResponseCallback responseCallback) {
        // Runs on its own thread, so the worker's lock is released while fragments go out.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AtomicBoolean failed = new AtomicBoolean();
                // Fragments are taken from the head of the shared list, so they go out in the
                // order the fragmenter produced.
                while (!fragments.isEmpty()) {
                    // After the first failed fragment, the rest are left unsent.
                    if (failed.get()) {
                        break;
                    }
                    // The latch blocks until the connection calls back for this fragment; an
                    // interrupt ends the wait early, and the loop goes on.
                    final CountDownLatch latch = new CountDownLatch(1);
                    connection.send(fragments.remove(0), new ResponseCallback() {
                        @Override
                        public void onError() {
                            failed.set(true);
                            latch.countDown();
                        }

                        @Override
                        public void onResponse(Tlv tlv) {
                            latch.countDown();
                        }
                    });
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                    }
                }
                // Cleared before reporting, so the worker may dequeue again as soon as the outcome
                // is known.
                sendingFragments.set(false);
                if (failed.get()) {
                    responseCallback.onError();
                } else {
                    // Success carries no TLV; in processQueue it only starts the reply timeout.
                    responseCallback.onResponse(null);
                }
            }
        }).start();
    }

    /**
     * With the limit 18, a 19-byte body takes the fragment path, and an 18-byte body goes as one
     * TLV of type 0. A null or empty fragmenter result and an unknown type are both reported
     * through onError.
     */
    protected void sendRequest(Request<?> request, ResponseCallback responseCallback) {
        byte[] data = request.getData();
        if (data.length > maxFragmentSize) {
            Logger.debug(TAG, "data too big, must be fragmented");
            fragments = fragmenter.fragment(data, maxFragmentSize, (byte) 0);
            if (fragments == null || fragments.isEmpty()) {
                Logger.error(TAG, "error fragmenting data " + HexUtil.toHex(data));
                responseCallback.onError();
                return;
            }
            Logger.debug(TAG, "created " + fragments.size() + " fragmented tlvs");
            sendingFragments.set(true);
            sendFragments(responseCallback);
            return;
        }
        try {
            sendTlv(Tlv.createSimple((byte) 0, data), responseCallback);
        } catch (TypeUnknownException e) {
            e.printStackTrace();
            responseCallback.onError();
        }
    }

    /**
     * Builds the connection from a fresh FragmentBuffer and TlvSerializer, and routes received
     * TLVs to onTlvReceived and link loss to onConnectionLost. It also sets the fragment limit
     * back to 18, replacing any earlier setMaxFragmentSize.
     */
    public void initConnection() {
        connection = new GattConnection(new FragmentBuffer(), new TlvSerializer(), "d973f2e0-b19e-11e2-9e96-0800200c9a66", "d973f2e1-b19e-11e2-9e96-0800200c9a66", "d973f2e2-b19e-11e2-9e96-0800200c9a66");
        connection.setTlvListener(new TlvListener() {
            @Override
            public void onTlv(Tlv tlv) {
                onTlvReceived(tlv);
            }
        });
        connection.setDisconnectCallback(new ConnectionLostListener() {
            @Override
            public void onConnectionLost() {
                RequestQueue.this.onConnectionLost();
            }
        });
        setMaxFragmentSize((byte) 18);
    }

    /**
     * Starts the worker thread that sends requests in order. It first clears disconnected and
     * stopped, so a queue stopped by disconnect resumes after the next connect.
     */
    protected void processQueue() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                disconnected.set(false);
                stopped.set(false);
                while (!stopped.get()) {
                    // Polls every 10 ms until a request is present or the loop is stopped.
                    while (queue.isEmpty() && !stopped.get()) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    synchronized (lock) {
                        // A request still awaiting its reply holds the queue until it is answered,
                        // times out or fails, and one still sending its fragments until they are out.
                        if (!stopped.get() && !queue.isEmpty() && currentRequest == null && !sendingFragments.get()) {
                            try {
                                // Taking the request and recording it as currentRequest both
                                // happen under lock, so a reply can only be matched to a request
                                // already recorded.
                                final Request<?> request = queue.remove(0);
                                if (request != null) {
                                    // only blocking requests wait for a response
                                    if (request.isBlocking()) {
                                        currentRequest = request;
                                    }
                                    Logger.debug(TAG, "executing request " + request.getClass().getSimpleName());
                                    Logger.debug(TAG, queue.size() + " requests in queue");
                                    // Drops partial fragments of an earlier reply so they are not
                                    // joined to this request's reply.
                                    defragmenter.reset();
                                    // sendRequest runs inside lock. Java locks are reentrant, so a
                                    // send that calls back on this same thread can enter the
                                    // synchronized blocks below.
                                    sendRequest(request, new ResponseCallback() {
                                        @Override
                                        public void onError() {
                                            // Releases the queue at once, if this request still
                                            // holds it. Errors that happen after disconnect are not
                                            // reported.
                                            synchronized (lock) {
                                                // A request that is no longer current, because it
                                                // timed out, was cleared or is non-blocking,
                                                // releases nothing.
                                                if (currentRequest == request) {
                                                    cancelTimeout();
                                                    currentRequest = null;
                                                }
                                            }
                                            if (disconnected.get()) {
                                                return;
                                            }
                                            notifyRequestError(request, new NetworkException());
                                        }

                                        @Override
                                        public void onResponse(Tlv tlv) {
                                            // The timeout starts when the send completes, not when
                                            // the request was dequeued, and only for a request
                                            // still awaiting its reply.
                                            synchronized (lock) {
                                                if (currentRequest == request) {
                                                    scheduleTimeout(request.getTimeout());
                                                }
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }).start();
    }

    public boolean isConnected() {
        return connection != null && connection.isConnected();
    }

    /**
     * Hands a single TLV to the connection; the callback carries the outcome the connection
     * reports.
     */
    protected void sendTlv(Tlv tlv, ResponseCallback responseCallback) {
        connection.send(tlv, responseCallback);
    }

    /**
     * Takes effect from the next request sent.
     */
    public void setMaxFragmentSize(byte size) {
        maxFragmentSize = size;
    }

    public void setDisconnectListener(DisconnectListener disconnectListener) {
        this.disconnectListener = disconnectListener;
    }

    public void setUnsolicitedListener(UnsolicitedTlvListener unsolicitedTlvListener) {
        unsolicitedListener = unsolicitedTlvListener;
    }

    /**
     * timeoutRunnable is one shared instance, so cancelTimeout removes whichever delay is pending.
     */
    protected void scheduleTimeout(long delay) {
        timeoutHandler.postDelayed(timeoutRunnable, delay);
    }

    protected void cancelTimeout() {
        try {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        } catch (Exception e) {
        }
    }

    /**
     * The worker ends at its next check of the flag; queued requests stay in the list until
     * cleared.
     */
    public void stop() {
        stopped.set(true);
    }

    /**
     * Outcome of connect; on success it is reported after the worker has started.
     */
    public interface ConnectResultListener {
        void onConnected();

        void onFailure();
    }

    /**
     * Told when the link is lost, after pending requests have been dropped.
     */
    public interface DisconnectListener {
        void onDisconnected();
    }

    /**
     * Receives TLVs that arrive with no blocking request waiting, on callbackHandler's thread.
     */
    public interface UnsolicitedTlvListener {
        void onUnsolicitedTlv(Tlv tlv);
    }
}
