/*
 * Handles the second press of the source remote. It registers a clone event listener, asks
 * DeviceManager to continue the clone, and sends each later event to the next screen or to a copy
 * error. The request callback only covers pairing and errors; the outcome arrives through the
 * listener. Unlike PressRemoteButtonActivity, another NeedPressAgain here disconnects and shows
 * copy error 5 rather than asking for one more press.
 */
package biz.bradavel.air4home.and.ui.copy;

import android.os.Bundle;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.model.RemoteCloneData;

public class PressAgainActivity extends BaseCopyActivity {

    /**
     * Set by any clone event. After that, disconnections no longer show copy error 1, including
     * those caused by the explicit disconnect calls below.
     */
    protected boolean cloneReceived;

    @Override
    protected void onDeviceDisconnected() {
        if (!this.cloneReceived) {
            showCopyError(1, this.remoteData);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_press_again);
        setTitle(getString(R.string.pressagain_title));
        // Registered before continueClone, so events raised by that request reach this listener.
        DeviceManager.getInstance().setCloneListener(new DeviceManager.CloneEventListener() {
            @Override
            public void onRemoteCloneEvent(DeviceManager.RemoteCloneEvent event, RemoteCloneData data) {
                PressAgainActivity.this.cloneReceived = true;
                // A null payload keeps the remote data already held.
                if (data != null) {
                    PressAgainActivity.this.remoteData = data;
                }
                // Final branches disconnect before moving on. The NeedSourceFAAC and NeedSourceHCS
                // branches keep the connection, and FaacGeniusPressTwoButtonsActivity continues
                // the clone over it.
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
                if (DeviceManager.RemoteCloneEvent.NeedPressAgain == event) {
                    DeviceManager.getInstance().disconnect();
                    showCopyError(5, remoteData);
                    return;
                }
                if (DeviceManager.RemoteCloneEvent.NeedALS == event) {
                    DeviceManager.getInstance().disconnect();
                    launchActivityWithData(AlsNeededActivity.class, remoteData);
                    return;
                }
                if (DeviceManager.RemoteCloneEvent.NeedManualMem == event) {
                    DeviceManager.getInstance().disconnect();
                    // An identical copy skips the receiver guide and goes straight to testing.
                    if (PressAgainActivity.this.isIdenticalCopy()) {
                        launchActivityWithData(TestRemoteCopyActivity.class, remoteData);
                        return;
                    } else {
                        launchActivityWithData(ReceiverGuideActivity.class, remoteData);
                        return;
                    }
                }
                // Events that match no branch are ignored, and the screen keeps waiting.
                if (DeviceManager.RemoteCloneEvent.Timeout == event) {
                    DeviceManager.getInstance().disconnect();
                    showCopyError(0, remoteData);
                } else if (DeviceManager.RemoteCloneEvent.Error == event) {
                    DeviceManager.getInstance().disconnect();
                    showCopyError(5, remoteData);
                }
            }
        });
        DeviceManager.getInstance().continueClone(this, getDevice(), this.actionGateNum, new DeviceManager.RequestCallback<Boolean>() {
            @Override
            public void onNeedPairing() {
                DeviceManager.getInstance().showPairingRequired(PressAgainActivity.this, PressAgainActivity.this.getDevice());
            }

            @Override
            public void onError() {
                DeviceManager.getInstance().disconnect();
                showCopyError(5, remoteData);
            }

            // Left empty: success of the request alone does not move the flow on; only the
            // listener does.
            @Override
            public void onSuccess(Boolean success) {
            }
        });
    }
}
