/*
 * Lists the stored devices on which the user is an administrator and opens LogActivity for the one
 * tapped. The device list is read from DeviceStore once, in onCreate. The chosen DeviceAir is
 * passed in the extra_device extra, which LogActivity reads back.
 */
package biz.bradavel.air4home.and.ui.log;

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

public class SelectLogDeviceActivity extends BaseActivity {

    protected List<DeviceAir> devices;
    protected DtoAdapter<DeviceAir, DeviceGateDto> adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_log_device);
        setTitle(getString(R.string.selectlogdevice_title));
        showUpButton();

        adapter = new DtoAdapter<>(this);
        ListView listView = (ListView)findViewById(R.id.listview);
        listView.setAdapter(adapter);

        devices = DeviceStore.get().getDevices();

        // Only Admin devices are added, so adapter positions do not match indexes in devices. For
        // this reason the click handler reads the device from the adapter.
        for(DeviceAir device : devices) {
            if(device.getSecurityData().getUserType() == AirSecurityData.UserType.Admin)
                adapter.add(new DeviceGateDto(device));
        }

        adapter.notifyChanged(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceAir device = adapter.getItem(position).getItem();
                Intent i = new Intent(SelectLogDeviceActivity.this, LogActivity.class);
                // This key must match the one LogActivity reads with getSerializableExtra.
                i.putExtra("extra_device", device);
                startActivity(i);
            }
        });
    }





}
