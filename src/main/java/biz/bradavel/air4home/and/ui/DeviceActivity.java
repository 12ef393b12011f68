/*
 * Adds a device to the base screen. onCreate reads the DeviceAir passed as a serializable extra
 * under EXTRA_CONTROL_DEVICE. A second receiver, registered on resume and unregistered on destroy,
 * finishes the screen on the device-close action. Callers put the device under that key, as
 * SetDeviceNameActivity does for its next screen. sendCloseDeviceBroadcast closes the device
 * screens at once and leaves plain base screens open.
 */
package biz.bradavel.air4home.and.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import biz.bradavel.air4home.and.model.DeviceAir;

public abstract class DeviceActivity extends BaseActivity {

    public static String EXTRA_CONTROL_DEVICE = "arg_control_device";

    private DeviceAir device;
    protected BroadcastReceiver closeDeviceReceiver;

    protected void sendCloseDeviceBroadcast() {
        Intent intent = new Intent();
        intent.setAction("biz.bradavel.air4home.close_device_act");
        sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the extra is absent the stored device is null, and getDevice then returns null.
        device = (DeviceAir)getIntent().getSerializableExtra(EXTRA_CONTROL_DEVICE);

        closeDeviceReceiver = new BroadcastReceiver() {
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
            unregisterReceiver(closeDeviceReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after the base receiver is registered, so the screen listens for both the general
        // and the device close actions.
        registerReceiver(closeDeviceReceiver, new IntentFilter("biz.bradavel.air4home.close_device_act"));
    }

    public DeviceAir getDevice() {
        return device;
    }
    
    protected void setDevice(DeviceAir device) { 
    	this.device = device;
    }
}
