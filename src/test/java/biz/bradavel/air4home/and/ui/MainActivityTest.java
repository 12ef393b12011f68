package biz.bradavel.air4home.and.ui;

import static biz.bradavel.air4home.and.ui.UserSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.db.DeviceType;
import biz.bradavel.air4home.and.helper.SecurityHelper;
import biz.bradavel.air4home.and.helper.TermsStore;
import biz.bradavel.air4home.and.model.AirAction;
import biz.bradavel.air4home.and.model.AirSecurityData;
import biz.bradavel.air4home.and.model.DeviceAir;
import stubs.cloud.CloudServer;
import stubs.device.FakeDevice;
import stubs.ntp.SntpResponder;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String ADDRESS = "00:11:22:33:44:55";
    static final int SERIAL = 0x01020304;

    @After
    public void tearDown() {
        FakeDevice.reset();
    }

    @Test
    public void runsActionFromHomeScreenAndSetsUnsetClockFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserSteps.phoneReady();
        TermsStore.getInstance(app).acceptTerms();
        CloudServer.shared();
        System.setProperty("bradavel.ntp.host", "127.0.0.1:" + new SntpResponder().start().port());
        FakeDevice device = new FakeDevice(ADDRESS, SERIAL, FakeDevice.BASIC, 4);
        device.slots[0].name = "Gate";
        device.slots[0].cloned = true;
        AirSecurityData keys = new AirSecurityData();
        keys.setLtk(new byte[16]);
        keys.setSessionID(new byte[8]);
        keys.setSessionKey(SecurityHelper.getInstance().deriveCombinedKey(keys.getLtk(), keys.getSessionID()));
        keys.setUserID(device.enrol(true, keys.getLtk(), keys.getSessionID()).id);
        keys.setUserType(AirSecurityData.UserType.Admin);
        keys.setDeviceSerial(SERIAL);
        DeviceAir stored = new DeviceAir(DeviceType.Air4HomeBasic, ADDRESS, SERIAL, false, false, 0, "Air4Home");
        stored.setSecurityData(keys);
        AirAction gate = new AirAction(0, ADDRESS, SERIAL, "Gate", 0);
        gate.setCloned(true);
        stored.addAction(gate);
        DeviceStore.get().addOrUpdate(app, stored);

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView label = home.findViewById(R.id.solo_button_label);
        assertEquals("Gate", ((TextView) home.findViewById(R.id.name_textview)).getText().toString());
        waitFor(() -> label.getText().toString().equals(home.getString(R.string.button_get_closer)));
        device.inRange();
        waitFor(() -> label.getText().toString().equals(home.getString(R.string.button_press)));

        home.findViewById(R.id.solo_imagebutton).performClick();
        waitFor(() -> !device.log.isEmpty());
        assertFalse(device.needDate());
        assertTrue(Math.abs(device.getDate() - System.currentTimeMillis() / 1000) < 60);
        FakeDevice.LogEntry opening = device.log.get(0);
        assertTrue(opening.granted);
        assertEquals("Gate", opening.action);
        waitFor(() -> label.getText().toString().isEmpty());
        assertTrue(DeviceStore.get().getBySerial(SERIAL).getSecurityData().getLastCC() > 0);
    }
}
