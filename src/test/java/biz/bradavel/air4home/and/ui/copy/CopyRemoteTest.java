package biz.bradavel.air4home.and.ui.copy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.model.AirAction;
import biz.bradavel.air4home.and.ui.MainActivity;
import stubs.cloud.CloudServer;
import stubs.device.FakeDevice;

/** Copy of a remote from the help screen to the name and icon (jobs §4, rows 22, 22a, 22b, 22j-22n). */
@RunWith(RobolectricTestRunner.class)
public class CopyRemoteTest {
    CopyFlow flow;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        CloudServer.shared();
        flow = new CopyFlow(FakeDevice.BASIC);
    }

    @After
    public void tearDown() {
        CopyFlow.tearDown();
    }

    @Test
    public void plainCopyIsTestedNamedAndIconed() {
        flow.open(HelpCopyActivity.class, new Intent());
        flow.click(R.id.start_button);
        flow.next(PositionRemoteActivity.class);
        flow.click(R.id.start_button);
        flow.next(PressRemoteButtonActivity.class);
        flow.device.sendCloneEvent(1, 4, 12, 1, 2, 43392, 0);
        flow.next(TestRemoteCopyActivity.class);
        flow.click(R.id.open_imageview);
        CopyFlow.await(() -> flow.device.log.size() == 1);
        flow.click(R.id.test_done_button);
        flow.next(VerifyCopyActivity.class);
        flow.click(R.id.yes_button);
        flow.next(RemoteNameActivity.class);
        ((EditText) flow.screen.findViewById(R.id.name_edittext)).setText("Garage");
        flow.click(R.id.set_button);
        flow.next(RemoteIconActivity.class);
        ((GridView) flow.screen.findViewById(R.id.icon_gridview)).performItemClick(null, 2, 2);
        flow.click(R.id.set_button);
        CopyFlow.started(MainActivity.class);

        FakeDevice.Slot slot = flow.device.slots[0];
        assertTrue(slot.cloned);
        assertEquals("Garage", slot.name);
        assertEquals(3, slot.icon);
        AirAction stored = DeviceStore.get().getByAddress(CopyFlow.ADDRESS).getActions().get(0);
        assertTrue(stored.isCloned());
        assertEquals(4, stored.getRemoteType());
        assertEquals(433.92, stored.getRemoteFreq(), 0.001);
        assertEquals("Garage", stored.getName());
        assertEquals(3, stored.getIcon());
    }
}
