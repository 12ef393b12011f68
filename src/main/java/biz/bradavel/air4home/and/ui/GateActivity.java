/*
 * Adds a third close channel on top of the device screen. Its own receiver is created in onCreate
 * after the parent's, registered on resume and unregistered on destroy, and it finishes the screen
 * when the gate-close action arrives. A gate screen therefore closes on any of the general, device
 * or gate broadcasts. sendCloseGateBroadcast reaches only gate screens.
 */
package biz.bradavel.air4home.and.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import biz.bradavel.air4home.and.model.DeviceAir;

public abstract class GateActivity extends DeviceActivity {
    protected BroadcastReceiver closeGateReceiver;

    protected void sendCloseGateBroadcast() {
        Intent intent = new Intent();
        intent.setAction("biz.bradavel.air4home.close_gate_act");
        sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        closeGateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(closeGateReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(closeGateReceiver, new IntentFilter("biz.bradavel.air4home.close_gate_act"));
    }

    /**
     * Returns the device the parent read from the launching intent, or whatever setDevice last
     * stored.
     */
    protected DeviceAir getSelectedDevice() {
        return getDevice();
    }
}
