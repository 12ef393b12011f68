/*
 * Shows a spinning loader while it reads a device's info and clock through DeviceManager, then
 * moves to the next screen. onCreate waits 250 ms and calls loadDevice. A failed read goes to
 * retryLoad, which schedules another load 240 ms later while retryCount is below 3, and after that
 * shows a retry/cancel dialog. A good read replaces the device and runs checkDeviceTime, which
 * resyncs the device clock from NTP when it is off, then disconnects and calls openNextScreen. The
 * errorShown flag is shared by these callbacks, so results that arrive after the dialog is up are
 * dropped.
 */
package biz.bradavel.air4home.and.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.helper.TimeSync;
import biz.bradavel.air4home.and.model.AirAction;
import biz.bradavel.air4home.and.model.AirSecurityData;
import biz.bradavel.air4home.and.model.DeviceAir;
import ui.dialog.DialogHelper;

import logging.Logger;

import org.joda.time.DateTime;
import org.joda.time.Hours;

public class LoadDeviceGateActivity extends GateActivity
{
    protected static final String TAG = LoadDeviceGateActivity.class.getSimpleName();


    /**
     * True while the load-error dialog is showing; the dialog's retry button clears it.
     */
    protected boolean errorShown;
    protected Handler handler;
    /**
     * Set from the "ext_from_sett" extra; it decides which of the two routing branches
     * openNextScreen takes.
     */
    protected boolean fromSettings;


