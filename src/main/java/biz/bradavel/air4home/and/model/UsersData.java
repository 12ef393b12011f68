/*
 * Holds the limits and current counts of users and admins as four ints, set through the
 * constructor or plain setters.
 */
package biz.bradavel.air4home.and.model;

import it.app3.android.ut.adapter.AbstractModel;

public class UsersData extends AbstractModel{
	/* Value of max number of users(token) admitted */
	protected int mMaxUsers;
	/* Value of max number of admins(token) admitted */
	protected int mMaxAdmins;
	/* Current counter of users(token) saved */
	protected int mUsersCount;
	/* Current counter of admins(token) saved */
	protected int mAdminsCount;
	
	/**
	 * Being private, this leaves the four-argument constructor as the only way to build one from
	 * outside the class.
	 */
	private UsersData() {}
	
	/**
	 * Values are stored as given; nothing checks that a count stays within its maximum or that any
	 * value is non-negative.
	 */
	public UsersData(int maxUsers, int maxAdmins, int usersCount, int adminsCount) {
		mMaxUsers = maxUsers;
		mMaxAdmins = maxAdmins;
		mUsersCount = usersCount;
		mAdminsCount = adminsCount;
	}

	public int getAdminsCount() {
		return mAdminsCount;
	}

	public int getMaxAdmins() {
		return mMaxAdmins;
	}

	public int getMaxUsers() {
		return mMaxUsers;
	}

	public int getUsersCount() {
		return mUsersCount;
	}

	public void setAdminsCount(int adminsCount) {
		mAdminsCount = adminsCount;
	}

	public void setMaxAdmins(int maxAdmins) {
		mMaxAdmins = maxAdmins;
	}

	public void setMaxUsers(int maxUsers) {
		mMaxUsers = maxUsers;
	}

	public void setUsersCount(int usersCount) {
		mUsersCount = usersCount;
	}

	/**
	 * Prints the four values in the order the constructor takes them.
	 */
	@Override
	public String toString() {
		return "UsersData{" +
				"mMaxUsers=" + mMaxUsers +
				", mMaxAdmins=" + mMaxAdmins +
				", mUsersCount=" + mUsersCount +
				", mAdminsCount=" + mAdminsCount +
				'}';
	}
}
