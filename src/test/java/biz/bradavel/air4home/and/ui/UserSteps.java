package biz.bradavel.air4home.and.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import biz.bradavel.air4home.and.R;

/** The phone's and the user's part in the tests: Bluetooth on, permissions allowed, taps, the next screen. */
public class UserSteps {
    static final int[] KEYS = {R.id.keyboard_zero, R.id.keyboard_one, R.id.keyboard_two, R.id.keyboard_three, R.id.keyboard_four,
            R.id.keyboard_five, R.id.keyboard_six, R.id.keyboard_seven, R.id.keyboard_eight, R.id.keyboard_nine};

    public static void phoneReady() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT);
    }

    /**
     * Runs the main looper until done, for at most 20 s, its clock kept in step with the real one
     * that the radio thread runs on (the request queue's reply timeouts run on the main looper).
     */
    public static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            LockSupport.parkNanos(20_000_000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Waits for the screen that activity starts, checks it is cls and opens it. */
    public static <T extends Activity> ActivityController<T> next(Activity activity, Class<T> cls) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Types digits on the app's keypad and presses done. */
    public static void typePin(Activity activity, String digits) {
        for (char c : digits.toCharArray()) activity.findViewById(KEYS[c - '0']).performClick();
        activity.findViewById(R.id.keyboard_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Message of the dialog on top, which the user then closes with its first button. */
    public static String closeDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        String text = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        ((android.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }
}
