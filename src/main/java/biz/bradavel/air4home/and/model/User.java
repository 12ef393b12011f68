/*
 * Describes one user or token of a device, built either from the fixed binary record read by
 * parseBytes or from one of three partial constructors. parseBytes fills every field except the
 * ltk byte and the session counter, which only their setters set; the constructors leave the masks
 * unset, so getTimeMask returns null unless the user came from parseBytes.
 */
package biz.bradavel.air4home.and.model;

import it.app3.android.ut.adapter.AbstractModel;

import java.math.BigInteger;

import org.joda.time.DateTime;

public class User extends AbstractModel {
	protected int mType;
	protected int mId;
	protected int mIdToken;
	protected String mName;
	protected byte mDayMask;
	protected byte mActionsMask;
	protected BigInteger mTimeMask;
	protected byte mOptionsMask;
	protected int mMaskTimeZone;
	protected byte mLtk;
	protected int mSessionCounter;
	protected DateTime mStartDate;
	protected int mDurationHours;

	private User() {}

	/**
	 * Reads a little-endian record: bytes 0-1 id, 2 type, 3-4 token id, 5 options, 6 actions, 7
	 * days, 8-9 time-zone mask, 10-15 a 48-bit time mask, 16-19 start seconds, 20-21 duration
	 * hours, then the name up to a final byte that is dropped. The array needs at least 23 bytes:
	 * 22 gives a negative array size, fewer run past the end, and null throws.
	 */
	public static User parseBytes(byte[] startBytes) {
		User newUser = new User();
		// Masking after the shift drops the sign bits of a negative byte: bytes {0x34, 0x12} give
		// 0x1234, that is 4660, and a high byte of 0x92 still lands as 0x92 in bits 8-15.
		newUser.mId = ((startBytes[0] & 0x00FF) | (startBytes[1]<<8 & 0xFF00));
		newUser.mType = (startBytes[2] & 0xFF);
		newUser.mIdToken = (startBytes[3] & 0x00FF) | (startBytes[4]<<8 & 0xFF00);
		newUser.mOptionsMask = (byte) (startBytes[5] & 0xFF);
		newUser.mActionsMask = (byte) (startBytes[6] & 0xFF);
		newUser.mDayMask = (byte) (startBytes[7] & 0xFF);
		newUser.mMaskTimeZone = (startBytes[8] & 0x00FF) | (startBytes[9]<<8 & 0xFF00);
		newUser.mTimeMask = BigInteger.valueOf(0);
		newUser.mTimeMask = newUser.mTimeMask.or(BigInteger.valueOf(  (startBytes[10]      & 0xFF)));
		newUser.mTimeMask = newUser.mTimeMask.or(BigInteger.valueOf( ((startBytes[11]<<8)  & 0xFF00) ));
		newUser.mTimeMask = newUser.mTimeMask.or(BigInteger.valueOf( ((startBytes[12]<<16) & 0xFF0000) ));
		// The long mask keeps bit 31 positive: byte 13 as 0x80 gives 2147483648 rather than a
		// negative int.
		newUser.mTimeMask = newUser.mTimeMask.or(BigInteger.valueOf( ((startBytes[13]<<24) & 0xFF000000L) ));
		newUser.mTimeMask = newUser.mTimeMask.or(BigInteger.valueOf( ((long) (startBytes[14] & 0xFF) << 32) ));
		newUser.mTimeMask = newUser.mTimeMask.or(BigInteger.valueOf( ((long) (startBytes[15] & 0xFF) << 40) ));
		// The four bytes form a signed int of seconds since the epoch, widened to long on the next
		// line before the multiply so the milliseconds do not overflow.
		int startDateSeconds = (startBytes[16] & 0xFF) | (startBytes[17]<<8 & 0xFF00) | (startBytes[18]<<16 & 0xFF0000) | (startBytes[19]<<24 & 0xFF000000);
		newUser.mStartDate = new DateTime(((long)startDateSeconds) * 1000L);
		newUser.mDurationHours = (startBytes[20] & 0xFF) | (startBytes[21]<<8 & 0xFF00);
		byte[] bName = new byte[startBytes.length - 22 -1];
		System.arraycopy(startBytes, 22, bName, 0, (startBytes.length - 22 -1) );	// -1 => no \0
		// Decodes the name bytes with the platform default charset; a 23-byte record gives an
		// empty name.
		newUser.mName = new String(bName);

		return newUser;
	}

	public User(String startName, DateTime startDate, int durationHours, int tokenId, int type, int idToken) {
		this.mName = startName;
		this.mStartDate = startDate;
		this.mDurationHours = durationHours;
		this.mId = tokenId;
		this.mType = type;
		this.mIdToken = idToken;
	}

	public User(int tokenId, int userToken, int tokenType) {
		mId = tokenId;
		mIdToken = userToken;
		mType = tokenType;
	}

	/**
	 * mType stays 0 here, so isAdmin returns false for users built this way.
	 */
	public User(int id, String name) {
		this.mId = id;
		this.mName = name;
	}

	public byte getActionsMask() {
		return mActionsMask;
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

	public int getIdToken() {
		return mIdToken;
	}

	public byte getLtk() {
		return mLtk;
	}

	public int getMaskTimeZone() {
		return mMaskTimeZone;
	}

	public String getName() {
		return mName;
	}

	public byte getOptionsMask() {
		return mOptionsMask;
	}

	public int getSessionCounter() {
		return mSessionCounter;
	}

	public DateTime getStartDate() {
		return mStartDate;
	}

	public BigInteger getTimeMask() {
		return mTimeMask;
	}

	public int getType() {
		return mType;
	}

	public boolean isAdmin() {
		return (mType == 1);
	}

	public void setDurationHours(int durationHours) {
		this.mDurationHours = durationHours;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public void setIdToken(int idToken) {
		this.mIdToken = idToken;
	}

	public void setLtk(byte ltk) {
		this.mLtk = ltk;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public void setSessionCounter(int sessionCounter) {
		this.mSessionCounter = sessionCounter;
	}

	public void setStartDate(DateTime startDate) {
		this.mStartDate = startDate;
	}

	public void setType(int type) {
		this.mType = type;
	}

	@Override
	public String toString() {
		return "User{" +
				"mTokenName='" + mName + '\'' +
				", mStartDate=" + mStartDate +
				", mDurationHours=" + mDurationHours +
				", mTokenId=" + mId +
				", mType=" + mType +
				", mIdToken=" + mIdToken +
				", mDayMask=" + mDayMask +
				", mActionsMask=" + mActionsMask +
				", mActionsMask=" + mActionsMask +
				", mMaskTimeZone=" + mMaskTimeZone +
				", mTimeMask=" + mTimeMask +
				", mLtk=" + mLtk +
				", mSessionCounter=" + mSessionCounter +
				'}';
	}
}
