/*
 * Models a share of a compatible remote sent to a recipient, built mostly from notification
 * payloads held as string maps. fromCreateNotification reads every field from such a map, while
 * fromDeleteNotification reads only the share id and device serial. Both return null on any
 * parsing failure instead of throwing. Identity rests on the share id alone, and the share token,
 * set separately through setShareToken, feeds getFirstActionCloned.
 */
package biz.bradavel.air4home.and.model;

import biz.bradavel.air4home.and.BradavelApp;

import it.app3.android.ut.adapter.AbstractModel;

import java.util.Map;

import org.joda.time.DateTime;

/*
 * Questa classe rappresenta una richiesta da parte di un device airLite di creare o cancellare una remota compatibile
 */
public class CloudShare extends AbstractModel {
    // Id che rappresenta lo share
    protected int mId;

    // Indirizzo email del destinatario dello share
    protected String mDestination;

    // Compatible remote name
    protected String mName;

    // Compatible remote data
    protected String mData;

    // Expiration Date
    protected DateTime mExpirationDate;

    // Max Users
    protected int mMaxUsers;

    // ID of the admin user
    protected int mAdminId;

    // Serial number of the gate/device
    protected int mDeviceSerial;

    // Share token
    protected AirShareToken mShareToken;

    // Richiesta di invio messaggio di cancellazione
    protected boolean mSendGoodbyeMessage;

    // fromCreateNotification
    public static CloudShare fromCreateNotification(Map<String, String> tok) {
        // Catching Exception turns a null map, a missing or non-numeric key, or an unparseable
        // date into a null return, so callers have to check for null.
        try {
            int shareID = Integer.parseInt(tok.get("shareID"));
            int deviceSerial = Integer.parseInt(tok.get("deviceSerial"));
            int maxUsers = Integer.parseInt(tok.get("maxUsers"));
            int adminID = Integer.parseInt(tok.get("adminID"));
            String destinationEmail = tok.get("destinationEmail");
            String shareName = tok.get("shareName");
            String shareData = tok.get("shareData");
            String strDate = tok.get("expirationDate");
            // Comparing against the literal keeps a missing key harmless: null or any text other
            // than exactly "true" gives false.
            boolean sendGoodbyeMessage = "true".equals(tok.get("sendGoodbyeMessage"));
            // The expiration text goes through the app-wide ISO timestamp format before being
            // wrapped in a Joda DateTime.
            DateTime expirationDate = new DateTime(BradavelApp.getIsoTimestampFormat().parse(strDate));
            // The share token is not part of the payload and stays null here.
            return new CloudShare(shareID, destinationEmail, shareName, shareData, expirationDate, maxUsers, adminID, deviceSerial,
                    sendGoodbyeMessage);
        }
        catch(Exception ex) {
            return null;
        }
    }

    // fromDeleteNotification
    public static CloudShare fromDeleteNotification(Map<String, String> tok) {
        try {
            int shareID = Integer.parseInt(tok.get("shareID"));
            int deviceSerial = Integer.parseInt(tok.get("deviceSerial"));
            // A delete notice carries only identity: destination, name, data and expiration stay
            // null, max users and admin id are 0, and no goodbye message is requested.
            return new CloudShare(shareID, null, null, null, null, 0, 0,
                    deviceSerial, false);
        }
        catch(Exception ex) {
            return null;
        }
    }


    /*
     * CloudShare
     */
    public CloudShare() {
        super();
    }

    /*
     * Constructor
     */
    public CloudShare(int id, String destination, String name, String data, DateTime expirationDate, int maxUsers, int adminId, int deviceSerial, boolean sendGoodbyeMessage) {
        super();
        mId = id;
        mDestination = destination;
        mName = name;
        mData = data;
        mExpirationDate = expirationDate;
        mMaxUsers = maxUsers;
        mAdminId = adminId;
        mDeviceSerial = deviceSerial;
        mSendGoodbyeMessage = sendGoodbyeMessage;
    }

