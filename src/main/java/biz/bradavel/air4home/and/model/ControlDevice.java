package biz.bradavel.air4home.and.model;

import biz.bradavel.air4home.and.db.DeviceType;

import it.app3.android.ut.adapter.AbstractModel;

import java.util.List;

/*
 * Questa classe rappresenta un gate o un dispositivo diagnostico
 */
public abstract class ControlDevice extends AbstractModel {

    // Tipo di device
    protected DeviceType mDeviceType;
    
    // Richiede il pin per sincronizzare
    protected boolean mNeedPin;

    // Nome
    protected String mName;

    // Indirizzo ip o bluetooth
    protected String mAddress;
    
    // La data va resettata con l'ora locale per la sincronizzazione?
    protected boolean mNeedDate;

    // Seriale univoco
    protected int mSerial;

    // Counter utilizzabile a piacimento
    protected int mCounter;

    // Lat/Long, NaN se non disponibili
    protected double latitude = Double.NaN;
    /**
     * NaN marks an unknown coordinate; hasLocation also treats 0.0 as unknown.
     */
    protected double longitude = Double.NaN;

    // System info
    protected SystemInfo mSystemInfo;

    // Security data (trasmessi dal gate)
    protected SecurityData mSecurityData;


    /*
     * getActions
     */
    public abstract List<ControlAction> getActions();
    

    /*
     * getAddress
     */
    public String getAddress() {
        return mAddress;
    }

    /*
     * getCounter
     */
    public int getCounter() {
        return mCounter;
    }

    /*
     * getDeviceType
     */
    public DeviceType getDeviceType() {
        return mDeviceType;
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
        return mName;
    }

    /*
     * getSecurityData
     */
    public SecurityData getSecurityData() {
        return mSecurityData;
    }

    /*
     * getSerial
     */
    public int getSerial() {
        // No setter here; only subclass constructors assign mSerial, and DeviceGate equality
        // depends on it.
        return mSerial;
    }

    /*
     * getSystemInfo
     */
    public SystemInfo getSystemInfo() {
        return mSystemInfo;
    }


    /*
     * getType
     */
    public DeviceType getType() {
        // Reads the same field as getDeviceType.
        return mDeviceType;
    }

    /*
     * hasLocation
     */
    public boolean hasLocation(){
        // NaN or exactly 0.0 in either coordinate counts as no location, so a point on the equator
        // or prime meridian is reported as missing.
        return (!Double.isNaN(latitude) && !Double.isNaN(longitude) && latitude != 0.0 && longitude != 0.0);
    }

    /*
     * hashCode
     */
    @Override
    public int hashCode() {
        // Constant hash; subclasses define equality, and hash-based lookups rely on their equals.
        return 0;
    }

    /*
     * isNeedDate
     */
    public boolean isNeedDate() {
        return mNeedDate;
    }

    /*
     * isNeedPin
     */
    public boolean isNeedPin() {
        return mNeedPin;
    }
    
    /*
     * setCounter
     */
    public void setCounter(int counter){
        mCounter = counter;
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
        mName = name;
    }

    /*
     * setNeedDate
     */
    public void setNeedDate(boolean needDate) {
        mNeedDate = needDate;
    }

    /*
     * setNeedPin
     */
    public void setNeedPin(boolean needPin) {
        mNeedPin = needPin;
    }

    /*
     * setSecurityData
     */
    public void setSecurityData(SecurityData securityData) {
        mSecurityData = securityData;
    }

    /*
     * setSystemInfo
     */
    public void setSystemInfo(SystemInfo systemInfo) {
        mSystemInfo = systemInfo;
    }
}
