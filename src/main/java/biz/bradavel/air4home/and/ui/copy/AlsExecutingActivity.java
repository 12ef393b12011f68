/*
 * Waits, with back navigation blocked, for the device to report the end of an ALS run. It then
 * disconnects and opens the test screen, or shows copy error 4 for any other clone event.
 * alsFinished tells an expected disconnection after the event apart from an unexpected one.
 */
package biz.bradavel.air4home.and.ui.copy;

import android.os.Bundle;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.model.RemoteCloneData;

/**
 * Activity executing ALS
 */
public class AlsExecutingActivity extends BaseCopyActivity {
    protected boolean alsFinished;

    @Override
    protected void onDeviceDisconnected() {
        // A disconnection before any clone event arrives shows copy error 1; after an event it is
        // ignored.
        if (!alsFinished) {
            showCopyError(1, remoteData);
        }
    }

    @Override
    public void onBackPressed() {
        //Back navigation is disabled
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_als_executing);
        setTitle(getString(R.string.alsexecuting_title));

        DeviceManager.getInstance().setCloneListener(new DeviceManager.CloneEventListener() {
            @Override
            public void onRemoteCloneEvent(DeviceManager.RemoteCloneEvent event, RemoteCloneData data) {
                // Set before disconnect() so that a disconnection notice caused by that call does
                // not take the error path.
                alsFinished = true;

                DeviceManager.getInstance().disconnect();

                if (DeviceManager.RemoteCloneEvent.ALSEnded == event) {
                    launchActivityWithData(TestRemoteCopyActivity.class, remoteData);
                } else {
                    showCopyError(4,
                            remoteData);
                }
            }
        });
    }
}
