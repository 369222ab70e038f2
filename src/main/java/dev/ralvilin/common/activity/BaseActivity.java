package dev.ralvilin.common.activity;

import dev.ralvilin.common.Controller;
import dev.ralvilin.plugin.gpstracker.LocationTracker;

/**
 * Base of the screens that use the location tracker: InitialActivity sets it up when the screen is
 * created, and getLocationTracker hands it out.
 */
public class BaseActivity extends InitialActivity {

    /**
     * Static, so code with no screen at hand can still reach the tracker.
     */
    public static LocationTracker getLocationTracker() {
        return Controller.getInstance().getLocationTracker();
    }
}
