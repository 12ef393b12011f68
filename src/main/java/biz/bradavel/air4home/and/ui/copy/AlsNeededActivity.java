/*
 * Asks the device to start ALS when the user taps start. A true result moves to the ALS executing
 * screen and a false one shows copy error 4. Request errors go through retryCheckAls, which
 * retries on its own and then offers a retry or cancel dialog; cancel also ends in copy error 4.
 * The options menu offers manual registration instead. The wait dialog is kept in progressDialog,
 * which is set on the UI thread and null-checked by every callback.
 */
package biz.bradavel.air4home.and.ui.copy;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import ui.dialog.DialogHelper;
import ui.dialog.UiRunner;

/**
 * ALS Needed screen (step before executing logic)
 */
public class AlsNeededActivity extends BaseCopyActivity {
    protected Dialog progressDialog;

    /**
     * A disconnection is ignored here, and no error is shown.
     */
    @Override
    protected void onDeviceDisconnected() {

    }

    /**
     * Retry the ALS check if requested
     */
    protected void retryCheckAls(){
        // While retryCount is below 3, checkAls runs again after 240 ms; starting from 0, three
        // automatic attempts follow the first failure before the dialog appears. Nothing in this
        // activity resets the count.
        if(retryCount < 3){
            retryCount++;

            uiHandler.postDelayed(() -> checkAls(), 240);
        }else {
            DialogHelper.showConfirmDialog(this, getString(R.string.alsneeded_error),
                    getString(R.string.alsneeded_retry),
                    getString(R.string.alsneeded_cancel),
                    (dialog, which) -> {
                        // Unlike the gate retry, declining here ends the flow with copy error 4.
                        if(which == DialogInterface.BUTTON_POSITIVE) {
                            uiHandler.post(AlsNeededActivity.this::checkAls);
                        }else {
                            showCopyError(4, remoteData);
                        }
                    });
        }
    }

    /**
     * Check if ALS is needed for remote
     */
    protected void checkAls() {
        UiRunner.runOnUiThread(AlsNeededActivity.this,
                () -> progressDialog = DialogHelper.showWaitDialog(AlsNeededActivity.this, getString(R.string.loading)));

        DeviceManager.getInstance().startAls(this, getDevice(), actionGateNum, new DeviceManager.RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // result is unboxed for this test, so it must be non-null.
                if (result) {
                    launchActivityWithData(AlsExecutingActivity.class, remoteData);
                }else {
                    showCopyError(4,
                            remoteData);
                }
            }

            @Override
            public void onError() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                retryCheckAls();
            }

            @Override
            public void onNeedPairing() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                DeviceManager.getInstance().showPairingRequired(AlsNeededActivity.this, getDevice());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_als_needed);
        setTitle(getString(R.string.alsneeded_title));

        // Each tap starts a new request with its own wait dialog.
        findViewById(R.id.start_button).setOnClickListener(view -> checkAls());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.als_needed_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Lets the user skip ALS and register the remote manually, using the same remoteData.
        if (id == R.id.action_manually) {
            launchActivityWithData(RegisterManuallyActivity.class, remoteData);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
