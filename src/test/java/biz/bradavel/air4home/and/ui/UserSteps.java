/*
 * Helpers that put the Robolectric phone and user into the state the screens need. phoneReady
 * enables the default Bluetooth adapter and grants the location and Bluetooth permissions; typePin
 * presses the keypad digit by digit and then done.
 */
package biz.bradavel.air4home.and.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import org.robolectric.RuntimeEnvironment;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.TestSeeds;

/** The phone's and the user's part in the tests: Bluetooth on, permissions allowed, a PIN typed. */
public class UserSteps {
    /**
     * Indexed by digit value: KEYS[0] is the zero key and KEYS[9] the nine key.
     */
    static final int[] KEYS = {R.id.keyboard_zero, R.id.keyboard_one, R.id.keyboard_two, R.id.keyboard_three, R.id.keyboard_four,
            R.id.keyboard_five, R.id.keyboard_six, R.id.keyboard_seven, R.id.keyboard_eight, R.id.keyboard_nine};

    public static void phoneReady() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** Types digits on the app's keypad and presses done. */
    public static void typePin(Activity activity, String digits) {
        // c - '0' turns each character into its key index; for example '4' gives 4. Any character
        // other than 0 to 9 gives an index outside the array and throws.
        for (char c : digits.toCharArray()) activity.findViewById(KEYS[c - '0']).performClick();
        activity.findViewById(R.id.keyboard_done).performClick();
        // Runs queued work after done is pressed, so the caller sees its effects.
        TestSeeds.idle();
    }
}
