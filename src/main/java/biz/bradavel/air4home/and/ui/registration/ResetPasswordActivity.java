/*
 * Asks for an email address, checks its format, and asks NetworkController to reset that account's
 * password. A wait dialog covers the request. On a true result the user sees a confirmation whose
 * button closes the screen, while a false result or a connection error shows a dialog and leaves
 * the screen open for another try. Nothing is returned to the caller.
 */
package biz.bradavel.air4home.and.ui.registration;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.network.NetworkController;
import ui.dialog.DialogHelper;

public class ResetPasswordActivity extends biz.bradavel.air4home.and.ui.BaseActivity {
    protected void attemptReset() {
        final String email = ((EditText) findViewById(R.id.email_edittext)).getText().toString();
        // check inputs
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            // Addresses that fail the platform email pattern never reach the network.
            DialogHelper.showInfoDialog(this, getString(R.string.resetpassword_error_invalid_email), null);
            return;
        }
        // reset
        resetPassword(email);
    }

    protected void resetPassword(String email) {
        final Dialog dialog = DialogHelper.showWaitDialog(this, getString(R.string.resetpassword_loading));
        NetworkController.get().resetPassword(email, new NetworkController.OnResultNetworkListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // Dismissed first in every branch, so the wait dialog never stays under the result
                // dialog.
                dialog.dismiss();
                if (result) {
                    // finish runs only from this dialog's click listener, so the screen stays
                    // until the message is acknowledged.
                    DialogHelper.showInfoDialog(ResetPasswordActivity.this, getString(R.string.resetpassword_password_sent), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                } else {
                    // This dialog has no listener, so the user stays here and can correct the
                    // address.
                    DialogHelper.showInfoDialog(ResetPasswordActivity.this, getString(R.string.resetpassword_password_not_saved), null);
                }
            }

            @Override
            public void onError() {
                dialog.dismiss();
                DialogHelper.showInfoDialog(ResetPasswordActivity.this, getString(R.string.resetpassword_error_connection), null);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        setTitle(R.string.resetpassword_title);
        showUpButton();

        findViewById(R.id.reset_password_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptReset();
            }
        });
    }
}
