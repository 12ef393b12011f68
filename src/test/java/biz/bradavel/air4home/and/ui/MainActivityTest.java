/*
 * Follows MainActivity from first launch to running actions on FakeDevice instances. The first
 * test walks the launch gates in order: missing permissions lead to PermissionActivity, unaccepted
 * terms to TermsActivity, and then the tutorial, whose two exits both lead to SharedOrNotActivity.
 * The other tests pair a device and open the home screen. They check the button label states, that
 * the clock is set with the first action, that the action pager keeps its pages, and that each
 * page runs its own slot after the screen comes back.
 */
package biz.bradavel.air4home.and.ui;

import static biz.bradavel.air4home.and.TestSeeds.started;
import static biz.bradavel.air4home.and.TestSeeds.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import app.gate.ActionFragment;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.TestSeeds;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.db.DeviceType;
import biz.bradavel.air4home.and.helper.SecurityHelper;
import biz.bradavel.air4home.and.helper.TermsStore;
import biz.bradavel.air4home.and.model.AirAction;
import biz.bradavel.air4home.and.model.AirSecurityData;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.ui.tutorial.TutorialActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubs.cloud.CloudServer;
import stubs.device.FakeDevice;
import stubs.ntp.SntpResponder;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The device built here and the stored DeviceAir, action and keys all use this address and
     * serial, so the app matches them to each other.
     */
    static final String ADDRESS = "00:11:22:33:44:55";
    static final int SERIAL = 0x01020304;

    @Test
    public void startAsksPermissionsThenTermsThenShowsTheTutorial() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = started(main, PermissionActivity.class);
        // MainActivity finishes itself when it hands over to the permission screen.
        assertTrue(main.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT);
        // A fresh instance is built for each gate, because the previous one has finished.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        next = started(main, TermsActivity.class);

        Activity terms = Robolectric.buildActivity(TermsActivity.class, next).setup().get();
        terms.findViewById(R.id.accept_button).performClick();
        // The intent that accepting terms starts is the one used to build the next MainActivity.
        next = started(terms, MainActivity.class);
        assertTrue(terms.isFinishing());

        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        next = started(main, TutorialActivity.class);

        Activity tutorial = Robolectric.buildActivity(TutorialActivity.class, next).setup().get();
        tutorial.findViewById(R.id.already_know_textview).performClick();
        started(tutorial, SharedOrNotActivity.class);
        assertTrue(tutorial.isFinishing());

        // The tutorial is built again from the same intent to try its other exit. The pager is
        // moved to item 5, and the looper is idled so the move is applied before start is tapped.
        tutorial = Robolectric.buildActivity(TutorialActivity.class, next).setup().get();
        ((ViewPager) tutorial.findViewById(R.id.activity_tutorial_pager)).setCurrentItem(5);
        shadowOf(Looper.getMainLooper()).idle();
        tutorial.findViewById(R.id.start_textview).performClick();
        started(tutorial, SharedOrNotActivity.class);
    }

    @Test
    public void runsActionFromHomeScreenAndSetsUnsetClockFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserSteps.phoneReady();
        TermsStore.getInstance(app).acceptTerms();
        CloudServer.shared();
        // Set before the home screen opens, so the clock is set through the local responder during
        // the first action.
        System.setProperty("bradavel.ntp.host", "127.0.0.1:" + new SntpResponder().start().port());
        FakeDevice device = new FakeDevice(ADDRESS, SERIAL, FakeDevice.BASIC, 4);
        device.slots[0].name = "Gate";
        device.slots[0].cloned = true;
        AirSecurityData keys = new AirSecurityData();
        keys.setLtk(new byte[16]);
        keys.setSessionID(new byte[8]);
        // The session key is derived from the LTK and session ID, and the user ID is the id the
        // device returns from enrol with the same two values. This gives the app and the device
        // matching keys for an admin user.
        keys.setSessionKey(SecurityHelper.getInstance().deriveCombinedKey(keys.getLtk(), keys.getSessionID()));
        keys.setUserID(device.enrol(true, keys.getLtk(), keys.getSessionID()).id);
        keys.setUserType(AirSecurityData.UserType.Admin);
        keys.setDeviceSerial(SERIAL);
        DeviceAir stored = new DeviceAir(DeviceType.Air4HomeBasic, ADDRESS, SERIAL, false, false, 0, "Air4Home");
        stored.setSecurityData(keys);
        // Slot 0 is named Gate and marked cloned in the store, matching the FakeDevice's slot 0.
        AirAction gate = new AirAction(0, ADDRESS, SERIAL, "Gate", 0);
        gate.setCloned(true);
        stored.addAction(gate);
        DeviceStore.get().addOrUpdate(app, stored);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView label = home.findViewById(R.id.solo_button_label);
        assertEquals("Gate", ((TextView) home.findViewById(R.id.name_textview)).getText().toString());
        // While the device is out of range the label asks the user to get closer. inRange switches
        // it to the press label.
        waitFor(() -> label.getText().toString().equals(home.getString(R.string.button_get_closer)));
        device.inRange();
        waitFor(() -> label.getText().toString().equals(home.getString(R.string.button_press)));

        home.findViewById(R.id.solo_imagebutton).performClick();
        waitFor(() -> !device.log.isEmpty());
        assertFalse(device.needDate());
        // needDate is false and the device clock is within 60 s of now, so the action set the
        // clock as well.
        assertTrue(Math.abs(device.getDate() - System.currentTimeMillis() / 1000) < 60);
        FakeDevice.LogEntry opening = device.log.get(0);
        assertTrue(opening.granted);
        assertEquals("Gate", opening.action);
        // An empty label marks the action as done. By then the stored security data must hold a
        // last CC above zero.
        waitFor(() -> label.getText().toString().isEmpty());
        assertTrue(DeviceStore.get().getBySerial(SERIAL).getSecurityData().getLastCC() > 0);

        waitFor(() -> label.getText().toString().equals(home.getString(R.string.button_press)));
        device.lose = 0x0101; // the second opening gets no answer for a while
        device.losses = 1;
        home.findViewById(R.id.solo_imagebutton).performClick();
        View spinner = home.findViewById(R.id.overlay_imageview);
        // With the answer held back, the overlay spinner must become visible while the app waits.
        waitFor(() -> spinner.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theActionPagerKeepsEveryPageWhileTheUserMovesThroughThem() {
        UserSteps.phoneReady();
        // Twenty slots, A0 to A19, are all cloned so each one is an action.
        FakeDevice device = new FakeDevice(ADDRESS, SERIAL, FakeDevice.BASIC, 20);
        for (int i = 0; i < 20; i++) {
            device.slots[i].name = "A" + i;
            device.slots[i].cloned = true;
        }
        TestSeeds.pairedDevice(device);
        TermsStore.getInstance(RuntimeEnvironment.getApplication()).acceptTerms();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSeeds.idle();
        ViewPager actions = home.findViewById(R.id.actions_view_pager);
        // Twenty actions give five action pages, four actions per page. Gate 19 then falls on page
        // 19 / 4 = 4, as asserted below.
        assertEquals(5, actions.getAdapter().getCount());

        home.viewPager.setCurrentItem(19); // the last gate: the action pager turns to its fifth page
        TestSeeds.idle();
        assertEquals(4, actions.getCurrentItem());
        home.viewPager.setCurrentItem(0);
        TestSeeds.idle();
        assertEquals(5, actions.getAdapter().getCount());
        assertEquals(0, actions.getCurrentItem());
        // Page 0's view, tagged ControlActionsPageView0, must still be attached after the move to
        // the end and back.
        assertTrue(actions.findViewWithTag("ControlActionsPageView0") != null);
    }

    @Test
    public void afterReturningHomeEachPageFollowsTheDeviceAndRunsItsOwnSlot() {
        Application app = RuntimeEnvironment.getApplication();
        FakeDevice device = TestSeeds.device(FakeDevice.BASIC, "Gate", "Garage");
        TestSeeds.pairedDevice(device);
        TermsStore.getInstance(app).acceptTerms();
        // The device is out of range at first and comes into range only after the stop and
        // restart, so the pages must pick it up after the screen came back.
        device.outOfRange();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        TestSeeds.idle();
        controller.pause().stop().restart().start().resume(); // Settings and back
        TestSeeds.idle();
        device.inRange();
        for (int i = 0; i < 2; i++) {
            home.viewPager.setCurrentItem(i);
            ActionFragment page = (ActionFragment) home.pagerAdapter.getItem(i);
            // After the restart each page's view must still be hosted by viewPager.
            assertEquals(home.viewPager, page.getView().getParent());
            TextView label = page.getView().findViewById(R.id.solo_button_label);
            waitFor(() -> label.getText().toString().equals(home.getString(R.string.button_press)));
            page.getView().findViewById(R.id.solo_imagebutton).performClick();
            // logged is a final copy of i + 1 for the lambda. The log grows by one entry per
            // press, in page order.
            int logged = i + 1;
            waitFor(() -> device.log.size() == logged);
            assertEquals(page.getAction().getName(), device.log.get(i).action);
            waitFor(() -> label.getText().toString().isEmpty()); // done, the link dropped
        }

        // A new intent carrying page 1's action under ACTION_SHORTCUT must run that action
        // directly, making the third log entry Garage.
        controller.pause().newIntent(new Intent(app, MainActivity.class)
                .putExtra("ACTION_SHORTCUT", ((ActionFragment) home.pagerAdapter.getItem(1)).getAction())).resume(); // nearby shortcut
        waitFor(() -> device.log.size() == 3);
        assertEquals("Garage", device.log.get(2).action);
    }
}
