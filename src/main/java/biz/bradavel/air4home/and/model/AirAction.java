/*
 * Models one action of a device, identified by device serial and action number, with the device
 * address, a display name, an icon and the settings of its remote. Equality uses serial, number
 * and cloud id. getCloudId returns 0 here, so two actions match whenever their serial and number
 * match. getName and the name checks treat a null, empty or NONAME-prefixed name as unset, and
 * clear puts an action back into that state.
 */
package biz.bradavel.air4home.and.model;

import it.app3.android.ut.adapter.AbstractModel;

public class AirAction extends AbstractModel {

    //region Initialization

    public AirAction() {
    }

    /**
     * Name, icon and remote settings keep their defaults, so isNameInvalid is true until a name is
     * set.
     */
    public AirAction(int number, String address, int serial) {
        this.number = number;
        this.address = address;
        this.serial = serial;
    }

    public AirAction(int number, String address, int serial, String name, int icon) {
        this.number = number;
        this.address = address;
        this.serial = serial;
        setName(name);
        setIcon(icon);
    }

    /**
     * remoteFreq arrives as an int and is widened into the double field.
     */
    public AirAction(int number, String address, int serial, String name, int icon,
            byte remoteType, byte remoteSubType, boolean remoteAls, int remoteFreq,
            boolean remoteIsFM, int openingTime, boolean cloned) {
        this.number = number;
        this.address = address;
        this.serial = serial;
        this.remoteType = remoteType;
        this.remoteSubType = remoteSubType;
        this.remoteAls = remoteAls;
        this.remoteFreq = remoteFreq;
        this.remoteIsFM = remoteIsFM;
        this.openingTime = openingTime;
        this.cloned = cloned;
        setName(name);
        setIcon(icon);
    }

    //endregion

    //region Instance Variables
    protected byte remoteType;
    protected byte remoteSubType;
    protected boolean remoteAls;
    protected double remoteFreq;
    protected boolean remoteIsFM;

    protected int openingTime;
    protected boolean cloned;

    protected String name;
    protected int serial;
    protected String address;
    protected int icon;
    protected int number;

    //endregion

    //region Getter and Setter Methods
    public double getRemoteFreq() {
        return remoteFreq;
    }

    public void setRemoteFreq(double remoteFreq) {
        this.remoteFreq = remoteFreq;
    }

    public byte getRemoteType() {
        return remoteType;
    }

    public void setRemoteType(byte remoteType) {
        this.remoteType = remoteType;
    }

    public byte getRemoteSubType() {
        return remoteSubType;
    }

    public void setRemoteSubType(byte remoteSubType) {
        this.remoteSubType = remoteSubType;
    }

    public boolean isRemoteAls() {
        return remoteAls;
    }

    public void setRemoteAls(boolean remoteAls) {
        this.remoteAls = remoteAls;
    }

    public boolean isRemoteIsFM() {
        return remoteIsFM;
    }

    public void setRemoteIsFM(boolean remoteIsFM) {
        this.remoteIsFM = remoteIsFM;
    }

    public int getOpeningTime() {
        return openingTime;
    }

    public void setOpeningTime(int openingTime) {
        this.openingTime = openingTime;
    }


    public boolean isCloned() {
        return cloned;
    }

    public void setCloned(boolean cloned) {
        this.cloned = cloned;
    }

    public String getName() {
        // A null name is replaced by an empty one on first read, so callers never get null.
        // isNameInvalid still reports the empty name as invalid.
        if (name == null) name = "";
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * Fixed at 0. It is one of the three parts compared by equals and joined into the view tag.
     */
    public int getCloudId() {
        return 0;
    }

    //endregion

    //region Special getter/setter

    public String getActionViewTag() {
        // Parts are joined with a separator, so that serial 1 with number 23 and serial 12 with
        // number 3 differ. For example, serial 12, number 3 and cloud id 0 give "ActionView12_3_0".
        return "ActionView" + getSerial() + "_" + getNumber() + "_" + getCloudId();
    }
    //endregion

    @Override
    public String toString() {
        // The labels mTokenName, mSystemInfoSerial, mAddress, mIcon and mNumber print the fields
        // name, serial, address, icon and number.
        return "AirAction{" +
                "remoteType=" + remoteType +
                ", remoteSubType=" + remoteSubType +
                ", remoteAls=" + remoteAls +
                ", remoteFreq=" + remoteFreq +
                ", remoteIsFM=" + remoteIsFM +
                ", openingTime=" + openingTime +
                ", cloned=" + cloned +
                ", mTokenName='" + name + '\'' +
                ", mSystemInfoSerial=" + serial +
                ", mAddress='" + address + '\'' +
                ", mIcon=" + icon +
                ", mNumber=" + number +
                '}';
    }

    //region Utility methods
    public void clear() {
        // The NONAME marker is stored instead of null, and isNameInvalid recognises it by its
        // prefix.
        this.icon = 0;
        this.name = "NONAME";
    }

    public boolean isNameInvalid() {
        return isNameInvalid(name);
    }

    /**
     * "NONAME" and "NONAME2" are invalid, as are null and "". "Gate" is valid.
     */
    public boolean isNameInvalid(String name) {
        return (name == null || name.equals("") || name.startsWith("NONAME"));
    }

    @Override
    public boolean equals(Object o) {
        // Only the identity fields are compared, so two actions with different names, icons or
        // remote settings are still equal.
        if (o instanceof AirAction) {
            AirAction action=(AirAction)o;
            return  action.getSerial() ==this.getSerial() &&
                    action.getNumber() ==this.getNumber() &&
                    action.getCloudId() == this.getCloudId();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A constant keeps equal actions on equal hash codes, as equals requires. Every action
        // falls into the same bucket of a HashMap or HashSet.
        return 0;
    }
    //endregion
}
