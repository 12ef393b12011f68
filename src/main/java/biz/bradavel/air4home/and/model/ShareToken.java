/*
 * Describes one sharing grant for a device: its type, ids, name, allowed actions, day and time
 * masks, user limit and validity window. The short constructor sets only type, id, admin id and
 * serial, leaving the rest null or zero, and the long one sets all but the cloud id. generateId
 * draws a fresh 16-bit id, and two tokens count as equal when id, serial and admin id match.
 */
package biz.bradavel.air4home.and.model;

import it.app3.android.ut.adapter.AbstractModel;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.joda.time.DateTime;

public class ShareToken extends AbstractModel {

	public static enum ShareType {
		User, Admin
	}

	protected ShareType mShareType;

	protected int mId;
	protected int mIdAdmin;
	protected String mName;
	protected int mSerial;
	protected byte mActionMask;
	protected String mActionsNames;

	protected byte mDayMask;
	protected BigInteger mTimeMask;

	protected int mUsersMax;

	protected DateTime mStartDate;
	protected int mDurationHours;

	/**
	 * Starts at -1 and neither constructor changes it, so it holds -1 until setCloudId runs.
	 */
	protected int mCloudId = -1;

	private ShareToken() {}

	public ShareToken(ShareType shareType, int tokenId, int tokenAdmin, int serialDevice) {
		mShareType = shareType;
		mId = tokenId;
		mIdAdmin = tokenAdmin;
		mSerial = serialDevice;
	}

	public ShareToken(ShareType shareType, int tokenId, String tokenName, int serialDevice, byte actionsMask,
						String actionsNames, byte dayMask, BigInteger timeMask, int usersMax,
					  DateTime startDate, int durationHours, int tokenAdmin) {
		mShareType = shareType;

		mId = tokenId;
		mName = tokenName;
		mSerial = serialDevice;

		mActionMask = actionsMask;
		mActionsNames = actionsNames;

		mDayMask = dayMask;
		mTimeMask = timeMask;

		mUsersMax = usersMax;

		mStartDate = startDate;
		mDurationHours = durationHours;

		mIdAdmin = tokenAdmin;
	}

	public static ShareToken fromByteArray(byte[] bytesToken) {
		return null;
	}

	public static ShareToken fromCloudShare(CloudShare cloudShare){
		return null;
	}

	/**
	 * Builds an id in 0..65535 from two random bytes, byte 1 as the high half and byte 0 as the
	 * low half; a new SecureRandom is made on each call.
	 */
	public static int generateId() {
		int token = 0;
		final byte buffer[] = new byte[2];
		new SecureRandom().nextBytes(buffer);
		// The final & 0xFFFF clears the sign bits that the int cast of buffer[1] spreads above bit
		// 15: for bytes {0x34, 0x92}, buffer[1] is -110, the shift gives 0xFFFF9200, or-ing 0x34
		// gives 0xFFFF9234, and the mask leaves 0x9234, that is 37428.
		token = ((((int)buffer[1]) << 8) | (((int)buffer[0])&0xFF))&0xFFFF;
		return token;
	}

	public byte getActionMask() {
		return mActionMask;
	}

	public String getActionsNames() {
		return mActionsNames;
	}

	public int getCloudId() {
		return mCloudId;
	}

	public byte getDayMask() {
		return mDayMask;
	}

	public int getDurationHours() {
		return mDurationHours;
	}

	public int getId() {
		return mId;
	}

	public int getIdAdmin() {
		return mIdAdmin;
	}

	public String getName() {
		return mName;
	}

	public int getSerial() {
		return mSerial;
	}

	public ShareType getShareType() {
		return mShareType;
	}

	public DateTime getStartDate() {
		return mStartDate;
	}

	public BigInteger getTimeMask() {
		return mTimeMask;
	}

	public int getUsersMax() {
		return mUsersMax;
	}

	public void setActionMask(byte mActionMask) {
		this.mActionMask = mActionMask;
	}

	public void setActionsNames(String mActionsNames) {
		this.mActionsNames = mActionsNames;
	}

	public void setCloudId(int cloudId) {
		mCloudId = cloudId;
	}

	public void setDayMask(byte mDayMask) {
		this.mDayMask = mDayMask;
	}

	public void setDurationHours(int mDurationHours) {
		this.mDurationHours = mDurationHours;
	}

	public void setId(int mId) {
		this.mId = mId;
	}

	public void setIdAdmin(int mIdAdmin) {
		this.mIdAdmin = mIdAdmin;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public void setSerial(int mSerial) {
		this.mSerial = mSerial;
	}

	public void setShareType(ShareType mShareType) {
		this.mShareType = mShareType;
	}

	public void setStartDate(DateTime mStartDate) {
		this.mStartDate = mStartDate;
	}

	public void setTimeMask(BigInteger mTimeMask) {
		this.mTimeMask = mTimeMask;
	}

	public void setUsersMax(int mUsersMax) {
		this.mUsersMax = mUsersMax;
	}

	public byte[] toByteArray() {
		return null;
	}

	/**
	 * Leaves out the share type, the admin id and the cloud id.
	 */
	@Override
	public String toString() {
		return "ShareToken{" +
				"mId=" + mId +
				", mName=" + mName +
				", mSerial=" + mSerial +
				", mActionMask=" + mActionMask +
				", mActionsNames=" + mActionsNames +
				", mDayMask=" + mDayMask +
				", mTimeMask=" + mTimeMask +
				", mUsersMax=" + mUsersMax +
				", mStartDate=" + mStartDate +
				", mDurationHours=" + mDurationHours +
				'}';
	}

	/**
	 * Only id, serial and admin id are compared, so tokens that differ in name, masks or dates
	 * still match, and instanceof lets a subclass instance match too.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean ret = false;
		if(obj instanceof ShareToken){
			ShareToken objS = (ShareToken)obj;
			if(objS.getId() == this.getId()
					&& objS.getSerial() == this.getSerial()
					&& objS.getIdAdmin() == this.getIdAdmin())
				ret = true;
		}
		return ret;
	}

	/**
	 * A constant hash puts equal tokens in one bucket whatever fields equals compares.
	 */
	@Override
	public int hashCode() {
		return 0;
	}
}
