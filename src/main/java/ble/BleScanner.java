/*
 * Wraps the platform LE scanner. scanDevices fetches the scanner from the default adapter and
 * starts a scan, the shared ScanCallback forwards results and failures, and stop ends the scan.
 * The scanning flag is written both by callers and from the scan callback, which is why it is
 * volatile. The listener's onStarted and onStopped mark the start and end of each scan, including
 * one that fails.
 */
package ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import logging.Logger;

/**
 * Scans with the platform's BluetoothLeScanner and hands every advertisement to the listener:
 * the device address, its name, the RSSI and the raw advertising bytes.
 */
public class BleScanner {

    protected static final String TAG = "BleScanner";

    public interface ScanListener {
        void onDeviceFound(String address, String alias, int signal, byte[] advData);

        void onStarted();

        void onStopped();
    }

    protected final ScanListener listener;
    protected BluetoothLeScanner leScanner;
    protected volatile boolean scanning;

    protected ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results without a scan record are dropped because there are no advertising bytes to
            // pass on.
            if (result.getScanRecord() != null) {
                listener.onDeviceFound(result.getDevice().getAddress(), result.getDevice().getName(), result.getRssi(), result.getScanRecord().getBytes());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Logger.log(TAG, "scan failed " + errorCode);
            // A failed scan clears the flag, so stop skips stopScan and DeviceScanner.start may
            // start scanning again.
            scanning = false;
            listener.onStopped();
        }
    };

    public BleScanner(ScanListener listener) {
        this.listener = listener;
    }

    public boolean isScanning() {
        return scanning;
    }

    /**
     * Does nothing while Bluetooth is off, because the platform then has no LE scanner.
     */
    public void scanDevices() {
        // The scanner is fetched again on every call, since it can be null while Bluetooth is off.
        leScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (leScanner == null) {
            return;
        }
        scanning = true;
        leScanner.startScan(scanCallback);
        listener.onStarted();
    }

    public void stop() {
        // stopScan is called only while a scan is running, but onStopped is reported either way.
        if (scanning && leScanner != null) {
            leScanner.stopScan(scanCallback);
        }
        scanning = false;
        listener.onStopped();
    }
}
