/*
 * Lists saved devices and nearby ones found by Bluetooth discovery, and routes a tap to pairing or
 * device screens. onResume refills the saved list from DeviceStore, starts discovery once the
 * service is ready and location is granted, and registers a listener whose callbacks add and
 * remove entries in nearbyDevices under lock. A main-looper loop, rescheduled every 500 ms while
 * resumed, copies that set and merges it into both adapters by serial number. onPause and each
 * navigation stop discovery, and onPause also ends the refresh loop.
 */
package biz.bradavel.air4home.and.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.db.DeviceType;
import biz.bradavel.air4home.and.helper.PermissionEntry;
import biz.bradavel.air4home.and.helper.PermissionHelper;
import biz.bradavel.air4home.and.model.AirSecurityData;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.ui.dto.ControlDeviceDiscoveredDto;
import biz.bradavel.air4home.and.ui.pairing.InsertPinActivity;
import biz.bradavel.air4home.and.ui.pairing.SetDeviceDateActivity;
import biz.bradavel.air4home.and.ui.pairing.SetPinActivity;

import it.app3.android.ut.adapter.DtoAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import ui.dialog.DialogHelper;
import ui.dialog.UiRunner;

public class SelectDeviceActivity extends BaseActivity {

    protected final static String TAG = SelectDeviceActivity.class.getSimpleName();

    protected DtoAdapter<DeviceAir, ControlDeviceDiscoveredDto> nearbyAdapter;
    protected DtoAdapter<DeviceAir, ControlDeviceDiscoveredDto> myDevicesAdapter;

    protected Handler handler;
    /**
     * Lets refreshRunnable stop rescheduling once the activity has paused.
     */
    protected boolean resumed;

