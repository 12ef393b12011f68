/*
 * Guides the step where two buttons on the source remote are pressed, then asks the device to
 * continue the clone. Tapping done calls connectDevice, which shows a wait dialog and calls
 * continueClone. Success moves on to FaacGeniusPressButtonActivity, a false result shows copy
 * error 2, and an error goes to retryConnect. retryConnect reposts connectDevice after 500 ms at
 * most twice, then asks whether to retry or to go on to FaacGeniusPressButtonActivity with the
 * current remote data. The counter in connectAttempts is never reset here, so once both automatic
 * retries are used, each later error goes straight to the dialog.
 */
package biz.bradavel.air4home.and.ui.copy;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import ui.dialog.DialogHelper;
import ui.dialog.UiRunner;

public class FaacGeniusPressTwoButtonsActivity extends BaseCopyActivity {

    /**
     * Created in onCreate on the UI thread, so the retries posted to it run there; it exists
     * before the done button can be tapped.
     */
    protected Handler retryHandler;
    protected Dialog progressDialog;
    /**
     * Counts automatic retries. The values 0 and 1 each allow one more, so the first two errors in
     * a row are retried and the third and later ones show the dialog.
     */
    protected int connectAttempts;

    protected void retryConnect() {
        if (this.connectAttempts < 2) {
            this.connectAttempts++;
            this.retryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FaacGeniusPressTwoButtonsActivity.this.connectDevice();
                }
            }, 500L);
        } else {
            DialogHelper.showConfirmDialog(this, getString(R.string.faacgeniuspresstwobuttons_error), getString(R.string.faacgeniuspresstwobuttons_retry), getString(R.string.faacgeniuspresstwobuttons_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retry posts connectDevice at once without touching the counter; any other
                    // button, cancel included, moves on to FaacGeniusPressButtonActivity with the
                    // remote data.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        FaacGeniusPressTwoButtonsActivity.this.retryHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                FaacGeniusPressTwoButtonsActivity.this.connectDevice();
                            }
                        });
                    } else {
                        FaacGeniusPressTwoButtonsActivity.this.launchActivityWithData(FaacGeniusPressButtonActivity.class, FaacGeniusPressTwoButtonsActivity.this.remoteData);
                    }
                }
            });
        }
    }

    protected void connectDevice() {
        UiRunner.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                FaacGeniusPressTwoButtonsActivity.this.progressDialog = DialogHelper.showWaitDialog(FaacGeniusPressTwoButtonsActivity.this, getString(R.string.loading));
            }
        });
        DeviceManager.getInstance().continueClone(this, getDevice(), this.actionGateNum, new DeviceManager.RequestCallback<Boolean>() {
            @Override
            public void onNeedPairing() {
                DeviceManager.getInstance().showPairingRequired(FaacGeniusPressTwoButtonsActivity.this, FaacGeniusPressTwoButtonsActivity.this.getDevice());
            }

            @Override
            public void onError() {
                // progressDialog is only set inside the UI-thread runnable in connectDevice, so it
                // can still be null here; it is dismissed before a retry opens a new one.
                if (FaacGeniusPressTwoButtonsActivity.this.progressDialog != null) {
                    FaacGeniusPressTwoButtonsActivity.this.progressDialog.dismiss();
                }
                FaacGeniusPressTwoButtonsActivity.this.retryConnect();
            }

            @Override
            public void onSuccess(Boolean success) {
                if (FaacGeniusPressTwoButtonsActivity.this.progressDialog != null) {
                    FaacGeniusPressTwoButtonsActivity.this.progressDialog.dismiss();
                }
                if (success.booleanValue()) {
                    FaacGeniusPressTwoButtonsActivity.this.launchActivity(FaacGeniusPressButtonActivity.class);
                } else {
                    FaacGeniusPressTwoButtonsActivity.this.showCopyError(2, FaacGeniusPressTwoButtonsActivity.this.remoteData);
                }
            }
        });
    }

    @Override
    protected void onDeviceDisconnected() {
        showCopyError(1, this.remoteData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faac_genius_press_two_buttons);
        setTitle(getString(R.string.faacgeniuspresstwobuttons_title));
        findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FaacGeniusPressTwoButtonsActivity.this.connectDevice();
            }
        });
        this.retryHandler = new Handler();
    }
}
