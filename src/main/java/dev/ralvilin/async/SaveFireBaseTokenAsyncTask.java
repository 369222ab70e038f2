/*
 * Sends the device id and a Firebase token to the server in the background, but only once an auth
 * token is stored, and sets IS_FIREBASE_TOKEN_SAVED on success. Results are only logged and
 * flagged: doInBackground returns null and onPostExecute just passes that to the superclass.
 */
package dev.ralvilin.async;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.response.ObjectResponse;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;

public class SaveFireBaseTokenAsyncTask extends AsyncTask<Void, Boolean, Boolean> {

    /**
     * The log tag comes from the runtime class name.
     */
    private final String TAG = this.getClass().getSimpleName();

    private String errorMsg;
    private Context context;
    private String fireBaseToken;

    public SaveFireBaseTokenAsyncTask(Context context, String fireBaseToken){
        this.context = context;
        this.fireBaseToken = fireBaseToken;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {

        try{
            String token = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.AUTHEN_TOKEN");
            // If no AUTHEN_TOKEN is stored or the Firebase token is empty, no request is made and
            // the saved flag stays as it was.
            if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(fireBaseToken)){

                String deviceId = AppUtils.getDeviceId(context);

                ApiRequester.Request(ApiRequester.getService().saveFireBaseToken(deviceId, fireBaseToken), ObjectResponse.class, new ResponseAsyncListener<ObjectResponse>() {
                    @Override
                    public void OnSuccess(ObjectResponse response) {
                        try{
                            // The flag is set only on success. An error leaves it untouched and
                            // only logs the message.
                            SharedPreferenceUtils.getInstance().setBooleanPreferences("dev.ralvilin.IS_FIREBASE_TOKEN_SAVED", true);
                            Log.i(TAG, "FIREBASE TOKEN SAVED");
                        }catch (Exception ex){
                            ex.printStackTrace();
                            Log.e(TAG, ex.getLocalizedMessage());
                        }
                    }
                    @Override
                    public void OnError(String error) {
                        Log.e(TAG, error);
                    }
                });
            }
        }catch (Exception ex){
            // Exceptions while building or sending the request are printed and swallowed, so
            // nothing is reported to the caller.
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        super.onPostExecute(status);
    }

}
