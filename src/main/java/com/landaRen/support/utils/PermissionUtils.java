package com.landaRen.support.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Runtime permission checks; the answer to a request reaches the activity's
 * onRequestPermissionsResult under the given request code.
 */
public class PermissionUtils {

    public static boolean checkPermission(Activity activity, String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when every permission is granted; otherwise asks the user for them and answers false.
     */
    public static boolean checkPermission(Activity activity, int requestCode, String... permissions) {
        for (String permission : permissions) {
            if (!checkPermission(activity, permission)) {
                activity.requestPermissions(permissions, requestCode);
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the user refused before but may still be asked again.
     */
    public static boolean checkShow(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
