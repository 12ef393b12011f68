/*
 * Asks whether the user has a scanner. Yes asks the device to start its scanner and, on a true
 * result, opens the first scanner step; no, or a false result, shows copy error 7. Request errors
 * go to retryCheckScanner, which retries on its own and then lets the user retry or close the
 * screen. A disconnection at any point shows copy error 1.
 */
package biz.bradavel.air4home.and.ui.copy;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import ui.dialog.DialogHelper;
import ui.dialog.UiRunner;

/**
 * Ask Scanner screen
 */
public class AskScannerActivity extends BaseCopyActivity {
    protected Dialog progressDialog;

    @Override
    protected void onDeviceDisconnected() {
        //Device Disconnected
        showCopyError(1, remoteData);
    }

    /**
     * Check if scanner is needed
     */
    protected void checkScanner() {
        // The wait dialog is created on the UI thread, so the callbacks null-check the field in
        // case it is not yet set.
        UiRunner.runOnUiThread(AskScannerActivity.this,
                () -> progressDialog = DialogHelper.showWaitDialog(AskScannerActivity.this, getString(R.string.loading)));

        DeviceManager.getInstance().startScanner(this, getDevice(), actionGateNum, new DeviceManager.RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // result is unboxed here and must be non-null.
                if (result) {
                    openScannerFirstStep();
                } else {
                    showCopyError(7,
                            remoteData);
                }
            }

            @Override
            public void onError() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                retryCheckScanner();
            }

            @Override
            public void onNeedPairing() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                DeviceManager.getInstance().showPairingRequired(AskScannerActivity.this, getDevice());
            }
        });
    }

    /**
     * Retry check scanner if requested
     */
    protected void retryCheckScanner() {
        // While retryCount is below 3, the check runs again after 240 ms; starting from 0, this
        // gives three automatic attempts after the first failure. Nothing in this activity resets
        // the count, so later failures go straight to the dialog.
        if (retryCount < 3) {
            retryCount++;

            uiHandler.postDelayed(() -> checkScanner(), 240);
        } else {
            DialogHelper.showConfirmDialog(this, getString(R.string.askscanner_error),
                    getString(R.string.askscanner_retry),
                    getString(R.string.askscanner_cancel),
                    (dialog, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            uiHandler.post(AskScannerActivity.this::checkScanner);
                        } else {
                            // Declining closes this activity instead of showing a copy error,
                            // unlike the no button.
                            finish();
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_scanner);
        setTitle(getString(R.string.askscanner_title));

        showUpButton();

        findViewById(R.id.yes_button).setOnClickListener(view -> checkScanner());
        // Choosing no leads to the same copy error 7 as a false result from the device.
        findViewById(R.id.no_button).setOnClickListener(view -> showCopyError(7, remoteData));
    }


    /**
     * Open next scanner step
     */
    protected void openScannerFirstStep(){
        launchActivityWithData(ScannerFirstStepActivity.class, remoteData);
    }
}
