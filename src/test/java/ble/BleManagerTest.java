/*
 * Tests two sides of the BleManager singleton under Robolectric. Notifications fed into
 * gattCallback must reach notifyListener in order, each with the value it had on arrival, even
 * though one characteristic object is reused. When a second connect replaces a first one that got
 * no answer, only the second one's callback may fire when it times out. The Unanswered shadow
 * keeps every connect from completing, so a timeout is the only way an attempt can end.
 */
package ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;

import stubs.device.ShadowGattLink;

@RunWith(RobolectricTestRunner.class)
public class BleManagerTest {

    /** A link whose device never answers the connect. */
    @Implements(BluetoothGatt.class)
    public static class Unanswered extends ShadowGattLink {
        /**
         * Left empty so the link is never opened and no connect succeeds.
         */
        @Override
        protected void open() {
        }
    }

    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void notificationsReachTheListenerWithTheirOwnValuesInOrder() throws Exception {
        BleManager ble = BleManager.getInstance();
        // The listener may run on another thread, as the polling loop below allows, so the list
        // must take adds from any thread.
        List<Byte> got = new CopyOnWriteArrayList<>();
        ble.notifyListener = (characteristic, value) -> got.add(value[0]);
        // one characteristic object, its value set anew for each notification, as Android does
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_INDICATE, 0);
        List<Byte> sent = new ArrayList<>();
        for (byte i = 0; i < 20; i++) {
            // The same object gets a new value each time, so the test fails if a listener sees a
            // later value than the one the characteristic had at the callback.
            c.setValue(new byte[]{i});
            ble.gattCallback.onCharacteristicChanged(null, c);
            sent.add(i);
        }
        // The wait is capped at 5 s, after which assertEquals shows what arrived instead of the
        // test hanging.
        long deadline = System.currentTimeMillis() + 5000;
        while (got.size() < sent.size() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertEquals(sent, got);
    }

    @Test
    @Config(shadows = Unanswered.class)
    public void aConnectThatReplacedAnotherTimesOutOnItsOwnWatch() throws Exception {
        BleManager ble = BleManager.getInstance();
        ble.initialize(app);
        final BlockingQueue<String> results = new LinkedBlockingQueue<>();
        for (final String name : new String[]{"first", "second"}) {
            ble.connectByAddress(app, name.equals("first") ? "00:11:22:33:44:55" : "00:11:22:33:44:66", new BleManager.ConnectCallback() {
                public void onConnected() { results.add(name + " connected"); }
                public void onConnectFailed() { results.add(name + " failed"); }
            });
            // The 1 s pause lets the first attempt start before the second replaces it.
            Thread.sleep(1000);
        }
        // the first attempt's 13 s watch ends without touching the second attempt
        assertEquals("second failed", results.poll(20, TimeUnit.SECONDS));
        // The first attempt must have reported nothing, neither connected nor failed.
        assertTrue(results.isEmpty());
    }
}
