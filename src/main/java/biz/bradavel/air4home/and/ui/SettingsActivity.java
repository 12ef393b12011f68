/*
 * Settings screen that links to device, share, history, user, tutorial, compatibility and
 * registration screens and keeps the notification toggle in step with stored preferences and
 * location state. The toggle's selected state, the SettingsPrefs notifications flag and the
 * geofences set through GeofenceManager change together. Turning notifications on needs location
 * services; otherwise a dialog offers the system settings, and onActivityResult with request code
 * 0 checks again. onResume rebuilds the login details, the admin features and the toggle each time
 * the screen shows.
 */
package biz.bradavel.air4home.and.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.db.DeviceStore;
import biz.bradavel.air4home.and.helper.PermissionEntry;
import biz.bradavel.air4home.and.helper.PermissionHelper;
import biz.bradavel.air4home.and.helper.UserSession;
import biz.bradavel.air4home.and.location.GeofenceService;
import biz.bradavel.air4home.and.model.AirSecurityData;
import biz.bradavel.air4home.and.model.DeviceAir;
import biz.bradavel.air4home.and.ui.log.SelectLogDeviceActivity;
import biz.bradavel.air4home.and.ui.registration.RegistrationActivity;
import biz.bradavel.air4home.and.ui.share.SelectShareDeviceActivity;
import biz.bradavel.air4home.and.ui.tutorial.TutorialActivity;
import biz.bradavel.air4home.and.ui.user.SelectMyDeviceActivity;

import location.GeofenceManager;
import location.LocationFinder;
import location.SettingsPrefs;

import ui.dialog.DialogHelper;
import ui.dialog.UiRunner;

import java.util.Collections;

public class SettingsActivity extends BaseActivity {

