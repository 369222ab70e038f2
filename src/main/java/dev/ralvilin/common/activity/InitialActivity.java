package dev.ralvilin.common.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import dev.ralvilin.common.Controller;

/**
 * Base of the app's screens: each one sets up the app's single location tracker (or moves it to
 * itself) when created and when it comes back to the front, so whichever screen comes first, the
 * tracker is there. The last screen to close releases it.
 */
public class InitialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs inside super.onCreate, so a subclass's code after that call already has the
        // tracker.
        Controller.getInstance().initLocationTracker(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called again on return so the tracker follows the screen now in front.
        Controller.getInstance().initLocationTracker(this);
    }

    @Override
    protected void onDestroy() {
        // Release before super.onDestroy; Controller decides whether this was the last screen.
        Controller.getInstance().releaseLocationTracker(this);
        super.onDestroy();
    }
}
