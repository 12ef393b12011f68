package biz.bradavel.air4home.and.ui.copy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.model.RemoteCloneData;
import biz.bradavel.air4home.and.ui.DeviceActivity;
import biz.bradavel.air4home.and.ui.GateActivity;

/**
 * BaseCopyActivity class
 * Base class for a copy or a test copy activity
 *
 */
public abstract class BaseCopyActivity extends GateActivity {

    protected BroadcastReceiver deviceReceiver, closeReceiver;

    // Copy data
    protected int actionGateNum;
    protected RemoteCloneData remoteData;
    protected boolean identicalCopy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing extras leave the defaults: gate number 0, remoteData null, identicalCopy false.
        actionGateNum = getIntent().getIntExtra("arg_action_gate_num", 0);
        if (getIntent().hasExtra("arg_remote_data")) {
            remoteData = (RemoteCloneData) getIntent().getSerializableExtra("arg_remote_data");
        }
        if (getIntent().hasExtra("arg_identical_copy")) {
            identicalCopy = getIntent().getBooleanExtra("arg_identical_copy", false);
        }

        // Any device disconnect broadcast drops the connection, then hands off to the subclass
        // hook.
        deviceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                DeviceManager.getInstance().disconnect();
                onDeviceDisconnected();
            }
        };

        // Every copy activity that is still alive finishes when sendCloseCopyBroadcast fires.
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Close copy activity
                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    protected void onDestroy() {

        // closeReceiver is unregistered only here, not in onPause. It therefore keeps listening
        // while the activity is in the back stack, so screens behind the foreground one also
        // finish.
        try {
            unregisterReceiver(closeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {

        // deviceReceiver listens only while in the foreground. unregisterReceiver throws if the
        // receiver was not registered, which is ignored here.
        try {
            unregisterReceiver(deviceReceiver);
        } catch (Exception e) { /* NOP */ }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both receivers are registered on every resume, pairing with the unregister calls in
        // onPause and onDestroy.
        IntentFilter intentFilter = new IntentFilter("biz.bradavel.air4home.device_disconnected");
        registerReceiver(deviceReceiver, intentFilter);

        intentFilter = new IntentFilter("biz.bradavel.air4home.close_copy_act");
        registerReceiver(closeReceiver, intentFilter);
    }

    /**
     * @return True if copying an identical remote
     */
    protected boolean isIdenticalCopy() {
        return identicalCopy;
    }


    /**
     * Device disconnection callback
     */
    protected abstract void onDeviceDisconnected();

    /**
     * Send a broadcast to close all copy activities
     */
    protected void sendCloseCopyBroadcast() {
        // The action must match the filter registered in onResume, or no copy activity closes.
        Intent intent = new Intent();
        intent.setAction("biz.bradavel.air4home.close_copy_act");
        sendBroadcast(intent);
    }

    /**
     * Show a copy error
     *
     * @param errorCode Code of copy error
     * @param remoteData Remote data received
     */
    protected void showCopyError(int errorCode, RemoteCloneData remoteData) {
        // The extras use the same keys onCreate reads, so the error screen starts with the same
        // gate, flag and data.
        Intent intent = new Intent(this, RemoteCopyErrorActivity.class);
        intent.putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, getSelectedDevice());
        intent.putExtra("arg_action_gate_num", actionGateNum);
        intent.putExtra("arg_identical_copy", identicalCopy);
        intent.putExtra("arg_remote_data", remoteData);
        intent.putExtra("arg_copy_error", errorCode);

        startActivity(intent);
    }

    /**
     * Open the generic receiver guide
     *
     * @param remoteData Remote data received
     */
    protected void showGenericGuide(RemoteCloneData remoteData) {
        // Same extras as a normal launch, plus open_generic_guide.
        Intent intent = new Intent(this, ReceiverGuideActivity.class);
        intent.putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, getSelectedDevice());
        intent.putExtra("arg_action_gate_num", actionGateNum);
        intent.putExtra("arg_identical_copy", identicalCopy);
        intent.putExtra("arg_remote_data", remoteData);
        intent.putExtra("open_generic_guide", true);

        startActivity(intent);
    }

    /**
     * Launch an activity
     *
     * @param c Activity class
     */
    protected void launchActivity(Class c) {
        // No remote data is passed, so the next screen starts with remoteData null.
        Intent intent = new Intent(this, c);
        intent.putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, getSelectedDevice());
        intent.putExtra("arg_action_gate_num", actionGateNum);
        intent.putExtra("arg_identical_copy", identicalCopy);

        startActivity(intent);
    }

    /**
     * Launch an activity with data
     *
     * @param c Activity class
     * @param remoteData Data to pass to activity
     */
    protected void launchActivityWithData(Class c, RemoteCloneData remoteData) {
        Intent intent = new Intent(this, c);
        intent.putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, getSelectedDevice());
        intent.putExtra("arg_action_gate_num", actionGateNum);
        intent.putExtra("arg_identical_copy", identicalCopy);
        intent.putExtra("arg_remote_data", remoteData);

        startActivity(intent);
    }

    /**
     * Launch an activity with the identical copy flag
     *
     * @param c Activity class
     * @param identical True if identical copy
     */
    protected void launchActivityIdentical(Class c, boolean identical) {
        // Passes the given flag instead of this screen's identicalCopy.
        Intent intent = new Intent(this, c);
        intent.putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, getSelectedDevice());
        intent.putExtra("arg_action_gate_num", actionGateNum);
        intent.putExtra("arg_identical_copy", identical);

        startActivity(intent);
    }
}
