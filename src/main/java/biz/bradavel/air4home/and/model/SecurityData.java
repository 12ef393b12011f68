/*
 * Holds the keys, session values and identity of one user for a device, filled and read through
 * plain setters and getters with no checks, so any field stays null or zero until it is set. The
 * byte arrays and the key pair are stored and returned as the very references passed in, so a
 * caller that changes an array it gave or got also changes the state held here.
 */
package biz.bradavel.air4home.and.model;

import it.app3.android.ut.adapter.AbstractModel;

import java.security.KeyPair;
import java.util.Arrays;

public class SecurityData extends AbstractModel {

	public static enum UserType {
		User, Admin
	}

	protected byte[] mLtk;
	protected byte[] mSessionID;
	protected byte[] mSessionKey;

	protected KeyPair mKeyPair;

	protected int mUserID;
	protected int mDeviceSerial;
	protected long mLastCC;

	/**
	 * Stays null until setUserType is called, even though the enum has only two values.
	 */
	protected UserType mUserType;

	protected ShareToken mUserToken;

	/**
	 * Unlike the two secret arrays, the session ID bytes are printed in full, and the key pair and
	 * the user token appear through their own toString.
	 */
	@Override
	public String toString() {
		// The keys are secret: only whether they are set is shown.
		return "SecurityData{" +
				"mLtk=" + (mLtk == null ? "null" : "[set]") +
				", mSessionID=" + Arrays.toString(mSessionID) +
				", mSessionKey=" + (mSessionKey == null ? "null" : "[set]") +
				", mKeyPair=" + mKeyPair +
				", mUserID=" + mUserID +
				", mDeviceSerial=" + mDeviceSerial +
				", mLastCC=" + mLastCC +
				", mUserType=" + mUserType +
				", mUserToken=" + mUserToken +
				'}';
	}

	public SecurityData() {}

	public int getDeviceSerial() { return mDeviceSerial; }

	public KeyPair getKeyPair() { return mKeyPair;	}

	public long getLastCC() { return mLastCC; }

	public byte[] getLtk() { return mLtk;	}

	public byte[] getSessionID(){ return mSessionID; }

	public byte[] getSessionKey(){ return mSessionKey; }

	public int getUserID() { return mUserID; }

	public ShareToken getUserToken() { return mUserToken; }

	public UserType getUserType() {	return mUserType; }

	public void setDeviceSerial(int mDeviceSerial) { this.mDeviceSerial = mDeviceSerial; }

	public void setKeyPair(KeyPair mKeyPair) {	this.mKeyPair = mKeyPair; }

	public void setLastCC(long mLastCC) { this.mLastCC = mLastCC; }

	public void setLtk(byte[] mLtk) { this.mLtk = mLtk; }

	public void setSessionID(byte[] mSessionID) { this.mSessionID = mSessionID; }

	public void setSessionKey(byte[] mSessionKey) { this.mSessionKey = mSessionKey;	}

	public void setUserID(int mUserID) { this.mUserID = mUserID; }

	public void setUserToken(ShareToken mUserToken) { this.mUserToken = mUserToken; }

	public void setUserType(UserType mUserType) { this.mUserType = mUserType; }

}
