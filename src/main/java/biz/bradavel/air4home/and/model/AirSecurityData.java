/*
 * Holds the security state kept for one paired device: its serial, the ltk bytes, the lastCC
 * counter, a session id and session key, a key pair, and the user's id, role and share token.
 * Setters store the given array and object references as they are, and getters return them the
 * same way. A caller that changes an array after passing it changes the value held here too.
 */
package biz.bradavel.air4home.and.model;

import it.app3.android.ut.adapter.AbstractModel;

import java.security.KeyPair;
import java.util.Arrays;

public class AirSecurityData extends AbstractModel {
    /**
     * The role stored in userType, with exactly two values.
     */
    public enum UserType {
        User, Admin
    }

    protected int deviceSerial;
    protected byte[] ltk;
    /**
     * Defaults to 0 until setLastCC is called.
     */
    protected long lastCC;

    protected byte[] sessionID;
    protected byte[] sessionKey;
    protected KeyPair keyPair;
    protected int userID;
    /**
     * Null until set; toString then prints "null" for it.
     */
    protected UserType userType;
    /**
     * The token's own toString, which omits its cloud id, share type and admin id, is what appears
     * in this object's toString.
     */
    protected AirShareToken userToken;


    public int getDeviceSerial() {
        return deviceSerial;
    }

    public KeyPair getKeyPair() {
        return keyPair;
    }

    public long getLastCC() {
        return lastCC;
    }

    public byte[] getLtk() {
        return ltk;
    }

    public byte[] getSessionID() {
        return sessionID;
    }

    public byte[] getSessionKey() {
        return sessionKey;
    }

    public int getUserID() {
        return userID;
    }

    public AirShareToken getUserToken() {
        return userToken;
    }

    public UserType getUserType() {
        return userType;
    }

    public void setDeviceSerial(int deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public void setKeyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
    }

    public void setLastCC(long lastCC) {
        this.lastCC = lastCC;
    }

    public void setLtk(byte[] ltk) {
        this.ltk = ltk;
    }

    public void setSessionID(byte[] sessionID) {
        this.sessionID = sessionID;
    }

    public void setSessionKey(byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public void setUserToken(AirShareToken mUserToken) {
        this.userToken = mUserToken;
    }

    public void setUserType(UserType userType) {
        this.userType = userType;
    }

    @Override
    public String toString() {
        // The keys are secret: only whether they are set is shown. Arrays.toString prints "null"
        // for an unset array, so this works before the session fields are filled.
        return "AirSecurityData{" +
                "ltk=" + (ltk == null ? "null" : "[set]") +
                ", sessionID=" + Arrays.toString(sessionID) +
                ", sessionKey=" + (sessionKey == null ? "null" : "[set]") +
                ", keyPair=" + keyPair +
                ", userID=" + userID +
                ", deviceSerial=" + deviceSerial +
                ", lastCC=" + lastCC +
                ", userType=" + userType +
                ", userToken=" + userToken +
                '}';
    }


}