    /**
     * Filled and emptied by discovery callbacks; every access goes through lock.
     */
    protected Set<DeviceAir> nearbyDevices = new HashSet<>();
    protected Object lock = new Object();
    protected boolean fromSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_device);
        setTitle(R.string.selectdevice_title);

        showUpButton();

        fromSettings = getIntent().getBooleanExtra("ext_from_sett", false );

        ListView nearbyListView = (ListView) findViewById(R.id.nearby_devices_listview);
        nearbyAdapter = new DtoAdapter<>(this);
        nearbyListView.setAdapter(nearbyAdapter);
        nearbyListView.setEmptyView(findViewById(R.id.no_nearby_devices_textview));

        ListView myDevicesListView = (ListView) findViewById(R.id.my_devices_listview);
        myDevicesAdapter = new DtoAdapter<>(this);
        myDevicesListView.setEmptyView(findViewById(R.id.no_my_devices_textview));
        myDevicesListView.setAdapter(myDevicesAdapter);

        nearbyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                DeviceAir deviceAir = nearbyAdapter.getItem(position).getItem();
                openPinScreen(deviceAir);
            }
        });

        myDevicesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ControlDeviceDiscoveredDto dto = myDevicesAdapter.getItem(position);

                // Saved devices seen nearby open directly; those out of range open a details
                // screen chosen by user type.
                if (dto.isNear()) {
                    openMyDevice(dto.getItem());
                } else {
                    openUserDetails(dto.getItem());
                }
            }
        });
    }

    protected void openMyDevice(DeviceAir deviceAir) {

        DeviceManager.getInstance().stopDiscovery();

        // Matches by address, ignoring case, against the saved list; a match opens the date screen
        // if the device needs a date, else the gate loading screen, both flagged as coming from
        // settings, while no match opens the details screen.
        boolean found = false;
        for (ControlDeviceDiscoveredDto dto: myDevicesAdapter.getItems()) {
            if (dto.getItem().getAddress().equalsIgnoreCase(deviceAir.getAddress())) {
                found = true;
            }
        }

        if (found) {
            if (deviceAir.isNeedDate()) {
                Intent intent = new Intent(SelectDeviceActivity.this, SetDeviceDateActivity.class);
                intent.putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, deviceAir);
                intent.putExtra("ext_from_sett", true);
                startActivity(intent);
            } else {
                Intent intent = new Intent(SelectDeviceActivity.this, LoadDeviceGateActivity.class);
                intent.putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, deviceAir);
                intent.putExtra("ext_from_sett", true);
                startActivity(intent);
            }

        } else {
            Intent intent = new Intent(SelectDeviceActivity.this, DeviceGateDetailsActivity.class);
            intent.putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, deviceAir);
            startActivity(intent);
        }
    }

    /**
     * A device needing a PIN goes to the PIN setup screen, otherwise to PIN entry; this activity
     * finishes either way, so Back does not return to the scan.
     */
    protected void openPinScreen(DeviceAir deviceAir) {

        DeviceManager.getInstance().stopDiscovery();

        // check if pin was previously set
        if (deviceAir.isNeedPin()) {
            Intent intent = new Intent(SelectDeviceActivity.this, SetPinActivity.class);
            intent.putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, deviceAir);
            startActivity(intent);
            finish();

        } else {
            Intent intent = new Intent(SelectDeviceActivity.this, InsertPinActivity.class);
            intent.putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, deviceAir);
            startActivity(intent);
            finish();
        }
    }

    protected void openUserDetails(DeviceAir deviceAir) {

        DeviceManager.getInstance().stopDiscovery();

        // Admins get the full details screen, other user types the user details screen.
        if (deviceAir.getSecurityData().getUserType() == AirSecurityData.UserType.Admin) {
            Intent intent = new Intent(this, DeviceGateDetailsActivity.class);
            intent.putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, deviceAir);
            startActivity(intent);

        } else {
            Intent intent = new Intent(this, DeviceGateUserDetailsActivity.class);
            intent.putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, deviceAir);
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        // Cleared first so that refreshRunnable, should it still run, stops instead of
        // rescheduling.
        resumed = false;
        DeviceManager.getInstance().stopDiscovery();
        cancelRefresh();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 100: {
                // Any denied permission shows the error dialog whose button asks again, so the
                // prompt repeats until granted or the user leaves; a full grant does nothing here.
                if(!PermissionHelper.allGranted(grantResults)) {
                    DialogHelper.showInfoDialog(this, getString(R.string.main_permissions_error), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestLocationPermission();
                        }
                    });
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        resumed = true;

        // With no saved devices the whole saved section (list, header and empty text) is hidden
        // rather than showing its empty view.
        if(DeviceStore.get().getDevices().isEmpty()) {
            myDevicesAdapter.clear();
            myDevicesAdapter.attach(this);
            findViewById(R.id.my_devices_listview).setVisibility(View.GONE);
            findViewById(R.id.my_devices_textview).setVisibility(View.GONE);
            findViewById(R.id.no_my_devices_textview).setVisibility(View.GONE);
        } else {
            // Rebuilt from the store on each resume so devices saved or removed on other screens
            // appear.
            myDevicesAdapter.clear();
            for(DeviceAir deviceAir: DeviceStore.get().getDevices()) {
                myDevicesAdapter.add(new ControlDeviceDiscoveredDto(deviceAir));
            }
            myDevicesAdapter.attach(this);
        }

        // The nearby list restarts empty, but nearbyDevices keeps its contents, so the first
        // refresh refills it from what was already found.
        nearbyAdapter.clear();
        nearbyAdapter.attach(this);

        // Discovery starts only when the service is ready and both location permissions are held;
        // otherwise Bluetooth enable is requested, or the permission prompt shows and discovery
        // waits for a later resume.
        if(DeviceManager.getInstance().isServiceReady()) {
            if (requestLocationPermission()) {
                DeviceManager.getInstance().startDiscovery();
            }
        } else {
            DeviceManager.getInstance().requestBluetoothEnable(this);
        }

        DeviceManager.getInstance().setSoloListener(new DeviceManager.SoloListener() {

            @Override
            public void onSoloOutOfRange(String mac) {
                Log.d(TAG, "device out of range " + mac);
                synchronized (lock) {
                    // Removes the first entry whose address matches ignoring case; the break ends
                    // the loop right after remove, which the set's iterator would not allow to
                    // continue.
                    for(DeviceAir deviceAir : nearbyDevices) {
                        if(deviceAir.getAddress().equalsIgnoreCase(mac)) {
                            nearbyDevices.remove(deviceAir);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onDeviceInRange(int type, String mac, int rssi, String name, int serial, boolean needPin, boolean needDate, int counter) {
                Log.d(TAG, "device in range " + rssi + "dBm " + mac + ": " + name + ", " + serial + ", " + needPin + ", " + needDate + ", " + counter);
                synchronized (lock) {
                    // A new DeviceAir is built per report, so repeated reports of one device
                    // collapse only if DeviceAir equality treats them as equal.
                    DeviceAir deviceAir = new DeviceAir(DeviceType.fromRawType(type), mac, serial, needPin, needDate, counter, name);
                    nearbyDevices.add(deviceAir);
                }
            }
        });

        scheduleRefresh();
    }

    protected void scheduleRefresh() {

        // On the first call handler is still null, so removeCallbacks throws inside cancelRefresh
        // and the catch ignores it.
        cancelRefresh();

        try {
            // A new main-looper handler each time; cancelRefresh always works on the latest one.
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(refreshRunnable, 500);
        } catch (Exception e) {
        }
    }

    protected Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs again every 500 ms until resumed is false.
            if (resumed) {
                refreshDeviceLists();
                scheduleRefresh();
            }
        }
    };

    protected void cancelRefresh() {
        try {
            handler.removeCallbacks(refreshRunnable);
        } catch (Exception e) {}
    }
    
    /**
     * Merges the snapshot into the adapters by serial number on the UI thread.
     */
    protected synchronized void refreshDeviceLists() {
        
        UiRunner.runOnUiThread(this, new Runnable() {

            @Override
            public void run() {

                // The discovery callbacks change the set on their own thread, so it is read from a
                // copy taken under lock.
                List<DeviceAir> nearby;
                synchronized (lock) {
                    nearby = new ArrayList<>(nearbyDevices);
                }

                for (DeviceAir device : nearby) {

                    AtomicBoolean added = new AtomicBoolean(false);

                    // A nearby device that is saved only marks the saved entry as near and updates
                    // its date flag, so it never shows in the nearby list.
                    for (ControlDeviceDiscoveredDto dto : myDevicesAdapter.getItems()) {
                        if(dto.getItem().getSerial() == device.getSerial()) {
                            dto.getItem().setNeedDate(device.isNeedDate());
                            dto.setNear(true);
                            added.set(true);
                            break;
                        }
                    }

                    // Skips devices already listed, keeping one nearby row per serial.
                    for (ControlDeviceDiscoveredDto dto : nearbyAdapter.getItems()) {
                        if(dto.getItem().getSerial() == device.getSerial()) {
                            added.set(true);
                            break;
                        }
                    }

                    if (!added.get()) {
                        nearbyAdapter.add(new ControlDeviceDiscoveredDto(device));
                    }
                }

                // Rows are collected first and removed after the loop. Example: snapshot serials 5
                // and 7, saved device 5, nearby rows 7 and 9: 5 marks the saved row near, 7 stays,
                // 9 is removed.
                List<ControlDeviceDiscoveredDto> dtosToRemove = new ArrayList<>();

                for (ControlDeviceDiscoveredDto dto : nearbyAdapter.getItems()) {

                    boolean found = false;

                    for (DeviceAir deviceAir: nearby) {
                        if(dto.getItem().getSerial() == deviceAir.getSerial()) {
                            found = true;
                            break;
                        }
                    }

                    if(!found) {
                        dtosToRemove.add(dto);
                    }
                }

                for (ControlDeviceDiscoveredDto dto : dtosToRemove) {
                    nearbyAdapter.remove(dto);
                }

                nearbyAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns true only when fine and coarse location are both granted; otherwise it asks for both
     * and returns false, and the answer arrives in onRequestPermissionsResult.
     */
    protected boolean requestLocationPermission() {

        List<PermissionEntry> permissions = new ArrayList<PermissionEntry>();
        permissions.add(new PermissionEntry(Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.main_permission_position)));
        permissions.add(new PermissionEntry(Manifest.permission.ACCESS_COARSE_LOCATION, getString(R.string.main_permission_position_coarse)));
        if (PermissionHelper.hasAllPermissions(this, permissions))
            return true;

        PermissionHelper.requestPermissions(this, permissions);
        return false;
    }
}
