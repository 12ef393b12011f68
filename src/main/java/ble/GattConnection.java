/*
 * Implements the request layer's Connection on top of the BleManager singleton. connect runs the
 * link, service discovery and indication setup as a chain of callbacks. send encodes a TLV and
 * writes it, and incoming indications are reassembled in the shared TlvBuffer and passed to the
 * TlvListener. Link state lives in BleManager, so isConnected, getAddress and disconnect only
 * delegate to it. connect has to reach onConnected before send, because writeCharacteristic is set
 * only in the services-found step. A TLV that completes while no TlvListener is set is read and
 * cleared but delivered to no one.
 */
package ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.util.UUID;

import app.lormetro.request.Connection;
import app.lormetro.request.ConnectionCallback;
import app.lormetro.request.DeviceInfo;
import app.lormetro.request.ConnectionLostListener;
import app.lormetro.request.ResponseCallback;
import app.lormetro.request.TlvBuffer;
import app.lormetro.request.TlvEncoder;
import app.lormetro.request.TlvListener;
import it.cybenex.controldevicelibrary.lormetro.Tlv;
import logging.Logger;

/**
 * A Connection over BleManager. Frames are written to the first characteristic; the second one
 * indicates, and each indication is collected in the buffer until a whole TLV can be read.
 */
public class GattConnection implements Connection {

    protected static final String TAG = "GattConnection";

    /**
     * Collects indication bytes across frames, and also serves as the monitor that keeps
     * onReceived's write, read and clear together.
     */
    protected final TlvBuffer buffer;
    protected final TlvEncoder encoder;
    protected final UUID serviceUuid;
    protected final UUID writeUuid;
    protected final UUID indicateUuid;
    /**
     * Set in the services-found step of connect, so it stays null until the first successful
     * connect.
     */
    protected BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Null until setTlvListener is called; onReceived checks for null before delivering.
     */
    protected TlvListener tlvListener;

    public GattConnection(TlvBuffer buffer, TlvEncoder encoder, String serviceUuid, String writeUuid, String indicateUuid) {
        this.buffer = buffer;
        this.encoder = encoder;
        // Each UUID string is parsed once here, so a malformed string fails at construction with
        // IllegalArgumentException.
        this.serviceUuid = UUID.fromString(serviceUuid);
        this.writeUuid = UUID.fromString(writeUuid);
        this.indicateUuid = UUID.fromString(indicateUuid);
    }

    @Override
    public void setTlvListener(TlvListener tlvListener) {
        this.tlvListener = tlvListener;
    }

    /**
     * The listener hears every link loss reported by BleManager.
     */
    @Override
    public void setDisconnectCallback(final ConnectionLostListener connectionLostListener) {
        // Registered on the singleton through setConnectionListener. onConnected is left empty
        // because connect reports success through its own callback chain.
        BleManager.getInstance().setConnectionListener(new BleManager.ConnectionListener() {
            @Override
            public void onDisconnected() {
                connectionLostListener.onConnectionLost();
            }

            @Override
            public void onConnected() {
            }
        });
    }

    @Override
    public void init(Context context) {
        BleManager.getInstance().initialize(context);
    }

    @Override
    public String getAddress() {
        return BleManager.getInstance().getDeviceAddress();
    }

    @Override
    public void disconnect() {
        // The same false flag is passed when the service check in connect fails.
        BleManager.getInstance().disconnect(false);
    }

    /**
     * Connects to the address the device info holds, discovers the services and turns on
     * indications before reporting onConnected.
     */
    @Override
    public void connect(Context context, DeviceInfo deviceInfo, final ConnectionCallback connectionCallback) {
        // Bytes left from an earlier link are dropped, so a partial TLV cannot be joined to the
        // new link's first reply.
        buffer.clear();
        BleManager.getInstance().connectByAddress(context, deviceInfo.getAddress(), new BleManager.ConnectCallback() {
            @Override
            public void onConnected() {
                BleManager.getInstance().discoverServices(new BleManager.ServicesCallback() {
                    @Override
                    public void onServicesFound() {
                        BluetoothGattService service = BleManager.getInstance().getService(serviceUuid);
                        // A missing service or indicate characteristic disconnects and reports
                        // onFailure, so onConnected is never reported without a path for replies.
                        if (service == null || service.getCharacteristic(indicateUuid) == null) {
                            Logger.log(TAG, "service not found");
                            BleManager.getInstance().disconnect(false);
                            connectionCallback.onFailure();
                            return;
                        }
                        writeCharacteristic = service.getCharacteristic(writeUuid);
                        // Every indication value goes to onReceived for reassembly.
                        BleManager.getInstance().enableNotifications(service.getCharacteristic(indicateUuid), new BleManager.NotifyListener() {
                            @Override
                            public void onValueChanged(BluetoothGattCharacteristic characteristic, byte[] value) {
                                onReceived(value);
                            }
                        });
                        // BleManager reports no descriptor write, so the first frame waits a
                        // moment for the indication setting to reach the device.
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                        }
                        // onConnected comes only after discovery, the service check, the
                        // notification request and the pause, so the caller can send right away.
                        connectionCallback.onConnected();
                    }

                    @Override
                    public void onServicesFailed() {
                        connectionCallback.onFailure();
                    }
                });
            }

            @Override
            public void onConnectFailed() {
                connectionCallback.onFailure();
            }
        });
    }

    /**
     * Each incoming frame goes byte by byte into the buffer; a complete TLV is handed on and the
     * buffer is emptied for the next one.
     */
    protected void onReceived(byte[] value) {
        Tlv tlv;
        // Appending, reading and clearing happen under one lock, so a second indication cannot
        // slip in between the read and the clear.
        synchronized (buffer) {
            for (byte b : value) {
                buffer.write(b);
            }
            // read gives null while the bytes so far do not form a whole TLV, and those bytes stay
            // for the next indication. For example, a TLV split over two indications gives null
            // after the first and the TLV after the second.
            tlv = buffer.read();
            if (tlv != null) {
                // Everything is cleared after one whole TLV, including any bytes in the same
                // indication that come after it.
                buffer.clear();
            }
        }
        // The listener is called outside the lock, so its work does not hold up later indications.
        if (tlv != null && tlvListener != null) {
            tlvListener.onTlv(tlv);
        }
    }

    /**
     * Completion of the write is reported as onResponse(null).
     */
    @Override
    public void send(Tlv tlv, final ResponseCallback responseCallback) {
        // Writes to the characteristic captured during connect, using bytes from the encoder. The
        // device's real reply arrives later through the TlvListener, not through this callback.
        BleManager.getInstance().writeCharacteristic(writeCharacteristic, encoder.encode(tlv), new BleManager.WriteCallback() {
            @Override
            public void onError() {
                responseCallback.onError();
            }

            @Override
            public void onSuccess() {
                responseCallback.onResponse(null);
            }
        });
    }

    @Override
    public boolean isConnected() {
        // Reads link state from the BleManager singleton instead of tracking it here.
        return BleManager.getInstance().isConnected();
    }
}
