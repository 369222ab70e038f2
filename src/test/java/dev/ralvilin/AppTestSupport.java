package dev.ralvilin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.EditText;

import dev.ralvilin.common.util.SharedPreferenceUtils;
import dev.ralvilin.stubserver.StubTrackingServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stand-in server on the port app.properties names, with the
 * device's id set, and helps to wait for the app's HTTP answers on the main looper.
 */
public abstract class AppTestSupport {

    protected StubTrackingServer server;

    @Before
    public void startServer() throws Exception {
        // Retrofit hands its callbacks to the main thread only on Android's VM.
        System.setProperty("java.vm.name", "Dalvik");
        // The stub server keys a device's Firebase token by this id. LoginTest's DEVICE must equal
        // it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-test-1");
        // 8085 must match the port app.properties names; the address checks in ApiErrorTest expect
        // localhost:8085.
        server = StubTrackingServer.start(8085);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds, letting HTTP answers come in between. */
    protected static void waitFor(Condition condition) throws Exception {
        // Gives up after 20 seconds with an AssertionError.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.holds()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("condition not met in time");
            }
            // Runs tasks already posted to the main looper.
            shadowOf(getMainLooper()).idle();
            // Gives the server and HTTP threads time to answer.
            Thread.sleep(20);
            // Advances the looper clock by 50 ms so delayed posts run too.
            shadowOf(getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Types the user's name and password into the login screen and presses its button. */
    protected static LoginActivity typeAndLogIn(String username, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.loginUsername)).setText(username);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** Logs in through the login screen, as a user would, and returns the restart it asks for. */
    protected static Intent logIn(String username, String password) throws Exception {
        LoginActivity login = typeAndLogIn(username, password);
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so it is kept the first time it is
        // not null. The array lets the lambda store it.
        waitFor(() -> (started[0] = nextStarted(login)) != null);
        return started[0];
    }

    /** Gives the device a GPS position, as the location client reads it. */
    protected static void givePosition(double lat, double lng) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Lets the provider change take effect before the location is simulated.
        shadowOf(getMainLooper()).idle();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
    }

    /** Stores the session that a login leaves behind. */
    protected static void storeSession(String token, int mode) {
        SharedPreferenceUtils.getInstance().setStringPreferences("dev.ralvilin.AUTHEN_TOKEN", token);
        SharedPreferenceUtils.getInstance().setIntPreferences("dev.ralvilin.CURRENT_MODE", mode);
    }

    protected static Intent nextStarted(Activity activity) {
        // Each call removes and returns the next started intent, or null when none is left.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    protected interface Condition {
        boolean holds() throws Exception;
    }
}
