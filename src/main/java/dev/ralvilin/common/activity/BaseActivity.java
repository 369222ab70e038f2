package dev.ralvilin.common.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import dev.ralvilin.common.Controller;
import dev.ralvilin.plugin.gpstracker.LocationTracker;

/**
 * Base of the screens that use the location tracker: each one sets up the app's single tracker
 * (or moves it to itself) when created, and getLocationTracker hands it out.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Controller.getInstance().initLocationTracker(this);
    }

    public static LocationTracker getLocationTracker() {
        return Controller.getInstance().getLocationTracker();
    }
}
