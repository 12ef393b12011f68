/*
 * Waits for the device's clone result while the user presses the remote's button, disconnecting on
 * every event. CloneEnded opens the test screen and NeedALS opens the ALS needed screen, both with
 * the event's data. Timeout shows copy error 0 and any other event shows copy error 2. No clone
 * request is sent from this screen; only a listener is registered.
 */
package biz.bradavel.air4home.and.ui.copy;

import android.os.Bundle;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.model.RemoteCloneData;

/**
 * Activity for FAAC Genius press button
 */
public class FaacGeniusPressButtonActivity extends BaseCopyActivity {
    @Override
    protected void onDeviceDisconnected() {
        //Device Disconnected
        showCopyError(1, remoteData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faac_genius_press_button);
        setTitle(getString(R.string.faacgeniuspressbutton_title));

        DeviceManager.getInstance().setCloneListener(new DeviceManager.CloneEventListener() {
            @Override
            public void onRemoteCloneEvent(DeviceManager.RemoteCloneEvent event, RemoteCloneData data) {
                if (DeviceManager.RemoteCloneEvent.CloneEnded == event) {
                    DeviceManager.getInstance().disconnect();

                    // The test screen receives the event's data rather than this screen's
                    // remoteData.
                    launchActivityWithData(TestRemoteCopyActivity.class, data);
                } else if (DeviceManager.RemoteCloneEvent.Timeout == event) {
                    DeviceManager.getInstance().disconnect();

                    showCopyError(0, remoteData);
                }else if (DeviceManager.RemoteCloneEvent.NeedALS == event) {
                    DeviceManager.getInstance().disconnect();

                    launchActivityWithData(AlsNeededActivity.class, data);
                }else {
                    //show error
                    DeviceManager.getInstance().disconnect();

                    showCopyError(2,
                            remoteData);
                }
            }
        });
    }
}
