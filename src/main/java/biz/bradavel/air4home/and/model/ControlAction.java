package biz.bradavel.air4home.and.model;

import it.app3.android.ut.adapter.AbstractModel;

/*
 * Questa classe rappresenta una azione di un gate o un dispositivo utile all'app 
 */
public abstract class ControlAction extends AbstractModel {
    // Nome dell'azione
    protected String mName;

    // Numero dell'azione nel gate
    protected int mNumber;

    // Indirizzo ip o bluetooth dell'access point/device
    protected String mAddress;

    // Seriale del device cui l'access point appartiene
    protected int mSerial;

    // Resource id icona
    protected int mIcon;

    /*
     * ControlAction
     */
    public ControlAction(int number, String address, int serial) {
        super();
        mNumber = number;
        mAddress = address;
        mSerial = serial;
    }

    /*
     * clear
     */
    public void clear()
    {
        // Sets the placeholder name that isNameInvalid reports as invalid.
        mIcon = 0;
        mName = "NONAME";
    }

    /*
     * equals
     */
    @Override
    public boolean equals(Object other) {
        // Same serial and action number means equal across all subclasses; name, icon and address
        // are ignored.
        return other instanceof ControlAction
                && ((ControlAction) other).getSerial() == getSerial()
                && ((ControlAction) other).getNumber() == getNumber();
    }

    /*
     * getAddress
     */
    public String getAddress() {
        return mAddress;
    }

    /*
     * getIcon
     */
    public int getIcon() {
        return mIcon;
    }

    /*
     * getName
     */
    public String getName() {
        // A null name is replaced with "" and stored, so later reads of mName see "" too.
        if (mName == null) {
            mName = "";
        }
        return mName;
    }

    /*
     * isNameInvalid
     */
    public boolean isNameInvalid()
    {
        return isNameInvalid(mName);
    }

    /*
     * Nome nullo, vuoto o di default
     */
    public boolean isNameInvalid(String name)
    {
        // startsWith also rejects names such as "NONAME2", not only the exact placeholder.
        return name == null || name.equals("") || name.startsWith("NONAME");
    }

    /*
     * getNumber
     */
    public int getNumber() {
        return mNumber;
    }

    /*
     * getSerial
     */
    public int getSerial() {
        return mSerial;
    }

    /*
     * hashCode
     */
    @Override
    public int hashCode() {
        // A constant hash stays consistent with equals, which ignores every field but serial and
        // number.
        return 0;
    }

    /*
     * setAddress
     */
    public void setAddress(String address) {
        mAddress = address;
    }

    /*
     * setIcon
     */
    public void setIcon(int icon) {
        mIcon = icon;
    }

    /*
     * setName
     */
    public void setName(String name) {
        mName = name;
    }

    /*
     * setNumber
     */
    public void setNumber(int number) {
        mNumber = number;
    }

    /*
     * setSerial
     */
    public void setSerial(int serial) {
        mSerial = serial;
    }

    /*
     * toString
     */
    @Override
    public String toString()
    {
        return "ControlAction{" +
                "mName='" + mName + '\'' +
                ", mAddress='" + mAddress + '\'' +
                ", mSerial='" + mSerial +
                ", mIcon=" + mIcon +
                ", mNumber=" + mNumber +
                '}';
    }
}
