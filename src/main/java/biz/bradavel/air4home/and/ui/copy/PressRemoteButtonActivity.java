package biz.bradavel.air4home.and.ui.copy;

import android.os.Bundle;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.model.RemoteCloneData;

/**
 * Waits for the remote button press. No request is sent here, so outcomes arrive only as clone
 * events.
 */
public class PressRemoteButtonActivity extends BaseCopyActivity {

    protected boolean cloneReceived;
    /**
     * Ensures the disconnect error is shown once even if several disconnect callbacks arrive.
     */
    protected boolean finished;

    @Override
    protected void onDeviceDisconnected() {
        // After any clone event a disconnect is expected, because most branches disconnect
        // themselves.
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
            public void onRemoteCloneEvent(DeviceManager.RemoteCloneEvent event, RemoteCloneData remoteData) {
                PressRemoteButtonActivity.this.cloneReceived = true;
                if (remoteData != null) {
                    PressRemoteButtonActivity.this.remoteData = remoteData;
                }
                if (DeviceManager.RemoteCloneEvent.CloneEnded == event) {
                    DeviceManager.getInstance().disconnect();
                    PressRemoteButtonActivity activity = PressRemoteButtonActivity.this;
                    activity.launchActivityWithData(TestRemoteCopyActivity.class, activity.remoteData);
                    return;
                }
                // The source-specific steps keep the connection open, unlike the branches that
                // disconnect.
                if (DeviceManager.RemoteCloneEvent.NeedSourceFAAC == event) {
                    PressRemoteButtonActivity activity = PressRemoteButtonActivity.this;
                    activity.launchActivityWithData(FaacGeniusPressTwoButtonsActivity.class, activity.remoteData);
                    return;
                }
                if (DeviceManager.RemoteCloneEvent.NeedSourceHCS == event) {
                    PressRemoteButtonActivity activity = PressRemoteButtonActivity.this;
                    activity.launchActivityWithData(BftHiddenButtonActivity.class, activity.remoteData);
                    return;
                }
                // The first request to press again goes to PreparePressAgainActivity without
                // disconnecting. PressAgainActivity treats a second one as an error.
                if (DeviceManager.RemoteCloneEvent.NeedPressAgain == event) {
                    PressRemoteButtonActivity activity = PressRemoteButtonActivity.this;
                    activity.launchActivityWithData(PreparePressAgainActivity.class, activity.remoteData);
                    return;
                }
                if (DeviceManager.RemoteCloneEvent.NeedALS == event) {
                    DeviceManager.getInstance().disconnect();
                    PressRemoteButtonActivity activity = PressRemoteButtonActivity.this;
                    activity.launchActivityWithData(AlsNeededActivity.class, activity.remoteData);
                    return;
                }
                if (DeviceManager.RemoteCloneEvent.NeedManualMem == event) {
                    DeviceManager.getInstance().disconnect();
                    if (PressRemoteButtonActivity.this.isIdenticalCopy()) {
                        PressRemoteButtonActivity activity = PressRemoteButtonActivity.this;
                        activity.launchActivityWithData(TestRemoteCopyActivity.class, activity.remoteData);
                        return;
                    } else {
                        PressRemoteButtonActivity activity = PressRemoteButtonActivity.this;
                        activity.launchActivityWithData(ReceiverGuideActivity.class, activity.remoteData);
                        return;
                    }
                }
                // Error maps to copy error 7 here but to 5 in PressAgainActivity. Timeout is 0 in
                // both. Events not handled above are ignored.
                if (DeviceManager.RemoteCloneEvent.Error == event) {
                    DeviceManager.getInstance().disconnect();
                    PressRemoteButtonActivity activity = PressRemoteButtonActivity.this;
                    activity.showCopyError(7, activity.remoteData);
                } else if (DeviceManager.RemoteCloneEvent.Timeout == event) {
                    DeviceManager.getInstance().disconnect();
                    PressRemoteButtonActivity activity = PressRemoteButtonActivity.this;
                    activity.showCopyError(0, activity.remoteData);
                }
            }
        });
    }
}
