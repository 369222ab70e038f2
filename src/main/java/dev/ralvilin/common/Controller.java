package dev.ralvilin.common;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.messaging.FirebaseMessaging;

import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.common.util.FilesUtils;
import dev.ralvilin.common.util.NumberUtils;
import dev.ralvilin.common.util.PropertiesUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;
import dev.ralvilin.plugin.gpstracker.LocationTracker;

import java.io.File;
import java.util.Properties;

import net.time4j.android.ApplicationStarter;

public class Controller extends Application {

    public static final String TAG = "Controller";
    private static final String APP_PACKAGE = "dev.ralvilin";
    private static Controller mInstance;
    private Properties properties;
    private LocationTracker locationTracker;

    @Override
    public void onCreate() {
        // Must be set first: AppProperties and the utilities initialized below may call
        // getInstance().
        mInstance = this;
        // Context holder and preferences are initialized before the helpers that follow may need
        // them.
        Contextor.getInstance().init(this);
        SharedPreferenceUtils.init(this, AppConstant.PREF_KEY_NAME);

        AppUtils.calculateScreenDimension(mInstance);
        DateUtils.initial(mInstance);
        NumberUtils.initial(mInstance);
        // Sets up the time4j library; the second argument is passed as true.
        ApplicationStarter.initialize(this, true);
        properties = PropertiesUtils.readPropertiesFile(Contextor.getInstance().getContext(), AppConstant.PROPERTIES_FILE_NAME);
        // Uses the properties read on the previous line, so these two steps must stay in this
        // order.
        checkFirebaseCrash();
        // super.onCreate runs last here, after all app setup.
        super.onCreate();
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Installed in attachBaseContext so secondary dex files are loaded before onCreate runs
        // code from them.
        MultiDex.install(this);
    }

    public void checkFirebaseCrash() {
        String isDev = PropertiesUtils.getProperty(properties, AppConstant.PROPERTIES_KEY_API_IS_DEV);
        // Throws NullPointerException if IS_DEV is absent; any value other than "true", in any
        // case, turns crash collection on.
        if (isDev.equalsIgnoreCase("true")) {
            // Disable Crash Reporting
            FirebaseCrash.setCrashCollectionEnabled(false);
        } else {
            FirebaseCrash.setCrashCollectionEnabled(true);
        }
    }

    public static synchronized Controller getInstance() {
        return mInstance;
    }

    /**
     * Keeps one tracker for the whole app and only moves it to the new activity (connecting it
     * again if it was released), so a recreated activity does not start a second tracker.
     */
    public synchronized void initLocationTracker(AppCompatActivity activity) {
        if (locationTracker == null) {
            locationTracker = new LocationTracker(activity);
        } else {
            locationTracker.setActivity(activity);
            locationTracker.connect();
        }
    }

    /**
     * Called when a screen is destroyed: if the tracker is still on it, no other screen has come to
     * the front since, so the updates stop and the screen is let go until a screen sets it up again.
     */
    public synchronized void releaseLocationTracker(AppCompatActivity activity) {
        if (locationTracker != null && locationTracker.getActivity() == activity) {
            locationTracker.disconnect();
            locationTracker.setActivity(null);
        }
    }

    public LocationTracker getLocationTracker() {
        return locationTracker;
    }

    public static void initialAppDirectory() {
        try {
            FilesUtils.createDirectory(AppConstant.DIR_APP_ROOT);
            FilesUtils.createDirectory(AppConstant.DIR_APP_TMP);
            FilesUtils.createDirectory(AppConstant.DIR_APP_DB);
            // .nomedia is only written if the temp directory really exists; every failure is
            // printed and ignored.
            if (new File(AppConstant.DIR_APP_TMP).exists()) {
                FilesUtils.createFile(AppConstant.FILE_NO_MEDIA, AppConstant.DIR_APP_TMP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void subscribeFireBase() {
        // Subscribes to a fixed topic name that does not come from the server settings.
        FirebaseMessaging.getInstance().subscribeToTopic("TEST_THGPS_NOTIFY");
        Log.e(TAG, "SUBSCRIBE TO : TEST_THGPS_NOTIFY");
    }

}
