/*
 * Login screen: onCreate inflates the layout and wires the login button, and each click hands the
 * typed name and password to a LoginAsyncTask, which does the work off the main thread.
 */
package dev.ralvilin;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import dev.ralvilin.async.LoginAsyncTask;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.listeners.OnOneClickListener;

public class LoginActivity extends AppCompatActivity {

    private EditText username;
    private EditText password;
    private Button btnLogin;

    /**
     * The name is trimmed but the password is passed exactly as typed. executeOnExecutor with the
     * thread pool keeps the login from queueing behind other AsyncTasks on the default serial
     * executor.
     */
    private OnOneClickListener onLoginClick = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            // The mode is chosen from the user's type once logged in; see LoginAsyncTask.
            new LoginAsyncTask(LoginActivity.this,
                    username.getText().toString().trim(),
                    password.getText().toString(),
                    AppConstant.APP_MODE_VEHICLE).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initInstance();
    }

    private void initInstance() {
        username = (EditText) findViewById(R.id.loginUsername);
        password = (EditText) findViewById(R.id.loginPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(onLoginClick);
    }
}
