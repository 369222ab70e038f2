// Stand-in for com.frosquivel.magicalcamera.MagicalPermissions: runs a task once the permission it
// needs is granted, asking the user first when it is not.
package com.frosquivel.magicalcamera;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class MagicalPermissions {

    private static final int REQUEST_CODE = 7301;

    private final Activity activity;
    private final String[] permissions;
    private Runnable pendingTask;
    private String pendingPermission;

    /** permissions are all asked together, the first time one is missing. */
    public MagicalPermissions(Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    public void askPermissions(Runnable task, String permission) {
        if (isGranted(permission)) {
            task.run();
            return;
        }
        pendingTask = task;
        pendingPermission = permission;
        List<String> missing = new ArrayList<>();
        missing.add(permission);
        for (String other : permissions) {
            if (!other.equals(permission) && !isGranted(other)) {
                missing.add(other);
            }
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    /** Runs the waiting task if the answer granted its permission. */
    public void permissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE && pendingTask != null && isGranted(pendingPermission)) {
            Runnable task = pendingTask;
            pendingTask = null;
            task.run();
        }
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
