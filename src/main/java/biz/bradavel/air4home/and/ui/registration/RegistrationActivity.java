/*
 * Validates a new account's email, password and confirmation, plus a retention period picked by
 * radio button, then registers it through NetworkController. On success it returns RESULT_OK with
 * "user_register_result". The checks run in order, and each failure shows its own dialog and
 * returns, so only the first problem is reported. A link opens LoginActivity for users who are
 * already registered. If that login succeeds, onActivityResult passes the same register result
 * back to this screen's caller, so the caller handles one outcome whichever path was taken.
 */
package biz.bradavel.air4home.and.ui.registration;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.helper.PasswordChecker;
import biz.bradavel.air4home.and.network.NetworkController;
import ui.dialog.DialogHelper;

public class RegistrationActivity extends biz.bradavel.air4home.and.ui.BaseActivity {
    protected void attemptRegister() {
        final String email = ((EditText) findViewById(R.id.email_edittext)).getText().toString();
        String pswd = ((EditText) findViewById(R.id.pswd_edittext)).getText().toString();
        String pswd2 = ((EditText) findViewById(R.id.pswd2_edittext)).getText().toString();
        // check inputs
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            DialogHelper.showInfoDialog(this, getString(R.string.registration_error_invalid_email), null);
            return;
        }
        // Length is checked before the match and strength checks, so a too-short pair reports the
        // length error even when the two entries differ.
        if (pswd.length() < 8 || pswd.length() > 20) {
            DialogHelper.showInfoDialog(this, getString(R.string.registration_error_invalid_password), null);
            return;
        }
        if (!pswd.equals(pswd2)) {
            DialogHelper.showInfoDialog(this, getString(R.string.registration_error_password_not_match), null);
            return;
        }
        // PasswordChecker applies its own rules on top of the length bounds, and a failure gets
        // its own message.
        if (!PasswordChecker.isStrongPassword(pswd)) {
            DialogHelper.showInfoDialog(this, getString(R.string.registration_error_special), null);
            return;
        }
        // duration is a month count sent as is: 0 for the never option, 6 or 12 for the others; if
        // no radio is checked it stays 0, the same as never.
        int duration = 0;
        if (((RadioButton) findViewById(R.id.never_radio)).isChecked()) {
            duration = 0;
        } else if (((RadioButton) findViewById(R.id.months_6_radio)).isChecked()) {
            duration = 6;
        } else if (((RadioButton) findViewById(R.id.months_12_radio)).isChecked()) {
            duration = 12;
        }
        // register
        register(email, pswd, duration);
    }

    protected void register(String email, String password, int months) {
        final Dialog dialog = DialogHelper.showWaitDialog(this, getString(R.string.registration_loading));
        NetworkController.get().register(email, password, months, new NetworkController.OnResultNetworkListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                dialog.dismiss();
                // A false result is reported as an email already in use, while transport failures
                // arrive separately through onError.
                if (result) {
                    // result
                    Intent resultIntent = new Intent();
                    // Callers such as SelectShareDeviceActivity check for this key, not for the
                    // login key.
                    resultIntent.putExtra("user_register_result", true);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                } else {
                    DialogHelper.showInfoDialog(RegistrationActivity.this, getString(R.string.registration_error_already_used), null);
                }
            }

            @Override
            public void onError() {
                dialog.dismiss();
                DialogHelper.showInfoDialog(RegistrationActivity.this, getString(R.string.registration_error_connection), null);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 124 matches the request code used by the login link below; a successful login is
        // re-emitted as a register result, so this screen's caller only needs to check one key.
        if (requestCode == 124 && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("user_login_result")) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("user_register_result", true);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        setTitle(R.string.registration_title);
        showUpButton();
        findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptRegister();
            }
        });
        findViewById(R.id.already_registered_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegistrationActivity.this, LoginActivity.class);
                // Started for a result so that a successful login can close this screen as well.
                startActivityForResult(intent, 124);
            }
        });
    }
}
