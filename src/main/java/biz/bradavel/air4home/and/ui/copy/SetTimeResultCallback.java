/*
 * Handles the device's reply to the time write started by TimeSyncCallback, reading the activity
 * and fromSource from that parent. Each outcome first dismisses the activity's wait dialog, then
 * reissues the original registration, shows the retry dialog, or shows pairing required.
 */
package biz.bradavel.air4home.and.ui.copy;

import biz.bradavel.air4home.and.DeviceManager;

class SetTimeResultCallback implements DeviceManager.RequestCallback<Boolean> {

	final TimeSyncCallback parent;

	/* package */ SetTimeResultCallback(TimeSyncCallback parent) {
		this.parent = parent;
	}

	@Override
	public void onSuccess(Boolean success) {
		// The Boolean reply is not inspected, so any success callback reissues the request chosen
		// by fromSource.
		parent.activity.progressDialog.dismiss();
		if (parent.fromSource) {
			parent.activity.registerSource();
		} else {
			parent.activity.transmitRegistration();
		}
	}

	@Override
	public void onError() {
		parent.activity.progressDialog.dismiss();
		parent.activity.showErrorDialog(parent.fromSource);
	}

	@Override
	public void onNeedPairing() {
		parent.activity.progressDialog.dismiss();
		DeviceManager.getInstance().showPairingRequired(parent.activity,
				this.parent.activity.getDevice());
	}
}
