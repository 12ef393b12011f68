/*
 * Runs the second scanner check in the copy wizard. The next button asks the device to verify the
 * second scanner step for actionGateNum, and undo asks it to undo the scanner step. A true verify
 * result opens RemoteNameActivity with remoteData; a false one, or any completed undo, shows copy
 * error 7, and a disconnect shows error 1. Request errors pass through retryAfterError, which
 * retries on its own and then falls back to a confirm dialog handled by
 * ScannerSecondStepRetryListener.
 */
package biz.bradavel.air4home.and.ui.copy;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import ui.dialog.DialogHelper;

public class ScannerSecondStepActivity extends BaseCopyActivity {
    protected Dialog loadingDialog;

    protected void verifySecondStep() {
        DeviceManager.getInstance().verifyScannerSecondStep(this, getDevice(), actionGateNum,
                new DeviceManager.RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
                // value true: all OK
                // value false: something is wrong
                if(value) goToRemoteName();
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
                        ScannerSecondStepActivity.this, getDevice());
            }
        });
    }

    protected void retryAfterError(final boolean verifyStep) {
        // Verify and undo failures share retryCount. Errors seen at counts 0, 1 and 2 each post a
        // retry 240 ms later, and the error at count 3 opens the dialog instead. Nothing in this
        // class resets the count.
        if(retryCount < 3) {
            retryCount++;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // verifyStep selects the request that failed, so that request is the one
                    // repeated.
                    if(verifyStep) verifySecondStep();
                    else undoSecondStep();
                }
            }, 240);
        } else
            DialogHelper.showConfirmDialog(this,
                    getString(R.string.scannersecondstep_error),
                    getString(R.string.scannersecondstep_retry),
                    getString(R.string.scannersecondstep_cancel),
                    new ScannerSecondStepRetryListener(this, verifyStep));
    }

    protected void undoSecondStep() {
        DeviceManager.getInstance().undoScannerStep(this, getDevice(), actionGateNum,
                new DeviceManager.RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
                // The Boolean from undo is not read; any completed undo ends the copy with error
                // 7.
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
                        ScannerSecondStepActivity.this, getDevice());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner_second_step);
        // Reuses the first step's title string.
        setTitle(getString(R.string.scannerfirststep_title));

        findViewById(R.id.next_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifySecondStep();
            }
        });

        findViewById(R.id.undo_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undoSecondStep();
            }
        });
    }

    @Override
    protected void onDeviceDisconnected() {
        // Code 1 is reported for a lost connection, separate from 7 for a failed or undone step.
        showCopyError(1, remoteData);
    }

    protected void goToRemoteName() {
        launchActivityWithData(RemoteNameActivity.class, remoteData);
    }
}
