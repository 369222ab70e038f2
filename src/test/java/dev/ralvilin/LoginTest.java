/*
 * Logs in through LoginActivity against the local server and checks what each kind of user leaves
 * in shared preferences, where the splash screen sends the restart that the login asks for, how a
 * failed login leaves the screen, and what logging out from the job screen's menu clears. Login
 * and logout both go over HTTP, so the checks that follow a click wait on the main looper through
 * waitFor. The Firebase token the app registers is read back from the server under the device id
 * that AppTestSupport sets.
 */
package dev.ralvilin;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import dev.ralvilin.common.util.SharedPreferenceUtils;
import dev.ralvilin.data.NotificationData;
import dev.ralvilin.manager.DbQueriesManager;
import dev.ralvilin.service.app.PacJobSendLocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: logging in through LoginActivity, the splash's route after it, and logging out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    /**
     * Must match the ANDROID_ID written in AppTestSupport.startServer, the key under which the
     * server keeps the Firebase token.
     */
    private static final String DEVICE = "device-test-1";

    static SharedPreferenceUtils prefs() {
        return SharedPreferenceUtils.getInstance();
    }

    /**
     * The login restarts the app through the splash screen with a cleared task; the splash is run
     * on that intent, and the route is the class of the first activity it starts that names a
     * component.
     */
    private static String splashRoute(Intent restart) throws Exception {
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, restart).setup().get();
        Intent[] started = new Intent[1];
        // Intents without a component are skipped, so only an explicit activity start counts.
        waitFor(() -> (started[0] = nextStarted(splash)) != null && started[0].getComponent() != null);
        return started[0].getComponent().getClassName();
    }

    /** Waits for the login's error alert and gives its message; the login screen stays. */
    private static String loginError(LoginActivity login) throws Exception {
        // Checking isShowing as well keeps a dialog that was already dismissed from counting.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertFalse(login.isFinishing());
        assertNull(nextStarted(login));
        // A failed login stores no token and neither starts nor finishes an activity.
        assertTrue(prefs().getStringPreferences("dev.ralvilin.AUTHEN_TOKEN").isEmpty());
        assertEquals("Error", ((TextView) alert.findViewById(R.id.alertTitle)).getText().toString());
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void dispatcherLogsInToTheVehicleScreenAndSavesTheFirebaseToken() throws Exception {
        // A dispatcher gets mode 1 and USER_OBJECT_ID -1, and its domain "fleet" is stored for
        // later calls.
        Intent restart = logIn("dispatch", "dispatch123");

        assertEquals("fleet", prefs().getStringPreferences("dev.ralvilin.API_SERVER"));
        assertFalse(prefs().getStringPreferences("dev.ralvilin.AUTHEN_TOKEN").isEmpty());
        assertEquals("Dana Dispatch", prefs().getStringPreferences("dev.ralvilin.USER_NAME"));
        assertEquals("admin", prefs().getStringPreferences("dev.ralvilin.USER_GROUP"));
        assertEquals(1, prefs().getIntPreferences("dev.ralvilin.CURRENT_MODE"));
        assertEquals(-1, prefs().getIntPreferences("dev.ralvilin.USER_OBJECT_ID"));

        // The Firebase token is saved after the login, so its flag is waited for; both the app's
        // copy and the server's copy for this device must equal the token the Firebase SDK gives.
        waitFor(() -> prefs().getBooleanPreferences("dev.ralvilin.IS_FIREBASE_TOKEN_SAVED"));
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, server.firebaseTokenOf(DEVICE));
        assertEquals(token, prefs().getStringPreferences("dev.ralvilin.FIREBASE_TOKEN"));

        assertEquals(VehicleActivity.class.getName(), splashRoute(restart));
    }

    @Test
    public void driverLogsInToTheJobScreen() throws Exception {
        Intent restart = logIn("driver1", "driver123");

        // A driver gets mode 2, its own vehicle's id and license, and the job flag; the splash
        // then opens the job screen.
        assertEquals(2, prefs().getIntPreferences("dev.ralvilin.CURRENT_MODE"));
        assertEquals(1001, prefs().getIntPreferences("dev.ralvilin.USER_OBJECT_ID"));
        assertEquals("71-1001", prefs().getStringPreferences("dev.ralvilin.USER_OBJECT_LICENSE"));
        assertTrue(prefs().getBooleanPreferences("dev.ralvilin.USER_IS_PAC_JOB"));
        assertEquals(PacJobActivity.class.getName(), splashRoute(restart));
    }

    @Test
    public void theLogKeepsNoPasswordNorTokenAndADoubleTapLeavesNoDialogOpen() throws Exception {
        LoginActivity login = typeAndLogIn("driver1", "driver123");
        // The second click comes before the first answer, so two logins run; waiting for exactly
        // two restarts means both have finished before the checks.
        login.findViewById(R.id.btnLogin).performClick();
        int[] restarts = {0};
        waitFor(() -> (restarts[0] += nextStarted(login) != null ? 1 : 0) == 2);
        String token = prefs().getStringPreferences("dev.ralvilin.AUTHEN_TOKEN");
        // No log message may contain the password or the stored token.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("driver123") || item.msg.contains(token));
        }
        // Every progress dialog that the two logins showed must be closed again.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof android.app.ProgressDialog && dialog.isShowing());
        }
    }

    @Test
    public void vendorWithoutJobFlagStillGetsTheJobMode() throws Exception {
        logIn("vendor1", "vendor123");
        // Mode 2 is given even though the job flag is false, with only the vendor flag set.
        assertEquals(2, prefs().getIntPreferences("dev.ralvilin.CURRENT_MODE"));
        assertTrue(prefs().getBooleanPreferences("dev.ralvilin.USER_IS_VENDOR"));
        assertFalse(prefs().getBooleanPreferences("dev.ralvilin.USER_IS_PAC_JOB"));
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStays() throws Exception {
        // The server's error code becomes the alert text, and no Firebase token is registered for
        // the device.
        assertEquals("INVALID_USERNAME_OR_PASSWORD", loginError(typeAndLogIn("driver1", "wrong")));
        assertNull(server.firebaseTokenOf(DEVICE));
    }

    @Test
    public void unknownUserShowsUserNotFoundAndStays() throws Exception {
        // An unknown user gets the app's own message, and no domain is stored.
        assertEquals("User not found.", loginError(typeAndLogIn("nobody", "driver123")));
        assertTrue(prefs().getStringPreferences("dev.ralvilin.API_SERVER").isEmpty());
    }

    private static void logOutFromMenu(PacJobActivity jobs) throws Exception {
        // The menu is on tab index 2; its fragment has a view only once the tab is shown, hence
        // the wait. The last row of the menu is the logout entry, clicked as a user would.
        jobs.setSelectedTab(2);
        waitFor(() -> jobs.getFragmentByTabIndex(2).getView() != null);
        ListView menu = jobs.getFragmentByTabIndex(2).getView().findViewById(R.id.menuList);
        int last = menu.getAdapter().getCount() - 1;
        menu.performItemClick(menu.getAdapter().getView(last, null, menu), last, last);

        // Logging out asks first; the positive button confirms.
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to log out?",
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void logoutDeletesTheTokenClearsTheSessionAndReturnsToLogin() throws Exception {
        logIn("driver1", "driver123");
        // The token must be on the server before logout, or the later null check would prove
        // nothing.
        waitFor(() -> server.firebaseTokenOf(DEVICE) != null);
        NotificationData mine = new NotificationData();
        mine.setUsername("driver1");
        mine.setTitle("Job 5001");
        NotificationData other = new NotificationData();
        other.setUsername("driver2");
        other.setTitle("Job 5011");
        DbQueriesManager.getInstance().insertNotificationData(mine);
        DbQueriesManager.getInstance().insertNotificationData(other);
        // mineBefore counts what getAllNotificationData(0) returns and allBefore counts all unread
        // rows; requiring the second to be larger lets the final check tell a removed subset from
        // a removed table.
        int mineBefore = DbQueriesManager.getInstance().getAllNotificationData(0).size();
        int allBefore = DbQueriesManager.getInstance().countUnReadNotification();
        assertTrue(mineBefore >= 1 && allBefore > mineBefore);

        // The job screen is opened directly, as the splash would do for a driver.
        PacJobActivity jobs = Robolectric.setupActivity(PacJobActivity.class);
        logOutFromMenu(jobs);

        Intent[] started = new Intent[1];
        // Waits for a start of LoginActivity in particular, skipping any other activity the job
        // screen starts.
        waitFor(() -> (started[0] = nextStarted(jobs)) != null
                && LoginActivity.class.getName().equals(started[0].getComponent().getClassName()));
        assertTrue((started[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Logout removes the device's token from the server, empties the stored session, sets the
        // mode back to -1 and stops the location service.
        assertNull(server.firebaseTokenOf(DEVICE));
        assertTrue(prefs().getStringPreferences("dev.ralvilin.AUTHEN_TOKEN").isEmpty());
        assertTrue(prefs().getStringPreferences("dev.ralvilin.USER_USERNAME").isEmpty());
        assertEquals(-1, prefs().getIntPreferences("dev.ralvilin.CURRENT_MODE"));
        assertEquals(PacJobSendLocationService.class.getName(),
                shadowOf(jobs).getNextStoppedService().getComponent().getClassName());
        // Exactly mineBefore unread rows are gone, so notifications outside that set survive the
        // logout.
        assertEquals(allBefore - mineBefore, DbQueriesManager.getInstance().countUnReadNotification());
    }

    @Test
    public void logoutRefusedByTheServerKeepsTheSession() throws Exception {
        // No login runs here: the domain and an expired token with mode 2 are stored directly, so
        // the server refuses each call.
        prefs().setStringPreferences("dev.ralvilin.API_SERVER", "fleet");
        storeSession("expired-token", 2);
        PacJobActivity jobs = Robolectric.setupActivity(PacJobActivity.class);
        // The job list is refused first, with the same alert.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);

        logOutFromMenu(jobs);
        // The confirm dialog is kept so that the wait below ends only on a newer alert, the one
        // for the refused logout.
        Dialog confirm = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm
                && ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertEquals("UNAUTHORIZED", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        // A refused logout starts nothing and keeps both the token and the mode.
        assertNull(nextStarted(jobs));
        assertEquals("expired-token", prefs().getStringPreferences("dev.ralvilin.AUTHEN_TOKEN"));
        assertEquals(2, prefs().getIntPreferences("dev.ralvilin.CURRENT_MODE"));
    }
}
