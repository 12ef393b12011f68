/*
 * Extends ControlAction with the settings of a compatible remote (type, subtype, Als flag,
 * frequency, FM flag), plus an opening time and a cloned flag. Equality, name handling and icon
 * come from ControlAction, so two actions match on serial and number whatever their remote
 * settings. The three constructors take increasing detail, and fields a constructor skips keep
 * Java defaults.
 */
package biz.bradavel.air4home.and.model;

/*
 * GateAction
 */
public class GateAction extends ControlAction {

    // Tipo di remota compatibile
    protected byte mRemoteType;

    // Sottotipo di remota compatibile
    protected byte mRemoteSubType;

    // Als della remota compatibile
    protected boolean mRemoteAls;

    // Frequenza di remota compatibile
    protected double mRemoteFreq;

    // Quando la remota compatibile e' una FM
    protected boolean mRemoteIsFM;

    // Opening time
    protected int mOpeningTime;

    // Azione clonata
    protected boolean mCloned;

    // GateAction
    public GateAction(int number, String address, int serial){
        // The name stays null, which getName turns into an empty string; the icon is 0 and every
        // remote field keeps its default.
        super(number, address, serial);
    }

    // GateAction
    public GateAction(int number, String address, int serial, String name, int icon){
        super(number, address, serial);
        // Name and icon go through the inherited setters after super has set number, address and
        // serial.
        setName(name);
        setIcon(icon);
    }

    // GateAction
    public GateAction(int number, String address, int serial, String name, int icon, byte remoteType, byte remoteSubType, boolean remoteAls, int remoteFreq, boolean remoteIsFM, int openingTime, boolean cloned) {
        super(number, address, serial);
        mRemoteType = remoteType;
        mRemoteSubType = remoteSubType;
        mRemoteAls = remoteAls;
        // The frequency arrives as an int and widens into the double field, so 12 becomes 12.0;
        // only setRemoteFreq can store a fractional value.
        mRemoteFreq = remoteFreq;
        mRemoteIsFM = remoteIsFM;
        mOpeningTime = openingTime;
        mCloned = cloned;
        setName(name);
        setIcon(icon);
    }

    /*
     * getOpeningTime
     */
    public int getOpeningTime() {
        return mOpeningTime;
    }

    /*
     * getRemoteFreq
     */
    public double getRemoteFreq() {
        return mRemoteFreq;
    }

    /*
     * getRemoteSubType
     */
    public byte getRemoteSubType() {
        return mRemoteSubType;
    }

    /*
     * getRemoteType
     */
    public byte getRemoteType() {
        return mRemoteType;
    }

    /*
     * isCloned
     */
    public boolean isCloned() {
        return mCloned;
    }

    /*
     * isRemoteAls
     */
    public boolean isRemoteAls() {
        return mRemoteAls;
    }

    /*
     * isRemoteIsFM
     */
    public boolean isRemoteIsFM() {
        return mRemoteIsFM;
    }

    /*
     * setCloned
     */
    public void setCloned(boolean cloned) {
        mCloned = cloned;
    }

    /*
     * setOpeningTime
     */
    public void setOpeningTime(int openingTime) {
        mOpeningTime = openingTime;
    }

    /*
     * setRemoteAls
     */
    public void setRemoteAls(boolean remoteAls) {
        mRemoteAls = remoteAls;
    }

    /*
     * setRemoteFreq
     */
    public void setRemoteFreq(double remoteFreq) {
        // Accepts any double, unlike the int parameter of the full constructor.
        mRemoteFreq = remoteFreq;
    }

    /*
     * setRemoteIsFM
     */
    public void setRemoteIsFM(boolean remoteIsFM) {
        mRemoteIsFM = remoteIsFM;
    }

    /*
     * setRemoteSubType
     */
    public void setRemoteSubType(byte remoteSubType) {
        mRemoteSubType = remoteSubType;
    }

    /*
     * setRemoteType
     */
    public void setRemoteType(byte remoteType) {
        mRemoteType = remoteType;
    }

    /*
     * toString
     */
    @Override
    public String toString() {
        // Lists the remote fields first, then the inherited ones.
        return "GateAction{" +
                "mRemoteType=" + mRemoteType +
                ", mRemoteSubType=" + mRemoteSubType +
                ", mRemoteAls=" + mRemoteAls +
                ", mRemoteFreq=" + mRemoteFreq +
                ", mRemoteIsFM=" + mRemoteIsFM +
                ", mOpeningTime=" + mOpeningTime +
                ", mCloned=" + mCloned +
                ", mName='" + mName + '\'' +
                ", mSerial=" + mSerial +
                ", mAddress='" + mAddress + '\'' +
                ", mIcon=" + mIcon +
                ", mNumber=" + mNumber +
                '}';
    }

}
