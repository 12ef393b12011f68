/*
 * Validates a new password typed twice, reads an expiry choice from radio buttons, and sends both
 * through NetworkController.changePassword. Checks run in a fixed order: length 8 to 20, then
 * matching entries, then PasswordChecker strength. Only the first failing check is reported. A
 * true result finishes the activity with RESULT_OK and a "user_change_psw_result" extra for the
 * caller. A false result or a network error shows the same connection message.
 */
package biz.bradavel.air4home.and.ui.registration;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.helper.PasswordChecker;
import biz.bradavel.air4home.and.network.NetworkController;
import biz.bradavel.air4home.and.ui.BaseActivity;
import ui.dialog.DialogHelper;

public class ChangePasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setTitle(R.string.changepassword_title);

        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndSubmit();
            }
        });
    }

    protected void validateAndSubmit() {
        EditText pswdEdit = (EditText) findViewById(R.id.pswd_edittext);
        String pass = pswdEdit.getText().toString();

        EditText pswdEdit2 = (EditText) findViewById(R.id.pswd2_edittext);
        String pass2 = pswdEdit2.getText().toString();

        // Lengths 7 and 21 both fail. Because length is checked first, a short password that also
        // differs from the second field reports only the length error.
        if ((pass.length() < 8) || (pass.length() > 20)) {
            DialogHelper.showInfoDialog(this, getString(R.string.changepassword_error_invalid_password), null);
        } else if (!pass.equals(pass2)) {
            DialogHelper.showInfoDialog(this, getString(R.string.changepassword_error_password_not_match), null);
        } else if (!PasswordChecker.isStrongPassword(pass)) {
            DialogHelper.showInfoDialog(this, getString(R.string.changepassword_error_special), null);
        } else {
            // Never expiring sends 0, and the six- and twelve-month buttons send 6 and 12. If none
            // of the three is checked, months also stays 0.
            boolean neverExpires = ((RadioButton) findViewById(R.id.never_radio)).isChecked();
            int months = 0;
            if (!neverExpires) {
                if (((RadioButton) findViewById(R.id.months_6_radio)).isChecked()) {
                    months = 6;
                } else if (((RadioButton) findViewById(R.id.months_12_radio)).isChecked()) {
                    months = 12;
                }
            }

            changePassword(pass, months);
        }
    }

    protected void changePassword(final String pass, final int months) {
        // The wait dialog is shown before the request starts. Both callbacks dismiss it before
        // showing anything else.
        final Dialog dialog = DialogHelper.showWaitDialog(ChangePasswordActivity.this, getString(R.string.changepassword_loading));
        NetworkController.get().changePassword(pass, months, new NetworkController.OnResultNetworkListener<Boolean>() {
            @Override
            public void onError() {
                dialog.dismiss();
                DialogHelper.showInfoDialog(ChangePasswordActivity.this, getString(R.string.changepassword_error_connection), null);
            }

            @Override
            public void onSuccess(Boolean result) {
                dialog.dismiss();

                // A false answer from the server is reported with the same connection-error text
                // as a failed request.
                if (result) {
                    Intent intent = new Intent();
                    intent.putExtra("user_change_psw_result", true);

                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    DialogHelper.showInfoDialog(ChangePasswordActivity.this, getString(R.string.changepassword_error_connection), null);
                }
            }
        });
    }
}
