/*
 * Completes a new account by collecting a user name, a password typed twice and an expiry choice.
 * It validates them in order and reports only the first failure. Two network calls are then
 * chained: changePassword, and only if that returns true, changeUsername, with one wait dialog
 * covering both. When both succeed it opens WaitShareActivity. Pressing Back unsubscribes the
 * user's topic and clears the session before leaving.
 */
package biz.bradavel.air4home.and.ui.registration;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.helper.InputValidator;
import biz.bradavel.air4home.and.helper.PasswordChecker;
import biz.bradavel.air4home.and.helper.TopicSubscriber;
import biz.bradavel.air4home.and.helper.UserSession;
import biz.bradavel.air4home.and.network.NetworkController;
import biz.bradavel.air4home.and.ui.BaseActivity;
import biz.bradavel.air4home.and.ui.share.WaitShareActivity;
import ui.dialog.DialogHelper;

public class CompleteProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_profile);
        setTitle(R.string.completeprofile_title);

        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateAndSave();
            }
        });
    }

    protected void validateAndSave() {
        EditText usernameEdit = (EditText) findViewById(R.id.username_edittext);
        final String username = usernameEdit.getText().toString();

        EditText pswdEdit = (EditText) findViewById(R.id.pswd_edittext);
        final String pass = pswdEdit.getText().toString();

        EditText pswdEdit2 = (EditText) findViewById(R.id.pswd2_edittext);
        String pass2 = pswdEdit2.getText().toString();

        // The user name needs at least four characters and must pass InputValidator. No upper
        // length is enforced here.
        if ((username.length() < 4) || (!InputValidator.isValid(username))) {
            DialogHelper.showInfoDialog(this, getString(R.string.completeprofile_error_invalid_username), null);
        } else if ((pass.length() < 8) || (pass.length() > 20)) {
            DialogHelper.showInfoDialog(this, getString(R.string.completeprofile_error_invalid_password), null);
        } else if (!pass.equals(pass2)) {
            DialogHelper.showInfoDialog(this, getString(R.string.completeprofile_error_password_not_match), null);
        } else if (!PasswordChecker.isStrongPassword(pass)) {
            DialogHelper.showInfoDialog(this, getString(R.string.completeprofile_error_special), null);
        } else {
            // Maps the radio buttons as in ChangePasswordActivity: never or no selection gives 0,
            // otherwise 6 or 12.
            boolean neverExpires = ((RadioButton) findViewById(R.id.never_radio)).isChecked();
            int months = 0;
            if (!neverExpires) {
                if (((RadioButton) findViewById(R.id.months_6_radio)).isChecked()) {
                    months = 6;
                } else if (((RadioButton) findViewById(R.id.months_12_radio)).isChecked()) {
                    months = 12;
                }
            }

            saveProfile(username, pass, months);
        }
    }

    protected void saveProfile(final String username, final String pass, final int months) {
        // One dialog spans both requests and is dismissed on every exit path of the chain.
        final Dialog dialog = DialogHelper.showWaitDialog(CompleteProfileActivity.this, getString(R.string.completeprofile_loading));
        NetworkController.get().changePassword(pass, months, new NetworkController.OnResultNetworkListener<Boolean>() {
            @Override
            public void onError() {
                dialog.dismiss();
                DialogHelper.showInfoDialog(CompleteProfileActivity.this, getString(R.string.completeprofile_error_connection), null);
            }

            @Override
            public void onSuccess(Boolean passwordResult) {
                // The user name is sent only after the password call returns true. A later
                // user-name failure does not undo the password request, and pressing Save again
                // sends both calls again.
                if (passwordResult) {
                    NetworkController.get().changeUsername(username, new NetworkController.OnResultNetworkListener<Boolean>() {
                        @Override
                        public void onError() {
                            dialog.dismiss();
                            DialogHelper.showInfoDialog(CompleteProfileActivity.this, getString(R.string.completeprofile_error_connection), null);
                        }

                        @Override
                        public void onSuccess(Boolean usernameResult) {
                            dialog.dismiss();
                            // Only when both calls return true does the flow move to the
                            // wait-for-share screen. This screen is finished so Back does not
                            // return to it.
                            if (usernameResult) {
                                Intent intent = new Intent(CompleteProfileActivity.this, WaitShareActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                dialog.dismiss();
                                DialogHelper.showInfoDialog(CompleteProfileActivity.this, getString(R.string.completeprofile_error_connection), null);
                            }
                        }
                    });
                } else {
                    dialog.dismiss();
                    DialogHelper.showInfoDialog(CompleteProfileActivity.this, getString(R.string.completeprofile_error_connection), null);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Reads the user ID before clearUser. Leaving by Back drops the signed-in session instead
        // of keeping a half-completed profile.
        TopicSubscriber.unsubscribeUserTopic(UserSession.getInstance().getUser().getId());
        UserSession.getInstance().clearUser();
        super.onBackPressed();
    }
}
