/*
 * Shows the stored devices on which the current user is Admin and opens the matching share list
 * when one is tapped. Air4HomePro devices need a logged-in session. Without one, the tapped device
 * is kept in pendingDevice and RegistrationActivity is started with request code 352.
 * onActivityResult then continues to ShareProListActivity only if registration, or the login
 * reached from it, reports success. Other device types go straight to ShareListActivity.
 */
package biz.bradavel.air4home.and.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.db.DeviceType;
import biz.bradavel.air4home.and.helper.UserSession;
import biz.bradavel.air4home.and.model.AirSecurityData;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.ui.dto.DeviceGateDto;
import biz.bradavel.air4home.and.ui.registration.RegistrationActivity;
import it.app3.android.ut.adapter.DtoAdapter;

import java.util.List;

public class SelectShareDeviceActivity extends ShareActivity {
    protected List<DeviceAir> devices;
    protected DtoAdapter<DeviceAir, DeviceGateDto> deviceAdapter;
    /**
     * Non-null only while a registration started from a tap is outstanding.
     */
    protected DeviceAir pendingDevice;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checking only the register key is enough, because RegistrationActivity re-emits a
        // successful login under that key.
        if (requestCode == 352 && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("user_register_result")) {
            if (pendingDevice != null) {
                startDeviceScreen(ShareProListActivity.class, pendingDevice, showGoodbye);
            }
        }
        // Cleared after every result, including a cancel, so a later result cannot reopen an old
        // device.
        pendingDevice = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_share_device);
        setTitle(getString(R.string.selectsharedevice_title));
        showUpButton();

        // devices
        deviceAdapter = new DtoAdapter<>(this);
        ListView lv = (ListView) findViewById(R.id.listview);
        lv.setAdapter(deviceAdapter);
        // devices keeps every stored device, while the adapter receives only the Admin ones, so
        // list positions match the adapter and not this list.
        devices = DeviceStore.get().getDevices();
        for (DeviceAir d : devices) {
            // only Admin can create a share
            if (d.getSecurityData().getUserType() == AirSecurityData.UserType.Admin) {
                deviceAdapter.add(new DeviceGateDto(d));
            }
        }
        deviceAdapter.setChangeListener(this);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the filtered adapter, so the device is taken from its DTO
                // rather than from devices.
                DeviceAir device = deviceAdapter.getItem(position).getItem();
                // Reset on every tap, so tapping a device of another type never leaves an older
                // pending device behind.
                pendingDevice = null;
                if (device.getDeviceType() == DeviceType.Air4HomePro) {
                    if (!UserSession.getInstance().isLoggedIn()) {
                        pendingDevice = device;
                        Intent intent = new Intent(SelectShareDeviceActivity.this, RegistrationActivity.class);
                        startActivityForResult(intent, 352);
                    } else {
                        startDeviceScreen(ShareProListActivity.class, device, showGoodbye);
                    }
                } else {
                    startDeviceScreen(ShareListActivity.class, device, showGoodbye);
                }
            }
        });
    }
}
