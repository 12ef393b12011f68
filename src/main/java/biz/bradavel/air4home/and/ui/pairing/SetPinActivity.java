/*
 * Collects an eight-digit PIN from a custom on-screen keyboard and opens the device pairing screen
 * with it. Digit and delete keys edit pinBuffer and mirror its contents into the PasswordField.
 * Done checks the length, parses the digits to an int, and passes that int to openDevicePairing.
 * Device discovery is stopped when the screen is created.
 */
package biz.bradavel.air4home.and.ui.pairing;

import android.content.Intent;
import android.os.Bundle;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.ui.DeviceActivity;
import biz.bradavel.air4home.and.ui.widget.Keyboard;
import biz.bradavel.air4home.and.ui.widget.PasswordField;
import ui.dialog.DialogHelper;
import ui.dialog.UiRunner;

import java.util.concurrent.atomic.AtomicInteger;

public class SetPinActivity extends DeviceActivity {
    /**
     * Holds the typed digits and is capped at eight by appendDigit. It is created at the end of
     * onCreate, before any key press can reach the listener.
     */
    protected StringBuilder pinBuffer;
    protected PasswordField passwordField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pin);
        setTitle(getString(R.string.setpin_title));
        showUpButton();

        passwordField = (PasswordField) findViewById(R.id.password_widget);
        passwordField.showPassword();

        Keyboard customKeyboard = (Keyboard) findViewById(R.id.custom_keyboard);
        customKeyboard.setOnKeyboardKeyListener(new Keyboard.KeyboardKeyListener() {

            @Override
            public void onDone() {
                String pinString = pinBuffer.toString();

                // Only fewer than eight digits can fail here, because appendDigit refuses a ninth
                // digit.
                if (pinString.length() < 8) {
                    DialogHelper.showInfoDialog(SetPinActivity.this, getString(R.string.setpin_wrong_pin), null);
                } else {
                    // A mutable holder, so the final reference can be read inside the Runnable
                    // after the value is set in the try block.
                    final AtomicInteger pinInt = new AtomicInteger();

                    try {
                        // Eight decimal digits always fit in an int, since 99999999 is below
                        // 2147483647. Leading zeros are lost, though: "00001234" becomes 1234. Any
                        // parse failure shows the same wrong-PIN dialog.
                        pinInt.set(Integer.parseInt(pinString));
                    } catch (Exception e) {
                        DialogHelper.showInfoDialog(SetPinActivity.this, getString(R.string.setpin_wrong_pin), null);
                        return;
                    }

                    UiRunner.runOnUiThread(SetPinActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            openDevicePairing(pinInt.get());
                        }
                    });
                }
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

        DeviceManager.getInstance().stopDiscovery();
        pinBuffer = new StringBuilder();
    }

    /**
     * Passes the device and the PIN under MASTER_PIN_EXTRA, then finishes so Back from pairing
     * does not return to this screen.
     */
    protected void openDevicePairing(int pin) {
        Intent intent = new Intent(this, DevicePairingActivity.class);
        intent.putExtra(EXTRA_CONTROL_DEVICE, getDevice());
        intent.putExtra(DevicePairingActivity.MASTER_PIN_EXTRA, pin);
        startActivity(intent);
        finish();
    }

    /**
     * Converts each key value to text and appends it. Once eight characters are held, further
     * digits are ignored.
     */
    private void appendDigit(int digit) {
        if (pinBuffer.length() < 8) {
            pinBuffer.append(Integer.toString(digit));
            passwordField.setPassword(pinBuffer.toString());
        }
    }

    /**
     * Does nothing on an empty buffer, so repeated deletes cannot go below zero length.
     */
    private void deleteDigit() {
        if (pinBuffer.length() > 0) {
            pinBuffer.deleteCharAt(pinBuffer.length() - 1);
            passwordField.resetPassword(pinBuffer.toString());
        }
    }
}
