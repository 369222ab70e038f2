package dev.ralvilin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import dev.ralvilin.async.DeleteFireBaseInstanceAsyncTask;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;

/**
 * When this BroadcastReceiver receives an intent, it checks to see if the app
 * is online by querying the connectivity manager, and clears the Firebase
 * instance when no authentication token is stored.
 */
public class InternetReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(final Context context, final Intent intent) {

        try {
            final String action = intent.getAction();
            // Only connectivity-change broadcasts are handled. A null action or a missing network
            // extra throws and ends in the catch below.
            if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                // Two conditions must both hold: the broadcast's network is connected, and the
                // connectivity manager reports mobile or Wi-Fi as connected.
                if (networkInfo.isConnected()) {
                    if (isNetworkConnected(context)) {
                        SharedPreferenceUtils sp = new SharedPreferenceUtils(context, "dev.ralvilin");
                        String strToken = sp.getStringPreferences("dev.ralvilin.AUTHEN_TOKEN");
                        // The Firebase instance is deleted only while the stored auth token is
                        // null or empty.
                        if (!BeanUtils.isNotEmpty(strToken)) {
                            new DeleteFireBaseInstanceAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when there is an active network and mobile or Wi-Fi reports connected. A
     * type the device lacks counts as not connected; any exception while querying gives false.
     */
    boolean isNetworkConnected(Context context) {

        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) { // connected to the internet
            boolean isConnected = false;
            try {
                NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                isConnected = (mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected());
            } catch (Exception ignore) {
            }
            return isConnected;
        } else {
            AppUtils.logI("[" + InternetReceiver.class.getSimpleName() + "] Internet Disconnected");
            return false;
        }
    }

}
