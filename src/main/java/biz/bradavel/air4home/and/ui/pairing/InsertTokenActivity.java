/*
 * Takes a device share token, either from a CloudShare passed as an intent extra or from a dynamic
 * link, and scans over Bluetooth for the device whose serial matches the token. onCreate reads the
 * extra. onResume checks that the Bluetooth service is ready and location is permitted, restarts
 * an interrupted scan, and fetches link data. The next button calls startDiscovery. The scan
 * listener picks the first matching device while the screen is resumed, and navigateNext then
 * opens DevicePairingActivity or tells the user this phone is already admin. The fields hold the
 * state shared between these steps.
 */
package biz.bradavel.air4home.and.ui.pairing;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import biz.bradavel.air4home.and.DeviceManager;
import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.db.DeviceType;
import biz.bradavel.air4home.and.helper.PermissionEntry;
import biz.bradavel.air4home.and.helper.PermissionHelper;
import biz.bradavel.air4home.and.model.AirSecurityData;
import biz.bradavel.air4home.and.model.AirShareToken;
import biz.bradavel.air4home.and.model.CloudShare;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.network.NetworkController;
import biz.bradavel.air4home.and.ui.BaseActivity;
import biz.bradavel.air4home.and.ui.DeviceActivity;
import util.HexUtil;
import ui.dialog.DialogHelper;
import ui.dialog.UiRunner;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.util.ArrayList;
import java.util.List;

public class InsertTokenActivity extends BaseActivity {
    /**
     * Built from the first matching advertisement; onResume also reads it, and while it is still
     * null a scan that was interrupted is started again.
     */
    protected DeviceAir scannedDevice;
    /**
     * Set to true inside the delayed runnable just before navigateNext; once it is true, later
     * advertisements are ignored.
     */
    protected boolean deviceInRange;
    /**
     * True between onResume and onPause, so a match that arrives while the screen is paused is
     * dropped.
     */
    protected boolean resumed;
    protected Handler handler;
    /**
     * Decoded token; its serial is what the scan matches and what navigateNext looks up in
     * DeviceStore.
     */
    protected AirShareToken shareToken;
    /**
     * Raw token text forwarded as USER_TOKEN_EXTRA; it comes from share.getData() or from the
     * link's "t" query parameter.
     */
    protected String token;
    /**
     * Only set from the link's "n" parameter, and forwarded only when non-null.
     */
    protected String deviceName;
    /**
     * Only set when the screen is started with EXTRA_SHARE_DATA; it is forwarded to pairing and
     * used to delete the share in the admin case.
     */
    protected CloudShare share;

    protected static final String LOG_TAG = InsertTokenActivity.class.getSimpleName();
    /**
     * Intent key for a serializable CloudShare; when it is present, dynamic link handling is
     * skipped.
     */
    public static String EXTRA_SHARE_DATA = "arg_share_data";


    /**
     * Registers the solo listener before starting the scan 800 ms later, so no early advertisement
     * is missed. It then switches the UI to the discovering state. The hidden next button is the
     * marker onResume checks to decide whether to scan again.
     */
    protected void startDiscovery() {
        DeviceManager.getInstance().setSoloListener(new DeviceManager.SoloListener() {
            @Override
            public void onDeviceInRange(int deviceTypeId, String address, int rssi, String name, int serial, boolean needPin, boolean needDate, int counter) {
                Log.d(LOG_TAG, "device in range " + rssi + "dBm " + address + ": " + name + ", " + serial + ", " + needPin + ", " + needDate + ", " + counter);

                try {
                    // Accepts only an exact serial match: for example, a token serial of 4711
                    // accepts an advertisement with serial 4711 and ignores one with 4712. The try
                    // block turns a null shareToken into a silent skip.
                    if(resumed && !deviceInRange && serial == shareToken.getTokenSerial()) {
                        // Stopped right away so no further advertisements arrive during the 800 ms
                        // wait before navigating.
                        DeviceManager.getInstance().stopDiscovery();
                        scannedDevice = new DeviceAir(DeviceType.fromRawType(deviceTypeId), address, serial, needPin, needDate, counter, name);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                deviceInRange = true;
                                navigateNext();
                            }
                        }, 800);
                    }
                } catch (Exception e) {
                    // Shared token data is probably not init yet, we could do nothing in this case
                }
            }

