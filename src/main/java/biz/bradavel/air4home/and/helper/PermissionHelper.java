/*
 * Wraps Android runtime permission checks and requests for an Activity. requestPermissions narrows
 * the given entries to those not yet granted and gathers the rationale texts the system wants
 * shown. It then either shows them in one info dialog and requests from its button, or requests at
 * once. Every request uses code 100, so the Activity sees the same code for all of them and can
 * pass the results to allGranted. hasPermanentlyDenied and getAppSettingsIntent cover the case
 * where the system will no longer prompt.
 */
package biz.bradavel.air4home.and.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import biz.bradavel.air4home.and.R;

import ui.dialog.DialogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PermissionHelper {
    /**
     * An empty array, as delivered when the request is interrupted, counts as not granted.
     */
    public static boolean allGranted(int[] grantResults) {
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }

        // Reached only when nothing is denied; a length of 0 still returns false.
        return grantResults.length > 0;
    }

    public static void requestBackgroundLocation(final Activity activity) {
        // Background location is a separate permission only from Android 10; below that this
        // method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //android 10+ needs background location require, ask to user
            PermissionEntry backgroundLocation = new PermissionEntry(Manifest.permission.ACCESS_BACKGROUND_LOCATION, activity.getString(R.string.main_permission_position));

            if (!PermissionHelper.hasAllPermissions(activity, Collections.singletonList(backgroundLocation))) {
                final String[] permissions = {Manifest.permission.ACCESS_BACKGROUND_LOCATION};

                DialogHelper.showInfoDialog(activity, activity.getString(R.string.settings_background_position_explanation), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request is sent only from the dialog's click listener, after the
                        // explanation has been shown.
                        ActivityCompat.requestPermissions(activity, permissions, 100);
                    }
                });
            }
        }
    }

    public static void requestPermissions(final Activity activity, final List<PermissionEntry> permissions) {
        final List<String> permissionsToRequest = new ArrayList<>();
        List<String> rationaleRequired = new ArrayList<>();

        for (PermissionEntry entry : permissions) {
            // Granted permissions are dropped here, so only missing ones are requested.
            collectPermission(activity, permissionsToRequest, entry.getPermission(), rationaleRequired, entry.getRationale());
        }

        // One dialog lists every rationale; the request for all missing permissions, including
        // those without a rationale, follows its click.
        if (!rationaleRequired.isEmpty()) {
            //need to show popop informing user about rationale
            String message = buildRationaleMessage(activity, rationaleRequired);
            DialogHelper.showInfoDialog(activity, message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(activity, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 100);
                }
            });
        } else {
            ActivityCompat.requestPermissions(activity, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 100);
        }
    }

    private static String buildRationaleMessage(Activity activity, List<String> rationales) {
        StringBuilder builder = new StringBuilder();

        // The header is fixed Italian text rather than a string resource; each rationale follows
        // on its own line after a dash.
        builder.append("Per utilizzare l'app è necessario fornire i seguenti permessi:\n");

        for (String rationale : rationales) {
            if (rationale != null) {
                builder.append("- " + rationale);
                builder.append("\n");
            }
        }

        return builder.toString();
    }

    private static void collectPermission(Activity activity, List<String> permissionsToRequest, String permission, List<String> rationales, String rationale) {
        if (!isGranted(activity, permission)) {
            permissionsToRequest.add(permission);

            // A rationale is gathered only when the system reports that one should be shown, which
            // is the case after the user has denied the permission before.
            if (rationale != null && shouldShowRationale(activity, permission)) {
                rationales.add(rationale);
            }
        }
    }

    public static boolean hasAllPermissions(Activity activity, List<PermissionEntry> permissions) {
        for (PermissionEntry entry : permissions) {
            if (!PermissionHelper.isGranted(activity, entry.getPermission())) {
                return false;
            }
        }

        return true;
    }

    public static Intent getAppSettingsIntent(Context context) {
        return new Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:" + context.getPackageName())
        ).addCategory(Intent.CATEGORY_DEFAULT);
    }

    /**
     * True when any missing permission has no rationale to show, such as one denied with don't ask
     * again.
     */
    public static boolean hasPermanentlyDenied(Activity activity, List<PermissionEntry> permissions) {
        //also true for permissions that were never requested
        boolean hasPermanentlyDenied = false;

        for (PermissionEntry entry : permissions) {
            if (!PermissionHelper.isGranted(activity, entry.getPermission())) {
                if (!PermissionHelper.shouldShowRationale(activity, entry.getPermission())) {
                    hasPermanentlyDenied = true;
                }
            }
        }

        return hasPermanentlyDenied;
    }

    private static boolean isGranted(Activity activity, String permission) {
        return androidx.core.content.ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
