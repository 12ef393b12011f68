/*
 * Holds a device's system readings as a plain model: battery, maximum action count, bitmask of
 * cloned actions, production date, firmware version, option bits and the daylight-saving flag.
 * Only the seven-argument constructor derives productionDate from productionDateEpoch. The setters
 * change either of those two fields alone, so the two can drift apart after construction.
 * getBatteryPerc scales the stored battery value on each call and never stores a percentage.
 */
package biz.bradavel.air4home.and.model;

import it.app3.android.ut.adapter.AbstractModel;

import org.joda.time.DateTime;

/*
 * Informazioni di sistema del dispositivo
 */
public class AirSystemInfo extends AbstractModel {

    // Batteria
    protected double battery;
    // Numero max di azioni
    protected int maxActions;
    // Bitmask delle azioni clonate
    protected int actionsClonedMask;
    // Data produzione (timestamp)
    protected int productionDateEpoch;
    /**
     * Derived from productionDateEpoch only in the full constructor; it stays null after the
     * no-argument constructor until setProductionDate is called.
     */
    protected DateTime productionDate;
    // Firmware version
    protected int version;
    // Opzioni di sistema
    protected int systemOptions;
    // E` abilitato il daylightSaving
    protected boolean daylightSavingEnabled;

    /**
     * AirSystemInfo
    */
    public AirSystemInfo()
    {
        // Leaves every field at its Java default: zeros, false, and a null productionDate.
        super();
    }

    /*
     * AirSystemInfo
     */
    public AirSystemInfo(double battery, int maxActions, int actionsClonedMask, int productionDateEpoch, int version,
                         int systemOptions, boolean daylightSavingEnabled)
    {
        super();
        this.battery = battery;
        this.maxActions = maxActions;
        this.actionsClonedMask = actionsClonedMask;
        this.productionDateEpoch = productionDateEpoch;
        this.version = version;
        this.daylightSavingEnabled = daylightSavingEnabled;
        this.systemOptions = systemOptions;
        // The cast to long happens before the multiplication by 1000, so seconds become
        // milliseconds without int overflow; for example epoch 1,000,000,000 gives
        // 1,000,000,000,000 ms, which an int could not hold. Joda places the instant in the
        // default time zone.
        this.productionDate = new DateTime((long) productionDateEpoch*1000);
    }

    /*
     * getActionsClonedMask
     */
    public int getActionsClonedMask() {
        return actionsClonedMask;
    }

    /*
     * getBattery
     */
    public double getBattery() {
        return battery;
    }

    /*
     * getBatteryPerc
     */
    public double getBatteryPerc() {
        // Multiplies the raw value by a fixed factor on each call; a battery of 2.0 yields about
        // 60.61. The result is not clamped, so it moves with the input beyond 0..100.
        return battery*30.303030303030305;
    }

    /*
     * getMaxActions
     */
    public int getMaxActions() {
        return maxActions;
    }

    /*
     * getProductionDate
     */
    public DateTime getProductionDate() {
        return productionDate;
    }

    /*
     * getProductionDateEpoch
     */
    public int getProductionDateEpoch() {
        return productionDateEpoch;
    }

    /*
     * getSystemOptions
     */
    public int getSystemOptions() {
        return systemOptions;
    }

    /*
     * getVersion
     */
    public int getVersion() {
        return version;
    }

    /*
     * isDaylightSavingEnabled
     */
    public boolean isDaylightSavingEnabled() {
        return daylightSavingEnabled;
    }

    /*
     * setActionsClonedMask
     */
    public void setActionsClonedMask(int actionsClonedMask) {
        this.actionsClonedMask = actionsClonedMask;
    }

    /*
     * setBattery
     */
    public void setBattery(double battery) {
        this.battery = battery;
    }

    /*
     * setDaylightSavingEnabled
     */
    public void setDaylightSavingEnabled(boolean daylightSavings) {
        this.daylightSavingEnabled = daylightSavings;
    }

    /*
     * setMaxActions
     */
    public void setMaxActions(int maxActions) {
        this.maxActions = maxActions;
    }

    /*
     * setProductionDate
     */
    public void setProductionDate(DateTime productionDate) {
        // Updates only the DateTime; productionDateEpoch is not recomputed.
        this.productionDate = productionDate;
    }

    /*
     * setProductionDateEpoch
     */
    public void setProductionDateEpoch(int productionDateEpoch) {
        // Updates only the raw epoch; productionDate keeps its earlier value.
        this.productionDateEpoch = productionDateEpoch;
    }

    /*
     * setSystemOptions
     */
    public void setSystemOptions(int systemOptions) {
        this.systemOptions = systemOptions;
    }

    /*
     * setVersion
     */
    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * toString
     */
    @Override
    public String toString() {
        return "AirSystemInfo{" +
                ", battery=" + battery +
                ", maxActions=" + maxActions +
                ", actionsClonedMask=" + actionsClonedMask +
                ", productionDateEpoch=" + productionDateEpoch +
                ", productionDate=" + productionDate +
                ", version=" + version +
                ", systemOptions=" + systemOptions +
                ", daylightSavingEnabled=" + daylightSavingEnabled +
                '}';
    }
}