            @Override
            public void onSoloOutOfRange(String id) {
            }
        });

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceManager.getInstance().startDiscovery();
            }
        }, 800);

        // The view changes go through UiRunner because the methods that call this can run off the
        // UI thread.
        UiRunner.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                TextView msgTextView = findViewById(R.id.msg_textview);
                msgTextView.setText(getString(R.string.inserttoken_discovering));
                findViewById(R.id.discovering_progress).setVisibility(View.VISIBLE);
                findViewById(R.id.next_button).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Looks the token's serial up among devices already stored on this phone. Unknown devices go
     * to pairing. An admin entry only gets an info dialog. Any other stored entry, including one
     * with null security data, goes to pairing with UPDATE_TOKEN_EXTRA.
     */
    protected void navigateNext() {
        DeviceAir device = DeviceStore.get().getBySerial(shareToken.getTokenSerial());

        if (device == null) {   // Device not yet paired in this phone, go to pairing flow to pair it to this phone
            Intent intent = new Intent(this, DevicePairingActivity.class);
            intent.putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, scannedDevice);
            intent.putExtra(DevicePairingActivity.USER_TOKEN_EXTRA, token);

            if(share != null)
                intent.putExtra(DevicePairingActivity.SHARE_DATA_EXTRA, share);

            if(deviceName != null)
                intent.putExtra(DevicePairingActivity.USERNAME_DATA_EXTRA, deviceName);

            startActivity(intent);
            finish();
        } else if (device.getSecurityData() != null && device.getSecurityData().getUserType() == AirSecurityData.UserType.Admin) {
            // This phone is already admin of the device: notify the user about it
            // and revoke the share in background
            if(share != null) {
                // Both callbacks are empty, so the dialog below opens at once and whatever the
                // delete returns is ignored.
                NetworkController.get().deleteShare(device.getSerial(), share.getId(), new NetworkController.OnNetworkListener() {
                    @Override
                    public void onError() { }

                    @Override
                    public void onSuccess() {
                    }
                });
            }

            DialogHelper.showInfoDialog(this, getString(R.string.inserttoken_already_admin), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        } else {
            // If user is not admin, navigate to register user trying to pair to device in token flow
            Intent intent = new Intent(this, DevicePairingActivity.class);
            intent.putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, scannedDevice);
            intent.putExtra(DevicePairingActivity.USER_TOKEN_EXTRA, token);
            // This flag is the only difference from the unpaired branch; it marks a device that is
            // already stored on this phone.
            intent.putExtra(DevicePairingActivity.UPDATE_TOKEN_EXTRA, true);

            if(share != null)
                intent.putExtra(DevicePairingActivity.SHARE_DATA_EXTRA, share);

            if(deviceName != null)
                intent.putExtra(DevicePairingActivity.USERNAME_DATA_EXTRA, deviceName);

            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns true only when both fine and coarse location are granted. Otherwise it starts the
     * request and returns false, so the caller skips the scan and link handling for this resume.
     */
    protected boolean requestLocationPermission() {
        List<PermissionEntry> permissions = new ArrayList<>();
        permissions.add(new PermissionEntry(Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.main_permission_position)));
        permissions.add(new PermissionEntry(Manifest.permission.ACCESS_COARSE_LOCATION, getString(R.string.main_permission_position)));

        if(!PermissionHelper.hasAllPermissions(this, permissions)) {
            PermissionHelper.requestPermissions(this, permissions);
            return false;
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_insert_token);

        setTitle(getString(R.string.inserttoken_title));
        showUpButton();

        TextView msgTextView = findViewById(R.id.msg_textview);
        msgTextView.setText(getString(R.string.inserttoken_message));

        findViewById(R.id.discovering_progress).setVisibility(View.INVISIBLE);
        findViewById(R.id.next_button).setVisibility(View.VISIBLE);

        handler = new Handler();

        // Any failure, such as a null or wrongly typed extra, shows the wrong-token dialog, and
        // closing it finishes the screen.
        if(getIntent().hasExtra(EXTRA_SHARE_DATA)) {
            try {
                share = (CloudShare) getIntent().getSerializableExtra(EXTRA_SHARE_DATA);
                shareToken = share.getShareToken();
                token = share.getData();
            } catch (Exception e) {
                DialogHelper.showInfoDialog(this, getString(R.string.inserttoken_wrong_token), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        }

        // This is the only place here that starts the first scan; onResume only restarts one the
        // button began.
        findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Solo-next button pushed
                startDiscovery();
            }
        });
    }

    @Override
    protected void onPause() {
        // Cleared before discovery stops, so callbacks still arriving are ignored by the resumed
        // check.
        resumed = false;

        DeviceManager.getInstance().stopDiscovery();

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only results for request code 100 are handled; if any permission is denied, dismissing
        // the dialog asks again, repeating until every permission is granted.
        if(requestCode == 100 && !PermissionHelper.allGranted(grantResults)) {
            DialogHelper.showInfoDialog(InsertTokenActivity.this, getString(R.string.main_permissions_error), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestLocationPermission();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;

        // Without a ready Bluetooth service, nothing else is done and the user is asked to enable
        // Bluetooth instead.
        if(DeviceManager.getInstance().isServiceReady()) {
            // First, request location permission
            if(requestLocationPermission()) {
                // A scan that the next button started and onPause stopped starts again, until a
                // device matches.
                if(scannedDevice == null && findViewById(R.id.next_button).getVisibility() == View.GONE) {
                    startDiscovery();
                }

                // Runs on every resume that reaches this point while the intent has no share
                // extra, so the link is fetched again after each pause.
                if(!getIntent().hasExtra(EXTRA_SHARE_DATA) && isAir4homeLink()) {

                    // Now we have location permission, wait for the dynamic link data to come
                    final Dialog progressDialog = DialogHelper.showWaitDialog(this, getString(R.string.inserttoken_loading));
                    // The listeners are registered with this activity, so the Tasks API drops them
                    // when the activity stops.
                    FirebaseDynamicLinks.getInstance()
                            .getDynamicLink(getIntent())
                            .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                                @Override
                                public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                                    progressDialog.dismiss();
                                    try {
                                        Uri deepLink = pendingDynamicLinkData.getLink();
                                        // The "t" value is decoded from hex into the token. A null
                                        // link, a missing parameter or malformed hex makes the
                                        // code throw, which shows the wrong-token dialog.
                                        token = deepLink.getQueryParameter("t");
                                        deviceName = deepLink.getQueryParameter("n");

                                        shareToken = AirShareToken.fromByteArray(HexUtil.fromHex(token));
                                    } catch (Exception e) {
                                        DialogHelper.showInfoDialog(InsertTokenActivity.this, getString(R.string.inserttoken_wrong_token), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        });
                                    }
                                }
                            })
                            .addOnFailureListener(this, new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    // A failed lookup ends the same way as a bad token: the dialog
                                    // closes the screen.
                                    progressDialog.dismiss();

                                    DialogHelper.showInfoDialog(InsertTokenActivity.this, getString(R.string.inserttoken_wrong_token), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    });
                                }
                            });

                }
            }
        } else {
            DeviceManager.getInstance().requestBluetoothEnable(this);
        }
    }

    /**
     * Substring check on the whole URI string, so "air4home" anywhere in the host, path or query
     * counts.
     */
    protected boolean isAir4homeLink() {
        return getIntent().getData() != null && getIntent().getData().toString().contains("air4home");
    }
}
