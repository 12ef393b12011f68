/*
 * Collects an eight-digit PIN from an on-screen keypad and asks the device to delete an admin
 * user, whose id comes from the launching intent, using that PIN to authorise the request. Key
 * presses edit pinBuffer and mirror it into the password field. Done parses the buffer and calls
 * deleteUser, which shows a wait dialog and sends the request. Success finishes with RESULT_OK
 * carrying the deleted id. A false result reports a wrong PIN and keeps the screen open, and
 * errors go through onDeleteFailure to a retry dialog that runs deleteUser again with the same
 * PIN.
 */
package biz.bradavel.air4home.and.ui.user;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.ui.GateActivity;
import ui.dialog.DialogHelper;
import ui.dialog.UiRunner;
import biz.bradavel.air4home.and.ui.widget.Keyboard;
import biz.bradavel.air4home.and.ui.widget.PasswordField;

import java.util.concurrent.atomic.AtomicInteger;

public class DeleteAdminActivity extends GateActivity {

    protected PasswordField passwordField;
    /**
     * Digits typed so far, at most eight; this buffer is the only source of the PIN sent to the
     * device.
     */
    protected StringBuilder pinBuffer;

    /**
     * Id of the admin to delete, read from "arg_user_id" in onCreate; it is 0 if the extra is
     * absent.
     */
    protected int userId;
    protected Dialog progressDialog;
    /**
     * Cleared at the start of each deleteUser and set when the retry dialog is shown, so one
     * attempt raises at most one retry dialog.
     */
    protected boolean communicationError;

    private void addDigit(int digit) {
        // The cap of eight matches the length onDone demands, so once the buffer is full further
        // digits are ignored.
        if (pinBuffer.length() < 8) {
            pinBuffer.append(Integer.toString(digit));
            passwordField.setPassword(pinBuffer.toString());
        }
    }

    private void removeDigit() {
        if (pinBuffer.length() > 0) {
            pinBuffer.deleteCharAt(pinBuffer.length() - 1);
            passwordField.resetPassword(pinBuffer.toString());
        }
    }

    /**
     * Drops the device connection and offers a retry with the same PIN, unless this attempt
     * already shows the retry dialog.
     */
    protected void onDeleteFailure(final int pin) {
        DeviceManager.getInstance().disconnect();

        if (!communicationError) {
            showCommunicationError(pin);
        }
    }

    protected void deleteUser(final int pin) {
        // Error dialog need flag
        communicationError = false;

        UiRunner.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                progressDialog = DialogHelper.showWaitDialog(DeleteAdminActivity.this, getString(R.string.userdetails_deleteting));
            }
        });

        // Three outcomes: a Boolean verdict, a communication error that leads to the retry path,
        // or a pairing request that hands over to the pairing prompt with no retry dialog.
        DeviceManager.getInstance().deleteAdmin(this, getSelectedDevice(), userId, pin, new DeviceManager.RequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // A false result means the device refused the PIN. The connection is dropped, and
                // the screen stays open with the typed digits kept for editing.
                if (result) {
                    Intent intent = new Intent();
                    // The caller reads "user_deleted_result" to learn which id was removed.
                    intent.putExtra("user_deleted_result", userId);
                    setResult(RESULT_OK, intent);

                    finish();
                } else {
                    DeviceManager.getInstance().disconnect();
                    DialogHelper.showInfoDialog(DeleteAdminActivity.this, getString(R.string.deleteadmin_wrong_pin), null);
                }
            }

            @Override
            public void onError() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                onDeleteFailure(pin);
            }

            @Override
            public void onNeedPairing() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                DeviceManager.getInstance().showPairingRequired(DeleteAdminActivity.this, getSelectedDevice());
            }
        });
    }

    protected void showCommunicationError(final int pin) {
        communicationError = true;

        DialogHelper.showConfirmDialog(this, getString(R.string.deleteadmin_communication_error),
                getString(R.string.deleteadmin_retry), getString(R.string.deleteadmin_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry reuses the PIN captured when the dialog was built; any other
                        // button closes the screen without a result.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            deleteUser(pin);
                        } else {
                            finish();
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_delete_admin);
        setTitle(getString(R.string.deleteadmin_title));
        showUpButton();

        userId = getIntent().getIntExtra("arg_user_id", 0);

        passwordField = (PasswordField) findViewById(R.id.password_widget);

        Keyboard keyboard = (Keyboard) findViewById(R.id.custom_keyboard);
        keyboard.setOnKeyboardKeyListener(new Keyboard.KeyboardKeyListener() {
            @Override
            public void onDone() {
                String pinText = pinBuffer.toString();
                // Since addDigit stops at eight digits, this branch only catches short entries,
                // e.g. six digits.
                if (pinText.length() < 8) {
                    DialogHelper.showInfoDialog(DeleteAdminActivity.this, getString(R.string.deleteadmin_wrong_pin), null);
                } else {
                    // Eight digits always fit in an int (99999999 < 2^31-1). Leading zeros are
                    // lost, so "00001234" is sent as 1234.
                    final AtomicInteger pin = new AtomicInteger();
                    // Any parse failure is reported as a wrong PIN, and nothing is sent to the
                    // device.
                    try {
                        pin.set(Integer.parseInt(pinText));
                    } catch (Exception ex) {
                        DialogHelper.showInfoDialog(DeleteAdminActivity.this, getString(R.string.deleteadmin_wrong_pin), null);
                        return;
                    }

                    deleteUser(pin.get());
                }
            }

            @Override
            public void onDelete() {
                removeDigit();
            }

            @Override
            public void onDigit(int digit) {
                addDigit(digit);
            }
        });

        pinBuffer = new StringBuilder();
    }

}
