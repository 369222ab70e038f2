package dev.ralvilin;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The start: Controller, then the splash, which routes by the stored session and mode. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestSupport {

    private String routeOf() throws Exception {
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        final Intent[] started = new Intent[1];
        // The permission request comes first; the route is the next screen started.
        waitFor(() -> (started[0] = nextStarted(splash)) != null && started[0].getComponent() != null);
        return started[0].getComponent().getClassName();
    }

    @Test
    public void withoutTokenTheSplashLeadsToLogin() throws Exception {
        assertEquals(LoginActivity.class.getName(), routeOf());
    }

    @Test
    public void withTokenTheSplashRoutesByMode() throws Exception {
        // Each call replaces the stored session, so each routeOf starts a new splash that reads
        // the latest mode.
        storeSession("t", 2);
        assertEquals(PacJobActivity.class.getName(), routeOf());
        storeSession("t", 3);
        assertEquals(VehicleHistoryActivity.class.getName(), routeOf());
        storeSession("t", 1);
        assertEquals(VehicleActivity.class.getName(), routeOf());
    }
}
