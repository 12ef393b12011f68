/*
 * Shared fixtures for the screen tests. device builds an in-range FakeDevice with named, cloned
 * slots, and pairedDevice stores a matching admin pairing for it. The wait helpers step the main
 * looper in time with the real clock until a screen, dialog or thread reaches a state. As a
 * Robolectric TestEnvironmentLifecyclePlugin, onSetupApplicationState runs before each test's
 * application is created. It clears static singletons, JobIntentService's enqueuer cache and
 * Logger's handlers.
 */
package biz.bradavel.air4home.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.db.DeviceType;
import biz.bradavel.air4home.and.helper.SecurityHelper;
import biz.bradavel.air4home.and.helper.TermsStore;
import biz.bradavel.air4home.and.model.AirAction;
import biz.bradavel.air4home.and.model.AirSecurityData;
import biz.bradavel.air4home.and.model.AirSystemInfo;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.ui.UserSteps;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.lormetro.request.RequestQueue;
import ble.BleManager;
import location.SettingsPrefs;
import logging.Logger;

import stubs.cloud.CloudServer;
import stubs.device.FakeDevice;

/** Set-up the job tests share: a fresh start, a device this phone paired with as admin earlier, bounded waits, screens and dialogs. */
public class TestSeeds implements TestEnvironmentLifecyclePlugin {

    /** A device in range with its clock set, a copied remote under each name given; Bluetooth on. */
    public static FakeDevice device(int type, String... actions) {
        UserSteps.phoneReady();
        FakeDevice d = new FakeDevice("00:11:22:33:44:55", 0x01020304, type, 4);
        d.setDate(System.currentTimeMillis() / 1000);
        for (int i = 0; i < actions.length; i++) {
            // Name i goes to slot i, so more names than slots overflows the slot array.
            d.slots[i].name = actions[i];
            d.slots[i].cloned = true;
            d.slots[i].freq = 43392;
        }
        // inRange returns the device itself, so it is returned directly.
        return d.inRange();
    }

    /** Stores the stand-in device as pairing and loading it would have left it: keys, system info, one action a slot. */
    public static DeviceAir pairedDevice(FakeDevice fake) {
        byte[] ltk = new byte[16], sid = new byte[8];
        // Fresh random keys on every call; the device receives the same ltk and sid through enrol
        // below.
        new SecureRandom().nextBytes(ltk);
        new SecureRandom().nextBytes(sid);
        AirSecurityData sec = new AirSecurityData();
        sec.setLtk(ltk);
        sec.setSessionID(sid);
        sec.setSessionKey(SecurityHelper.getInstance().deriveCombinedKey(ltk, sid));
        sec.setUserID(fake.enrol(true, ltk, sid).id);
        sec.setUserType(AirSecurityData.UserType.Admin);
        sec.setDeviceSerial(fake.serial);
        // PRO maps to Air4HomePro and every other type to Air4HomeBasic; the flags, counter and
        // name are copied from the FakeDevice.
        DeviceAir device = new DeviceAir(fake.type == FakeDevice.PRO ? DeviceType.Air4HomePro : DeviceType.Air4HomeBasic,
                fake.address, fake.serial, false, fake.needDate(), fake.counter, fake.name);
        device.setSecurityData(sec);
        int cloned = 0;
        for (int i = 0; i < fake.slots.length; i++) {
            AirAction action = new AirAction(i, fake.address, fake.serial, fake.slots[i].name, fake.slots[i].icon);
            action.setCloned(fake.slots[i].cloned);
            device.addAction(action);
            // Bit i marks slot i as cloned: slots 0 and 2 cloned give 1 + 4 = 5.
            cloned |= fake.slots[i].cloned ? 1 << i : 0;
        }
        // The system info is built from the FakeDevice's own fields and the cloned mask.
        device.setSystemInfo(new AirSystemInfo(90, fake.slots.length, cloned, (int) fake.productionDate, fake.firmware, fake.options, fake.daylight));
        // Saved in the current test's application.
        DeviceStore.get().addOrUpdate(RuntimeEnvironment.getApplication(), device);
        return device;
    }

