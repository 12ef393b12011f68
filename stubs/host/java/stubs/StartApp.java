// The start: Robolectric stands in for Android here. This does Robolectric's part and no more: it starts
// the stand-in cloud server and SNTP responder, puts one stand-in device in range, turns Bluetooth on,
// creates BradavelApp, launches MainActivity as the launcher would, follows the screens it opens and
// prints what each shows. Where a screen waits for the user it takes a first run's way on: Allow
// (the system grants what was asked), accept the terms, "already know", "set up my device"; so it
// ends on the list of devices in range.
// Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.ui.MainActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubs.cloud.CloudServer;
import stubs.device.FakeDevice;
import stubs.ntp.SntpResponder;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        CloudServer.shared();
        System.setProperty("bradavel.ntp.host", "127.0.0.1:" + new SntpResponder().start().port());
        new FakeDevice("00:11:22:33:44:55", 0x01020304, FakeDevice.BASIC, 4).inRange();

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        for (int screens = 0; screens < 10; screens++) {
            Activity activity = screen.get();
            shadowOf(Looper.getMainLooper()).idle();
            allow(screen);
            Intent next = shadowOf(activity).getNextStartedActivity();
            Integer tap = TAPS.get(activity.getClass().getSimpleName());
            if (next == null && tap == null) {
                // The last screen: 2 s of the main looper in step with the clock, so scans come in.
                for (int i = 0; i < 100; i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                }
            }
            print(activity);
            if (next == null && tap != null) {
                activity.findViewById(tap).performClick();
                allow(screen);
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next == null) {
                break;
            }
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup();
        }
        FakeDevice.reset();
    }

    /** The system's permission prompt, answered Allow: the screen pauses, is granted what it asked, resumes. */
    static void allow(ActivityController<? extends Activity> screen) {
        Activity activity = screen.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        Intent prompt = shadowOf(activity).peekNextStartedActivity();
        if (asked == null || prompt == null || prompt.getComponent() != null) {
            return;
        }
        shadowOf(activity).getNextStartedActivity();
        screen.pause();
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED, so every
        // permission reads as granted; a real Android prompt can return PERMISSION_DENIED when the
        // user refuses.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        screen.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static final Map<String, Integer> TAPS = Map.of("PermissionActivity", R.id.permissionButton,
            "TermsActivity", R.id.accept_button, "TutorialActivity", R.id.already_know_textview,
            "SharedOrNotActivity", R.id.sharedornot_buy_layout);

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView());
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
