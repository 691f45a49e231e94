// Stand-in for XXPermissions (com.hjq.permissions.XXPermissions): grant check and the system settings page.
package com.hjq.permissions;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.Arrays;

public final class XXPermissions {
    /** Request code of the settings page; the screen hears the user's return in onActivityResult. */
    public static final int REQUEST_CODE = 1025;

    private static boolean allFilesAccess() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isGranted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
                if (allFilesAccess() ? !isExternalStorageManager(context)
                        : !isGranted(context, Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE)) return false;
            } else if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** What Environment.isExternalStorageManager() checks, without its look-up of the storage volume. */
    private static boolean isExternalStorageManager(Context context) {
        int mode = context.getSystemService(AppOpsManager.class).unsafeCheckOpNoThrow(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, context.getApplicationInfo().uid, context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED || mode == AppOpsManager.MODE_DEFAULT
                && ContextCompat.checkSelfPermission(context, Permission.MANAGE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only all-files access gets its own settings page here, and every other permission goes to
     * the app's details page, whereas XXPermissions opens a dedicated settings page for each
     * special permission it knows.
     */
    public static void startPermissionActivity(Activity activity, String... permissions) {
        boolean manage = allFilesAccess() && Arrays.asList(permissions).contains(Permission.MANAGE_EXTERNAL_STORAGE);
        Intent intent = new Intent(manage ? Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
                : Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