    /**
     * Robolectric makes a new app for each test of this JVM but keeps static fields: before the app is made
     * (a plugin named in META-INF/services), singletons holding an earlier app, its services or devices go.
     */
    @Override
    public void onSetupApplicationState() {
        FakeDevice.reset();
        for (Class<?> c : new Class<?>[] {BleManager.class, RequestQueue.class, TermsStore.class, SettingsPrefs.class}) {
            // Sets each listed class's static field named instance by reflection, by that field
            // name.
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        // JobIntentService caches a work enqueuer per component in this static map; emptying it
        // makes the next enqueue build one for the new app.
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        // getHandlers returns Logger's live static list, so clearing it keeps handlers from an
        // earlier app from receiving lines.
        Logger.getHandlers().clear();
        try {
            CloudServer.shared(); // NetworkController reads its URL once
        } catch (IOException e) {
            // The plugin method cannot throw IOException, so it is rethrown unchecked.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Idles the main looper, its clock kept in step with the real one that the radio thread runs on, until
     * the poll gives something other than null or false, for at most 20 s; returns it.
     */
    public static <T> T waitFor(Supplier<T> poll) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            T v = poll.get();
            // A Supplier<Boolean> keeps waiting while it returns false; any other non-null value,
            // true included, is returned.
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Waits 20 ms of real time, then runs 20 ms of looper time, so posted delays elapse at
            // about the same rate as work on other threads.
            LockSupport.parkNanos(20_000_000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    public static void idle() {
        // Runs every main-looper task already due, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screen to start another and returns its intent. */
    public static Intent started(Activity from) {
        // getNextStartedActivity returns null until a start is recorded and removes the intent it
        // returns, so each call waits for a new start.
        return waitFor(() -> shadowOf(from).getNextStartedActivity());
    }

    /** Waits for the screen to start another and checks it is the expected one. */
    public static Intent started(Activity from, Class<?> expected) {
        Intent i = started(from);
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Opens the screen that this one starts, as Android would, after checking which it is. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // setup() takes the activity through create, start and resume; idle then runs what those
        // steps posted.
        T a = Robolectric.buildActivity(expected, started(from, expected)).setup().get();
        idle();
        return a;
    }

    /** Waits for a shown message dialog with this text. */
    public static AlertDialog dialog(String message) {
        return waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // ProgressDialog is an AlertDialog, so it is excluded explicitly. Dismissed
                // dialogs stay in the shown list, hence the isShowing check.
                if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
                        && message.contentEquals(shadowOf((AlertDialog) d).getMessage())) {
                    return (AlertDialog) d;
                }
            }
            return null;
        });
    }

    /** The screen tells that pairing is needed, and its wait dialog is gone; the prompt is closed for the next step. */
    public static void pairingNeeded(Activity a) {
        AlertDialog prompt = dialog(a.getString(R.string.need_pairing_message));
        // noneMatch yields a Boolean, so waitFor keeps polling while a ProgressDialog is still
        // showing.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(w -> w instanceof ProgressDialog && w.isShowing()));
        prompt.dismiss();
    }

    /** Waits until no thread runs code of this screen's inner classes (its loading loop has ended). */
    public static void threadsEnded(Class<? extends Activity> screen) {
        // Inner and anonymous classes are named with a $ after the outer name, as in Screen$1, so
        // any frame from one of them means work of this screen is still running.
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(trace -> Arrays.stream(trace)
                .anyMatch(f -> f.getClassName().startsWith(screen.getName() + "$"))));
    }

    /** Presses a button of the dialog (DialogInterface.BUTTON_*). */
    public static void press(AlertDialog d, int which) {
        // Idling afterwards lets the work the click handler posted run before the caller checks
        // anything.
        d.getButton(which).performClick();
        idle();
    }
}
