/*
 * Makes ControlDevice concrete by keeping its actions as a list of ControlAction, filled through
 * addAction and returned as that same list by getActions. Equality is by serial against any
 * ControlDevice.
 */
package biz.bradavel.air4home.and.model;

import biz.bradavel.air4home.and.db.DeviceType;

import java.util.ArrayList;
import java.util.List;

/*
 * Questa classe rappresenta un gate o un dispositivo diagnostico
 */
public class DeviceGate extends ControlDevice {

    // Actions
    protected List<ControlAction> mActions = new ArrayList<ControlAction>();


    /*
     * equals
     */
    @Override
    public boolean equals(Object other) {
        // Accepts any ControlDevice, not only a DeviceGate, so a gate equals an instance of
        // another device subclass with the same serial.
        return other instanceof ControlDevice && ((ControlDevice) other).getSerial() == getSerial();
    }

    /*
     * DeviceGate
     */
    public DeviceGate(DeviceType deviceType, int serial) {
        // This shorter constructor sets only serial and type; name and address stay null, counter
        // 0 and both flags false.
        super();
        mSerial = serial;
        mDeviceType = deviceType;
    }

    /*
     * toString
     */
    @Override
    public String toString() {
        // Dereferences device type and actions; system info and security data may still be unset.
        return "DeviceGate{" +
                "mDeviceType=" + mDeviceType.toString() +
                ", mNeedPin=" + mNeedPin +
                ", mAddress=" + mAddress +
                ", mNeedDate=" + mNeedDate +
                ", mSerial=" + mSerial +
                ", mCounter='" + mCounter +
                ", mName='" + mName +
                ", mActions=" + mActions.toString() +
                ", mSystemInfo=" + mSystemInfo +
                ", mSecurityData=" + mSecurityData +
                '}';
    }


    /*
     * DeviceGate
     */
    public DeviceGate(DeviceType deviceType, String address, int serial, boolean needPin, boolean needDate, int counter, String name) {
        super();
        mName = name;
        mSerial = serial;
        mAddress = address;
        mCounter = counter;
        mDeviceType = deviceType;
        mNeedPin = needPin;
        mNeedDate = needDate;
    }

    /*
     * addAction
     */
    public void addAction(ControlAction action) {
        mActions.add(action);
    }

    /*
     * getActions
     */
    @Override
    public List<ControlAction> getActions() {
        // Returns the live list, so callers that modify it change this gate's actions.
        return mActions;
    }

    /*
     * hashCode
     */
    @Override
    public int hashCode() {
        // A constant keeps hashCode consistent with the serial-based equals.
        return 0;
    }
}
