/*
 * Collects an 8-digit PIN from a custom keyboard into a masked field, then uses it in one of two
 * ways. With the "arg_ex_user" extra, the already paired user is promoted to admin with that PIN.
 * Otherwise DevicePairingActivity is opened with the PIN as the new master PIN. Promotion shows a
 * wait dialog, stores the admin role, drops the device's shares, disconnects and opens the load
 * gate. A failed promotion offers a retry with the same PIN, and errorShown limits each attempt to
 * one error dialog.
 */
package biz.bradavel.air4home.and.ui.pairing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.helper.ShareStore;
import biz.bradavel.air4home.and.model.AirSecurityData;
import biz.bradavel.air4home.and.ui.DeviceActivity;
import biz.bradavel.air4home.and.ui.LoadDeviceGateActivity;
import biz.bradavel.air4home.and.ui.widget.Keyboard;
import biz.bradavel.air4home.and.ui.widget.PasswordField;

import java.util.concurrent.atomic.AtomicInteger;

import logging.Logger;
import ui.dialog.DialogHelper;
import ui.dialog.UiRunner;

public class InsertPinActivity extends DeviceActivity {

    protected static final String TAG = "InsertPinActivity";

    protected PasswordField passwordField;

    protected Dialog progressDialog;

    protected boolean existingUser;

    /**
     * Suppresses further error dialogs of one attempt once one has been shown.
     */
    protected boolean errorShown;
    /**
     * Holds the typed digits, at most 8. It is replaced with an empty buffer in onCreate and on
     * every onResume.
     */
    protected StringBuilder pinBuffer;

    /**
     * Key presses beyond 8 digits are dropped, and the field is updated only when a digit is
     * accepted.
     */
    private void appendDigit(int digit) {
        if(pinBuffer.length() < 8) {
            pinBuffer.append(Integer.toString(digit));
            passwordField.setPassword(pinBuffer.toString());
        }
    }

    /**
     * Deleting on an empty buffer does nothing.
     */
    private void deleteDigit() {
        if(pinBuffer.length() > 0) {
            pinBuffer.deleteCharAt(pinBuffer.length() - 1);
            passwordField.resetPassword(pinBuffer.toString());
        }
    }

    /**
     * Uses the stored user id and the entered PIN to ask the device to make this user an admin.
     */
    protected void promoteToAdmin(final int pin){
        // Error dialog need flag
        errorShown = false;

        // The wait dialog is kept in progressDialog so both callbacks can dismiss it.
        UiRunner.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                progressDialog = DialogHelper.showWaitDialog(InsertPinActivity.this, getString(R.string.insertpin_loading));
            }
        });

        // The user id is read from the device's saved security data, so the device must already be
        // paired as a user.
        int userId = getDevice().getSecurityData().getUserID();

        DeviceManager.getInstance().promoteToAdmin(this, getDevice(), pin, userId, new DeviceManager.ValueCallback<Integer>() {

            @Override
            public void onSuccess(Integer result) {

                Logger.debug(TAG, "user " + result + " is now admin");
                getDevice().getSecurityData().setUserType(AirSecurityData.UserType.Admin);
                DeviceStore.get().addOrUpdate(InsertPinActivity.this, getDevice());
                DeviceManager.getInstance().setCurrentDevice(getDevice());

                // After promotion, the shares kept for this device's serial are removed.
                ShareStore.getInstance().removeSharesByDevice(getDevice().getSerial());

                // The connection is closed before the load gate opens.
                DeviceManager.getInstance().disconnect();

                progressDialog.dismiss();

                openLoadGate();
            }

            @Override
            public void onError() {
                progressDialog.dismiss();
                // The errorShown check here and again in onPromoteError lets only the first
                // failure of an attempt show a dialog.
                if (!errorShown) onPromoteError(pin);
            }
        });
    }

    protected void onPromoteError(int pin) {
        DeviceManager.getInstance().disconnect();
        if (!errorShown) showCommunicationError(pin);
    }

    protected void openRecoverPin(){
        Intent intent = new Intent(this, RecoverPinActivity.class);
        intent.putExtra(EXTRA_CONTROL_DEVICE, getDevice());
        startActivity(intent);
    }

    /**
     * Retry calls promoteToAdmin with the same PIN, which resets errorShown. Any other button
     * finishes the activity.
     */
    protected void showCommunicationError(final int pin) {
        errorShown = true;
        DialogHelper.showConfirmDialog(this, getString(R.string.insertpin_communication_error), getString(R.string.insertpin_retry), getString(R.string.insertpin_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE)
                    promoteToAdmin(pin);
                else
                    finish();
            }
        });
    }

    /**
     * A close-device broadcast is sent before LoadDeviceGateActivity opens with "ext_from_sett"
     * set to true. This activity then finishes.
     */
    protected void openLoadGate(){
        sendCloseDeviceBroadcast();
        Intent intent = new Intent(this, LoadDeviceGateActivity.class);
        intent.putExtra(EXTRA_CONTROL_DEVICE, getDevice());
        intent.putExtra("ext_from_sett", true);
        startActivity(intent);
        finish();
    }

    /**
     * Unlike openLoadGate, this leaves the activity open under the pairing screen.
     */
    protected void openPairing(int pin){
        Intent intent = new Intent(InsertPinActivity.this, DevicePairingActivity.class);
        intent.putExtra(EXTRA_CONTROL_DEVICE, getDevice());
        intent.putExtra(DevicePairingActivity.MASTER_PIN_EXTRA, pin);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_pin);

        setTitle(getString(R.string.insertpin_title));
        showUpButton();

        // This extra decides whether Done promotes an existing user or starts a new pairing.
        existingUser = getIntent().getBooleanExtra("arg_ex_user", false);

        passwordField = (PasswordField)findViewById(R.id.password_widget);

        Keyboard keyboard = (Keyboard)findViewById(R.id.custom_keyboard);
        keyboard.setOnKeyboardKeyListener(new Keyboard.KeyboardKeyListener() {

            @Override
            public void onDone() {

                String pinString = pinBuffer.toString();

                // Fewer than 8 digits are rejected with the wrong-PIN dialog. For example,
                // "1234567" is refused, while "12345678" passes.
                if(pinString.length() < 8) {
                    DialogHelper.showInfoDialog(InsertPinActivity.this, getString(R.string.insertpin_wrong_pin),null);
                    return;
                }

                // An AtomicInteger holds the parsed value for the Runnable below. Leading zeros
                // are lost, so "00001234" becomes 1234.
                final AtomicInteger pinValue = new AtomicInteger();
                try {
                    pinValue.set(Integer.parseInt(pinString));
                } catch (Exception e) {
                    DialogHelper.showInfoDialog(InsertPinActivity.this, getString(R.string.insertpin_wrong_pin),null);
                    return;
                }

                UiRunner.runOnUiThread(InsertPinActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        if (existingUser)
                            promoteToAdmin(pinValue.get());
                        else
                            // Set first admin here
                            openPairing(pinValue.get());
                    }
                });

            }

            @Override
            public void onDelete() {
                deleteDigit();
            }

            @Override
            public void onDigit(int digit) {
                appendDigit(digit);
            }
        });

        // The buffer is created after the listener is attached, and onResume replaces it again.
        pinBuffer = new StringBuilder();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.insert_pin_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_lost_pin){
            openRecoverPin();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Each return to the screen clears the field and the digit buffer, and any exception
            // from this is ignored.
            passwordField.resetPassword("");
            pinBuffer = new StringBuilder();
        }catch (Exception ignored){}
    }

}
