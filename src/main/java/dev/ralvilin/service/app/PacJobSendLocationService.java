/*
 * Sends the device location to the server once a minute for a logged-in driver or vendor, running
 * as a sticky background service. Each start runs setupService, which cancels any earlier Timer
 * and schedules processService on the Timer's own thread. processService checks internet, GPS and
 * the lazily built locationTracker before making the request. onDestroy cancels the Timer,
 * disconnects the tracker and broadcasts a restart action.
 */
package dev.ralvilin.service.app;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.firebase.crash.FirebaseCrash;

import dev.ralvilin.R;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.response.ObjectResponse;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.manager.UserManager;
import dev.ralvilin.plugin.gpstracker.LocationTracker;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;

public class PacJobSendLocationService extends Service {
    /**
     * 60 * 1000 = 60000 ms, so one location send is attempted per minute.
     */
    private static final int SERVICE_INTERVAL = (60 * 1000);
    private Timer timer;
    private TimerTask timerTask;
    private LocationTracker locationTracker;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        AppUtils.logI("[SERVICE] PacJobSendLocationService : started.");
        setupService();

        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and so runs setupService afresh.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AppUtils.logI("[SERVICE] PacJobSendLocationService : destroyed !");

        Intent broadcastIntent = new Intent("dev.ralvilin.PacJobSendLocationRestartSensor");
        stopTimerTask();
        // This instance's tracker goes with it; a restarted service makes its own.
        if (locationTracker != null) {
            locationTracker.disconnect();
        }
        sendBroadcast(broadcastIntent);
    }

    private void setupService() {

        // A later start replaces the running timer rather than adding a second one.
        stopTimerTask();

        // A user who is not logged in, or is neither driver nor vendor, gets no timer, though the
        // service itself keeps running.
        if (UserManager.getInstance().isLoggedIn() && (UserManager.getInstance().isDriver() || UserManager.getInstance().isVendor())) {

            // A cancelled Timer cannot be scheduled again, so every setup makes a new one. The
            // tracker and task must exist before schedule is called.
            this.timer = new Timer();
            this.initialGPSTracker();
            this.initializeTimerTask();

            // A delay of 0 sends the first location straight away. Later runs use fixed-delay
            // timing, so a slow run pushes the next one back rather than stacking runs.
            timer.schedule(timerTask, 0, SERVICE_INTERVAL);
        }
    }

    public void initializeTimerTask() {

        this.timerTask = new TimerTask() {
            public void run() {
                processService();
            }
        };
    }

    public void initialGPSTracker(){

        // Does nothing without fine location permission or with GPS off, leaving locationTracker
        // as it was. processService calls this again on each tick while the tracker is still null.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && AppUtils.isGPSEnabled(this)) {

            if (locationTracker == null) {

                locationTracker = new LocationTracker(this);
            } else {

                locationTracker.setContext(this);
            }
        }
    }

    private void processService() {

        // Each check returns early and waits for the next tick, so the GPS toast repeats every
        // minute while GPS stays off.
        if (!AppUtils.isInternetAvailable(this)) {

            AppUtils.logI("[" + "SERVICE" + "][" + "PacJobSendLocationService" + "] [sendLocationForNotificationZoneByJob] ERROR => Internet Not Available");
            return;
        }

        if (!AppUtils.isGPSEnabled(this)) {

            AppUtils.logI("[" + "SERVICE" + "][" + "PacJobSendLocationService" + "] [sendLocationForNotificationZoneByJob] ERROR => GPS Not Enabled");
            AppUtils.showToast(this, getString(R.string.alert_gps_required));
            return;
        }

        if (locationTracker == null) {

            initialGPSTracker();
        }

        // The role is checked again on every tick, because the user can log out while the timer
        // keeps running.
        if(UserManager.getInstance().isLoggedIn() && (UserManager.getInstance().isDriver() || UserManager.getInstance().isVendor())) {

            try {

                // Without location permission there is still no tracker, and nothing is sent.
                String location = locationTracker != null ? locationTracker.getLocation() : null;

                if (!TextUtils.isEmpty(location)) {

                    int driverId = UserManager.getInstance().getObjectId();
                    if (driverId != -1) {

                        int isVendor = UserManager.getInstance().isVendor() ? 1 : 0;
                        Call<ObjectResponse> call = ApiRequester.getService().sendLocationForNotificationZoneByJob(driverId, isVendor, location);

                        AppUtils.logI("[" + "SERVICE" + "][" + "PacJobSendLocationService" + "] [sendLocationForNotificationZoneByJob] Sending Data [LOCATION => " + location + "]");
                        ApiRequester.Request(call, null, new ResponseAsyncListener<Boolean>() {
                            @Override
                            public void OnSuccess(Boolean result) {

                                AppUtils.logI("[" + "SERVICE" + "][" + "PacJobSendLocationService" + "] [sendLocationForNotificationZoneByJob] Sent OK ");
                            }

                            @Override
                            public void OnError(String message) {

                                AppUtils.logI("[" + "SERVICE" + "][" + "PacJobSendLocationService" + "] [sendLocationForNotificationZoneByJob] ERROR => " + message);
                            }
                        });
                    }
                }

            } catch (Exception e) {

                e.printStackTrace();
                // The exception is caught here so the Timer thread survives. An uncaught exception
                // would end the Timer and stop all later sends.
                FirebaseCrash.report(e);
            }
        }

    }

    public void stopTimerTask() {

        if (timer != null) {

            timer.cancel();
            timer = null;
        }
    }
}
