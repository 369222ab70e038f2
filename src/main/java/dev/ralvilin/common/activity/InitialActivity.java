package dev.ralvilin.common.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens that do not need the location tracker.
 */
public class InitialActivity extends AppCompatActivity {

}
