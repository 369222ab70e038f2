package dev.ralvilin.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

/**
 * App-wide helpers: toasts, logging, starting screens and services, device and locale info.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";

    /**
     * Zero until calculateScreenDimension runs.
     */
    private static int screenWidth;

    /**
     * Safe from any thread: off the main thread the toast is posted to the main looper.
     */
    public static void showToast(final Context context, final String message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void logI(String message) {
        // String.valueOf logs a null message as the text "null".
        Log.i(TAG, String.valueOf(message));
    }

    public static void logE(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /**
     * Keeps the screen width in pixels for getScreenWidth; Controller calls this at start.
     */
    public static void calculateScreenDimension(Context context) {
        // The width is for the orientation at call time; call again after a rotation to get a
        // fresh value.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Screen width in pixels, as found by calculateScreenDimension.
     */
    public static int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Converts a size in dp to pixels, for example 72 dp is 216 px on a 3x screen.
     */
    public static int convertSizeToDP(Context context, int size) {
        // The cast truncates: 3 dp at density 1.5 is 4.5, which gives 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
                context.getResources().getDisplayMetrics());
    }

    /**
     * True while one of the app's activities is in the foreground.
     */
    public static boolean isAppVisible(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // This can be null, which counts as not visible.
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Matches the process name against the package name, so a separately named process
                // of the app does not count.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.processName.equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, read as no internet. A connected network still may not
        // reach the server.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static boolean isGPSEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS provider only; with only network location on, this gives false.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The Android ID: it stays the same when the Firebase instance is deleted, so the server can
     * match the token saved at login with the one deleted at logout.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Gives Locale.ENGLISH itself for any English locale, so callers may compare with ==.
     */
    public static Locale getLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Compares the language only, so en-US and en-GB both become Locale.ENGLISH and lose their
        // country.
        if (Locale.ENGLISH.getLanguage().equals(locale.getLanguage())) {
            return Locale.ENGLISH;
        }
        return locale;
    }

    /**
     * The language code of the app's locale, for example "en" or "th".
     */
    public static String getLocaleCode(Context context) {
        // Language only, with no country: "th" for th-TH.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static void startNewActivity(Activity activity, Class<?> cls) {
        startNewActivity(activity, cls, null);
    }

    /**
     * The bundle becomes the intent's extras, so the started screen reads its keys directly.
     */
    public static void startNewActivity(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * Starts the screen as the only one in a new task, so Back cannot return to the old screens.
     */
    public static void startNewActivityWithClearActivity(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        // CLEAR_TASK takes effect only together with NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * The result comes back to the activity's onActivityResult with the given request code.
     */
    public static void startNewActivityWithResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Use a request code of 0 or more; a negative one returns no result.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void stopService(Context context, Class<?> cls) {
        // Stops the service however many times it was started.
        context.stopService(new Intent(context, cls));
    }

    /**
     * Removes every value from the named shared preferences file.
     */
    public static void clearAppCache(Context context, String prefName) {
        // commit writes synchronously, so the file is cleared when this returns.
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Starts the launcher activity in a new task and closes the current one.
     */
    public static void restartApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
