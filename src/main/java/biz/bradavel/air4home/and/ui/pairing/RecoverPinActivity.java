/*
 * Sends a PIN recovery request for the current device to an email address the user types.
 * sendRecoveryEmail checks the address locally first and only then calls the network layer. A wait
 * dialog covers the request, and its three outcomes each lead to a different info dialog.
 */
package biz.bradavel.air4home.and.ui.pairing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.network.NetworkController;
import biz.bradavel.air4home.and.ui.DeviceActivity;
import ui.dialog.DialogHelper;

public class RecoverPinActivity extends DeviceActivity {
    /**
     * Rejects an empty or malformed address before any network call, so the device serial is only
     * sent with an address that passes Patterns.EMAIL_ADDRESS.
     */
    protected void sendRecoveryEmail() {
        EditText emailEditText = findViewById(R.id.email_pin_edittext);
        String email = emailEditText.getText().toString();

        if ("".equals(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            DialogHelper.showInfoDialog(RecoverPinActivity.this, getString(R.string.recoverpin_no_email), null);
        } else {
            final Dialog progressDialog = DialogHelper.showWaitDialog(RecoverPinActivity.this, getString(R.string.loading));
            // A new NetworkController is created for each press, not taken from a shared instance.
            NetworkController network = new NetworkController();
            // Each callback first dismisses the wait dialog. Error and pin-not-saved leave the
            // screen open so the user can try again, and only success finishes it.
            network.recoverPIN(getDevice().getSerial(), email, new NetworkController.OnNetworkRecoverPINListener() {
                @Override
                public void onError() {
                    progressDialog.dismiss();
                    DialogHelper.showInfoDialog(RecoverPinActivity.this, getString(R.string.recoverpin_error), null);
                }

                @Override
                public void onPinNotSaved() {
                    progressDialog.dismiss();
                    DialogHelper.showInfoDialog(RecoverPinActivity.this, getString(R.string.recoverpin_pin_not_saved), null);
                }

                @Override
                public void onSuccess() {
                    progressDialog.dismiss();

                    // Show success dialog and then close this screen
                    DialogHelper.showInfoDialog(RecoverPinActivity.this, getString(R.string.recoverpin_success), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recover_pin);

        setTitle(R.string.recoverpin_title);

        showUpButton();

        // The button is the only trigger; the email field is read again on every press.
        findViewById(R.id.recover_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRecoveryEmail();
            }
        });
    }
}
