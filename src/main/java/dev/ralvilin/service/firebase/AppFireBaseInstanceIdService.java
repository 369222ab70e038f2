/*
 * Stores each refreshed Firebase registration token in shared preferences and passes it to
 * SaveFireBaseTokenAsyncTask on the thread pool. A null or empty token is ignored, so the token
 * stored earlier stays.
 */
package dev.ralvilin.service.firebase;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import dev.ralvilin.async.SaveFireBaseTokenAsyncTask;
import dev.ralvilin.common.util.SharedPreferenceUtils;

public class AppFireBaseInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = "FireBaseIdService";

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        // getToken can return null before a token exists, and saveToken's emptiness check covers
        // that case.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");

        saveToken(refreshedToken);
    }

    private void saveToken(String strToken) {

        if (!TextUtils.isEmpty(strToken)) {
            SharedPreferenceUtils.getInstance().setStringPreferences("dev.ralvilin.FIREBASE_TOKEN", strToken);
            new SaveFireBaseTokenAsyncTask(getApplicationContext(), strToken).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }


}
