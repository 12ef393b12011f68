// Stand-in for the BLE gate receiver's radio link: a Robolectric shadow of BluetoothGatt (named in robolectric.properties) that hands the app's GATT calls to the FakeDevice in range and its answers back through the app's BluetoothGattCallback.
package stubs.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.lormetro.request.TlvDefragmenter;
import app.lormetro.request.TlvSerializer;
import it.cybenex.controldevicelibrary.lormetro.Fragmenter;
import it.cybenex.controldevicelibrary.lormetro.FragmentedTlv;
import it.cybenex.controldevicelibrary.lormetro.Tlv;

/**
 * One GATT link. Callbacks run on one "radio" thread, like Android's binder thread, spaced by a
 * connection interval: a write is acknowledged, then its reply follows as indications of at most
 * 20 bytes (one TLV each, fragmented past 18 bytes).
 */
@Implements(BluetoothGatt.class)
public class ShadowGattLink extends ShadowBluetoothGatt {
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final long INTERVAL_MS = 10;
    static final ScheduledExecutorService RADIO = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ble-radio");
        t.setDaemon(true);
        return t;
    });

    @RealObject
    protected BluetoothGatt gatt;
    protected volatile BluetoothGattCallback callback;
    protected volatile FakeDevice device;
    protected volatile boolean connected, closed, discovered, indicating;
    protected final BluetoothGattService service = new BluetoothGattService(FakeDevice.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    protected final TlvDefragmenter defragmenter = new TlvDefragmenter();

    public ShadowGattLink() {
        service.addCharacteristic(new BluetoothGattCharacteristic(FakeDevice.WRITE_CHAR,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic in = new BluetoothGattCharacteristic(FakeDevice.INDICATE_CHAR,
                BluetoothGattCharacteristic.PROPERTY_INDICATE, 0);
        in.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(in);
    }

    void post(Runnable r) {
        RADIO.schedule(() -> {
            try {
                r.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    /** connectGatt hands the callback over here; the connection attempt starts with it. */
    @Override
    public void setGattCallback(BluetoothGattCallback cb) {
        super.setGattCallback(cb);
        callback = cb;
        if (cb != null) post(this::open);
    }

    protected void open() {
        if (closed || connected) return;
        FakeDevice d = FakeDevice.at(gatt.getDevice().getAddress());
        if (d == null) {
            callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
            return;
        }
        device = d;
        connected = true;
        discovered = indicating = false;
        defragmenter.reset();
        d.attach(this);
        managerState(true);
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    /** Ends the link from the device's side (status 8 out of range, 19 taken over). */
    void lost(int status) {
        if (!connected) return;
        drop();
        post(() -> {
            if (!closed) callback.onConnectionStateChange(gatt, status, BluetoothProfile.STATE_DISCONNECTED);
        });
    }

    protected void drop() {
        connected = false;
        if (device != null) device.detach(this);
        managerState(false);
    }

    /** Keeps BluetoothManager.getConnectionState(device, GATT) in step with the link. */
    protected void managerState(boolean on) {
        BluetoothDevice dev = gatt.getDevice();
        List<?> held = ReflectionHelpers.getStaticField(ShadowBluetoothManager.class, "bleDevices");
        synchronized (held) {
            held.removeIf(e -> dev.equals(ReflectionHelpers.callInstanceMethod(e, "device")));
        }
        if (on) {
            ShadowBluetoothManager m = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class));
            m.addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, dev);
        }
    }

    @Implementation
    @Override
    protected boolean connect() {
        if (callback == null || closed) return false;
        post(this::open);
        return true;
    }

    @Implementation
    @Override
    protected void disconnect() {
        if (!connected) return;
        drop();
        post(() -> {
            if (!closed) callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        });
    }

    @Implementation
    @Override
    protected void close() {
        closed = true;
        if (connected) drop();
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Implementation
    @Override
    protected boolean discoverServices() {
        if (!connected) return false;
        post(() -> {
            discovered = true;
            if (!closed) callback.onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
        });
        return true;
    }

    @Implementation
    @Override
    protected List<BluetoothGattService> getServices() {
        return discovered ? Collections.singletonList(service) : Collections.emptyList();
    }

    @Implementation
    @Override
    protected BluetoothGattService getService(UUID uuid) {
        return discovered && service.getUuid().equals(uuid) ? service : null;
    }

    @Implementation
    @Override
    protected boolean setCharacteristicNotification(BluetoothGattCharacteristic c, boolean enable) {
        // This only reports success and registers nothing, so indications depend solely on the
        // CCCD write in writeDescriptor; Android also needs this call to have enabled the
        // characteristic before it delivers onCharacteristicChanged.
        return connected && c != null;
    }

    @Implementation
    @Override
    protected boolean writeDescriptor(BluetoothGattDescriptor d) {
        return writeDescriptor(d, d.getValue()) == BluetoothStatusCodes.SUCCESS;
    }

    @Implementation
    @Override
    protected int writeDescriptor(BluetoothGattDescriptor d, byte[] value) {
        if (!connected) return BluetoothStatusCodes.ERROR_DEVICE_NOT_CONNECTED;
        post(() -> {
            if (CCCD.equals(d.getUuid()) && FakeDevice.INDICATE_CHAR.equals(d.getCharacteristic().getUuid())) {
                // Any nonzero first byte turns indications on here, including
                // BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, while on a real link only the
                // indication bit, as in ENABLE_INDICATION_VALUE, enables indications.
                indicating = value != null && value.length > 0 && value[0] != 0;
            }
            if (!closed) callback.onDescriptorWrite(gatt, d, BluetoothGatt.GATT_SUCCESS);
        });
        return BluetoothStatusCodes.SUCCESS;
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic c) {
        return writeCharacteristic(c, c.getValue(), c.getWriteType()) == BluetoothStatusCodes.SUCCESS;
    }

    @Implementation
    @Override
    protected int writeCharacteristic(BluetoothGattCharacteristic c, byte[] value, int writeType) {
        if (!connected) return BluetoothStatusCodes.ERROR_DEVICE_NOT_CONNECTED;
        // Values shorter than 2 bytes or longer than 20 bytes are refused here with ERROR_UNKNOWN,
        // while Android accepts a one-byte characteristic value, so such a write behaves
        // differently than on a phone.
        if (value == null || value.length < 2 || value.length > 20) return BluetoothStatusCodes.ERROR_UNKNOWN;
        byte[] data = value.clone();
        // Writes, like descriptor writes, are queued here without limit, while Android refuses a
        // new write as long as an earlier GATT operation is still pending, returning
        // ERROR_GATT_WRITE_REQUEST_BUSY.
        post(() -> {
            if (closed) return;
            callback.onCharacteristicWrite(gatt, c, BluetoothGatt.GATT_SUCCESS);
            if (FakeDevice.WRITE_CHAR.equals(c.getUuid())) received(data);
        });
        return BluetoothStatusCodes.SUCCESS;
    }

    /** One written TLV; a whole request (plain or reassembled) goes to the device. */
    protected void received(byte[] w) {
        try {
            Tlv t = new Tlv((byte) ((w[0] & 0xF0) >> 4), (byte) (w[0] & 0x0F), w[1],
                    Arrays.copyOfRange(w, 2, Math.min(w.length, 2 + (w[1] & 0xFF))));
            byte[] request = t.getValue();
            if (t.isFragmented()) {
                defragmenter.addFragment(new FragmentedTlv(t));
                if (!defragmenter.isComplete()) return;
                Tlv whole = defragmenter.reassemble();
                defragmenter.reset();
                if (whole == null) return;
                request = whole.getValue();
            }
            FakeDevice d = device;
            byte[] reply = d == null ? null : d.handle(request);
            if (reply != null) indicate(reply);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Sends one message as indications, each a fresh characteristic object holding its own value. */
    void indicate(byte[] message) {
        try {
            List<Tlv> tlvs = new ArrayList<>();
            if (message.length > 18) tlvs.addAll(new Fragmenter().fragment(message, (byte) 18, (byte) 0));
            else tlvs.add(Tlv.createSimple((byte) 0, message));
            for (Tlv t : tlvs) {
                Thread.sleep(INTERVAL_MS);
                if (closed || !connected || !indicating) return;
                byte[] v = new TlvSerializer().encode(t);
                // Because a new object is made for each indication, it is never the instance
                // returned by getService, which is the one Android passes to
                // onCharacteristicChanged.
                BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(FakeDevice.INDICATE_CHAR,
                        BluetoothGattCharacteristic.PROPERTY_INDICATE, 0);
                ReflectionHelpers.callInstanceMethod(c, "setService", ClassParameter.from(BluetoothGattService.class, service));
                c.setValue(v);
                callback.onCharacteristicChanged(gatt, c, v);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
