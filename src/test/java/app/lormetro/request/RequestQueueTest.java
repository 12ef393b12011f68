/*
 * Drives RequestQueue with the Link below as its connection. The tests check four things: a
 * timed-out or failed request frees the queue only for itself, concurrent enqueue calls lose
 * nothing, the fragments of two large requests do not interleave, and disconnect stops processing
 * until processQueue is called again. Link records every TLV it is sent, and send results arrive
 * on their own threads; until steps the main looper so the queue's timers fire. JUnit makes a new
 * instance per test, so every test gets a fresh Link and queue.
 */
package app.lormetro.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import it.cybenex.controldevicelibrary.lormetro.FragmentedTlv;
import it.cybenex.controldevicelibrary.lormetro.Tlv;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The queue over a link that keeps what is sent and completes each send a moment later, or holds the first ones. */
@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {

    /**
     * A send completes 5 ms later on a new thread, as onResponse(null). setTlvListener does
     * nothing, so no reply ever arrives and a blocking request can only end by timeout. While hold
     * is above zero, a send's callback is parked in held instead, for the test to finish by hand.
     */
    static class Link implements Connection {
        final List<Tlv> sent = new CopyOnWriteArrayList<>();
        final List<ResponseCallback> held = new CopyOnWriteArrayList<>();
        volatile int hold;

        public void send(Tlv tlv, final ResponseCallback cb) {
            sent.add(tlv);
            if (hold > 0) {
                hold--;
                held.add(cb);
                return;
            }
            new Thread(() -> {
                sleep(5);
                cb.onResponse(null);
            }).start();
        }

        public void setTlvListener(TlvListener tlvListener) { }
        public void setDisconnectCallback(ConnectionLostListener connectionLostListener) { }
        public void init(Context context) { }
        public String getAddress() { return null; }
        public void disconnect() { }
        public void connect(Context context, DeviceInfo deviceInfo, ConnectionCallback connectionCallback) { }
        public boolean isConnected() { return true; }
    }

    /** A request with no listener: its reply value is its result. */
    static class Plain extends Request<byte[]> {
        Plain(int length, int fill, boolean blocking, long timeout) {
            data = new byte[length];
            Arrays.fill(data, (byte) fill);
            this.blocking = blocking;
            this.timeout = timeout;
        }

        public byte[] parse(byte[] value) {
            return value;
        }
    }

    Link link = new Link();
    RequestQueue queue = new RequestQueue();

    {
        // Runs after the field initializers above, so link already exists when the queue is given
        // it.
        queue.connection = link;
    }

    @After
    public void tearDown() {
        // Ends the processing loop so it does not outlive the test.
        queue.disconnect();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /** Whether the condition came true within 5 s, the main looper's clock (the timeouts') moving meanwhile. */
    static boolean until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) return false;
            // Each pass moves the looper clock 10 ms and sleeps 10 ms, so the queue's timeouts
            // advance at about real speed while Link's threads run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            sleep(10);
        }
        return true;
    }

    @Test
    public void timeoutsAndSendResultsReleaseOnlyTheirOwnRequest() {
        // a request with no listener runs out of retries: the next one still goes out
        Plain lone = new Plain(4, 1, true, 50);
        // No retries: the 50 ms timeout of this blocking, never-answered request must end it and
        // let the second request out. Exactly two sends means lone was not resent.
        lone.maxRetries = 0;
        queue.enqueue(lone);
        queue.enqueue(new Plain(4, 2, false, 6000));
        queue.processQueue();
        assertTrue("queue blocked after a timeout", until(() -> link.sent.size() == 2));

        // two non-blocking requests whose sends end after a blocking one became current
        link.hold = 2;
        Plain awaited = new Plain(4, 5, true, 6000);
        queue.enqueue(new Plain(4, 3, false, 50));
        queue.enqueue(new Plain(4, 4, false, 50));
        queue.enqueue(awaited);
        // The two non-blocking sends stay held, so the queue must move on without their results:
        // five TLVs sent so far, with awaited current.
        assertTrue(until(() -> link.sent.size() == 5 && queue.currentRequest == awaited));
        // A late send failure from an earlier request must not end awaited.
        link.held.get(0).onError();
        assertSame(awaited, queue.currentRequest);
        link.held.get(1).onResponse(null);
        // After a late success, the looper advances 1000 ms, well past the 50 ms timeouts of the
        // held requests but short of awaited's 6000 ms. Any resend or change of the current
        // request would therefore come from another request's timer or result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        sleep(100);
        assertEquals("resent before its own timeout", 5, link.sent.size());
        assertSame(awaited, queue.currentRequest);
    }

    @Test
    public void requestsQueuedFromOtherThreadsAreAllKept() throws Exception {
        // n per thread, so 40000 requests in total.
        final int n = 20000;
        Runnable adder = () -> {
            for (int i = 0; i < n; i++) {
                queue.enqueue(new Plain(1, 0, true, 0));
            }
        };
        Thread a = new Thread(adder), b = new Thread(adder);
        a.start();
        b.start();
        // processQueue is never called, so the test thread is the only consumer and nothing
        // reaches the Link.
        int taken = 0;
        while (a.isAlive() || b.isAlive()) {
            // Removes under queue.lock while both threads enqueue; the final sum only reaches 2n
            // if enqueue adds under that same lock, so that no add is lost racing a removal.
            synchronized (queue.lock) {
                if (!queue.queue.isEmpty()) {
                    queue.queue.remove(0);
                    taken++;
                }
            }
        }
        // Counts what was taken plus what is left once both threads have ended.
        assertEquals(2 * n, taken + queue.queue.size());
    }

    @Test
    public void largeNonBlockingRequestsGoOutOneAfterTheOther() throws Exception {
        // 40 bytes each; the queue sends three fragments apiece, six in all.
        Plain first = new Plain(40, 1, false, 6000), second = new Plain(40, 2, false, 6000);
        queue.enqueue(first);
        queue.enqueue(second);
        queue.processQueue();
        assertTrue("fragments lost", until(() -> link.sent.size() == 6));
        // A further 100 ms with no new sends shows that no fragment was repeated.
        sleep(100);
        assertEquals(6, link.sent.size());
        // Fragments 0-2 must rebuild the first request and 3-5 the second, so one request's
        // fragments never go out between another's.
        for (int m = 0; m < 2; m++) {
            TlvDefragmenter defragmenter = new TlvDefragmenter();
            for (int i = 0; i < 3; i++) {
                defragmenter.addFragment(new FragmentedTlv(link.sent.get(3 * m + i)));
            }
            assertTrue(defragmenter.isComplete());
            assertArrayEquals((m == 0 ? first : second).getData(), defragmenter.reassemble().getValue());
        }
    }

    @Test
    public void disconnectWithAnEmptyQueueEndsTheLoop() {
        queue.processQueue();
        sleep(50);
        queue.disconnect();
        sleep(50);
        // With nothing queued and the loop ended by disconnect, this request must stay unsent.
        queue.enqueue(new Plain(4, 1, true, 6000));
        sleep(200);
        assertEquals("sent after disconnect", 0, link.sent.size());

        // A new processQueue call restarts the loop and sends the waiting request.
        queue.processQueue();
        assertTrue(until(() -> link.sent.size() == 1));
    }
}
