/*
 * Runs the first scanner check in the copy wizard. The next button asks the device to verify the
 * first scanner step for actionGateNum, and the undo button asks it to undo the scanner step. A
 * true verify result opens ScannerSecondStepActivity with remoteData; a false one, or any
 * completed undo, shows copy error 7, and a disconnect shows error 1. Request errors go through
 * retryAfterError, which retries on its own and then hands off to a confirm dialog driven by
 * ScannerFirstStepRetryListener.
 */
package biz.bradavel.air4home.and.ui.copy;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import ui.dialog.DialogHelper;

public class ScannerFirstStepActivity extends BaseCopyActivity {
    protected Dialog loadingDialog;

    protected void verifyFirstStep() {
        DeviceManager.getInstance().verifyScannerFirstStep(this, getDevice(), actionGateNum,
                new DeviceManager.RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
                // value = false: something is wrong
                if(value) goToSecondStep();
                else showCopyError(7, remoteData);
            }

            @Override
            public void onError() {
                if(loadingDialog != null) loadingDialog.dismiss();

                retryAfterError(true);
            }

            @Override
            public void onNeedPairing() {
                DeviceManager.getInstance().showPairingRequired(
                        ScannerFirstStepActivity.this, getDevice());
            }
        });
    }

    protected void retryAfterError(final boolean verifyStep) {
        // retryCount is shared by verify and undo failures. Starting from 0, the errors seen at
        // counts 0, 1 and 2 each schedule a retry 240 ms later, and the fourth error, at count 3,
        // shows the dialog instead. Nothing in this class resets it.
        if(retryCount < 3) {
            retryCount++;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // verifyStep picks which request failed and repeats that one.
                    if(verifyStep) verifyFirstStep();
                    else undoFirstStep();
                }
            }, 240);
        } else
            DialogHelper.showConfirmDialog(this,
                    getString(R.string.scannerfirststep_error),
                    getString(R.string.scannerfirststep_retry),
                    getString(R.string.scannerfirststep_cancel),
                    new ScannerFirstStepRetryListener(this, verifyStep));
    }

    protected void undoFirstStep() {
        DeviceManager.getInstance().undoScannerStep(this, getDevice(), actionGateNum,
                new DeviceManager.RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
                // The undo result value is ignored; a completed undo always ends the copy with
                // error 7.
                showCopyError(7, remoteData);
            }

            @Override
            public void onError() {
                if(loadingDialog != null) loadingDialog.dismiss();

                retryAfterError(false);
            }

            @Override
            public void onNeedPairing() {
                DeviceManager.getInstance().showPairingRequired(
                        ScannerFirstStepActivity.this, getDevice());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner_first_step);
        setTitle(getString(R.string.scannerfirststep_title));

        findViewById(R.id.next_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyFirstStep();
            }
        });

        findViewById(R.id.undo_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undoFirstStep();
            }
        });
    }

    @Override
    protected void onDeviceDisconnected() {
        // Error code 1 marks a lost connection, unlike 7 for a failed or undone step.
        showCopyError(1, remoteData);
    }

    protected void goToSecondStep() {
        launchActivityWithData(ScannerSecondStepActivity.class, remoteData);
    }
}
