/*
 * Models an air device with its type, address, unique serial, sync flags, a free-use counter,
 * coordinates, its list of AirAction entries, system info and security data. Equality rests on the
 * serial alone. The action list is handed out directly, so callers and addAction work on the same
 * list. System info and security data stay null until their setters run, and no constructor sets
 * the coordinates.
 */
package biz.bradavel.air4home.and.model;

import biz.bradavel.air4home.and.db.DeviceType;

import it.app3.android.ut.adapter.AbstractModel;

import java.util.ArrayList;
import java.util.List;

/*
 * Questa classe rappresenta un gate o un dispositivo airLite.
 */
public class DeviceAir extends AbstractModel {

    // Tipo di device
    protected DeviceType deviceType;

    // Richiede il pin per sincronizzare
    protected boolean needPin;

    // Nome
    protected String name;

    // Indirizzo ip o bluetooth
    protected String address;
    
    // La data va resettata con l'ora locale per la sincronizzazione?
    protected boolean needDate;

    // Seriale univoco
    protected int serial;

    // Counter utilizzabile a piacimento
    protected int counter;

    // Lat/Long
    protected double latitude;
    /**
     * Both coordinates default to 0, which hasLocation treats as having no position.
     */
    protected double longitude;

    // Actions
    protected List<AirAction> actions = new ArrayList<>();

    // System info
    protected AirSystemInfo systemInfo;

    // Security data (trasmessi dal gate)
    protected AirSecurityData securityData;


    /*
     * DeviceAir
     */
    public DeviceAir() {
        // Leaves the type, name and address null, serial and counter 0, both flags false, and an
        // empty action list from the field initializer.
        super();
    }


    // equals
    @Override
    public boolean equals(Object other) {
        // Any DeviceAir with the same serial counts as equal, even if name, address or actions
        // differ.
        return other instanceof DeviceAir && ((DeviceAir)other).getSerial() == getSerial();
    }


    /*
     * DeviceAir
     */
    public DeviceAir(DeviceType type, String address, int serial, boolean needPin, boolean needDate, int counter, String name) {
        super();
        deviceType = type;
        this.address = address;
        this.serial = serial;
        this.needPin = needPin;
        this.needDate = needDate;
        this.counter = counter;
        // Coordinates, system info and security data are not parameters; they stay 0, 0, null and
        // null.
        this.name = name;
    }

    /*
     * addAction
     */
    public void addAction(AirAction action) {
        // Appends to whatever list is current, including one installed through setActions.
        actions.add(action);
    }

    /*
     * getActions
     */
    public List<AirAction> getActions() {
        // Returns the live list, not a copy, so changes made by the caller show up in this device.
        return actions;
    }

    /*
     * getAddress
     */
    public String getAddress() {
        return address;
    }

    /*
     * getCounter
     */
    public int getCounter() {
        return counter;
    }

    /*
     * getDeviceType
     */
    public DeviceType getDeviceType() {
        return deviceType;
    }

    /*
     * getLatitude
     */
    public double getLatitude() {
        return latitude;
    }

    /*
     * getLongitude
     */
    public double getLongitude() {
        return longitude;
    }

    /*
     * getName
     */
    public String getName() {
        return name;
    }

    /*
     * getSecurityData
     */
    public AirSecurityData getSecurityData() {
        return securityData;
    }

    /*
     * getSerial
     */
    public int getSerial() {
        return serial;
    }

    /*
     * getSystemInfo
     */
    public AirSystemInfo getSystemInfo() {
        return systemInfo;
    }

    /*
     * hasLocation
     */
    public boolean hasLocation() {
        // True only when both values are non-zero; a device with latitude 0.0 and longitude 12.5
        // reports no location.
        return latitude != 0 && longitude != 0;
    }

    /*
     * hashCode
     */
    @Override
    public int hashCode() {
        // A constant keeps hashCode consistent with the serial-based equals.
        return 0;
    }


    /*
     * isNeedDate
     */
    public boolean isNeedDate() {
        return needDate;
    }

    /*
     * isNeedPin
     */
    public boolean isNeedPin() {
        return needPin;
    }

    /*
     * setActions
     */
    public void setActions(List<AirAction> actions) {
        // Replaces the list reference, so later addAction calls go into the given list; a null
        // argument makes them throw NullPointerException.
        this.actions = actions;
    }

    /*
     * setAddress
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /*
     * setCounter
     */
    public void setCounter(int counter){
        this.counter = counter;
    }

    /*
     * setDeviceType
     */
    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    /*
     * setLatitude
     */
    public void setLatitude(double latitude){
        this.latitude = latitude;
    }

    /*
     * setLongitude
     */
    public void setLongitude(double longitude){
        this.longitude = longitude;
    }

    /*
     * setName
     */
    public void setName(String name) {
        this.name = name;
    }

    /*
     * setNeedDate
     */
    public void setNeedDate(boolean needDate) {
        this.needDate = needDate;
    }

    /*
     * setNeedPin
     */
    public void setNeedPin(boolean needPin) {
        this.needPin = needPin;
    }

    /*
     * setSecurityData
     */
    public void setSecurityData(AirSecurityData securityData) {
        this.securityData = securityData;
    }

    /*
     * setSerial
     */
    public void setSerial(int serial) {
        this.serial = serial;
    }

    /*
     * setSystemInfo
     */
    public void setSystemInfo(AirSystemInfo systemInfo) {
        this.systemInfo = systemInfo;
    }
}
