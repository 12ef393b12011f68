/*
 * Asks for a user name and stores it on the device under the current user's ID through
 * DeviceManager. A failed request disconnects, and retrySave resubmits up to three times after a
 * short delay before showing a retry or cancel dialog. The hasError flag keeps that dialog from
 * appearing more than once per failure run. Success opens the device loading gate and closes this
 * screen.
 */
package biz.bradavel.air4home.and.ui.pairing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.ui.DeviceActivity;
import biz.bradavel.air4home.and.ui.LoadDeviceGateActivity;
import ui.dialog.DialogHelper;
import ui.dialog.UiRunner;

public class SetUserNameActivity extends DeviceActivity {
    protected Dialog progressDialog;

    /**
     * Read from the "set_date_ext", "save_pin_ext" and "pin_ext" extras, defaulting to false,
     * false and 0.
     */
    protected boolean fromSetDate, savePin;
    protected int pin;
    /**
     * Set when the error dialog is shown and cleared at every save attempt. While it is set,
     * retrySave neither retries nor shows a second dialog.
     */
    protected boolean hasError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_user_name);
        setTitle(getString(R.string.setusername_title));

        fromSetDate = getIntent().getBooleanExtra("set_date_ext", false);
        savePin = getIntent().getBooleanExtra("save_pin_ext", false);
        pin = getIntent().getIntExtra("pin_ext", 0);

        findViewById(R.id.set_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveUserName();
            }
        });
    }

    protected void saveUserName() {
        hasError = false;
        EditText editText = (EditText) findViewById(R.id.name_edittext);
        String name = editText.getText().toString();

        // Names must be 1 to 20 characters long, so an empty field or a 21-character name gets the
        // wrong-name dialog and no request is made.
        if (name.length() < 1 || name.length() > 20) {
            DialogHelper.showInfoDialog(this, getString(R.string.setusername_wrong_name), null);
        } else {
            UiRunner.runOnUiThread(this, new Runnable() {
                @Override
                public void run() {
                    progressDialog = DialogHelper.showWaitDialog(SetUserNameActivity.this, getString(R.string.setusername_loading));
                }
            });

            final DeviceManager deviceManager = DeviceManager.getInstance();
            // The target user is the ID stored in the device's security data, not one entered on
            // this screen.
            deviceManager.setUserName(this, getDevice(), getDevice().getSecurityData().getUserID(), name, new DeviceManager.RequestCallback<Boolean>() {
                @Override
                public void onNeedPairing() {
                    progressDialog.dismiss();
                    deviceManager.showPairingRequired(SetUserNameActivity.this, getDevice());
                }

                @Override
                public void onSuccess(Boolean result) {
                    progressDialog.dismiss();
                    openLoadGate();
                }

                @Override
                public void onError() {
                    progressDialog.dismiss();
                    retrySave();
                }
            });
        }
    }

    /**
     * Disconnects first so each retry starts on a fresh request. For example, the first three
     * failures each schedule saveUserName after 240 ms, and the fourth shows the dialog.
     */
    protected void retrySave() {
        DeviceManager.getInstance().disconnect();

        // retry silently up to 3 times before asking the user
        if (retryCount < 3 && !hasError) {
            retryCount++;
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    saveUserName();
                }
            }, 240);
        } else if (!hasError) {
            showCommunicationError();
        }
    }

    /**
     * Sets hasError before showing the dialog. Retry calls saveUserName, which clears the flag,
     * and any other answer closes the screen.
     */
    protected void showCommunicationError() {
        hasError = true;
        String message = getString(R.string.setusername_communication_error);
        String ok = getString(R.string.setusername_retry);
        String cancel = getString(R.string.setusername_cancel);
        DialogHelper.showConfirmDialog(this, message, ok, cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int answer) {
                if (answer == DialogInterface.BUTTON_POSITIVE) {
                    saveUserName();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Sends only the device to the loading gate, without the "ext_from_sett" flag that
     * SetDeviceDateManualActivity adds.
     */
    protected void openLoadGate() {
        Intent intent = new Intent(this, LoadDeviceGateActivity.class);
        intent.putExtra(EXTRA_CONTROL_DEVICE, getDevice());
        startActivity(intent);
        finish();
    }
}
