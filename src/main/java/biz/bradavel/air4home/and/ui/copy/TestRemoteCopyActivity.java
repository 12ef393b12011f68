/*
 * Lets the user test a copied remote by sending a timed request to the device for the chosen
 * action gate number, then move on to verification. Tapping the image calls readRemoteData, which
 * shows a wait dialog and calls openGateWithTimeout. An error leads to retryCopy, which reads
 * again after 240 ms up to three times and then offers a retry dialog. A device that reports no
 * date gets its clock set from TimeSync, and then the read is issued again. The progressDialog
 * field is shared by the read and date-sync steps, and the callbacks dismiss it before moving on.
 */
package biz.bradavel.air4home.and.ui.copy;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.helper.TimeSync;

import logging.Logger;

import org.joda.time.DateTime;

import ui.dialog.DialogHelper;
import ui.dialog.UiRunner;

/**
 * TestRemoteCopyActivity class
 * Test the remote copy
 *
 */
public class TestRemoteCopyActivity extends BaseCopyActivity {

    /**
     * Log tag used when the time fetched through TimeSync is logged.
     */
    protected static final String TAG = "TestRemoteCopyActivity";
    /**
     * Wait dialog on screen; each readRemoteData or syncDeviceDate call puts a new one here,
     * replacing the previous reference.
     */
    protected Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_remote_copy);

        setTitle(getString(R.string.testremotecopy_title));

        // The screen opens with no device connection; each read is issued again through
        // openGateWithTimeout.
        DeviceManager.getInstance().disconnect();

        findViewById(R.id.open_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap issues a new device request, and readRemoteData reads remoteData.type,
                // so remoteData must have come in with the launching intent.
                readRemoteData();
            }
        });

        findViewById(R.id.test_done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the remote data on, with the device, gate number and identical-copy flag
                // that launchActivityWithData adds.
                launchActivityWithData(VerifyCopyActivity.class, remoteData);
            }
        });
    }

    /**
     * Retry a few times, then show error retry dialog
     */
    protected void retryCopy() {

        // Starting from 0, failures at counts 0, 1 and 2 each schedule another read and raise the
        // count, so the fourth failure in a row falls through to the dialog.
        if (retryCount < 3) {
            retryCount++;
            // The new read runs on uiHandler after a 240 ms pause, not directly from the failing
            // callback.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    readRemoteData();
                }
            }, 240);
            return;
        }

        DialogHelper.showConfirmDialog(this, getString(R.string.testremotecopy_error),
                getString(R.string.testremotecopy_retry), getString(R.string.testremotecopy_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only BUTTON1 triggers another read; any other button leads to no action
                        // in this listener.
                        if (which == DialogInterface.BUTTON1) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    readRemoteData();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Issue a request to the device
     */
    protected void readRemoteData() {

        // Show dialog
        UiRunner.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                progressDialog = DialogHelper.showWaitDialog(TestRemoteCopyActivity.this, getString(R.string.loading));
            }
        });

        long delay = 1000;
        // Remote types 10 and 18 of the remote under test get a 3000 ms timeout instead of 1000 ms.
        if (remoteData.type == 10 ||
                remoteData.type == 18) {
            delay = 3000;
        }

        // Sends the request for the gate number from the intent, waiting up to the delay chosen
        // above; the callbacks below decide the next step.
        DeviceManager.getInstance().openGateWithTimeout(this, getSelectedDevice(), actionGateNum,
                delay, new DeviceManager.OpenGateCallback() {
                    @Override
                    public void onSuccess(int counter, double battery) {
                        // Success only closes the wait dialog; the counter and battery values are
                        // not used here.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onDateNotSet() {
                        // No date set, sync must be done
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Once the date is written, syncDeviceDate issues the read again.
                        syncDeviceDate();
                    }

                    @Override
                    public void onError() {

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Read failures go through retryCopy and share its count with date-sync
                        // failures.
                        retryCopy();
                    }

                    @Override
                    public void onNeedPairing() {

                        // Leaves the pairing prompt for the selected device to DeviceManager.
                        DeviceManager.getInstance().showPairingRequired(TestRemoteCopyActivity.this, getSelectedDevice());
                    }
                });
    }

    /**
     * Sync device date using NTP time
     */
    protected void syncDeviceDate() {

        // Show dialog
        UiRunner.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                progressDialog = DialogHelper.showWaitDialog(TestRemoteCopyActivity.this,
                        getString(R.string.actiongate_setting_date));
            }
        });

        // Fetches the current time through TimeSync and writes it to the device from the callback.
        TimeSync.syncTime(new TimeSync.TimeCallback() {
            @Override
            public void onTimeResult(DateTime time) {

                Logger.log(TAG, "Date from NTP server: " + time.toString());

                // Success repeats the read; an error counts as a failed attempt in retryCopy.
                DeviceManager.getInstance().setDeviceDateTime(TestRemoteCopyActivity.this, getSelectedDevice(), time,
                        new DeviceManager.RequestCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean result) {

                                progressDialog.dismiss();

                                // Read again
                                readRemoteData();
                            }

                            @Override
                            public void onError() {

                                progressDialog.dismiss();
                                retryCopy();
                            }

                            @Override
                            public void onNeedPairing() {

                                DeviceManager.getInstance().showPairingRequired(TestRemoteCopyActivity.this, getSelectedDevice());
                            }
                        });
            }
        });
    }

    /**
     * Back is swallowed, so the screen is left through the done button or the close-copy broadcast
     * handled in the base class.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The base receiver has already disconnected DeviceManager before calling this, and this
     * screen adds nothing.
     */
    @Override
    protected void onDeviceDisconnected() {
        /* NOP */
    }

}
