/*
 * Base class for screen tests that drive activities through their views. Before each test it takes
 * the shared CloudServer. A test then builds a screen with open, fills fields with type, taps with
 * click and confirms result dialogs with awaitDialog.
 */
package biz.bradavel.air4home.and.ui;

import static biz.bradavel.air4home.and.TestSeeds.dialog;
import static biz.bradavel.air4home.and.TestSeeds.idle;
import static biz.bradavel.air4home.and.TestSeeds.press;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.cloud.CloudServer;

/** Screens driven as a user would against the cloud stand-in. */
public abstract class CloudScreenTest {
    protected CloudServer cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = CloudServer.shared();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // A null intent is replaced by a plain explicit intent for the screen, so callers pass one
        // only when extras matter. setup() takes the screen through create, start and resume
        // before it is returned.
        return Robolectric.buildActivity(screen, intent != null ? intent : new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs the work queued by the tap, so its effects are in place before the caller's next
        // step.
        idle();
    }

    /** Waits for the dialog showing the given string and taps its OK. */
    protected static void awaitDialog(Activity a, int message) {
        press(dialog(a.getString(message)), DialogInterface.BUTTON_POSITIVE);
    }
}
