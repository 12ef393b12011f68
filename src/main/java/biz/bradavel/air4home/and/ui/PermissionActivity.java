/*
 * Gates the app on runtime permissions, asked in two phases: a required set chosen by Android
 * version, then an optional set. onResume wires the button to request whatever is still missing,
 * or finishes when nothing is. After each answer, onRequestPermissionsResult either asks for the
 * optional set, opens the app settings page, shows an error dialog or starts MainActivity.
 */
package biz.bradavel.air4home.and.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.helper.PermissionEntry;
import biz.bradavel.air4home.and.helper.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

import ui.dialog.DialogHelper;

public class PermissionActivity extends BaseActivity {

    /**
     * Returns an empty list as shown, so the optional phase has no entries.
     */
    private static List<PermissionEntry> buildOptionalPermissions(Activity activity) {
        List<PermissionEntry> permissions = new ArrayList<>();

        return permissions;
    }

    private static List<PermissionEntry> buildRequiredPermissions(Activity activity) {
        List<PermissionEntry> permissions = new ArrayList<>();

        permissions.add(new PermissionEntry(Manifest.permission.ACCESS_FINE_LOCATION, activity.getString(R.string.main_permission_position)));
        int sdkVersion = Build.VERSION.SDK_INT;
        // Android 12 (S) and later get the split Bluetooth permissions; on API 33 the list is fine
        // location, scan, advertise and connect.
        if(sdkVersion >= Build.VERSION_CODES.S) {
            permissions.add(new PermissionEntry(Manifest.permission.BLUETOOTH_SCAN, activity.getString(R.string.permission_bluetooth_scan)));
            permissions.add(new PermissionEntry(Manifest.permission.BLUETOOTH_ADVERTISE, activity.getString(R.string.permission_bluetooth_advertise)));
            permissions.add(new PermissionEntry(Manifest.permission.BLUETOOTH_CONNECT, activity.getString(R.string.permission_bluetooth_connect)));
        }
        // Android 11 (R) and earlier get the legacy pair plus coarse location; the two branches
        // never both apply.
        if(sdkVersion <= Build.VERSION_CODES.R) {
            permissions.add(new PermissionEntry(Manifest.permission.BLUETOOTH, activity.getString(R.string.permission_bluetooth)));
            permissions.add(new PermissionEntry(Manifest.permission.BLUETOOTH_ADMIN, activity.getString(R.string.permission_bluetooth_admin)));
            permissions.add(new PermissionEntry(Manifest.permission.ACCESS_COARSE_LOCATION, activity.getString(R.string.main_permission_position)));
        }

        return permissions;
    }

    /**
     * Returns the first set, required then optional, that is not fully granted, or an empty list.
     */
    private List<PermissionEntry> getMissingPermissions() {
        List<PermissionEntry> permissions = buildRequiredPermissions(this);

        if (!PermissionHelper.hasAllPermissions(this, permissions)) {
            return permissions;
        }

        permissions = buildOptionalPermissions(this);
        if (!PermissionHelper.hasAllPermissions(this, permissions)) {
            return permissions;
        }

        return new ArrayList<>();
    }

    /**
     * Checks required before optional and stops at the first set that is not fully granted.
     */
    public static boolean hasRequiredPermissions(Activity activity) {
        if (!PermissionHelper.hasAllPermissions(activity, buildRequiredPermissions(activity))) return false;

        if (!PermissionHelper.hasAllPermissions(activity, buildOptionalPermissions(activity))) return false;

        return true;
    }

    // true only if every requested permission belongs to the required set
    private boolean allPermissionsGranted(String[] permissions) {
        // Grant results are not consulted, and an empty array yields true.
        List<PermissionEntry> required = buildRequiredPermissions(this);
        boolean granted = true;
        for(String perm : permissions) {
            boolean req = false;
            for(PermissionEntry p : required) {
                if(p.getPermission().equals(perm)) req = true;
            }
            granted = granted && req;
        }
        return granted;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permission);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any other request code stops after the super call.
        if(requestCode == 100) {

            // Asks for the optional set only once the answered permissions were all required ones
            // and the required set is fully granted.
            boolean secondPhaseRequired = allPermissionsGranted(permissions) &&
                    PermissionHelper.hasAllPermissions(this, buildRequiredPermissions(this)) && !PermissionHelper.hasAllPermissions(this, buildOptionalPermissions(this));

            if (secondPhaseRequired) {
                PermissionHelper.requestPermissions(this, buildOptionalPermissions(this));
            } else {
                if (getMissingPermissions().size() > 0) {
                    // A permanent denial sends the user to the system settings page, since the
                    // system no longer shows the prompt for it; other denials show the error
                    // dialog.
                    if (PermissionHelper.hasPermanentlyDenied(this, getMissingPermissions())) {
                        // open system setting page
                        startActivity(PermissionHelper.getAppSettingsIntent(this));
                    } else {
                        // show dialog
                        DialogHelper.showInfoDialog(this, getString(R.string.main_permissions_error), (dialog, which) -> ignoreDialogClick(dialog, which));
                    }
                } else {
                    startActivity(new Intent(this, MainActivity.class));
                }
            }
        }
    }

    /**
     * Does nothing, so the user stays here and can tap the button again.
     */
    private static void ignoreDialogClick(DialogInterface dialog, int which) {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rechecked on each resume, so grants made in the settings page are seen on return.
        List<PermissionEntry> permissions = getMissingPermissions();

        if (permissions.size() > 0) {
            // permesso/i mancanti: richiedo
            findViewById(R.id.permissionButton).setOnClickListener((View v) -> requestPermissionsFromButton(permissions, v));

        } else {
            finish();
        }
    }

    /**
     * Requests the list captured at the last onResume.
     */
    private void requestPermissionsFromButton(List permissions, View v) {
        PermissionHelper.requestPermissions(this, permissions);
    }

}
