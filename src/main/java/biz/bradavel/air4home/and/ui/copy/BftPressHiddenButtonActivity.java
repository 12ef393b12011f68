/*
 * Resumes the clone on the device and waits for the outcome while the user presses the hidden
 * button. The clone listener is set before continueClone so that no event from the resumed clone
 * is missed. NeedALS leads to the ALS needed screen, Timeout to copy error 0 and any other event
 * to copy error 3, each after disconnecting. continueClone only reports failures: an error
 * disconnects and shows copy error 3.
 */
package biz.bradavel.air4home.and.ui.copy;

import android.os.Bundle;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.model.RemoteCloneData;

/**
 * Activity for BFT press hidden button
 */
public class BftPressHiddenButtonActivity extends BaseCopyActivity {
    @Override
    protected void onDeviceDisconnected() {
        //Device Disconnected
        showCopyError(1, remoteData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bft_press_hidden_button);
        setTitle(getString(R.string.bftpresshiddenbutton_title));

        DeviceManager.getInstance().setCloneListener(new DeviceManager.CloneEventListener() {
            @Override
            public void onRemoteCloneEvent(DeviceManager.RemoteCloneEvent event, RemoteCloneData data) {
                if (DeviceManager.RemoteCloneEvent.NeedALS == event) {
                    DeviceManager.getInstance().disconnect();

                    // Passes the event's data instead of remoteData, so the next screen works with
                    // what the device reported.
                    launchActivityWithData(AlsNeededActivity.class, data);
                } else if (DeviceManager.RemoteCloneEvent.Timeout == event) {
                    DeviceManager.getInstance().disconnect();

                    showCopyError(0, remoteData);
                }else {
                    //show error
                    DeviceManager.getInstance().disconnect();

                    showCopyError(3,
                            remoteData);
                }
            }
        });


        DeviceManager.getInstance().continueClone(this, getDevice(), actionGateNum, new DeviceManager.RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                //Success noop
            }

            @Override
            public void onError() {
                // Disconnects before the error screen, the same as the listener's failure
                // branches.
                DeviceManager.getInstance().disconnect();

                showCopyError(3,
                        remoteData);
            }

            @Override
            public void onNeedPairing() {
                // Unlike the other outcomes, a pairing request does not disconnect first.
                DeviceManager.getInstance().showPairingRequired(BftPressHiddenButtonActivity.this, getDevice());
            }
        });
    }
}
