/*
 * Waits for the press of the source remote's button after the clone was started on
 * PositionRemoteActivity. It issues no request of its own and only reacts to clone events from
 * DeviceManager. Each event stores any new remote data and leads to testing, a source-specific
 * step, a second press, AlsNeededActivity, the receiver guide or a copy error, disconnecting first
 * on the final branches.
 */
package biz.bradavel.air4home.and.ui.copy;

import android.os.Bundle;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.model.RemoteCloneData;

public class PressRemoteButtonActivity extends BaseCopyActivity {

    /**
     * Set on the first clone event, so the disconnects the listener itself triggers do not raise a
     * second error.
     */
    protected boolean cloneReceived;
    /**
     * Guards onDeviceDisconnected, so a lost connection shows the error and finishes the activity
     * only once.
     */
    protected boolean finished;

    @Override
    protected void onDeviceDisconnected() {
        if (this.cloneReceived || this.finished) {
            return;
        }
        this.finished = true;
        showCopyError(1, this.remoteData);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_press_remote_button);
        setTitle(getString(R.string.pressremote_title));
        DeviceManager.getInstance().setCloneListener(new DeviceManager.CloneEventListener() {
            @Override
            public void onRemoteCloneEvent(DeviceManager.RemoteCloneEvent event, RemoteCloneData data) {
                // Any event, even Error or Timeout, marks the clone as received.
                PressRemoteButtonActivity.this.cloneReceived = true;
                if (data != null) {
                    PressRemoteButtonActivity.this.remoteData = data;
                }
                if (DeviceManager.RemoteCloneEvent.CloneEnded == event) {
                    DeviceManager.getInstance().disconnect();
                    launchActivityWithData(TestRemoteCopyActivity.class, remoteData);
                    return;
                }
                if (DeviceManager.RemoteCloneEvent.NeedSourceFAAC == event) {
                    launchActivityWithData(FaacGeniusPressTwoButtonsActivity.class, remoteData);
                    return;
                }
                if (DeviceManager.RemoteCloneEvent.NeedSourceHCS == event) {
                    launchActivityWithData(BftHiddenButtonActivity.class, remoteData);
                    return;
                }
                // A request for another press keeps the connection and hands over to
                // PreparePressAgainActivity, which leads on to PressAgainActivity.
                if (DeviceManager.RemoteCloneEvent.NeedPressAgain == event) {
                    launchActivityWithData(PreparePressAgainActivity.class, remoteData);
                    return;
                }
                if (DeviceManager.RemoteCloneEvent.NeedALS == event) {
                    DeviceManager.getInstance().disconnect();
                    launchActivityWithData(AlsNeededActivity.class, remoteData);
                    return;
                }
                if (DeviceManager.RemoteCloneEvent.NeedManualMem == event) {
                    DeviceManager.getInstance().disconnect();
                    // Identical copies go straight to testing; all others go to the receiver
                    // guide.
                    if (PressRemoteButtonActivity.this.isIdenticalCopy()) {
                        launchActivityWithData(TestRemoteCopyActivity.class, remoteData);
                        return;
                    } else {
                        launchActivityWithData(ReceiverGuideActivity.class, remoteData);
                        return;
                    }
                }
                // Error maps to copy error 7 here, the same code PositionRemoteActivity uses for a
                // false start result.
                if (DeviceManager.RemoteCloneEvent.Error == event) {
                    DeviceManager.getInstance().disconnect();
                    showCopyError(7, remoteData);
                } else if (DeviceManager.RemoteCloneEvent.Timeout == event) {
                    DeviceManager.getInstance().disconnect();
                    showCopyError(0, remoteData);
                }
            }
        });
    }
}
