/*
 * Main control screen: a ViewPager of action pages, one for each cloned action of every stored
 * device plus one for each received share. A ControlActionsPager strip is kept in step with the
 * pager in both directions. onResume checks permissions, terms and that there is something to
 * show, then starts Bluetooth discovery and registers the listener and broadcast receivers that
 * onPause removes. Discovery callbacks fill devicesInRange under rangeLock, and while resumed a
 * 250 ms refresh loop marks each device page in or out of range from that set. Camera and gallery
 * results return through onActivityResult to the page of pendingAction, and shortcuts select a
 * page after a 400 ms delay.
 */
package biz.bradavel.air4home.and.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import app.gate.ActionFragment;
import app.gate.DeviceActionFragment;
import app.gate.ShareActionFragment;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.db.DeviceType;
import biz.bradavel.air4home.and.helper.ImageHelper;
import biz.bradavel.air4home.and.helper.PermissionEntry;
import biz.bradavel.air4home.and.helper.PermissionHelper;
import biz.bradavel.air4home.and.helper.ShareOperations;
import biz.bradavel.air4home.and.helper.ShareStore;
import biz.bradavel.air4home.and.helper.TermsStore;
import biz.bradavel.air4home.and.helper.UserSession;
import biz.bradavel.air4home.and.model.AirAction;
import biz.bradavel.air4home.and.model.CloudShare;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.model.ShareAirAction;
import biz.bradavel.air4home.and.network.NetworkController;
import biz.bradavel.air4home.and.ui.registration.ChangePasswordActivity;
import biz.bradavel.air4home.and.ui.tutorial.TutorialActivity;
import biz.bradavel.air4home.and.ui.widget.ActionFragmentAdapter;
import biz.bradavel.air4home.and.ui.widget.ControlActionsPager;
import ui.dialog.DialogHelper;
import ui.dialog.UiRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainActivity extends AppCompatActivity
{
    protected static final String TAG = MainActivity.class.getSimpleName();


    protected ViewPager viewPager;
    protected ActionFragmentAdapter pagerAdapter;
    protected ControlActionsPager actionsPager;
    /**
     * Bound to the main looper; it carries the refresh loop.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * True between onResume and onPause; refreshRunnable stops rescheduling itself once it is
     * false.
     */
    protected boolean resumed;

    /**
     * From the SHARE_RECEIVED extra. It lets onResume stay on this screen when no page exists yet,
     * and checkShares at the end of onResume rebuilds the pages once shares load.
     */
    protected boolean shareReceived;

    /**
     * Devices reported in range by discovery. The SoloListener writes it and updateActionStates
     * reads it, and every access holds rangeLock.
     */
    protected Set<DeviceAir> devicesInRange = new HashSet<>();
    protected Object rangeLock = new Object();
    protected File photoFile;

    /**
     * The action whose page asked for a photo or picture. onActivityResult delivers the result to
     * that page. The next reloadPages reselects pendingPosition and clears both fields, setting
     * pendingPosition to -1.
     */
    protected AirAction pendingAction;
    protected int pendingPosition;


    protected BroadcastReceiver deviceDisconnectedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            DeviceManager.getInstance().startDiscovery();
        }
    };
    /**
     * Each run updates the range marks and posts itself again 250 ms later. The loop stops once
     * resumed is false or cancelRefresh removes the queued run.
     */
    protected Runnable refreshRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (resumed) {
                updateActionStates();
                scheduleRefresh();
            }
        }
    };
    /**
     * Both deletion broadcasts rebuild the pages and fall back to the tutorial when nothing is
     * left to show.
     */
    protected BroadcastReceiver shareDeviceDeletedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (!reloadPages()) {
                startActivity(new Intent(MainActivity.this, TutorialActivity.class));
                finish();
            }
        }
    };
    protected BroadcastReceiver shareDeletedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (!reloadPages()) {
                startActivity(new Intent(MainActivity.this, TutorialActivity.class));
                finish();
            }
        }
    };
    protected BroadcastReceiver shareReceivedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            checkShares();
        }
    };


    /**
     * Remembers the action and its page index, then opens a chooser for a gallery image; the
     * result comes back in onActivityResult with request code 1002.
     */
    public void pickPicture(AirAction action)
    {
        pendingAction = action;
        pendingPosition = pagerAdapter.indexOfAction(action);
        Intent pictureActionIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(pictureActionIntent, "Select Picture"), 1002);

    }


    protected void scheduleRefresh()
    {
        // Removing any queued copy first keeps a single pending refresh, so calls from onResume
        // and from the runnable itself never run two loops side by side.
        cancelRefresh();
        try {
            handler.postDelayed(refreshRunnable, 250);
        } catch (Exception e) {

        }
    }


    /**
     * Opens the camera only when some app can handle image capture and the device has a camera;
     * otherwise pendingAction is cleared and nothing opens. The photo goes to a temp file from
     * ImageHelper, which is kept in photoFile for onActivityResult with code 1001.
     */
    public void capturePhoto(AirAction action)
    {
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = null;
        if (pictureIntent.resolveActivity(getPackageManager()) != null && getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            pendingAction = action;
            pendingPosition = pagerAdapter.indexOfAction(action);

            try {
                photoFile = ImageHelper.getTempFile(this, pendingAction);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (photoFile != null) {
                this.photoFile = photoFile;
                Uri photoURI = null;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    photoURI = FileProvider.getUriForFile(getApplicationContext(),
                            getApplicationContext().getPackageName() + ".provider", photoFile);
                } else {
                    photoURI = Uri.fromFile(photoFile);
                }
                try {
                    pictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(pictureIntent, 1001);
            }
        } else {
            pendingAction = null;
        }
    }


    protected void updateActionStates()
    {
        // Holds rangeLock while scanning so the listener cannot change the set mid-loop. A device
        // page is marked in range when a device with the same serial is in range.
        synchronized (rangeLock) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                ActionFragment af = (ActionFragment) pagerAdapter.getItem(i);
                // Only DeviceActionFragment pages get a range mark, so share pages are skipped. A
                // page whose action is null stays marked out of range.
                if (af instanceof DeviceActionFragment) {
                    boolean inRange = false;
                    for (DeviceAir device : devicesInRange) {
                        if (af.getAction() != null && af.getAction().getSerial() == device.getSerial()) {
                            inRange = true;
                            break;
                        }
                    }
                    ((DeviceActionFragment) af).setInRange(inRange);
                }
            }
        }
    }


    /**
     * Rebuilds every page from DeviceStore and ShareStore and returns whether at least one page
     * exists. The strip is refilled here, while the adapter swap runs through UiRunner on the UI
     * thread. The return value reflects the list built here even if the swap happens later.
     */
    protected boolean reloadPages()
    {
        actionsPager.clearActions();
        final List<ActionFragment> fragments = new ArrayList<>();
        boolean empty = true;
        for (DeviceAir device : DeviceStore.get().getDevices()) {

            for (AirAction action : device.getActions()) {
                if (action.isCloned()) {
                    DeviceActionFragment fragment = DeviceActionFragment.newInstance(device, action);
                    fragments.add(fragment);
                    actionsPager.addAction(action);

                    empty = false;
                }
            }
        }

        for (CloudShare cs : ShareStore.getInstance().getReceivedShares()) {
            // Each received share contributes one page, built from its first cloned action.
            ShareAirAction action = new ShareAirAction(cs, cs.getFirstActionCloned());
            fragments.add(ShareActionFragment.newInstance(action));
            actionsPager.addAction(action);
            empty = false;
        }

        UiRunner.runOnUiThread(this, new Runnable()
        {
            @Override
            public void run()
            {
                // The old adapter's fragments are cleared and a new adapter takes its place. The
                // strip then rebuilds its pages from the actions added above.
                pagerAdapter.clearFragments();
                pagerAdapter = new ActionFragmentAdapter(getSupportFragmentManager());
                for (ActionFragment f : fragments) {
                    pagerAdapter.addFragment(f);
                }
                viewPager.setAdapter(pagerAdapter);
                pagerAdapter.notifyDataSetChanged();
                actionsPager.rebuildPages(MainActivity.this);

                // After a camera or gallery round trip the same page is shown again; for example,
                // a pendingPosition of 2 reopens page 2. Otherwise the first page, if there is
                // one, is selected in both the pager and the strip.
                if (pendingAction != null) {
                    viewPager.setCurrentItem(pendingPosition);

                    actionsPager.setActionSelected(pendingAction);
                    pendingAction = null;
                    pendingPosition = -1;
                } else {
                    if (pagerAdapter.getCount() > 0) {
                        viewPager.setCurrentItem(0);
                        ActionFragment fragment = (ActionFragment) pagerAdapter.getItem(0);
                        actionsPager.setActionSelected(fragment.getAction());
                    }
                }
            }
        });

        return !empty;
    }


    /**
     * Returns true when both location permissions are held. Otherwise it starts the request and
     * returns false, and the outcome arrives in onRequestPermissionsResult.
     */
    protected boolean requestLocationPermission()
    {
        List<PermissionEntry> list = new ArrayList<>();
        list.add(new PermissionEntry(Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.main_permission_position)));
        list.add(new PermissionEntry(Manifest.permission.ACCESS_COARSE_LOCATION, getString(R.string.main_permission_position)));
        if (!PermissionHelper.hasAllPermissions(this, list)) {
            PermissionHelper.requestPermissions(this, list);
            return false;

        }
        return true;
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelling request 233 shows the Bluetooth-not-active message, and closing that dialog
        // finishes the activity.
        if (requestCode == 233) {
            if (resultCode == RESULT_CANCELED) {
                DialogHelper.showInfoDialog(this, getString(R.string.bluetooth_not_active_error), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finish();
                    }
                });
            }
        } else if (requestCode == 1001) {
            // Android calls onActivityResult before onResume, so pendingAction still names the
            // requesting page here; reloadPages in onResume clears it afterwards. If the page
            // found is not a DeviceActionFragment, the cast throws and the catch drops the result.
            if (resultCode == RESULT_OK && pendingAction != null) {
                try {
                    ((DeviceActionFragment) pagerAdapter.getItem(pagerAdapter.indexOfAction(pendingAction))).applyPhotoFile(photoFile);
                } catch (Exception e) {
                }
            }
        } else if (requestCode == 1002) {
            // The picked image's URI goes to the same page through applyPhotoUri.
            if (resultCode == RESULT_OK && pendingAction != null) {
                try {
                    ((DeviceActionFragment) pagerAdapter.getItem(pagerAdapter.indexOfAction(pendingAction))).applyPhotoUri(data.getData());
                } catch (Exception e) {
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        shareReceived = getIntent().getBooleanExtra("SHARE_RECEIVED", false);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        actionsPager = (ControlActionsPager) findViewById(R.id.devices_pager);


        pagerAdapter = new ActionFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to 10 pages on each side of the current one alive instead of the default of 1.
        viewPager.setOffscreenPageLimit(10);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }


            @Override
            public void onPageScrollStateChanged(int state)
            {
            }


            @Override
            public void onPageSelected(final int position)
            {
                // Swiping the pager selects the matching action in the strip, and the strip
                // listener below does the reverse, so the two stay in step.
                UiRunner.runOnUiThread(MainActivity.this, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ActionFragment fragment = (ActionFragment) pagerAdapter.getItem(position);
                        actionsPager.setActionSelected(fragment.getAction());
                    }
                });
            }
        });

        actionsPager.setOnActionSelectedListener(new ControlActionsPager.ActionSelectedListener()
        {
            @Override
            public void onActionSelected(AirAction action)
            {
                viewPager.setCurrentItem(pagerAdapter.indexOfAction(action));
            }
        });

        findViewById(R.id.settings_imagebutton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });
    }


    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        if (intent != null) {
            // When the activity is already running, the shortcut arrives here. getIntent() still
            // returns the first intent because setIntent is not called, so the check in onResume
            // does not see this one. The extra is removed once handled.
            if (intent.hasExtra("ACTION_SHORTCUT")) {
                try {
                    AirAction action = (AirAction) intent.getSerializableExtra("ACTION_SHORTCUT");
                    selectShortcutAction(action);
                    intent.removeExtra("ACTION_SHORTCUT");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    protected void onPause()
    {
        // Clearing resumed stops the loop even when a refresh run is already executing when
        // cancelRefresh is called.
        resumed = false;
        DeviceManager.getInstance().stopDiscovery();
        DeviceManager.getInstance().disconnect();
        cancelRefresh();
        // Each unregister has its own try because onResume can return early before registering.
        // Unregistering a receiver that was never registered throws IllegalArgumentException, and
        // one such failure must not skip the rest or super.onPause().
        try {
            unregisterReceiver(deviceDisconnectedReceiver);
        } catch (Exception e) {

        }
        try {
            unregisterReceiver(shareDeviceDeletedReceiver);
        } catch (Exception e) {

        }
        try {
            unregisterReceiver(shareReceivedReceiver);
        } catch (Exception e) {

        }
        try {
            unregisterReceiver(shareDeletedReceiver);
        } catch (Exception e) {

        }
        super.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A denial shows a message and asks again when the message is dismissed, so the prompt
        // repeats while the location permissions stay denied.
        if (requestCode == 100) {
            if (!PermissionHelper.allGranted(grantResults)) {
                DialogHelper.showInfoDialog(this, getString(R.string.main_permissions_error), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        requestLocationPermission();
                    }
                });
            }
        }
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        resumed = true;

        // Each early exit (missing permissions, unaccepted terms, nothing to show) hands over to
        // another screen and returns before the listener, refresh and receivers are set up.
        if (!PermissionActivity.hasRequiredPermissions(this)) {
            startActivity(new Intent(this, PermissionActivity.class));
            finish();
            return;
        }

        if (!TermsStore.getInstance(this).hasAcceptedTerms()) {
            Intent intent = new Intent(this, TermsActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // An empty pager sends the user to the tutorial unless the launch carried SHARE_RECEIVED;
        // in that case checkShares below gets the chance to fill it.
        if (!reloadPages() && !shareReceived) {
            startActivity(new Intent(this, TutorialActivity.class));
            finish();
            return;
        }

        // Discovery starts only when the Bluetooth service is ready and location permission is
        // already held. Otherwise the Bluetooth enable request or the permission prompt starts
        // instead.
        if (!DeviceManager.getInstance().isServiceReady()) {
            DeviceManager.getInstance().requestBluetoothEnable(this);
        } else {
            if (requestLocationPermission()) {
                DeviceManager.getInstance().startDiscovery();
            }
        }


        // Both callbacks take rangeLock, as updateActionStates does, so the set never changes
        // during its scan.
        DeviceManager.getInstance().setSoloListener(new DeviceManager.SoloListener()
        {
            @Override
            public void onSoloOutOfRange(String address)
            {
                Log.d(TAG, "device out of range " + address);
                synchronized (rangeLock) {
                    for (DeviceAir device : devicesInRange) {
                        if (device.getAddress().equalsIgnoreCase(address)) {
                            // Breaking right after remove stops the HashSet iterator from taking
                            // another step, which would throw ConcurrentModificationException.
                            // Only the first entry with a matching address is removed.
                            devicesInRange.remove(device);
                            break;
                        }
                    }
                }
            }


            @Override
            public void onDeviceInRange(int deviceType, String address, int rssi, String deviceName, int serial, boolean needPin, boolean needDate, int counter)
            {
                Log.d(TAG, "device in range " + rssi + "dBm " + address + ": " + deviceName + ", " + serial + ", " + needPin + ", " + needDate + ", " + counter);
                synchronized (rangeLock) {
                    // A new DeviceAir is built for each report from the advertised type, address,
                    // serial and flags; updateActionStates matches pages to it by serial only.
                    DeviceAir da = new DeviceAir(DeviceType.fromRawType(deviceType), address, serial, needPin, needDate, counter, deviceName);
                    devicesInRange.add(da);
                }
            }
        });

        scheduleRefresh();

        if (getIntent() != null) {
            if (getIntent().hasExtra("ACTION_SHORTCUT")) {
                try {
                    AirAction action = (AirAction) getIntent().getSerializableExtra("ACTION_SHORTCUT");
                    selectShortcutAction(action);
                    getIntent().removeExtra("ACTION_SHORTCUT");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The receivers are registered last, after every early return, and onPause removes them.
        registerReceiver(deviceDisconnectedReceiver, new IntentFilter("biz.bradavel.air4home.device_disconnected"));
        registerReceiver(shareDeviceDeletedReceiver, new IntentFilter("biz.bradavel.air4home.share_device_deleted"));
        registerReceiver(shareReceivedReceiver, new IntentFilter("biz.bradavel.air4home.share_received"));
        registerReceiver(shareDeletedReceiver, new IntentFilter("biz.bradavel.air4home.share_deleted"));

        if (UserSession.getInstance().isLoggedIn()) {
            checkPasswordChange();
        }

        checkShares();
    }


    /**
     * Loads received shares through ShareOperations, then rebuilds the pages; if there is still
     * nothing to show, the tutorial replaces this screen. A load error leaves the current pages as
     * they are.
     */
    protected void checkShares()
    {
        ShareOperations.loadReceivedShares(this, new ShareOperations.SharesLoadListener()
        {
            @Override
            public void onSharesLoaded(List<CloudShare> receivedShares, List<CloudShare> sentShares)
            {
                if (!reloadPages()) {
                    startActivity(new Intent(MainActivity.this, TutorialActivity.class));
                    finish();
                }
            }


            @Override
            public void onError()
            {
            }
        });
    }


    protected void checkPasswordChange()
    {
        // A keep-alive result of true opens the password change screen on top of this one without
        // finishing it; errors are ignored.
        NetworkController.get().keepAlive(new NetworkController.OnResultNetworkListener<Boolean>()
        {
            @Override
            public void onSuccess(Boolean result)
            {
                if (result) {
                    startActivity(new Intent(MainActivity.this, ChangePasswordActivity.class));
                }
            }


            @Override
            public void onError()
            {
            }
        });
    }


    /**
     * Runs the selector on the UI thread, which then waits 400 ms before looking up the page. Work
     * already queued on the main thread, such as the pager rebuild posted by reloadPages,
     * therefore runs first.
     */
    protected void selectShortcutAction(AirAction action)
    {
        UiRunner.runOnUiThread(this, new DelayedActionSelector(this, action));
    }


    /**
     * Removes every queued run of refreshRunnable; scheduleRefresh and onPause both rely on it.
     */
    protected void cancelRefresh()
    {
        try {
            handler.removeCallbacks(refreshRunnable);
        } catch (Exception e) {

        }
    }
}
