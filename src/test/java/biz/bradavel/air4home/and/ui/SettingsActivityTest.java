/*
 * Drives the settings screen under Robolectric and checks several of its parts. The version,
 * sign-in and admin sections are checked against the session and paired devices. The help,
 * compatibility and register buttons are checked against the screens or intents they start. The
 * nearby-notification toggle is checked against the stored preference, the scheduled job and the
 * geofence errors logged. Each test seeds shared singletons such as UserSession, TermsStore,
 * DeviceStore and TestSeeds before building SettingsActivity, so the screen finds that state
 * during setup; state changed after a build needs a new build, as the first test does.
 */
package biz.bradavel.air4home.and.ui;

import static biz.bradavel.air4home.and.TestSeeds.next;
import static biz.bradavel.air4home.and.TestSeeds.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.TestSeeds;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.helper.TermsStore;
import biz.bradavel.air4home.and.helper.UserSession;
import biz.bradavel.air4home.and.location.GeofenceService;
import biz.bradavel.air4home.and.model.CloudUser;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.ui.registration.RegistrationActivity;
import biz.bradavel.air4home.and.ui.tutorial.TutorialActivity;
import location.SettingsPrefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import stubs.device.FakeDevice;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void versionUserAndAdminSectionShown() throws Exception {
        // Built before this test seeds any user or paired device, so the username line and the
        // admin features are expected to be hidden.
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) s.findViewById(R.id.settings_app_version_textview)).getText().toString());
        assertEquals(View.GONE, s.findViewById(R.id.settings_username_textview).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.admin_features_layout).getVisibility());

        UserSession.getInstance().setUser(new CloudUser("anna@example.com", "secret"));
        TestSeeds.pairedDevice(TestSeeds.device(FakeDevice.BASIC, "Gate"));
        // A new activity is built so that its setup sees the user and the paired device just
        // seeded. The checks then expect the signed-in line, no register button and the admin
        // features shown.
        s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Signed in as anna@example.com", ((TextView) s.findViewById(R.id.settings_username_textview)).getText().toString());
        assertEquals(View.GONE, s.findViewById(R.id.settings_register_button).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.admin_features_layout).getVisibility());
    }

    @Test
    public void helpCompatibilityAndRegister() throws Exception {
        // Terms accepted and the phone made ready (Bluetooth on, permissions granted) before the
        // screen is built, so its setup already finds them.
        TermsStore.getInstance(RuntimeEnvironment.getApplication()).acceptTerms();
        UserSteps.phoneReady();
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        s.findViewById(R.id.settings_help_button).performClick();
        // next takes the screen started from settings and builds it. The tutorial's already-know
        // link must finish it without starting any other screen.
        TutorialActivity tutorial = next(s, TutorialActivity.class);
        tutorial.findViewById(R.id.already_know_textview).performClick();
        assertTrue(tutorial.isFinishing());
        assertNull(shadowOf(tutorial).getNextStartedActivity());

        s.findViewById(R.id.settings_compatibility_button).performClick();
        // Compatibility starts a view intent whose data is the app's compatibility_url string.
        Intent web = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(s.getString(R.string.compatibility_url), web.getDataString());

        s.findViewById(R.id.settings_register_button).performClick();
        assertEquals(RegistrationActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    /** Geofence requests reach Play services, which this phone lacks: the code logs the failed task. */
    static long geofenceResults() {
        // Counts every captured error line tagged GeofenceManager that begins with the
        // failed-completion message. Earlier entries stay in the log, so callers compare counts
        // taken before and after a click.
        return ShadowLog.getLogsForTag("GeofenceManager").stream().filter(l -> l.type == Log.ERROR && l.msg.startsWith("oncomplete geofence error")).count();
    }

    @Test
    public void nearbyNotificationsTurnOffAndOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device is given a latitude and longitude and saved again, so the stored device has a
        // location the geofence code can use.
        DeviceAir device = TestSeeds.pairedDevice(new FakeDevice("00:11:22:33:44:99", 0x01020399, FakeDevice.BASIC, 4));
        device.setLatitude(45.4642);
        device.setLongitude(9.19);
        DeviceStore.get().addOrUpdate(app, device);
        // Fine and background location are granted and location is turned on. All pending jobs are
        // cancelled, so the job checked below can only come from the toggle.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobs.cancelAll();

        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View toggle = settings.findViewById(R.id.settings_notification_button);
        // The toggle starts selected, meaning notifications are on.
        assertTrue(toggle.isSelected());

        // A count taken before the click lets the wait below tell the removal's logged failure
        // apart from any earlier one.
        long before = geofenceResults();
        toggle.performClick();
        // One click must turn off both the button and the stored preference.
        assertFalse(toggle.isSelected() || SettingsPrefs.getInstance(app).areNotificationsEnabled());
        assertEquals(GeofenceService.class.getName(), jobs.getPendingJob(573).getService().getClassName()); // clears the nearby notification
        // The geofence result arrives asynchronously, so this blocks until one more failure has
        // been logged.
        waitFor(() -> geofenceResults() > before);

        // A new baseline, so the next wait needs one more failure, this time from adding the
        // geofence again.
        long removed = geofenceResults();
        toggle.performClick();
        // The second click turns both the button and the preference back on.
        assertTrue(toggle.isSelected() && SettingsPrefs.getInstance(app).areNotificationsEnabled());
        waitFor(() -> geofenceResults() > removed);
    }
}
