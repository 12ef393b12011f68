/*
 * Walks a geofence entry from the broadcast through to opening gates. A stored, paired device gets
 * a position. A fill-in intent shaped like a Play services transition is sent to
 * GeofenceBroadcastReceiver's PendingIntent, and the receiver queues job 573 for GeofenceService.
 * Running that work posts notification 0 with the device's actions. Each action's click starts
 * MainActivity, which opens the FakeDevice. Across a stop and restart of the activity, each gate
 * must open exactly once.
 */
package biz.bradavel.air4home.and.location;

import static biz.bradavel.air4home.and.TestSeeds.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.TestSeeds;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.helper.TermsStore;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.ui.MainActivity;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.cloud.CloudServer;
import stubs.device.FakeDevice;

@RunWith(RobolectricTestRunner.class)
public class GeofenceServiceTest {

    @Test
    public void enteringAStoredDevicesFenceShowsItsActionsAndEachOpensItsGateOnce() throws Exception {
        CloudServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        FakeDevice fake = TestSeeds.device(FakeDevice.BASIC, "Garage", "Gate");
        DeviceAir device = TestSeeds.pairedDevice(fake);
        // The device's coordinates are the centre of the 700 m fence built below, so the phone's
        // position must fall inside it.
        device.setLatitude(45.4642);
        device.setLongitude(9.19);
        DeviceStore.get().addOrUpdate(app, device);
        TermsStore.getInstance(app).acceptTerms();

        // Play services fires the PendingIntent the app registered, filled in with the transition: the phone is 100 m away.
        Location here = new Location(LocationManager.FUSED_PROVIDER);
        // Latitude is 0.0009° north of the device, about 0.0009 × 111 km ≈ 100 m, well inside the
        // 700 m radius.
        here.setLatitude(45.4651);
        here.setLongitude(9.19);
        Geofence fence = new Geofence.Builder().setRequestId(device.getAddress()).setCircularRegion(45.4642, 9.19, 700f)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build();
        // These extras are the ones GeofencingEvent.fromIntent reads: the transition type, the
        // serialized fences and the triggering location.
        Intent fillIn = new Intent()
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list",
                        new ArrayList<>(List.of(SafeParcelableSerializer.serializeToBytes((SafeParcelable) fence))))
                .putExtra("com.google.android.location.intent.extra.triggering_location", here);
        // FLAG_UPDATE_CURRENT matches the flag used to register the PendingIntent, and send merges
        // the fill-in extras into it.
        PendingIntent.getBroadcast(app, 0, new Intent(app, GeofenceBroadcastReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT).send(app, 0, fillIn);
        // The broadcast is delivered on the main looper, so it must be idled before the receiver
        // has run and queued its job.
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The receiver only schedules job 573; the work itself runs when onHandleWork is called
        // below.
        assertEquals(GeofenceService.class.getName(), jobs.getPendingJob(573).getService().getClassName());

        // JobScheduler hands the queued work to the service.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        GeofenceService service = Robolectric.buildService(GeofenceService.class).create().get();
        // Calls onHandleWork directly, as JobScheduler would, instead of waiting for the job to be
        // dispatched.
        service.onHandleWork(sent.get(sent.size() - 1));
        Notification bar = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        // Inflating the RemoteViews into a real view lets the test read its labels and click its
        // icons as a user would.
        View shown = bar.contentView.apply(app, new FrameLayout(app));
        assertEquals("Garage", ((TextView) shown.findViewById(R.id.name1_textview)).getText().toString());

        // The first icon's click starts the shortcut activity for the first action, "Garage".
        shown.findViewById(R.id.icon1_layout).performClick();
        Intent shortcut = shadowOf(app).getNextStartedActivity();
        assertNotNull(shortcut);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, shortcut).setup();
        // The fake device counts openings; 1 means the first action reached it exactly once.
        waitFor(() -> fake.counter == 1);
        assertEquals("Garage", fake.log.get(0).action);
        TextView label = home.get().findViewById(R.id.solo_button_label);
        waitFor(() -> label.getText().toString().isEmpty()); // done, the link dropped

        // Takes the activity through stop and restart, as leaving for Settings does. The re-resume
        // must not replay the first shortcut intent.
        home.pause().stop().restart().start().resume(); // Settings and back
        shown.findViewById(R.id.icon2_layout).performClick();
        // The second shortcut reaches the existing activity through onNewIntent rather than
        // through a new instance.
        home.pause().newIntent(shadowOf(app).getNextStartedActivity()).resume();
        waitFor(() -> fake.counter == 2);
        waitFor(() -> label.getText().toString().isEmpty());
        TestSeeds.idle();
        // Exactly two log entries, in click order, show neither action was sent twice.
        assertEquals(List.of("Garage", "Gate"), fake.log.stream().map(entry -> entry.action).toList());
    }
}
