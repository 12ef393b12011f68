/*
 * Runs DeviceManager through the WireLog GATT shadow against a FakeDevice at ADDRESS and checks
 * what reaches the wire. The cases are chunked frames over 18 bytes, encrypted frames with a
 * rising counter, recovery from a wrong counter, need-pairing and wrong-PIN replies, and a resend
 * after a lost frame. Outcomes come back as strings on results, which next reads while stepping
 * the main looper. paired enrols a user on the device and stores matching keys, so DeviceManager
 * can seal its frames. WireLog's static write list and drop count persist between tests and are
 * reset in setUp.
 */
package biz.bradavel.air4home.and;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Looper;

import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.db.DeviceType;
import biz.bradavel.air4home.and.helper.SecurityHelper;
import biz.bradavel.air4home.and.model.AirAction;
import biz.bradavel.air4home.and.model.AirSecurityData;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.request.GetActionRequest;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.device.FakeDevice;
import stubs.device.ShadowGattLink;

/** The device layer as the screens use it, against the stand-in receiver; the app's GATT writes are kept. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceManagerTest.WireLog.class)
public class DeviceManagerTest {
    static final String ADDRESS = "00:11:22:33:44:55";

    /** The GATT link that keeps every TLV the app writes; DROP writes reach no device. */
    @Implements(BluetoothGatt.class)
    public static class WireLog extends ShadowGattLink {
        /**
         * Static because Robolectric creates the shadow instances; every write is recorded,
         * including those later dropped.
         */
        static final List<byte[]> WRITES = new CopyOnWriteArrayList<>();
        static volatile int drop;

        @Implementation
        @Override
        protected int writeCharacteristic(BluetoothGattCharacteristic c, byte[] value, int writeType) {
            // Stores a copy, so a later change to the caller's array does not alter what was
            // recorded.
            WRITES.add(value.clone());
            return super.writeCharacteristic(c, value, writeType);
        }

        @Override
        protected void received(byte[] w) {
            // Each call while drop is positive swallows one frame and counts drop down, so drop =
            // 2 loses the next two.
            if (drop > 0) {
                drop--;
            } else {
                super.received(w);
            }
        }
    }

    Application app = RuntimeEnvironment.getApplication();
    FakeDevice receiver = new FakeDevice(ADDRESS, 0x01020304, FakeDevice.BASIC, 4);
    BlockingQueue<String> results = new LinkedBlockingQueue<>();
    /**
     * Each outcome becomes one string with the battery truncated to an int, so assertions compare
     * text such as "opened 1 3000".
     */
    DeviceManager.OpenGateCallback openGate = new DeviceManager.OpenGateCallback() {
        public void onNeedPairing() { results.add("need pairing"); }
        public void onDateNotSet() { results.add("date not set"); }
        public void onSuccess(int counter, double battery) { results.add("opened " + counter + " " + (int) battery); }
        public void onError() { results.add("error"); }
    };

    @Before
    public void setUp() {
        // Both are static and outlive a test, so each test starts with an empty log and no drops.
        WireLog.WRITES.clear();
        WireLog.drop = 0;
        // Sets the device clock in epoch seconds, as currentTimeMillis()/1000 gives.
        receiver.setDate(System.currentTimeMillis() / 1000);
        receiver.inRange();
    }

    @After
    public void tearDown() {
        // Otherwise the DeviceManager singleton and FakeDevice's shared state would carry into the
        // next test.
        DeviceManager.getInstance().disconnect();
        FakeDevice.reset();
    }

    /** A device the app has paired with, as the pairing screens leave it in the store. */
    DeviceAir paired(int userId) {
        // Fixed key bytes make every run derive the same session key.
        byte[] ltk = new byte[16], sessionId = new byte[8];
        Arrays.fill(ltk, (byte) 7);
        Arrays.fill(sessionId, (byte) 9);
        AirSecurityData sd = new AirSecurityData();
        sd.setLtk(ltk);
        sd.setSessionID(sessionId);
        sd.setSessionKey(SecurityHelper.getInstance().deriveCombinedKey(ltk, sessionId));
        // A negative userId enrols a new user on the device and takes its id. Any other id is
        // stored without enrolling, so the device does not know it; the test with 42 relies on
        // this.
        sd.setUserID(userId < 0 ? receiver.enrol(true, ltk, sessionId).id : userId);
        sd.setUserType(AirSecurityData.UserType.Admin);
        DeviceAir device = new DeviceAir(DeviceType.Air4HomeBasic, ADDRESS, receiver.serial, false, false, 0, "Gate");
        device.setSecurityData(sd);
        for (int i = 0; i < 4; i++) {
            device.addAction(new AirAction(i, ADDRESS, receiver.serial));
        }
        // Stored so that the saves DeviceManager makes, such as names and counters, can be read
        // back with getByAddress.
        DeviceStore.get().addOrUpdate(app, device);
        return device;
    }

    /** The next result, idling the main looper (and moving its clock by step ms) meanwhile. */
    String next(long step) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        String r;
        while ((r = results.poll(10, TimeUnit.MILLISECONDS)) == null) {
            assertTrue("no result", System.currentTimeMillis() < deadline);
            // A step of 0 runs only tasks already due and leaves the clock alone, so no timeout
            // fires; a positive step lets timeouts run. The 20 s deadline is real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
        }
        return r;
    }

    /** The counter a written single-TLV secure frame carries (its last four bytes, little-endian). */
    static long cc(byte[] write) {
        long v = 0;
        // Walks down from the last byte, so the last byte ends most significant: a frame ending 03
        // 00 00 00 gives 3.
        for (int i = write.length - 1; i >= write.length - 4; i--) {
            v = v << 8 | (write[i] & 0xFF);
        }
        return v;
    }

    @Test
    public void framesOver18BytesAreCutIntoChunksAndPutBack() throws Exception {
        // Slot 1 is named and marked cloned before pairing, so the info reply must carry both.
        receiver.slots[1].name = "Garage door";
        receiver.slots[1].cloned = true;
        DeviceAir device = paired(-1);
        DeviceManager.getInstance().requestDeviceInfo(app, device, new DeviceManager.RequestCallback<DeviceAir>() {
            public void onNeedPairing() { results.add("need pairing"); }
            public void onError() { results.add("error"); }
            public void onSuccess(DeviceAir d) { results.add("info " + d.getActions().size() + " " + d.getActions().get(1).getName()); }
        });
        assertEquals("info 4 Garage door", next(0));
        // The device object passed in is updated in place, not only the callback's argument.
        assertTrue(device.getActions().get(1).isCloned());

        // From here on, only the rename's writes are counted.
        WireLog.WRITES.clear();
        DeviceManager.getInstance().setActionName(app, device, 2, "Side gate", new DeviceManager.RequestCallback<Boolean>() {
            public void onNeedPairing() { results.add("need pairing"); }
            public void onError() { results.add("error"); }
            public void onSuccess(Boolean ok) { results.add("renamed " + ok); }
        });
        assertEquals("renamed true", next(0));
        assertEquals("Side gate", receiver.slots[2].name);
        assertEquals("Side gate", DeviceStore.get().getByAddress(ADDRESS).getActions().get(2).getName());
        // 01 + sealed (08 02 "Side gate") + tag 6 + user id 2 + CC 4 = 24 bytes: chunks of 16 and 8
        assertEquals(2, WireLog.WRITES.size());
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        for (int i = 0; i < 2; i++) {
            byte[] w = WireLog.WRITES.get(i);
            // Each chunk starts with 0x40, then the byte count after the first two (18 for the
            // first chunk's 20 bytes), then 2, then the chunk index i. The rest is payload, joined
            // in order.
            assertArrayEquals(new byte[]{0x40, (byte) (w.length - 2), 2, (byte) i}, Arrays.copyOf(w, 4));
            frame.write(w, 4, w.length - 4);
        }
        assertEquals(16 + 4, WireLog.WRITES.get(0).length);
        assertEquals(24, frame.size());
        assertEquals(1, frame.toByteArray()[0]);

        // a name whose bytes outnumber its characters goes out whole
        String accented = "Portail \u00e9t\u00e9";
        DeviceManager.getInstance().setActionName(app, device, 3, accented, new DeviceManager.RequestCallback<Boolean>() {
            public void onNeedPairing() { results.add("need pairing"); }
            public void onError() { results.add("error"); }
            public void onSuccess(Boolean ok) { results.add("renamed " + ok); }
        });
        assertEquals("renamed true", next(0));
        // Compares against the text round-tripped through the default charset, so the check holds
        // whatever that charset is.
        assertEquals(new String(accented.getBytes()), receiver.slots[3].name);
        // the reply to a slot's action read is that slot's action
        DeviceManager.getInstance().setCurrentDevice(device);
        byte[] reply = {1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 4, 'G', 'a', 't', 'e'};
        // getNumber must equal the slot, 2, that the request was built with.
        assertEquals(2, new GetActionRequest(ADDRESS, receiver.serial, 2).parsePayload((byte) 0, reply).getNumber());
    }

    @Test
    public void encryptedFramesCarryARisingCounter() throws Exception {
        DeviceAir device = paired(-1);
        DeviceManager.getInstance().openGate(app, device, 1, openGate);
        // The gate counter the device reports goes 1 then 2; the battery reads 3000 both times.
        assertEquals("opened 1 3000", next(0));
        DeviceManager.getInstance().openGate(app, device, 1, openGate);
        assertEquals("opened 2 3000", next(0));

        assertEquals(2, WireLog.WRITES.size());
        byte[] first = WireLog.WRITES.get(0), second = WireLog.WRITES.get(1);
        // one plain TLV: 00 len, then 01 + sealed (01 01) + tag 6 + user id 2 + CC 4
        assertArrayEquals(new byte[]{0x00, 15, 0x01}, Arrays.copyOf(first, 3));
        assertEquals(1, cc(first));
        // The second open carries 3, two above the first.
        assertEquals(3, cc(second));
        // Bytes 3 to 10, the sealed command and its tag, differ although both frames open the same
        // gate.
        assertFalse(Arrays.equals(Arrays.copyOfRange(first, 3, 11), Arrays.copyOfRange(second, 3, 11)));
        // lastCC ends one above the last frame's counter, 3 + 1 = 4, and the stored copy matches.
        assertEquals(4, device.getSecurityData().getLastCC());
        assertEquals(4, DeviceStore.get().getByAddress(ADDRESS).getSecurityData().getLastCC());
    }

    @Test
    public void wrongCounterAndNeedsPairingReplies() throws Exception {
        DeviceAir device = paired(-1);
        receiver.user(device.getSecurityData().getUserID()).lastCC = 50;
        DeviceManager.getInstance().openGate(app, device, 1, openGate);
        assertEquals("opened 1 3000", next(0));
        // The device's lastCC for this user is 50, so the first frame (CC 1) is followed by a
        // second with 52. The app then keeps 53, and only one result is reported.
        assertEquals(2, WireLog.WRITES.size());
        assertEquals(1, cc(WireLog.WRITES.get(0)));
        assertEquals(52, cc(WireLog.WRITES.get(1)));
        assertEquals(53, device.getSecurityData().getLastCC());

        // User 42 was never enrolled, so the attempt ends in onNeedPairing.
        DeviceManager.getInstance().openGate(app, paired(42), 1, openGate);
        assertEquals("need pairing", next(0));
    }

    @Test
    public void wrongPinIsReportedOnceAsWrongPin() throws Exception {
        receiver.pin = 24681357;
        DeviceManager.getInstance().requestPinChallenge(app, paired(-1), 11111111, new DeviceManager.PinCallback<Integer>() {
            public void onPinWrong() { results.add("pin wrong"); }
            public void onError() { results.add("error"); }
            public void onSuccess(Integer id) { results.add("admin " + id); }
        });
        // The PIN sent differs from the device's, giving onPinWrong; the 500 ms poll then shows
        // that no second callback, such as onError, follows.
        assertEquals("pin wrong", next(0));
        assertNull(results.poll(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void unansweredFrameIsSentAgainAfterTheTimeout() throws Exception {
        DeviceAir device = paired(-1);
        // The first frame is recorded but never delivered; 500 ms looper steps move the clock
        // until the timeout resends it.
        WireLog.drop = 1;
        DeviceManager.getInstance().openGate(app, device, 1, openGate);
        long deadline = System.currentTimeMillis() + 20000;
        while (WireLog.WRITES.size() < 2) {
            assertTrue("no resend", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(10);
        }
        assertEquals("opened 1 3000", next(0));
        assertEquals(2, WireLog.WRITES.size());
        // The resend is byte for byte the first frame, counter included, and a single result
        // follows.
        assertArrayEquals(WireLog.WRITES.get(0), WireLog.WRITES.get(1));

        WireLog.drop = 2;
        DeviceManager.getInstance().openGate(app, device, 1, openGate);
        // Losing both the frame and its resend ends in onError after one retry: two more writes,
        // four in all, and the gate counter on the device stays 1.
        assertEquals("error", next(500));
        assertEquals(4, WireLog.WRITES.size());
        assertEquals(1, receiver.counter);
    }
}
