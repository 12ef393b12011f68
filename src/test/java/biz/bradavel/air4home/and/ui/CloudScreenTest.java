package biz.bradavel.air4home.and.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.cloud.CloudServer;

/** Screens driven as a user would against the cloud stand-in. */
public abstract class CloudScreenTest {
    protected CloudServer cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = CloudServer.shared();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent != null ? intent : new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** Waits until the given screen started one of the given class and returns its intent. */
    protected static Intent started(Activity from, Class<?> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the screen of the given class that the given one started, as Android would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) throws InterruptedException {
        return open(screen, started(from, screen));
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done, for at most five seconds. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** Waits for the dialog showing the given string and taps its OK. */
    protected static void awaitDialog(Activity a, int message) throws InterruptedException {
        String text = a.getString(message);
        await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && text.contentEquals(shadowOf(d).getMessage());
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
