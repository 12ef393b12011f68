/*
 * Holds the state a device reports: serial, battery reading, action limit and clone mask,
 * production date, version, options, daylight-saving flag and name. The constructor stores the
 * values as given and derives mProductionDate from the epoch seconds; after that each setter
 * changes only its own field, so the two date fields can drift apart. getBatteryPerc scales the
 * raw battery reading by a fixed factor.
 */
package biz.bradavel.air4home.and.model;

import it.app3.android.ut.adapter.AbstractModel;

import org.joda.time.DateTime;

public class SystemInfo extends AbstractModel{

	protected int mSerial;
	protected double mBattery;
	protected int mMaxActions;
	protected int mActionsClonedMask;
	protected int mProductionDateEpoch;
	protected DateTime mProductionDate;
	protected int mVersion;
	protected int mSystemOptions;
	protected boolean mDaylightSavingEnabled;
	protected String mName;
	
	private SystemInfo() {
	}

	/**
	 * productionDate is taken as seconds since the epoch, since it is multiplied by 1000 to build
	 * the DateTime.
	 */
	public SystemInfo(int serial, double battery, int maxactions, int actionclonedmask,
					  int productionDate, int version, int systemOptions, boolean daylightSavingEnabled,
					  String name) 
	{
		mSerial = serial;
		mBattery = battery;
		mMaxActions = maxactions;
		mActionsClonedMask = actionclonedmask;
		mProductionDateEpoch = productionDate;
		mVersion = version;
		mName = name;
		mDaylightSavingEnabled = daylightSavingEnabled;
		mSystemOptions = systemOptions;

		// Widening to long before multiplying keeps the milliseconds from overflowing int, as
		// 1600000000 seconds times 1000 is far past the int limit; the DateTime uses the default
		// time zone.
		mProductionDate = new DateTime(mProductionDateEpoch*1000L);
	}

	public int getActionsClonedMask() {
		return mActionsClonedMask;
	}

	public double getBattery() {
		return mBattery;
	}

	/**
	 * Linear scaling with no clamp: a reading of 3.0 gives about 90.9, and a large enough reading
	 * gives more than 100.
	 */
	public double getBatteryPerc() {
		return mBattery * 30.303030303030305;
	}
	
	public int getMaxActions() {
		return mMaxActions;
	}

	public String getName() {
		return mName;
	}

	public DateTime getProductionDate() {
		return mProductionDate;
	}
	
	public int getProductionDateEpoch() {
		return mProductionDateEpoch;
	}

	public int getSerial() {
		return mSerial;
	}

	public int getSystemOptions() {
		return mSystemOptions;
	}

	public int getVersion() {
		return mVersion;
	}

	public boolean isDaylightSavingEnabled() {
		return mDaylightSavingEnabled;
	}

	public void setActionsClonedMask(int actionsClonedMask) {
		mActionsClonedMask = actionsClonedMask;
	}

	/**
	 * The float overload widens into the same double field, so both setters act alike.
	 */
	public void setBattery(float battery) {
		mBattery = battery;
	}

	public void setBattery(double battery) {
		mBattery = battery;
	}

	public void setDaylightSavingEnabled(boolean daylightSavingEnabled) {
		mDaylightSavingEnabled = daylightSavingEnabled;
	}

	public void setMaxActions(int maxActions) {
		mMaxActions = maxActions;
	}

	public void setName(String name) {
		mName = name;
	}

	/**
	 * Only mProductionDate changes here; mProductionDateEpoch keeps its value, and
	 * setProductionDateEpoch likewise leaves the DateTime alone.
	 */
	public void setProductionDate(DateTime productionDate) {
		mProductionDate = productionDate;
	}

	public void setProductionDateEpoch(int productionDateEpoch) {
		mProductionDateEpoch = productionDateEpoch;
	}

	public void setSerial(int serial) {
		mSerial = serial;
	}

	public void setVersion(int version) {
		mVersion = version;
	}

	@Override
	public String toString() {
		return "SystemInfo{" +
				"mSerial=" + mSerial +
				", mBattery=" + mBattery +
				", mMaxActions=" + mMaxActions +
				", mActionsClonedMask=" + mActionsClonedMask +
				", mProductionDateEpoch=" + mProductionDateEpoch +
				", mProductionDate=" + mProductionDate +
				", mVersion=" + mVersion +
				", mSystemOptions=" + mSystemOptions +
				", mDaylightSavingEnabled=" + mDaylightSavingEnabled +
				", mName='" + mName + '\'' +
				'}';
	}
}
