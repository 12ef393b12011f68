/*
 * Manages one Bluetooth Low Energy GATT connection as a shared singleton. It handles connecting,
 * service discovery, characteristic writes, notification subscription and adapter on/off
 * broadcasts. Each operation stores its one-shot callback in a field before starting the platform
 * call. The GATT callback object then reads that field, clears it and calls the callback on a new
 * thread. Connect and service discovery also start a watcher thread that gives up after about 13
 * seconds if the field still holds the same object. A disconnected state fails each pending
 * one-shot callback, while ConnectionListener and NotifyListener stay set until replaced.
 */
package ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import logging.Logger;

public class BleManager {

    protected static final String TAG = "BleManager";
    /**
     * Created lazily by getInstance; every later caller shares the same object.
     */
    protected static BleManager instance = null;

    public static final UUID serialPortUuid =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Standard client characteristic configuration descriptor, looked up on a characteristic by
     * enableNotifications and disableNotifications and written to turn the peer's updates on or
     * off.
     */
    public static final UUID clientConfigUuid =
            UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    /**
     * Set only by initialize. connectByAddress, isConnected and isBluetoothEnabled dereference
     * these, so initialize must run first.
     */
    protected BluetoothManager bluetoothManager;
    protected BluetoothAdapter bluetoothAdapter;
    protected BluetoothDevice device;
    /**
     * Handle of the current connection, replaced by each connect, and null before the first
     * connect or when connectGatt returns null. disconnect closes it without clearing the field,
     * so a non-null gatt alone does not mean a live link; isConnected also asks the manager.
     */
    protected BluetoothGatt gatt;
    /**
     * Guards initialize so the state receiver is registered once per instance.
     */
    protected boolean receiverRegistered = false;
    /**
     * Wall-clock milliseconds at which the latest connect began.
     */
    protected AtomicLong connectStartTime = new AtomicLong();

    protected NotifyListener notifyListener;
    /**
     * Each one-shot field holds the waiter for the single operation of its kind in progress.
     * Setting a new one replaces the old, and the watcher threads compare by reference to tell one
     * attempt from the next.
     */
    protected WriteCallback writeCallback;
    protected ReadCallback readCallback;
    protected ServicesCallback servicesCallback;
    protected ConnectCallback connectCallback;
    protected DisconnectCallback disconnectCallback;
    /**
     * Long-lived listeners, kept until replaced; the broadcast receiver and GATT callback call
     * them on every matching event.
     */
    protected AdapterStateListener adapterStateListener;
    protected AdapterPowerListener adapterPowerListener;
    protected BroadcastReceiver stateReceiver;
    protected ConnectionListener connectionListener;
    protected ExecutorService notifyExecutor = Executors.newSingleThreadExecutor();

