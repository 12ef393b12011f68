/*
 * Checks SelectDeviceActivity's two lists and its permission handling. A device that is in range
 * but not stored must appear under nearby, shown by serial and type. A stored device in range
 * appears only under my devices, by its stored name. An empty permission result must bring up the
 * permissions error dialog.
 */
package biz.bradavel.air4home.and.ui;

import static biz.bradavel.air4home.and.TestSeeds.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.TestSeeds;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.db.DeviceType;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.ui.dto.ControlDeviceDiscoveredDto;
import stubs.device.FakeDevice;

@RunWith(RobolectricTestRunner.class)
public class SelectDeviceActivityTest {

    static String text(ListView list, int row, int id) {
        // The row view is built from the adapter directly, so its text can be read without the
        // ListView laying out rows.
        View v = list.getAdapter().getView(row, null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void listsNewDeviceInRangeAmongNearbyAndStoredOneAmongMine() {
        UserSteps.phoneReady();
        new FakeDevice("00:11:22:33:44:55", 0x01020304, FakeDevice.BASIC, 4).inRange();
        new FakeDevice("00:11:22:33:44:66", 777, FakeDevice.PRO, 4).inRange();
        // Storing the second device puts it under mine, so nearby holds only one of the two
        // devices in range.
        DeviceStore.get().addOrUpdate(RuntimeEnvironment.getApplication(),
                new DeviceAir(DeviceType.Air4HomePro, "00:11:22:33:44:66", 777, false, false, 0, "Garage"));

        SelectDeviceActivity activity = Robolectric.buildActivity(SelectDeviceActivity.class).setup().get();
        ListView nearby = activity.findViewById(R.id.nearby_devices_listview);
        ListView mine = activity.findViewById(R.id.my_devices_listview);
        // Both conditions are awaited together, since the near flag and the nearby list update
        // separately.
        waitFor(() -> ((ControlDeviceDiscoveredDto) mine.getAdapter().getItem(0)).isNear() && nearby.getAdapter().getCount() > 0);

        assertEquals(1, nearby.getAdapter().getCount());
        // A nearby row reads the decimal serial, a space and the device type label.
        assertEquals(0x01020304 + " " + activity.getString(R.string.device_type_basic), text(nearby, 0, R.id.serial_textview));
        assertEquals(1, mine.getAdapter().getCount());
        assertEquals("Garage", text(mine, 0, R.id.name_textview));
    }

    /** An interrupted permission prompt answers with empty arrays: the screen says the permissions are missing. */
    @Test
    public void anInterruptedPermissionPromptIsNoGrant() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SelectDeviceActivity activity = Robolectric.buildActivity(SelectDeviceActivity.class).setup().get();
        // The screen asks for its permissions at creation with request code 100. The call below
        // answers that code with empty arrays, so nothing is granted.
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(100, new String[0], new int[0]);
        // Finding the dialog with this message is the check.
        TestSeeds.dialog(activity.getString(R.string.main_permissions_error));
    }
}
