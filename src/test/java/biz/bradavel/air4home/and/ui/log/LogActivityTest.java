/*
 * Walks from settings through the history button and the device list to LogActivity, taking each
 * started screen with TestSeeds.next. The first test seeds the paired device's log out of time
 * order and checks the rows shown. The second makes the device drop one log request and then
 * forget the phone, and checks that the pairing dialog appears and LogActivity's threads end.
 */
package biz.bradavel.air4home.and.ui.log;

import static biz.bradavel.air4home.and.TestSeeds.next;
import static biz.bradavel.air4home.and.TestSeeds.pairingNeeded;
import static biz.bradavel.air4home.and.TestSeeds.threadsEnded;
import static biz.bradavel.air4home.and.TestSeeds.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.TestSeeds;
import biz.bradavel.air4home.and.ui.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.device.FakeDevice;

/** Settings → history → a device: its access log. */
@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {

    @Test
    public void logNewestFirstWithoutClearedActions() throws Exception {
        FakeDevice d = TestSeeds.device(FakeDevice.BASIC, "Gate", "Garage");
        TestSeeds.pairedDevice(d);
        // Entries are added at t, t+120, t+180 and t+60, out of order, so the list has to sort
        // them newest first.
        long t = 1900000000L;
        d.log.add(new FakeDevice.LogEntry(t, true, "Anna", "Gate"));
        d.log.add(new FakeDevice.LogEntry(t + 120, false, "Bob", "Garage"));
        // The newest entry names NONAME; the expected rows leave it out, which gives three rows
        // from four entries.
        d.log.add(new FakeDevice.LogEntry(t + 180, true, "Anna", "NONAME"));
        d.log.add(new FakeDevice.LogEntry(t + 60, true, "Me", "Garage"));

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_history_button).performClick();
        SelectLogDeviceActivity select = next(settings, SelectLogDeviceActivity.class);
        shadowOf((ListView) select.findViewById(R.id.listview)).performItemClick(0);
        LogActivity log = next(select, LogActivity.class);
        ListView list = log.findViewById(R.id.listview);
        // The list fills in the background. The wait ends at the first row, and the count must
        // then already be 3.
        waitFor(() -> list.getAdapter().getCount() > 0);

        assertEquals(3, list.getAdapter().getCount());
        // Newest first: t+120, then t+60, then t. The t+180 NONAME entry does not appear.
        String[] rows = {"Bob Garage", "Me Garage", "Anna Gate"};
        for (int i = 0; i < rows.length; i++) {
            // Each row is built through the adapter directly, with no layout pass, to read its two
            // text views.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows[i], ((TextView) row.findViewById(R.id.username_textview)).getText() + " "
                    + ((TextView) row.findViewById(R.id.gate_textview)).getText());
        }
    }

    /** An entry asked for when the device no longer knows this phone: the dialog goes and the loading thread ends. */
    @Test
    public void entryAnsweredWithPairingNeededEndsTheLoading() throws Exception {
        FakeDevice d = TestSeeds.device(FakeDevice.BASIC, "Gate");
        TestSeeds.pairedDevice(d);
        d.log.add(new FakeDevice.LogEntry(1900000000L, true, "Anna", "Gate"));
        // One request with this command goes unanswered, and the wait below passes once that loss
        // has happened. Only then are the users cleared, so the app's next request meets a device
        // that no longer knows the phone.
        d.lose = 0x0709;
        d.losses = 1;

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.settings_history_button).performClick();
        SelectLogDeviceActivity select = next(settings, SelectLogDeviceActivity.class);
        shadowOf((ListView) select.findViewById(R.id.listview)).performItemClick(0);
        LogActivity log = next(select, LogActivity.class);
        waitFor(() -> d.losses == 0);
        d.users.clear();
        pairingNeeded(log);
        // Checks that no thread started by LogActivity is still running.
        threadsEnded(LogActivity.class);
    }
}