    /**
     * Shown when notifications were switched on while location services are off. Yes opens the
     * system location settings with request code 0, whose return onActivityResult handles. No only
     * makes sure the toggle shows off.
     */
    private void showLocationDialog() {
        DialogHelper.showConfirmDialog(SettingsActivity.this,
                getString(R.string.location_services_not_enabled_message),
                getString(R.string.location_services_dialog_yes), getString(R.string.location_services_dialog_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 0);
                        } else {
                            UiRunner.runOnUiThread(SettingsActivity.this, new Runnable() {
                                @Override
                                public void run() {
                                    View btn = findViewById(R.id.settings_notification_button);
                                    btn.setSelected(false);
                                }
                            });
                        }
                    }
                });
    }

    protected void toggleNotifications() {
        View notificationBtn = findViewById(R.id.settings_notification_button);
        // The toggle flips first, so the branch below reads the new state: selected means the user
        // is turning notifications on.
        notificationBtn.setSelected(!notificationBtn.isSelected());

        SettingsPrefs prefs = SettingsPrefs.getInstance(this);

        GeofenceManager manager = new GeofenceManager(getApplicationContext());

        if (notificationBtn.isSelected()) {
            // The permission request runs before the location check. On Android 10 and later,
            // onResume turns notifications back off if background location is still not granted.
            PermissionHelper.requestBackgroundLocation(SettingsActivity.this);

            // With location on, the flag is stored and the stored device list is passed to
            // addGeofences. With it off, the toggle and flag are reset and the dialog lets the
            // user open the location settings.
            if (LocationFinder.isLocationEnabled(SettingsActivity.this)) {
                prefs.setNotificationsEnabled(true);
                manager.addGeofences(DeviceStore.get().getDevices());
            } else {
                notificationBtn.setSelected(false);
                prefs.setNotificationsEnabled(false);
                showLocationDialog();
            }
        }
        else {
            // Turning off clears the flag, calls removeGeofences and queues a GeofenceService work
            // item carrying the ClearNofitifcation extra set to true.
            prefs.setNotificationsEnabled(false);
            manager.removeGeofences();
            Intent intent = new Intent(SettingsActivity.this, GeofenceService.class);
            intent.putExtra("ClearNofitifcation", true);
            GeofenceService.enqueueTransition(SettingsActivity.this, intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the system location settings screen
        if (requestCode == 0) {
            SettingsPrefs prefs = SettingsPrefs.getInstance(this);
            // The user can come back without enabling location, so the state is read again rather
            // than assumed. The toggle, flag and geofences follow the result.
            if (LocationFinder.isLocationEnabled(this)) {
                findViewById(R.id.settings_notification_button).setSelected(true);
                prefs.setNotificationsEnabled(true);
                GeofenceManager manager = new GeofenceManager(getApplicationContext());
                manager.addGeofences(DeviceStore.get().getDevices());
            } else {
                findViewById(R.id.settings_notification_button).setSelected(false);
                prefs.setNotificationsEnabled(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        setTitle(R.string.settings_title);
        showUpButton();

        try {
            // getPackageInfo can throw. The failure is only printed, and the version text is left
            // as the layout has it.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            TextView versionTextView = (TextView) findViewById(R.id.settings_app_version_textview);
            // The settings_app_version string is a format pattern that receives the version name.
            versionTextView.setText(String.format(getString(R.string.settings_app_version), version));
        } catch (Exception e) {
            e.printStackTrace();
        }

        findViewById(R.id.settings_manage_solos_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, SelectDeviceActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.settings_share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, SelectShareDeviceActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.settings_history_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, SelectLogDeviceActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.settings_users_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, SelectMyDeviceActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.settings_notification_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNotifications();
            }
        });

        findViewById(R.id.settings_help_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, TutorialActivity.class);
                intent.putExtra("extra_close_after", true);
                startActivity(intent);
            }
        });

        findViewById(R.id.settings_compatibility_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.compatibility_url)));
                startActivity(intent);
            }
        });

        findViewById(R.id.settings_register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, RegistrationActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Login state can change on the registration screen, so it is read on every resume.
        // Logged-out users see the register button; logged-in users see their name instead.
        boolean isLoggedIn = UserSession.getInstance().isLoggedIn();
        if (!isLoggedIn) {
            findViewById(R.id.settings_register_button).setVisibility(View.VISIBLE);
            findViewById(R.id.settings_username_textview).setVisibility(View.GONE);
        } else {
            findViewById(R.id.settings_register_button).setVisibility(View.GONE);
            // The username is HTML-escaped before it goes between bold tags, so a name like a<b&c
            // shows those characters as text, not markup. String.valueOf turns a null name into
            // the text null.
            String text = getString(R.string.settings_username) + " <b>" + TextUtils.htmlEncode(String.valueOf(UserSession.getInstance().getUser().getUsername())) + "</b>";
            ((TextView) findViewById(R.id.settings_username_textview)).setText(Html.fromHtml(text));
            findViewById(R.id.settings_username_textview).setVisibility(View.VISIBLE);
        }

        // Admin features show when at least one stored device reports the Admin user type. The
        // loop stops at the first such device, and with no devices the layout stays hidden.
        boolean hasAdminDevices = false;
        for (DeviceAir d : DeviceStore.get().getDevices()) {
            if (d.getSecurityData().getUserType() == AirSecurityData.UserType.Admin) {
                hasAdminDevices = true;
                break;
            }
        }
        findViewById(R.id.admin_features_layout).setVisibility(hasAdminDevices ? View.VISIBLE : View.GONE);

        SettingsPrefs prefs = SettingsPrefs.getInstance(this);
        // Notifications need background location access on Android 10 and later
        if (prefs.areNotificationsEnabled()) {
            // Below Android 10 there is no separate background location permission, so this check
            // is skipped there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!PermissionHelper.hasAllPermissions(this, Collections.singletonList(new PermissionEntry(Manifest.permission.ACCESS_BACKGROUND_LOCATION, getString(R.string.main_permission_position))))) {
                    prefs.setNotificationsEnabled(false);
                }
            }
        }

        // This is checked again after the permission step, so a flag just cleared falls into the
        // else branch. Otherwise the stored flag follows location services: enabled notifications
        // with location switched off are saved as off, and the toggle shows off.
        if (prefs.areNotificationsEnabled()) {
            boolean locationEnabled = LocationFinder.isLocationEnabled(this);
            prefs.setNotificationsEnabled(locationEnabled);
            findViewById(R.id.settings_notification_button).setSelected(locationEnabled);
        } else {
            findViewById(R.id.settings_notification_button).setSelected(false);
        }
    }
}
