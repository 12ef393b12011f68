/*
 * Represents one access-log entry: who, which action, when, and whether access was granted.
 * parseBytes decodes it from a fixed-layout byte record, and the four-argument constructor builds
 * one directly from values.
 */
package biz.bradavel.air4home.and.model;

import it.app3.android.ut.adapter.AbstractModel;

import org.joda.time.DateTime;

/*
 * Log Access Response
 */
public class LogAccess extends AbstractModel {

    // Nome dell'utente associato al token
    protected String mUserName;

    // Nome dell'azione cui le informazioni sono rivolte
    protected String mActionName;

    // Data originale in timestamp epoch poi convertita in datetime
    protected DateTime mDate;

    // Flag di accesso consentito
    protected boolean mAccessGranted;

    // LogAccess
    public LogAccess()
    {
        super();
    }


    /*
     * parseBytes
     */
    static public LogAccess parseBytes(byte[] response )
    {
        LogAccess logAccess = new LogAccess();
        int dateEpoch;
        int it=0;
        // Bytes 0 to 3 form a little-endian epoch in seconds. Each byte is masked after shifting
        // because Java bytes are signed: 0xFF read as -1 and shifted by 8 gives 0xFFFFFF00, and
        // the 0xFF00 mask keeps only 0xFF00. A top byte of 0x80 or more makes the int negative,
        // giving a date before 1970.
        dateEpoch = (response[it++] & 0xFF)
                | (response[it++] << 8 & 0xFF00)
                | (response[it++] << 16 & 0xFF0000)
                | ((response[it++] << 24) & 0xFF000000);


        // Converte il dateEpoch in data
        logAccess.mDate = new DateTime((long) dateEpoch*1000);
        // Byte 4 grants access only when it is exactly 0x01; any other value means denied.
        logAccess.mAccessGranted = (response[it++] & 0xFF) == 0x01;

        // Carica Username
        int len = Math.max(0, Math.min(response[30], 30 - 5));
        // The user name starts at offset 5 and its length comes from byte 30, clamped to 0..25. A
        // length byte of 40 reads 25 bytes, and one of 0x80 or more, negative as a Java byte,
        // reads none.
        byte [] name = new byte[len];
        System.arraycopy(response, 5, name, 0, len);
        // Decoded with the platform default charset.
        logAccess.mUserName = new String(name);

        // Carica ActionName
        len = Math.max(0, Math.min(response[56], 56 - 31));
        // The action name uses the same layout, with data from offset 31 and its length at byte
        // 56, clamped to 0..25, so the record must be at least 57 bytes long.
        byte [] actionName = new byte[len];
        System.arraycopy(response, 31, actionName, 0, len);
        logAccess.mActionName = new String(actionName);

        return logAccess;
    }


    // LogAccess
    public LogAccess(String mUserName, String mActionName, DateTime mDate, boolean mAccessGranted) {
        super();
        this.mUserName = mUserName;
        this.mActionName = mActionName;
        this.mDate = mDate;
        this.mAccessGranted = mAccessGranted;
    }

    /*
     * getActionName
     */
    public String getActionName() {
        return mActionName;
    }

    /*
     * getDate
     */
    public DateTime getDate() {
        return mDate;
    }

    /*
     * getUserName
     */
    public String getUserName() {
        return mUserName;
    }

    /*
     * isAccessGranted
     */
    public boolean isAccessGranted() {
        return mAccessGranted;
    }

    /*
     * setAccessGranted
     */
    public void setAccessGranted(boolean accessGranted) {
        mAccessGranted = accessGranted;
    }

    /*
     * setActionName
     */
    public void setActionName(String actionName) {
        mActionName = actionName;
    }

    /*
     * setDate
     */
    public void setDate(DateTime date) {
        mDate = date;
    }

    /*
     * setUserName
     */
    public void setUserName(String userName) {
        mUserName = userName;
    }

    /*
     * toString
     */
    @Override
    public String toString() {
        return "LogAccess{" +
                "mUserName='" + mUserName + '\'' +
                ", mActionName='" + mActionName + '\'' +
                ", mDate=" + mDate +
                ", mAccessGranted=" + mAccessGranted +
                '}';
    }


}
