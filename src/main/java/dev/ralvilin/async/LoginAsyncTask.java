/*
 * Signs a user in without blocking the UI. onPreExecute shows a progress dialog and loads
 * app.properties. doInBackground then stores the API server, which is either the dev domain or a
 * per-user URL from checkServer, before login sends the credentials. Success writes the auth
 * token, profile fields, app mode and Firebase token to preferences and restarts the app, while a
 * failed lookup or login shows errorMsg in an alert. The outcome comes from the request listeners
 * calling onPostExecute themselves, not from the value doInBackground returns.
 */
package dev.ralvilin.async;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import dev.ralvilin.R;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.Login;
import dev.ralvilin.api.model.UserServer;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.Contextor;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.common.util.PropertiesUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;

import java.util.Properties;

public class LoginAsyncTask extends AsyncTask<Void, Boolean, Boolean> {

    private AppCompatActivity activity;
    private Properties properties;

    /**
     * This is the requested app mode. APP_MODE_PACJOB forces PacJob mode; any other value lets the
     * user's flags and group decide.
     */
    private int mode;
    /**
     * Whichever listener fails sets this, and onPostExecute reads it when called with false.
     */
    private String errorMsg;
    private String username;
    private String password;

    public LoginAsyncTask(AppCompatActivity activity, String username, String password, int mode) {
        this.activity = activity;
        this.username = username;
        this.password = password;
        this.mode = mode;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        DialogUtils.showProgressDialog(activity, null, activity.getString(R.string.authenticating), false);
        // This is loaded before doInBackground runs, which reads IS_DEV and API_DEV_DOMAIN from
        // it.
        properties = PropertiesUtils.readPropertiesFile(Contextor.getInstance().getContext(), "app.properties");
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // Both branches store the server URL under API_SERVER before calling login. When IS_DEV
        // equals true, ignoring case, the checkServer lookup is skipped.
        if(PropertiesUtils.getProperty(properties, "IS_DEV").equalsIgnoreCase("true")){
            SharedPreferenceUtils.getInstance().setStringPreferences("dev.ralvilin.API_SERVER", PropertiesUtils.getProperty(properties, "API_DEV_DOMAIN"));
            login(username, password);
        }else{
            ApiRequester.Request(ApiRequester.getUserServerService().checkServer(username), UserServer.class, new ResponseAsyncListener<UserServer>() {
                @Override
                public void OnSuccess(UserServer data) {
                    if (BeanUtils.isNotNull(data) && !TextUtils.isEmpty(data.getUserServerUrl())) {
                        SharedPreferenceUtils.getInstance().setStringPreferences("dev.ralvilin.API_SERVER", data.getUserServerUrl());
                        login(username, password);
                    } else {
                        // A null response or a blank URL counts as an unknown user and ends with
                        // false without trying to log in.
                        errorMsg = activity.getString(R.string.error_user_not_found);
                        onPostExecute(false);
                    }
                }

                @Override
                public void OnError(String error) {
                    errorMsg = error;
                    onPostExecute(false);
                }
            });
        }

        // Returning null makes the framework's own onPostExecute call do nothing because of its
        // null check. The listeners' later calls with true or false carry the result.
        return null;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        // doInBackground returns only null, so the framework's call stops here. Only listener
        // calls get past, which keeps the dialog up until a request answers.
        if (status != null) {
            DialogUtils.dismissProgressDialog();
            if (!status) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), errorMsg);
                }
            } else {
                // The restart happens only after every preference above has been written.
                AppUtils.restartApp(activity);
            }
            super.onPostExecute(status);
        }
    }

    private void login(String username, String password){
        String lang = AppUtils.getLocaleCode(activity);
        ApiRequester.Request(ApiRequester.getService().login(username, password, lang), Login.class, new ResponseAsyncListener<Login>() {
            @Override
            public void OnSuccess(Login data) {
                // A response without a token is a login failure even though the request itself
                // succeeded.
                if (BeanUtils.isNotNull(data) && !TextUtils.isEmpty(data.getToken())) {
                    SharedPreferenceUtils.getInstance().setStringPreferences("dev.ralvilin.AUTHEN_TOKEN", data.getToken());

                    // With empty user data the token is still saved and the task still reports
                    // true, but no profile, mode or Firebase token is stored.
                    if (BeanUtils.isNotEmpty(data.getUserData())) {
                        SharedPreferenceUtils.getInstance().setStringPreferences("dev.ralvilin.USER_NAME", data.getUserData().getName());
                        SharedPreferenceUtils.getInstance().setStringPreferences("dev.ralvilin.USER_USERNAME", data.getUserData().getUsername());
                        SharedPreferenceUtils.getInstance().setStringPreferences("dev.ralvilin.USER_GROUP", data.getUserData().getUserGroupId());
                        SharedPreferenceUtils.getInstance().setStringPreferences("dev.ralvilin.USER_ZONE", data.getUserData().getZoneName());
                        // Non-positive object ids are stored as -1; for example, 0 becomes -1
                        // while 17 stays 17.
                        SharedPreferenceUtils.getInstance().setIntPreferences("dev.ralvilin.USER_OBJECT_ID", data.getUserData().getObjectId() > 0?data.getUserData().getObjectId():-1);
                        SharedPreferenceUtils.getInstance().setStringPreferences("dev.ralvilin.USER_OBJECT_LICENSE", data.getUserData().getObjectLicensePlate());
                        SharedPreferenceUtils.getInstance().setBooleanPreferences("dev.ralvilin.USER_IS_PAC_JOB", data.getUserData().isPacjobUser());
                        SharedPreferenceUtils.getInstance().setBooleanPreferences("dev.ralvilin.USER_IS_VENDOR", data.getUserData().isVendorUser());

                        if(mode == AppConstant.APP_MODE_PACJOB){
                            SharedPreferenceUtils.getInstance().setIntPreferences("dev.ralvilin.CURRENT_MODE", AppConstant.APP_MODE_PACJOB);

                        }else{
                            // Outside forced PacJob mode, a PacJob or vendor flag selects PacJob
                            // mode, as does an exact, case-sensitive group of driver, shipping or
                            // vendor. Everyone else gets vehicle mode.
                            if(data.getUserData().isPacjobUser() || data.getUserData().isVendorUser()
                                    || "driver".equals(data.getUserData().getUserGroupId())
                                    || "shipping".equals(data.getUserData().getUserGroupId())
                                    || "vendor".equals(data.getUserData().getUserGroupId())){
                                SharedPreferenceUtils.getInstance().setIntPreferences("dev.ralvilin.CURRENT_MODE", AppConstant.APP_MODE_PACJOB);
                            }else{
                                SharedPreferenceUtils.getInstance().setIntPreferences("dev.ralvilin.CURRENT_MODE", AppConstant.APP_MODE_VEHICLE);
                            }
                        }

                        // This runs after AUTHEN_TOKEN is stored, because
                        // SaveFireBaseTokenAsyncTask sends nothing without it.
                        saveFireBaseToken();

                    }
                    onPostExecute(true);
                } else {
                    errorMsg = activity.getString(R.string.error_cannot_login);
                    onPostExecute(false);
                }
            }

            @Override
            public void OnError(String error) {
                errorMsg = error;
                onPostExecute(false);
            }
        });
    }

    private void saveFireBaseToken(){
        try{
            // An empty token skips both storing and uploading it. Any exception here is printed
            // and does not change the login result.
            String fireBaseToken = FirebaseInstanceId.getInstance().getToken();
            if(!TextUtils.isEmpty(fireBaseToken)){
                SharedPreferenceUtils.getInstance().setStringPreferences("dev.ralvilin.FIREBASE_TOKEN", fireBaseToken);
                // The task runs on the thread pool, so it does not queue behind other AsyncTasks
                // on the default serial executor.
                new SaveFireBaseTokenAsyncTask(activity, fireBaseToken).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

}
