/*
 * Writes the current time, taken from TimeSync's NTP query, to the device through DeviceManager,
 * with a spinning loader shown meanwhile. onResume starts syncDeviceDate 150 ms after every
 * resume. A write error disconnects and retries up to three times, and after that a dialog offers
 * a manual retry or cancel. On success, openNextScreen picks the next screen using the settings
 * flag and whether this phone is the device's admin. retryPending couples the error dialog to the
 * retry logic so that the two do not overlap.
 */
package biz.bradavel.air4home.and.ui.pairing;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.helper.TimeSync;
import biz.bradavel.air4home.and.model.AirSecurityData;
import biz.bradavel.air4home.and.ui.DeviceActivity;
import biz.bradavel.air4home.and.ui.LoadDeviceGateActivity;
import ui.dialog.DialogHelper;

import logging.Logger;

import org.joda.time.DateTime;

public class SetDeviceDateActivity extends DeviceActivity {
    /**
     * True while the error dialog is open; retryDateSync then neither schedules another try nor
     * opens a second dialog.
     */
    protected boolean retryPending;
    /**
     * Read from "ext_from_sett"; when true, the admin check is skipped.
     */
    protected boolean fromSettings;
    protected Handler handler;
    protected static final String TAG = SetDeviceDateActivity.class.getSimpleName();

    /**
     * The settings flow and non-admin users both go to LoadDeviceGateActivity with "ext_from_sett"
     * set. Only an admin outside settings goes on to SetUserNameActivity. This assumes the
     * device's security data is set.
     */
    protected void openNextScreen() {
        if (fromSettings) {
            Intent intent = new Intent(SetDeviceDateActivity.this, LoadDeviceGateActivity.class);
            intent.putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, getDevice());
            intent.putExtra("ext_from_sett", true);
            startActivity(intent);
        } else {
            if (getDevice().getSecurityData().getUserType() == AirSecurityData.UserType.Admin) {
                // Admin user, set user name
                Intent intent = new Intent(SetDeviceDateActivity.this, SetUserNameActivity.class);
                intent.putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, getDevice());
                startActivity(intent);
            } else {
                // Non-admin user, load the device gates
                Intent intent = new Intent(SetDeviceDateActivity.this, LoadDeviceGateActivity.class);
                intent.putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, getDevice());
                intent.putExtra("ext_from_sett", true);
                startActivity(intent);
            }
        }

        finish();
    }

    /**
     * Disconnects before every retry. With retryCount starting at 0, the first three errors
     * schedule tries 240 ms apart and raise it to 3, and the fourth error opens the dialog. The
     * counter is not reset here, so after a manual retry a single further error opens the dialog
     * again.
     */
    protected void retryDateSync() {
        DeviceManager.getInstance().disconnect();

        if(retryCount < 3 && !retryPending) {
            retryCount++;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    syncDeviceDate();
                }
            }, 240);
        } else if(!retryPending) {
            showCommunicationError();
        }
    }

    protected void syncDeviceDate() {
        // Cleared so that errors from this attempt can be retried again.
        retryPending = false;

        TimeSync.syncTime(new TimeSync.TimeCallback() {
            @Override
            public void onTimeResult(final DateTime timeFromNTP) {
                Logger.log(TAG, "Date from NTP server: " + timeFromNTP.toString());
                DeviceManager.getInstance().setDeviceDateTime(SetDeviceDateActivity.this, getDevice(), timeFromNTP, new DeviceManager.RequestCallback<Boolean>() {
                    @Override
                    public void onNeedPairing() {
                        // A device that needs pairing is handed to DeviceManager's pairing prompt;
                        // no retry or next screen follows.
                        DeviceManager.getInstance().showPairingRequired(SetDeviceDateActivity.this, getDevice());
                    }

                    @Override
                    public void onSuccess(Boolean returnValue) {
                        openNextScreen();
                    }

                    @Override
                    public void onError() {
                        retryDateSync();
                    }
                });
            }
        });
    }

    protected void showCommunicationError() {
        // Set before the dialog appears, so an error callback that arrives late cannot trigger a
        // retry alongside it.
        retryPending = true;

        DialogHelper.showConfirmDialog(SetDeviceDateActivity.this, getString(R.string.setdevicedate_communication_error),
                getString(R.string.setdevicedate_retry), getString(R.string.setdevicedate_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button starts a new sync directly, with retryCount
                        // unchanged; any other button closes the screen.
                        if(which == DialogInterface.BUTTON1) {
                            syncDeviceDate();
                        } else {
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_device_date);

        setTitle(getString(R.string.setdevicedate_title));

        fromSettings = getIntent().getBooleanExtra("ext_from_sett", false);

        View progressView = findViewById(R.id.loader_imageview);
        // Turns the loader around its own centre, one full turn every 500 ms, for as long as the
        // screen is shown.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setRepeatCount(RotateAnimation.INFINITE);
        rotate.setRepeatMode(RotateAnimation.RESTART);
        rotate.setDuration(500);
        progressView.startAnimation(rotate);

        handler = new Handler();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume schedules a fresh sync, so returning to the screen starts the date write
        // again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                syncDeviceDate();
            }
        }, 150);
    }
}
