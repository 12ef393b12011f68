/*
 * Collects an email and password, checks them locally, then sends them through NetworkController
 * and reports the outcome to whichever screen launched this one. attemptLogin validates the input
 * and only then calls login. login shows a wait dialog until the network listener fires. A true
 * result sets RESULT_OK with a "user_login_result" extra and closes the activity, while a false
 * result or a connection error leaves the user here with an info dialog. A separate link opens the
 * password reset screen without waiting for a result.
 */
package biz.bradavel.air4home.and.ui.registration;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.network.NetworkController;
import ui.dialog.DialogHelper;

public class LoginActivity extends biz.bradavel.air4home.and.ui.BaseActivity {
    protected void attemptLogin() {
        String email = ((EditText) findViewById(R.id.email_edittext)).getText().toString();
        String pswd = ((EditText) findViewById(R.id.pswd_edittext)).getText().toString();
        // check inputs
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            // An address that fails the platform email pattern stops here, before any network call
            // is made.
            DialogHelper.showInfoDialog(this, getString(R.string.login_error_invalid_email), null);
            return;
        }
        // Length bounds are inclusive: 8 to 20 characters pass, so a 7-character or a 21-character
        // password is rejected.
        if (pswd.length() < 8 || pswd.length() > 20) {
            DialogHelper.showInfoDialog(this, getString(R.string.login_error_invalid_password), null);
            return;
        }
        // login
        login(email, pswd);
    }

    protected void login(String email, String password) {
        // Kept final so that both listener branches can dismiss it before showing any follow-up
        // dialog.
        final Dialog dialog = DialogHelper.showWaitDialog(this, getString(R.string.login_loading));
        NetworkController.get().login(this, email, password, new NetworkController.OnResultNetworkListener<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                dialog.dismiss();
                // A true result closes the screen with a result; a false result keeps it open and
                // shows the authentication error, so the user can retry.
                if (result) {
                    // result
                    Intent resultIntent = new Intent();
                    // Callers look for this key; RegistrationActivity turns it into its own
                    // register result when it started this screen with request code 124.
                    resultIntent.putExtra("user_login_result", true);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                } else {
                    DialogHelper.showInfoDialog(LoginActivity.this, getString(R.string.login_error_auth), null);
                }
            }

            @Override
            public void onError() {
                dialog.dismiss();
                DialogHelper.showInfoDialog(LoginActivity.this, getString(R.string.login_error_connection), null);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(R.string.login_title);
        showUpButton();

        // keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        findViewById(R.id.lost_password_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                startActivity(i);
            }
        });
    }
}