    private BleManager() {
    }

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }

        return instance;
    }


    /**
     * Every user callback below is run on a freshly started thread, so user code never runs on the
     * GATT callback thread. Changed values go to one notify thread, in the order they came.
     */
    BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, final int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Logger.log(TAG, "onConnectionStateChange: status: " + status);
            Logger.log(TAG, "onConnectionStateChange: newState: " + newState);
            // Only a successful connected state counts. Other pairs, such as a connecting state,
            // reach the else-if and do nothing unless the state is disconnected or the status is
            // 19.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                Logger.log(TAG, "GATT_SUCCESS & STATE_CONNECTED");
                if (connectCallback != null) {
                    (new Thread(new Runnable() {
                        public void run() {
                            // The waiter is read, cleared and called on the new thread; clearing
                            // it lets the connect watcher see the attempt end and exit on its next
                            // check.
                            ConnectCallback cb = connectCallback;
                            if (cb != null) {
                                connectCallback = null;
                                cb.onConnected();
                            }
                        }
                    })).start();
                }
                // ConnectionListener is read but never cleared here, so it hears every connect and
                // every disconnect.
                if (connectionListener != null) {
                    (new Thread(new Runnable() {
                        public void run() {
                            ConnectionListener cb = connectionListener;
                            if (cb != null) {
                                cb.onConnected();
                            }
                        }
                    })).start();
                }
            } else if (status == 19 || newState == BluetoothProfile.STATE_DISCONNECTED) {
                // status 19: connection closed by the remote device
                Logger.log(TAG, "STATE_DISCONNECTED");
                // Closes the handle without firing disconnectCallback here; the thread below calls
                // it instead, along with the other pending waiters.
                disconnect(false);

                (new Thread(new Runnable() {
                    public void run() {
                        // Pending one-shot waiters are failed in a fixed order: connect,
                        // disconnect, services, read, write. Each is cleared before it is called,
                        // so the connect and discovery watchers see the change and exit.
                        ConnectCallback connectCb = connectCallback;
                        if (connectCb != null) {
                            connectCallback = null;
                            connectCb.onConnectFailed();
                        }
                        DisconnectCallback disconnectCb = disconnectCallback;
                        if (disconnectCb != null) {
                            disconnectCallback = null;
                            disconnectCb.onDisconnect();
                        }
                        ServicesCallback servicesCb = servicesCallback;
                        if (servicesCb != null) {
                            servicesCallback = null;
                            servicesCb.onServicesFailed();
                        }
                        ReadCallback readCb = readCallback;
                        if (readCb != null) {
                            readCallback = null;
                            readCb.onReadFailure();
                        }
                        WriteCallback writeCb = writeCallback;
                        if (writeCb != null) {
                            writeCallback = null;
                            writeCb.onError();
                        }
                    }
                })).start();
                if (connectionListener != null) {
                    (new Thread(new Runnable() {
                        public void run() {
                            ConnectionListener cb = connectionListener;
                            if (cb != null) {
                                cb.onDisconnected();
                            }
                        }
                    })).start();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Logger.log(TAG, "onServicesDiscovered " + status);

            if (servicesCallback != null) {
                (new Thread(new Runnable() {
                    public void run() {
                        if (servicesCallback != null) {
                            // Cleared before the call, which ends the discovery watcher at its
                            // next 200 ms check.
                            ServicesCallback cb = servicesCallback;
                            servicesCallback = null;
                            if (cb != null) {
                                cb.onServicesFound();
                            }
                        }
                    }
                })).start();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Logger.log(TAG, "onCharacteristicRead " + status + " ch: " + characteristic.getUuid().toString());
            if (readCallback != null) {
                // Taken and cleared on the GATT thread before the new thread starts. A read
                // requested from inside onReadSuccess can therefore set a fresh callback without
                // this one wiping it.
                ReadCallback cb = readCallback;
                readCallback = null;
                (new Thread(new Runnable() {
                    public void run() {
                        if (cb != null) {
                            if (status != BluetoothGatt.GATT_SUCCESS) {
                                cb.onReadFailure();
                            } else {
                                cb.onReadSuccess(characteristic.getValue());
                            }
                        }
                    }
                })).start();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Logger.log(TAG, "onCharacteristicWrite " + status + " ch: " + characteristic.getUuid().toString());
            if (writeCallback != null) {
                // Cleared here for the same reason as reads. The status then picks the outcome:
                // GATT_SUCCESS (0) gives onSuccess, and any other value, such as 133, gives
                // onError.
                WriteCallback cb = writeCallback;
                writeCallback = null;
                (new Thread(new Runnable() {
                    public void run() {
                        if (cb != null) {
                            if (status != BluetoothGatt.GATT_SUCCESS) {
                                cb.onError();
                            } else {
                                cb.onSuccess();
                            }
                        }
                    }
                })).start();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            Logger.log(TAG, "onCharacteristicChanged " + characteristic.getUuid().toString());
            if (notifyListener != null) {
                // The value is taken now, before the next notification can overwrite it.
                final byte[] value = characteristic.getValue();
                notifyExecutor.execute(new Runnable() {
                    public void run() {
                        NotifyListener listener = notifyListener;
                        if (listener != null) {
                            listener.onValueChanged(characteristic, value);
                        }
                    }
                });
            }
        }
    };


    /**
     * Upper-cases the address because BluetoothAdapter.checkBluetoothAddress accepts only
     * upper-case hex, so "aa:bb:cc:dd:ee:ff" passes as "AA:BB:CC:DD:EE:FF". An invalid address
     * fails cb on the caller's thread; otherwise connect reports the result. address and cb must
     * be non-null.
     */
    @SuppressLint("DefaultLocale")
    public void connectByAddress(final Context context, String address, final ConnectCallback cb) {
        boolean ok = false;
        if (BluetoothAdapter.checkBluetoothAddress(address.toUpperCase())) {
            BluetoothDevice bd = bluetoothAdapter.getRemoteDevice(address.toUpperCase());
            if (bd != null) {
                connect(context, bd, cb);
                ok = true;
            }
        }
        if (!ok) {
            cb.onConnectFailed();
        }
    }

    /**
     * Reports through callback: onConnected comes from the GATT callback, and onConnectFailed
     * comes from a disconnect, a null handle or the watcher below. Any previous connection is
     * closed first without firing disconnectCallback.
     */
    public void connect(final Context context, final BluetoothDevice device, final ConnectCallback callback) {
        Logger.log(TAG, "connectToDevice: " + device.getAddress());

        disconnect(false);

        this.device = device;
        connectStartTime.set(System.currentTimeMillis());
        // Stored before connectGatt so a state change that arrives at once already finds the
        // waiter.
        this.connectCallback = callback;
        // From API 23 the LE transport is requested explicitly; older releases use the overload
        // without a transport argument.
        if (Build.VERSION.SDK_INT >= 23) {
            gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            gatt = device.connectGatt(context, false, gattCallback);
        }
        // A null handle fails on the caller's thread. The watcher below still starts, finds
        // connectCallback no longer this attempt's after its first 200 ms sleep, and exits.
        if (gatt == null) {
            // With gatt null, the calls inside disconnect throw and are caught there;
            // disconnectCallback still fires if one is set.
            disconnect(true);
            this.connectCallback = null;
            callback.onConnectFailed();
        }

        // timeout
        (new Thread(
                new Runnable() {
                    public void run() {
                        long t = 0;
                        // Polls every 200 ms up to 13000 ms, which is 65 checks. An interrupted
                        // sleep is ignored and still counts as a full 200 ms step.
                        while (t < 13000) {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException ie) {
                            }
                            t += 200;
                            // Done once this attempt connected, failed or was replaced by a
                            // newer connect.
                            if (connectCallback != callback) {
                                Logger.log(TAG, "connection ok, exit");
                                return;
                            }
                        }
                        // Still this attempt's waiter after the full wait. The field is cleared
                        // first so the success path, which reads the same field, no longer sees
                        // it. The handle is then closed and the failure is reported on another
                        // thread.
                        if (connectCallback == callback) {
                            Logger.log(TAG, "connection timeout");
                            connectCallback = null;
                            disconnect(true);
                            final ConnectCallback cb = callback;
                            (new Thread(
                                    new Runnable() {
                                        public void run() {
                                            cb.onConnectFailed();
                                        }
                                    }
                            )).start();
                        }
                    }
                }
        )).start();

    }

    /**
     * Needs a handle; with none, cb fails at once on the caller's thread. If the platform refuses
     * to start discovery, cb fails on a new thread. Otherwise onServicesDiscovered or the watcher
     * reports the result, and a timeout also closes the connection through disconnect(true).
     */
    public void discoverServices(final ServicesCallback cb) {
        if (gatt == null) {
            Logger.log(TAG, "discoverServices mBluetoothGatt is null");
            cb.onServicesFailed();
            return;
        }

        // Set before discoverServices so an immediate onServicesDiscovered finds it.
        servicesCallback = cb;
        if (!gatt.discoverServices()) {
            Logger.log(TAG, "cannot discover services");
            servicesCallback = null;
            (new Thread(new Runnable() {
                public void run() {
                    if (cb != null) {
                        cb.onServicesFailed();
                    }
                }
            })).start();
        } else {
            // timeout
            (new Thread(
                    new Runnable() {
                        public void run() {
                            long t = 0;
                            // Same 65 checks of 200 ms as the connect watcher.
                            while (t < 13000) {
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException ie) {
                                }
                                t += 200;
                                // Done once this discovery ended or a newer one replaced it.
                                if (servicesCallback != cb) {
                                    Logger.log(TAG, "services ok, exit");
                                    return;
                                }
                            }
                            if (servicesCallback == cb) {
                                Logger.log(TAG, "services timeout service discovery");
                                servicesCallback = null;
                                disconnect(true);
                                (new Thread(
                                        new Runnable() {
                                            public void run() {
                                                if (cb != null) {
                                                    cb.onServicesFailed();
                                                }
                                            }
                                        }
                                )).start();
                            }
                        }
                    }
            )).start();
        }
    }

    /**
     * Returns null with no handle or an unknown service. The platform answers from the last
     * completed discovery, so call this after onServicesFound.
     */
    public BluetoothGattService getService(UUID uuid) {
        if (gatt != null) {
            return gatt.getService(uuid);
        }
        return null;
    }

    /**
     * Needs both a handle and a device, then asks BluetoothManager. Connecting and connected both
     * count; only disconnected and disconnecting return false. Requires initialize.
     */
    public boolean isConnected() {
        if (gatt != null) {
            if (device != null) {
                if (bluetoothManager.getConnectionState(device, BluetoothProfile.GATT) != BluetoothProfile.STATE_DISCONNECTED
                        && bluetoothManager.getConnectionState(device, BluetoothProfile.GATT) != BluetoothProfile.STATE_DISCONNECTING) {
                    return true;
                }
            }
        }
        return false;
    }

    public interface DisconnectCallback {
        public void onDisconnect();
    }

    /**
     * onReadFailure also runs when the link drops while a read is pending.
     */
    public interface ReadCallback {
        public void onReadSuccess(byte[] data);

        public void onReadFailure();
    }

    public interface ServicesCallback {
        public void onServicesFound();

        public void onServicesFailed();
    }

    public interface ConnectCallback {
        public void onConnected();

        public void onConnectFailed();
    }

    /**
     * Called from the adapter broadcast: onAdapterOff only on STATE_OFF and onAdapterOn only on
     * STATE_ON.
     */
    public interface AdapterPowerListener {
        public void onAdapterOff();

        public void onAdapterOn();
    }

    /**
     * Kept across events, unlike the one-shot callbacks; each call runs on its own new thread.
     */
    public interface ConnectionListener {
        public void onDisconnected();

        public void onConnected();
    }

    public interface AdapterStateListener {
        public void onAdapterStateChanged(int newState);
    }

    /**
     * Called on the single notify thread with the value captured when the change arrived.
     */
    public interface NotifyListener {
        public void onValueChanged(BluetoothGattCharacteristic characteristic, byte[] value);
    }

    /**
     * onError also comes from a dropped link, a null handle or characteristic, or a write the
     * platform would not start.
     */
    public interface WriteCallback {
        public void onError();

        public void onSuccess();
    }

    /**
     * Clears the old listener, then, with a handle, sets the new one, turns on local delivery and
     * writes the descriptor. It writes ENABLE_INDICATION_VALUE, so the peer is asked for
     * indications. Returns false with no handle or no descriptor; in the latter case the listener
     * and local delivery stay on. true only means the descriptor write was started.
     */
    public boolean enableNotifications(BluetoothGattCharacteristic characteristic, final NotifyListener listener) {
        notifyListener = null;
        if (gatt != null) {
            notifyListener = listener;
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(clientConfigUuid);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                return gatt.writeDescriptor(descriptor);
            }
        }
        return false;
    }

    /**
     * Clears the listener first. Values already queued on the notify thread are then dropped when
     * they run, because each task rereads notifyListener.
     */
    public boolean disableNotifications(BluetoothGattCharacteristic characteristic) {
        notifyListener = null;
        if (gatt != null && characteristic != null) {
            gatt.setCharacteristicNotification(characteristic, false);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(clientConfigUuid);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                return gatt.writeDescriptor(descriptor);
            }
        }
        return false;
    }

    /**
     * After the first call, later calls return at once, even with another context. The receiver is
     * registered without a handler, so its listeners run on the main thread.
     */
    public void initialize(Context context) {
        if (receiverRegistered) {
            return;
        }
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                Logger.log(TAG, "broadcast onReceive action: " + action);

                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // A missing extra yields ERROR, which matches no case and is ignored.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    // adapterStateListener hears all four states; adapterPowerListener only the
                    // settled OFF and ON.
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            if (adapterStateListener != null) {
                                adapterStateListener.onAdapterStateChanged(state);
                            }
                            if (adapterPowerListener != null) {
                                adapterPowerListener.onAdapterOff();
                            }
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            if (adapterStateListener != null) {
                                adapterStateListener.onAdapterStateChanged(state);
                            }
                            break;
                        case BluetoothAdapter.STATE_ON:
                            if (adapterStateListener != null) {
                                adapterStateListener.onAdapterStateChanged(state);
                            }
                            if (adapterPowerListener != null) {
                                adapterPowerListener.onAdapterOn();
                            }
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            if (adapterStateListener != null) {
                                adapterStateListener.onAdapterStateChanged(state);
                            }
                            break;
                        default:

                    }
                }
            }
        };
        context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        receiverRegistered = true;
    }


    /**
     * Clears any earlier waiter first. A null characteristic or handle fails cb on the caller's
     * thread; otherwise the waiter is stored before the write so onCharacteristicWrite finds it.
     */
    public void writeCharacteristic(final BluetoothGattCharacteristic characteristic, byte[] data, final WriteCallback cb) {
        writeCallback = null;
        if (characteristic == null || gatt == null) {
            cb.onError();
            return;
        }
        writeCallback = cb;
        characteristic.setValue(data);
        // false means the write never started, so no onCharacteristicWrite will clear the waiter;
        // it is cleared here and cb fails on a new thread.
        if (!gatt.writeCharacteristic(characteristic)) {
            writeCallback = null;
            (new Thread(new Runnable() {
                public void run() {
                    cb.onError();
                }
            })).start();

        }
    }

    /**
     * Same as disconnect(true): closes the link and fires disconnectCallback if one is set.
     */
    public void disconnectAndNotify() {
        disconnect(true);
    }

    /**
     * Each step has its own try, so a null or already closed handle is logged and the next step
     * still runs. The flag only chooses whether disconnectCallback fires here, on a new thread;
     * the field is not cleared.
     */
    public void disconnect(boolean callback) {
        Logger.log(TAG, "disconnecting from peripheral");
        try {
            gatt.disconnect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            gatt.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (callback && disconnectCallback != null) {
            (new Thread(new Runnable() {
                public void run() {
                    DisconnectCallback cb = disconnectCallback;
                    if (cb != null) {
                        cb.onDisconnect();
                    }
                }
            })).start();
        }
    }

    /**
     * Requires initialize to have set bluetoothAdapter.
     */
    public boolean isBluetoothEnabled() {
        return bluetoothAdapter.isEnabled();
    }

    /**
     * Replaces the persistent listener; passing null stops connect and disconnect events.
     */
    public void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    /**
     * Returns the address only while isConnected holds, otherwise null.
     */
    String getDeviceAddress() {
        if (isConnected()) {
            if (device != null) {
                return device.getAddress();
            }
        }
        return null;
    }

}
