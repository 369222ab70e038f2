/*
 * Checks and requests the runtime permissions an activity needs, and reacts to denials with an
 * explanatory dialog. checkRequiredPermission requests any missing permission from a fixed list of
 * three under code 998. The host must pass the result to onRequestPermissionResult, which shows
 * one dialog per denied permission that either requests it again or opens the app's settings page.
 * permissionDesc supplies the description text for those dialogs and also covers CALL_PHONE and
 * CAMERA, which the static checks use but the required list does not.
 */
package dev.ralvilin.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import dev.ralvilin.R;
import dev.ralvilin.common.util.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionManager {

    private final String[] requiredPermissionList = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Read only in the rationale branch of onRequestPermissionResult, and its keys are manifest
     * permission names.
     */
    private final Map<String, String> permissionDesc = new HashMap<>();
    /**
     * The bulk request and every repeat request use this code, so repeat results also come back
     * through onRequestPermissionResult.
     */
    public static final int REQUEST_PERMISSION_CODE = 998;
    private AppCompatActivity activity;

    public PermissionManager(AppCompatActivity activity) {
        this.activity = activity;
        this.permissionDesc.put(Manifest.permission.ACCESS_FINE_LOCATION,
                activity.getString(R.string.permission_require_location));
        this.permissionDesc.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                activity.getString(R.string.permission_require_storage));
        this.permissionDesc.put(Manifest.permission.CALL_PHONE,
                activity.getString(R.string.permission_require_call_phone));
        this.permissionDesc.put(Manifest.permission.CAMERA,
                activity.getString(R.string.permission_require_camera));
        this.permissionDesc.put(Manifest.permission.READ_PHONE_STATE,
                activity.getString(R.string.permission_require_phone_state));
    }

    public boolean checkRequiredPermission() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        // Below Android M there are no runtime requests, so the list stays empty and the method
        // returns true without checking anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String requiredPermission : requiredPermissionList) {
                if (ContextCompat.checkSelfPermission(activity, requiredPermission) != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(requiredPermission);
                }
            }
            // Example: with location granted but storage and phone state not, those two are
            // requested together and false is returned. The answer arrives later through the
            // activity's callback, not here.
            if (listPermissionsNeeded.size() > 0) {
                String[] permissionArray = listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]);
                ActivityCompat.requestPermissions(activity, permissionArray,
                        REQUEST_PERMISSION_CODE);
            }
        }
        return listPermissionsNeeded.size() == 0;
    }

    /**
     * Unlike checkRequiredPermission, this only reads state, requests nothing and runs its checks
     * on every Android version.
     */
    public boolean isAllPermissionGranted() {
        //if permission is not grant return false immediately
        for (String requiredPermission : requiredPermissionList) {
            if (ContextCompat.checkSelfPermission(activity, requiredPermission) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public boolean isGpsPermissionGranted() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public boolean isStoragePermissionGranted() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isCallPhonePermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGpsPermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isCameraPermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Uses the passed activity rather than the field but the same request code, so its result also
     * goes through onRequestPermissionResult.
     */
    public void requestGpsPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_PERMISSION_CODE);
    }

    /**
     * Pairs entries by index, so grantResults must be at least as long as permissions. A repeated
     * permission keeps its last result.
     */
    public Map<String, Boolean> mappingPermissionResult(String[] permissions, int[] grantResults) {
        Map<String, Boolean> mapPermissions = new HashMap<>();
        for (int i = 0; i < permissions.length; i++) {
            int grantResult = grantResults[i];
            mapPermissions.put(permissions[i], grantResult == PackageManager.PERMISSION_GRANTED);
        }
        return mapPermissions;
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes and a null result array are ignored.
        if (requestCode == REQUEST_PERMISSION_CODE && grantResults != null) {
            for (int i = 0; i < grantResults.length; i++) {
                int grantResult = grantResults[i];
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    final String permission = permissions[i];
                    // A false rationale flag after a denial leads to the settings message rather
                    // than a new request.
                    boolean isShown = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                    String message;
                    if (!isShown) {
                        message = activity.getString(R.string.alert_permission_required_setting);
                    } else {
                        message = activity.getString(R.string.alert_permission_required) + " "
                                + this.permissionDesc.get(permission);
                    }
                    final boolean showRationale = isShown;
                    DialogUtils.showAlertDialog(activity, null, message, new DialogUtils.OnOneClickListener() {
                        @Override
                        public void onOneClick(DialogInterface dialog, int which) {
                            // On versions below M the click only closes the dialog.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (!showRationale) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                    intent.setData(uri);
                                    // Opens this app's details page in system settings, where the
                                    // user has to grant the permission by hand.
                                    activity.startActivity(intent);
                                } else {
                                    // Asks for just this one permission again, and another denial
                                    // brings this dialog back.
                                    ActivityCompat.requestPermissions(activity,
                                            new String[]{permission}, REQUEST_PERMISSION_CODE);
                                }
                            }
                        }
                    });
                }
            }
        }
    }
}
