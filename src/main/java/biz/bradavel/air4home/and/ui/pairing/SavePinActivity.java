/*
 * Lets the user store the device PIN in the cloud, keyed by the device serial and an email. The
 * PIN arrives in the "pin_ext" extra. The yes button requires the terms to be accepted and a valid
 * email before savePin calls the network. The no button skips straight to proceedToNextScreen,
 * which the success path also uses.
 */
package biz.bradavel.air4home.and.ui.pairing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.network.NetworkController;
import biz.bradavel.air4home.and.ui.DeviceActivity;
import ui.dialog.DialogHelper;
import ui.dialog.UiRunner;

// Allow the user to save the PIN to cloud
// After savePIN or if skipped go to SetDeviceDate or SetUserName screen
public class SavePinActivity extends DeviceActivity {
    /**
     * Read from "pin_ext" in onCreate; 0 when the extra is absent.
     */
    protected int pinCode;

    /**
     * On error the wait dialog closes and the screen stays, so the user can press yes again. Only
     * success moves on.
     */
    protected void savePin(int pin, String email) {
        final Dialog progressDialog = DialogHelper.showWaitDialog(SavePinActivity.this, getString(R.string.loading));

        NetworkController network = new NetworkController();
        network.savePIN(pin, getDevice().getSerial(), email, new NetworkController.OnNetworkListener() {
            @Override
            public void onError() {
                progressDialog.dismiss();
                DialogHelper.showInfoDialog(SavePinActivity.this, getString(R.string.savepin_error), null);
            }

            @Override
            public void onSuccess() {
                progressDialog.dismiss();
                proceedToNextScreen();
            }
        });
    }

    /**
     * A device that needs its date set goes to SetDeviceDateActivity, and any other device goes to
     * SetUserNameActivity. Finishing removes this screen from the back stack.
     */
    protected void proceedToNextScreen() {
        if (getDevice().isNeedDate()) {
            Intent intent = new Intent(this, SetDeviceDateActivity.class);
            intent.putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, getDevice());
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, SetUserNameActivity.class);
            intent.putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, getDevice());
            startActivity(intent);
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_save_pin);

        setTitle(R.string.savepin_title);

        pinCode = getIntent().getIntExtra("pin_ext", 0);

        // The acceptance state is kept as this view's selected flag, which only the terms dialog
        // changes.
        final View termsButton = findViewById(R.id.terms_button);

        findViewById(R.id.no_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceedToNextScreen();
            }
        });

        findViewById(R.id.yes_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Terms are checked before the email, so an unaccepted terms box hides an email
                // error.
                if(!termsButton.isSelected()) {
                    DialogHelper.showInfoDialog(SavePinActivity.this, getString(R.string.savepin_terms_error), null);
                } else {
                    EditText emailEditText = findViewById(R.id.email_pin_edittext);
                    String email = emailEditText.getText().toString();

                    if ("".equals(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        DialogHelper.showInfoDialog(SavePinActivity.this, getString(R.string.savepin_no_email), null);
                    } else {
                        savePin(pinCode, email);
                    }
                }
            }
        });

        View.OnClickListener onTermsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiRunner.runOnUiThread(SavePinActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        String termsUrl = getString(R.string.savepin_terms_url);
                        DialogHelper.showWebDialog(SavePinActivity.this, getString(R.string.savepin_terms_title), termsUrl, getString(R.string.savepin_terms_accept), getString(R.string.savepin_terms_deny), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // BUTTON1 is the positive (accept) button. Any other choice,
                                // including deny, clears the selection and shows the unchecked
                                // image.
                                boolean selected = (which == DialogInterface.BUTTON1);
                                termsButton.setSelected(selected);
                                termsButton.setBackgroundResource(selected ? R.drawable.btn_check_on : R.drawable.btn_check_off);
                            }
                        });
                    }
                });
            }
        };

        // Both the text and the checkbox open the dialog; tapping the checkbox never toggles it
        // directly.
        findViewById(R.id.terms_text_button).setOnClickListener(onTermsClickListener);
        termsButton.setOnClickListener(onTermsClickListener);
    }
}
