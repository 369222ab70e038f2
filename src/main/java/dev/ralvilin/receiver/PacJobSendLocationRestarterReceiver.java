/*
 * Starts PacJobSendLocationService on any broadcast it receives, without reading the intent. If
 * the service is already running, the start only reaches onStartCommand, which resets its timer.
 */
package dev.ralvilin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import dev.ralvilin.service.app.PacJobSendLocationService;

public class PacJobSendLocationRestarterReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        final String TAG = PacJobSendLocationRestarterReceiver.class.getSimpleName();
        Log.i(TAG, "PacJob Send Location Service : Stopped !!.");
        Intent nService = new Intent(context, PacJobSendLocationService.class);
        context.startService(nService);
    }

}
