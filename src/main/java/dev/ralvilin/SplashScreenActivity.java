/*
 * Shows the splash layout, asks for required permissions, then sends the user to the next screen
 * after a short delay. The branch depends on whether a token is stored under
 * "dev.ralvilin.AUTHEN_TOKEN". With a token, the saved mode picks PacJob, vehicle history or the
 * vehicle screen after 300 ms. Without one, a background task for the Firebase instance starts,
 * the launcher badge is reset and login opens after 1000 ms. Permission results go to the
 * PermissionManager created in onCreate, and onResume prepares the app directory once storage
 * access is granted.
 */
package dev.ralvilin;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import dev.ralvilin.async.DeleteFireBaseInstanceAsyncTask;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.Contextor;
import dev.ralvilin.common.Controller;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;
import dev.ralvilin.manager.PermissionManager;

import me.leolin.shortcutbadger.ShortcutBadger;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Created in onCreate; onResume and onRequestPermissionsResult both read it afterwards.
     */
    private PermissionManager permissionManager;

    public SplashScreenActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        permissionManager = new PermissionManager(this);
        // Any missing permission is requested here, and the user's answer comes back through
        // onRequestPermissionsResult.
        permissionManager.checkRequiredPermission();
    }

    @Override
    protected void onResume() {
        // This is checked on every resume, so a storage grant made while the permission prompt was
        // showing is picked up when the activity returns.
        if (permissionManager.isStoragePermissionGranted()) {
            Controller.initialAppDirectory();
        }

        super.onResume();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The Handler is created on the main thread, so both delayed runnables run there and can
        // start activities.
        Handler handler =  new Handler();

        String tokenText = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.AUTHEN_TOKEN");

        // A non-empty stored token is treated as a logged-in session; anything else goes to login.
        if (BeanUtils.isNotEmpty(tokenText)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Any mode other than the two checked opens VehicleActivity, which includes
                    // the case where no mode was ever saved.
                    int IntCurrentMode = SharedPreferenceUtils.getInstance().getIntPreferences("dev.ralvilin.CURRENT_MODE");

                    if(IntCurrentMode == AppConstant.APP_MODE_PACJOB)
                    {
                        AppUtils.startNewActivityWithClearActivity(SplashScreenActivity.this, PacJobActivity.class, null);
                    }
                    else if(IntCurrentMode == AppConstant.APP_MODE_VEHICLE_HISTORY)
                    {
                        AppUtils.startNewActivityWithClearActivity(SplashScreenActivity.this, VehicleHistoryActivity.class, null);
                    }
                    else
                    {
                        AppUtils.startNewActivityWithClearActivity(SplashScreenActivity.this, VehicleActivity.class, null);
                    }
                }
            }, 300);
        }
        else {

            // Runs on the shared thread pool, so it does not queue behind tasks on AsyncTask's
            // default serial executor.
            new DeleteFireBaseInstanceAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Without a session the unread badge on the launcher icon is reset to zero
                    // before login opens.
                    ShortcutBadger.applyCount(Contextor.getInstance().getContext(), 0);

                    AppUtils.startNewActivityWithClearActivity(SplashScreenActivity.this, LoginActivity.class, null);
                }
            }, 1000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are forwarded only when the manager exists; otherwise the default handling runs.
        if (permissionManager != null) {
            permissionManager.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
