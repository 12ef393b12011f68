/*
 * Handles the device's reply after an NTP-derived date was sent to it. Every outcome first
 * dismisses the activity's loading dialog. On success it reruns the registration request that had
 * hit the unset date. On error it offers a retry, and if pairing is needed it shows the pairing
 * prompt.
 */
package biz.bradavel.air4home.and.ui.copy;

import biz.bradavel.air4home.and.DeviceManager;

class DateSetResultCallback implements DeviceManager.RequestCallback<Boolean> {

    final NtpDateCallback ntpCallback;

    DateSetResultCallback(NtpDateCallback ntpCallback) {
        this.ntpCallback = ntpCallback;
    }

    @Override
    public void onSuccess(Boolean result) {
        ntpCallback.activity.loadingDialog.dismiss();
        // isSourceGate picks which request to repeat now that the device clock is set.
        if (ntpCallback.isSourceGate) {
            ntpCallback.activity.registerWithSourceGate();
        } else {
            ntpCallback.activity.registerWithOpenGate();
        }
    }

    @Override
    public void onError() {
        ntpCallback.activity.loadingDialog.dismiss();
        ntpCallback.activity.showErrorDialog(ntpCallback.isSourceGate);
    }

    @Override
    public void onNeedPairing() {
        ntpCallback.activity.loadingDialog.dismiss();
        DeviceManager.getInstance().showPairingRequired(ntpCallback.activity,ntpCallback.activity.getDevice());
    }
}
