package dev.ralvilin;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import dev.ralvilin.common.util.SharedPreferenceUtils;
import dev.ralvilin.stubserver.StubTrackingServer;

import org.junit.After;
import org.junit.Before;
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
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-test-1");
        server = StubTrackingServer.start(8085);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds, letting HTTP answers come in between. */
    protected static void waitFor(Condition condition) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.holds()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Stores the session that a login leaves behind. */
    protected static void storeSession(String token, int mode) {
        SharedPreferenceUtils.getInstance().setStringPreferences("dev.ralvilin.AUTHEN_TOKEN", token);
        SharedPreferenceUtils.getInstance().setIntPreferences("dev.ralvilin.CURRENT_MODE", mode);
    }

    protected static Intent nextStarted(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    protected interface Condition {
        boolean holds() throws Exception;
    }
}
