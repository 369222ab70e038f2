/*
 * Removes this device's Firebase messaging registration in the background: it deletes the FCM
 * token for the sender id read from app.properties, if one is set, then deletes the whole instance
 * id.
 */
package dev.ralvilin.async;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;

import dev.ralvilin.common.Contextor;
import dev.ralvilin.common.util.PropertiesUtils;

import java.io.IOException;
import java.util.Properties;

public class DeleteFireBaseInstanceAsyncTask extends AsyncTask<Void, Boolean, Boolean> {

    private Properties properties;

    public DeleteFireBaseInstanceAsyncTask() {
        properties = PropertiesUtils.readPropertiesFile(Contextor.getInstance().getContext(), "app.properties");
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            String senderId = PropertiesUtils.getProperty(properties, "FIREBASE_SENDER_ID");
            // An empty sender id skips only the token delete. An IOException from deleteToken
            // skips deleteInstanceId as well.
            if(!TextUtils.isEmpty(senderId)){
                FirebaseInstanceId.getInstance().deleteToken(senderId, "FCM");
            }
            FirebaseInstanceId.getInstance().deleteInstanceId();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
