package com.zalvora.fighter.util;

import android.app.Activity;

import com.hjq.permissions.XXPermissions;

public class MyPermissionsUtils {
    public interface HavePermissionListener {
        void havePermission();
    }

    /** Runs the listener when every permission is held; otherwise opens the system page for them. */
    public static void requestPermissionsTurn(Activity activity, HavePermissionListener listener, String... permissions) {
        if (XXPermissions.isGranted(activity, permissions)) listener.havePermission();
        else XXPermissions.startPermissionActivity(activity, permissions);
    }
}
