/*
 * Static helper that reads the running app's own package info; getPackageInfo's checked
 * NameNotFoundException is passed on to callers.
 */
package biz.bradavel.air4home.and.helper;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfo {
    /**
     * The app's versionName from its package info.
     */
    public static String versionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
}
