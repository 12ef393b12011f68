/*
 * Gate details screen listing the device's actions together with battery level, device type,
 * serial and firmware version. Every onResume reloads the device from DeviceStore by address and
 * rebuilds the whole view in loadContent on the UI thread. Tapping a cloned action opens
 * ActionDetailsActivity, any other action opens PositionRemoteActivity, and the advanced-options
 * row opens DeviceGateAdvancedDetailsActivity; each receives the selected device as an extra.
 */
package biz.bradavel.air4home.and.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.db.DeviceType;
import biz.bradavel.air4home.and.model.AirAction;
import biz.bradavel.air4home.and.ui.copy.PositionRemoteActivity;
import biz.bradavel.air4home.and.ui.dto.GateActionDto;
import it.app3.android.ut.adapter.DtoAdapter;
import ui.dialog.UiRunner;

import java.util.Locale;

public class DeviceGateDetailsActivity extends GateActivity {

    /**
     * Wraps each AirAction in a GateActionDto; loadContent clears and refills it.
     */
    protected DtoAdapter<AirAction, GateActionDto> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getSelectedDevice().getName());

        showUpButton();

        setContentView(R.layout.activity_device_gate_details);

        adapter = new DtoAdapter<AirAction, GateActionDto>(this);
        ListView listView = (ListView) findViewById(R.id.actions_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
                // The list position maps back to the model through its dto; cloned actions pass
                // the whole action, others only its number under "arg_action_gate_num".
                AirAction action = adapter.getItem(position).getModel();
                if (action.isCloned()) {
                    Intent intent = new Intent(DeviceGateDetailsActivity.this, ActionDetailsActivity.class);
                    intent.putExtra(EXTRA_CONTROL_DEVICE, getSelectedDevice());
                    intent.putExtra("extra_action", action);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(DeviceGateDetailsActivity.this, PositionRemoteActivity.class);
                    intent.putExtra(EXTRA_CONTROL_DEVICE, getSelectedDevice());
                    intent.putExtra("arg_action_gate_num", action.getNumber());
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.advanced_options_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceGateDetailsActivity.this, DeviceGateAdvancedDetailsActivity.class);
                intent.putExtra(EXTRA_CONTROL_DEVICE, getSelectedDevice());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded before loadContent so changes saved on other screens, such as a rename on the
        // advanced screen, appear here.
        setDevice(DeviceStore.get().getByAddress(getSelectedDevice().getAddress()));
        loadContent();
    }

    void loadContent() {
        UiRunner.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                setTitle(getSelectedDevice().getName());

                // Cleared first so repeated onResume calls do not duplicate rows.
                adapter.clearItems();
                for (AirAction a : getSelectedDevice().getActions()) {
                    adapter.addItem(new GateActionDto(a));
                }
                adapter.refresh(DeviceGateDetailsActivity.this);

                ImageView batteryImageView = (ImageView) findViewById(R.id.battery_imageview);
                TextView batteryText = (TextView) findViewById(R.id.battery_level_textview);
                // Above 70 percent counts as high, above 30 up to 70 as medium, and 30 or below as
                // low; e.g. 70 shows medium and 30 shows low.
                if (getSelectedDevice().getSystemInfo().getBatteryPerc() > 70) {
                    batteryText.setText(R.string.devicegatedetails_battery_level_high);
                    batteryImageView.setImageResource(R.drawable.battery_high);
                } else if (getSelectedDevice().getSystemInfo().getBatteryPerc() > 30) {
                    batteryText.setText(R.string.devicegatedetails_battery_level_medium);
                    batteryImageView.setImageResource(R.drawable.battery_med);
                } else {
                    batteryText.setText(R.string.devicegatedetails_battery_level_low);
                    batteryImageView.setImageResource(R.drawable.battery_low);
                }

                TextView deviceTypeText = (TextView) findViewById(R.id.device_type_textview);
                // Only Air4HomePro gets the pro label; any other type shows basic.
                if (getSelectedDevice().getDeviceType() == DeviceType.Air4HomePro) {
                   deviceTypeText.setText(getString(R.string.device_type_pro));
                } else {
                    deviceTypeText.setText(getString(R.string.device_type_basic));
                }

                TextView serialText = (TextView) findViewById(R.id.serial_textview);
                serialText.setText(Integer.toString(getSelectedDevice().getSerial()));

                TextView versionText = (TextView) findViewById(R.id.version_textview);
                // The shown version is the raw value divided by 10 with one decimal, e.g. 12
                // becomes "1.2"; Locale.US keeps the point as decimal separator.
                versionText.setText(String.format(Locale.US, "%.1f", getSelectedDevice().getSystemInfo().getVersion() / 10.0));
            }
        });
    }
}