    /**
     * Saves the device in DeviceStore first, then starts one next activity and finishes this one.
     * Outside settings, a device with no cloned action goes to SetDeviceNameActivity, otherwise to
     * AddRemotesActivity. From settings, Admin users get DeviceGateDetailsActivity and every other
     * user type gets DeviceGateUserDetailsActivity.
     */
    protected void openNextScreen()
    {
        DeviceStore.get().addOrUpdate(this, getSelectedDevice());
        if (!fromSettings) {
            // check whether any action is cloned
            boolean noneCloned = true;
            for (AirAction action : getSelectedDevice().getActions()) {
                if (action.isCloned()) {
                    noneCloned = false;
                    break;
                }
            }
            // if none cloned open SetDeviceNameActivity
            if (noneCloned) {
                Intent intent = new Intent(this, SetDeviceNameActivity.class);
                intent.putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, getSelectedDevice());
                startActivity(intent);
                finish();
                return;
            }
            // open AddRemotesActivity
            Intent intent = new Intent(this, AddRemotesActivity.class);
            intent.putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, getSelectedDevice());
            startActivity(intent);
            finish();
        } else {
            if (getSelectedDevice().getSecurityData().getUserType() == AirSecurityData.UserType.Admin) {
                Intent intent = new Intent(this, DeviceGateDetailsActivity.class);
                intent.putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, getSelectedDevice());
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, DeviceGateUserDetailsActivity.class);
                intent.putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, getSelectedDevice());
                startActivity(intent);
            }
            finish();
        }
    }


    /**
     * Nothing happens while errorShown is set. If retryCount starts at 0, the first three failures
     * each raise it and schedule loadDevice 240 ms later, and the fourth failure shows the error
     * dialog.
     */
    protected void retryLoad()
    {
        DeviceManager.getInstance().disconnect();
        if (retryCount < 3 && !errorShown) {
            retryCount++;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    loadDevice();
                }
            }, 240);
        } else if (!errorShown) {
            showLoadError();
        }
    }


    /**
     * Setting errorShown makes the load callbacks ignore late results from attempts still in
     * flight, until the user retries.
     */
    protected void showLoadError()
    {
        errorShown = true;
        DialogHelper.showConfirmDialog(this, getString(R.string.loaddevice_error), getString(R.string.loaddevice_retry), getString(R.string.loaddevice_cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Retry re-enables the load callbacks and starts a new load. Any other button
                // closes the screen.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    errorShown = false;
                    loadDevice();
                } else {
                    finish();
                }
            }
        });
    }


    /**
     * Back is ignored while loading, so the screen closes through openNextScreen or the error
     * dialog's cancel button.
     */
    @Override public void onBackPressed()
    {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(getDevice().getName());
        setContentView(R.layout.activity_load_device_gate);

        fromSettings = getIntent().getBooleanExtra("ext_from_sett", false);

        View loader = findViewById(R.id.loader_imageview);
        // Pivots of 0.5 relative to the view put the rotation at the image centre; one full turn
        // takes 500 ms and restarts forever.
        Animation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.RESTART);
        anim.setDuration(500);
        loader.startAnimation(anim);

        // This Handler is created in onCreate and so is bound to the main thread; the first load
        // starts 250 ms later.
        handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                loadDevice();
            }
        }, 250);
    }


    protected void loadDevice()
    {
        // Success and error are ignored while errorShown is set. A pairing demand is passed to
        // DeviceManager.showPairingRequired whether or not the dialog is up.
        DeviceManager.getInstance().requestDeviceInfo(this, getSelectedDevice(), new DeviceManager.RequestCallback<DeviceAir>()
        {
            @Override
            public void onSuccess(DeviceAir device)
            {
                if (!errorShown) {
                    // Carries the current device's security data onto the freshly read object
                    // before it replaces the device, because openNextScreen later reads the user
                    // type from it.
                    device.setSecurityData(getDevice().getSecurityData());
                    setDevice(device);
                    checkDeviceTime();
                }
            }


            @Override
            public void onError()
            {
                if (!errorShown)
                    retryLoad();
            }


            @Override
            public void onNeedPairing()
            {
                DeviceManager.getInstance().showPairingRequired(LoadDeviceGateActivity.this, getDevice());
            }
        });
    }


    /**
     * Reads the device clock and compares it with the phone's. Every success and error path below
     * disconnects and then calls openNextScreen, so a failed clock read or write still moves on.
     * The onNeedPairing callbacks do nothing.
     */
    protected void checkDeviceTime()
    {
        DeviceManager.getInstance().requestDeviceTime(this, getDevice(), new DeviceManager.RequestCallback<DateTime>()
        {
            @Override
            public void onSuccess(DateTime result)
            {
                boolean deviceTimeOk = true;
                if (result != null) {
                    // hoursBetween counts whole hours, truncating toward zero, so only a gap of
                    // two hours or more fails. A device 90 minutes behind gives 1 and passes. One
                    // 2 h 10 min behind gives 2 and fails, and one 2 h ahead gives -2 and fails. A
                    // null time counts as correct.
                    int hours = Hours.hoursBetween(result, new DateTime()).getHours();
                    if (hours > 1 || hours < -1) {
                        deviceTimeOk = false;
                    }
                }

                if (!deviceTimeOk) {
                    // Fetches a reference time from NTP, logs it and writes it to the device.
                    TimeSync.syncTime(new TimeSync.TimeCallback()
                    {
                        @Override
                        public void onTimeResult(DateTime result)
                        {
                            Logger.log(TAG, "Date from NTP server: " + result.toString());
                            DeviceManager.getInstance().setDeviceDateTime(LoadDeviceGateActivity.this, getDevice(), result, new DeviceManager.RequestCallback<Boolean>()
                            {
                                @Override
                                public void onSuccess(Boolean result)
                                {
                                    // Whether the write succeeds or fails, the flow continues the
                                    // same way.
                                    DeviceManager.getInstance().disconnect();
                                    openNextScreen();
                                }

                                @Override
                                public void onError()
                                {
                                    DeviceManager.getInstance().disconnect();
                                    openNextScreen();
                                }

                                @Override
                                public void onNeedPairing()
                                {
                                }
                            });
                        }
                    });
                } else {
                    DeviceManager.getInstance().disconnect();
                    openNextScreen();
                }
            }

            @Override
            public void onError()
            {
                DeviceManager.getInstance().disconnect();
                openNextScreen();
            }

            @Override
            public void onNeedPairing()
            {

            }
        });
    }
}
