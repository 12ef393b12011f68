/*
 * Presents a cloud share as an AirAction: the constructor passes the number, an empty string and
 * the share's device serial to the parent, then copies the share's name and sets icon 0.
 * getCloudId reads the share's id at each call, but setCloudShare leaves the name copied at
 * construction unchanged.
 */
package biz.bradavel.air4home.and.model;

public class ShareAirAction extends AirAction {

	protected CloudShare mCloudShare;

	public ShareAirAction(CloudShare cloudShare, int number) {
		super(number, "", cloudShare.getDeviceSerial());
		mCloudShare = cloudShare;
		setName(cloudShare.getName());
		setIcon(0);
	}

	@Override
	public int getCloudId() {
		return mCloudShare.getId();
	}

	public CloudShare getCloudShare() {
		return mCloudShare;
	}

	public void setCloudShare(CloudShare cloudShare) {
		this.mCloudShare = cloudShare;
	}

	@Override
	public String toString() {
		return "ShareAirAction{" +
				"mCloudShare=" + mCloudShare +
				", name='" + name + '\'' +
				", serial=" + serial +
				", mAddress='" + address + '\'' +
				", mIcon=" + icon +
				", mNumber=" + number +
				'}';
	}
}
