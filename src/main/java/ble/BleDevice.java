/*
 * Minimal DeviceInfo backed by a stored address string, for any consumer of DeviceInfo such as
 * GattConnection.connect.
 */
package ble;

import app.lormetro.request.DeviceInfo;

/**
 * Holds a fixed address and returns it unchanged from getAddress.
 */
public class BleDevice implements DeviceInfo {
    protected String address;


    public BleDevice(String address) {
        this.address = address;
    }

    @Override
    public String getAddress() {
        return address;
    }

}