    /*
     * Equals
     */
    @Override
    public boolean equals(Object o) {
        // Two shares are equal whenever their ids match, whatever their other fields hold.
        return o instanceof CloudShare && ((CloudShare) o).getId() == getId();
    }

    /*
     * getAdminId
     */
    public int getAdminId() {
        return mAdminId;
    }

    /*
     * getData
     */
    public String getData() {
        return mData;
    }

    /*
     * getDestination
     */
    public String getDestination() {
        return mDestination;
    }

    /*
     * getDeviceSerial
     */
    public int getDeviceSerial() {
        return mDeviceSerial;
    }

    /*
     * getExpirationDate
     */
    public DateTime getExpirationDate() {
        return mExpirationDate;
    }

    /*
     * getFirstActionCloned
     */
    public int getFirstActionCloned() {
        // Scans the low four bits of the token's action mask and returns the index of the lowest
        // set bit; a mask of 0b1100 returns 2. The token must have been set through setShareToken
        // first. When none of the four bits is set the method returns 0, the same result as when
        // only bit 0 is set.
        for(int i=0;i<4;i++) {
            if ((mShareToken.getActionMask() & (1 << i)) == (1 << i)) {
                return i;
            }
        }
        return 0;
    }

    /*
     * getId
     */
    public int getId() {
        return mId;
    }

    /*
     * getMaxUsers
     */
    public int getMaxUsers() {
        return mMaxUsers;
    }

    /*
     * getName
     */
    public String getName() {
        return mName;
    }

    /*
     * getShareToken
     */
    public AirShareToken getShareToken() {
        return mShareToken;
    }

    /*
     * hashCode
     */
    @Override
    public int hashCode() {
        // A constant value stays consistent with equals, since equal ids always yield equal
        // hashes.
        return 0;
    }

    /*
     * isSendGoodbyeMessage
     */
    public boolean isSendGoodbyeMessage() {
        return mSendGoodbyeMessage;
    }

    /*
     * setAdminId
     */
    public void setAdminId(int adminId) {
        mAdminId = adminId;
    }

    /*
     * setData
     */
    public void setData(String data) {
        mData = data;
    }

    /*
     * setDestination
     */
    public void setDestination(String destination) {
        mDestination = destination;
    }

    /*
     * setDeviceSerial
     */
    public void setDeviceSerial(int deviceSerial) {
        mDeviceSerial = deviceSerial;
    }

    /*
     * setExpirationDate
     */
    public void setExpirationDate(DateTime expirationDate) {
        mExpirationDate = expirationDate;
    }

    /*
     * setId
     */
    public void setId(int id) {
        mId = id;
    }

    /*
     * setMaxUsers
     */
    public void setMaxUsers(int maxUsers) {
        mMaxUsers = maxUsers;
    }

    /*
     * setName
     */
    public void setName(String name) {
        mName = name;
    }

    /*
     * setSendGoodbyeMessage
     */
    public void setSendGoodbyeMessage(boolean sendGoodbyeMessage) {
        mSendGoodbyeMessage = sendGoodbyeMessage;
    }

    /*
     * setShareToken
     */
    public void setShareToken(AirShareToken shareToken) {
        // The only place the token is assigned; neither factory nor constructor sets it.
        mShareToken = shareToken;
    }

    /*
     * toString
     */
    @Override
    public String toString() {
        return "CloudShare{" +
                "mTokenId=" + mId +
                ", mDestination='" + mDestination + '\'' +
                ", mTokenName='" + mName + '\'' +
                ", mData=" + mData +
                ", mExpirationDate=" + mExpirationDate +
                ", mMaxUsers=" + mMaxUsers +
                ", mAdminId=" + mAdminId +
                ", mDeviceSerial=" + mDeviceSerial +
                ", mShareToken=" + mShareToken +
                ", mSendGoodbyeMessage=" + mSendGoodbyeMessage +
                '}';
    }
}
