/*
 * Lists the devices kept in DeviceStore on which this app is registered as an admin, and opens the
 * users list of the device the user taps.
 */
package biz.bradavel.air4home.and.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.model.AirSecurityData;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.ui.BaseActivity;
import biz.bradavel.air4home.and.ui.dto.DeviceGateDto;

import it.app3.android.ut.adapter.DtoAdapter;

import java.util.List;

public class SelectMyDeviceActivity extends BaseActivity {

    protected List<DeviceAir> devices;
    protected DtoAdapter<DeviceAir, DeviceGateDto> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_my_device);
        setTitle(getString(R.string.selectmydevice_title));
        showUpButton();

        adapter = new DtoAdapter<>(this);
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);

        // Possiamo aggiungere solo i dispositivi dove siamo registrati come admin
        devices = DeviceStore.get().getDevices();
        // Devices where the user type is not Admin are skipped, so the list can be empty. devices
        // keeps the full store list, but the adapter holds only the filtered items.
        for (DeviceAir device : devices) {
            if (device.getSecurityData().getUserType() == AirSecurityData.UserType.Admin) {
                adapter.addItem(new DeviceGateDto(device));
            }
        }
        // The list is refreshed once, after all items have been added.
        adapter.refresh(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter, that is the filtered items rather than devices, so
                // the device is taken from the tapped item's DTO.
                DeviceAir device = adapter.getItem(position).getItem();

                Intent intent = new Intent(SelectMyDeviceActivity.this, UsersListActivity.class);
                // UsersListActivity reads this back from "extra_device" as a serializable
                // DeviceAir.
                intent.putExtra("extra_device", device);

                startActivity(intent);
            }
        });
    }

}
