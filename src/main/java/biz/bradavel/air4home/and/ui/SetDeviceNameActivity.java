/*
 * Lets the user name a device and sends that name through DeviceManager. The set button calls
 * submitName, which checks the length, shows a wait dialog and starts the request. Success leads
 * to goToNextStep, a pairing need hands over to DeviceManager, and an error goes to retryRename.
 * retryRename disconnects and resubmits after a short delay up to three times, then
 * showRetryDialog asks the user.
 */
package biz.bradavel.air4home.and.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.db.DeviceType;
import biz.bradavel.air4home.and.helper.UserSession;
import biz.bradavel.air4home.and.ui.copy.HelpCopyActivity;
import biz.bradavel.air4home.and.ui.registration.RegistrationActivity;

import ui.dialog.DialogHelper;
import ui.dialog.UiRunner;

public class SetDeviceNameActivity extends DeviceActivity {

    /**
     * Set on the UI thread by submitName and dismissed by each request callback; it is null until
     * the first submit.
     */
    protected Dialog progressDialog;

    /**
     * True while the retry dialog is up. submitName clears it, but retryCount is never reset, so
     * after three silent retries every later error shows the dialog again.
     */
    protected boolean retrying;

    protected void goToNextStep() {
        // Registration returns through onActivityResult with request code 352, which calls this
        // method again. Every other path opens HelpCopyActivity with the device and finishes this
        // screen so Back does not return here.
        if (getDevice().getDeviceType() == DeviceType.Air4HomePro) {
            // Pro devices require a registered user before continuing
            if (!UserSession.getInstance().isLoggedIn()) {
                Intent regIntent = new Intent(SetDeviceNameActivity.this, RegistrationActivity.class);
                startActivityForResult(regIntent, 352);
            } else {
                Intent intent = new Intent(SetDeviceNameActivity.this, HelpCopyActivity.class);
                intent.putExtra(EXTRA_CONTROL_DEVICE, getDevice());
                startActivity(intent);
                finish();
            }
        } else {
            Intent intent = new Intent(SetDeviceNameActivity.this, HelpCopyActivity.class);
            intent.putExtra(EXTRA_CONTROL_DEVICE, getDevice());
            startActivity(intent);
            finish();
        }
    }

    protected void retryRename() {
        DeviceManager.getInstance().disconnect();
        // Retry silently up to three times before asking the user
        if (retryCount < 3 && !retrying) {
            // The first three errors raise retryCount to 1, 2 and 3, each resubmitting 240 ms
            // later; the fourth error finds 3 and shows the dialog.
            retryCount++;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    submitName();
                }
            }, 240);
        } else {
            if (!retrying)
                showRetryDialog();
        }
    }

    protected void submitName() {
        // Clears the dialog state so errors from this attempt pass through retryRename's normal
        // checks.
        retrying = false;

        EditText nameEditText = (EditText) findViewById(R.id.name_edittext);
        String name = nameEditText.getText().toString();

        // Names must be 1 to 11 characters. An empty field or a 12-character name shows the
        // wrong-name message and sends nothing.
        if (name.length() < 1 || name.length() > 11)
        {
            DialogHelper.showInfoDialog(SetDeviceNameActivity.this, getString(R.string.setdevicename_wrong_name), null);
            return;
        }

        // The wait dialog is dismissed in onSuccess, onError and onNeedPairing.
        UiRunner.runOnUiThread(SetDeviceNameActivity.this, new Runnable() {
            @Override
            public void run() {
                progressDialog = DialogHelper.showWaitDialog(SetDeviceNameActivity.this, getString(R.string.setdevicename_loading));
            }
        });

        DeviceManager.getInstance().setDeviceName(SetDeviceNameActivity.this, getDevice(), name, new DeviceManager.RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                if (progressDialog != null)
                    progressDialog.dismiss();

                // A false result shows the wrong-name message without retrying.
                if (!success) {
                    DialogHelper.showInfoDialog(SetDeviceNameActivity.this, getString(R.string.setdevicename_wrong_name), null);
                    return;
                }

                goToNextStep();
            }

            @Override
            public void onError() {
                if (progressDialog != null)
                    progressDialog.dismiss();

                retryRename();
            }

            @Override
            public void onNeedPairing() {
                if (progressDialog != null)
                    progressDialog.dismiss();
                DeviceManager.getInstance().showPairingRequired(SetDeviceNameActivity.this, getDevice());
            }
        });
    }

    protected void showRetryDialog() {
        retrying = true;
        DialogHelper.showConfirmDialog(SetDeviceNameActivity.this, getString(R.string.setdevicename_communication_error), getString(R.string.setdevicename_retry), getString(R.string.setdevicename_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry resubmits directly; any other button closes the screen.
                if (which == DialogInterface.BUTTON_POSITIVE)
                    submitName();
                else
                    finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK carrying the user_register_result extra continues; otherwise the user
        // stays on this screen.
        if (requestCode == 352) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if (data.hasExtra("user_register_result")) {
                        goToNextStep();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_device_name);
        setTitle(getString(R.string.setdevicename_title));

        findViewById(R.id.set_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitName();
            }
        });
    }
}
