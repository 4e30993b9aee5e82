/*
 * Static helpers: verifyPermissions reads the results handed back after a permission request,
 * while hasSelfPermission checks the current state. The array form calls the single form for each
 * entry and stops at the first one not granted.
 */
package com.selvivio.directory.app.fragments.Utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

/**
 * Run-time permission checks. Before Android 6 every permission in the manifest counts as granted.
 */
public class PermissionUtil {

    /**
     * True when grantResults is not empty and every entry is PERMISSION_GRANTED.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // An empty result array can come back when the request dialog is interrupted, so it counts
        // as denied.
        if (grantResults == null || grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasSelfPermission(Activity activity, String[] permissions) {
        // An empty permissions array returns true.
        for (String permission : permissions) {
            if (!hasSelfPermission(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasSelfPermission(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
