package ble;

import app.lormetro.request.DeviceInfo;

/**
 * Holds a fixed text and returns it unchanged from getText.
 */
public class BleDevice implements DeviceInfo {
    protected String text;


    public BleDevice(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

}
