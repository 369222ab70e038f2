/*
 * Drives pushed messages through the app's messaging service under Robolectric and checks what
 * each one leaves behind: stored alert rows, the posted system notification, the launcher badge
 * broadcast and the screen a notification tap starts. Each test logs in, hands a RemoteMessage to
 * a freshly set up service through push, then reads state back from the shadow notification
 * manager, the application's queues of broadcasts and started activities, and the alert list
 * views. setUp gives the badge library a launcher that answers badge broadcasts. clearProcessState
 * runs before and after every test to wipe the message table and the badge library's cached
 * statics. tap and clearStarted drain the started-activity queue first, so each check reads only
 * the intent its own action started.
 */
package dev.ralvilin;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import dev.ralvilin.adapter.VehicleAdapter;
import dev.ralvilin.data.NotificationData;
import dev.ralvilin.db.DatabaseHelper;
import dev.ralvilin.manager.DbQueriesManager;
import dev.ralvilin.receiver.NotificationReceiver;
import dev.ralvilin.service.firebase.AppFireBaseInstanceIdService;
import dev.ralvilin.service.firebase.AppFireBaseMessagingService;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Issue 14: pushed messages, the system notification, the launcher badge and the alerts tab. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest extends AppTestSupport {

    /**
     * Action of the broadcast the badge library sends; setUp registers a receiver for it, and
     * badgeCount filters the application's sent broadcasts by it.
     */
    private static final String BADGE_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";

    /**
     * Robolectric's application for the current test, set in setUp; the notification, package and
     * broadcast shadows are all reached through it.
     */
    private Application app;

    /**
     * Order matters here: the receiver and its filter go in before clearProcessState resets the
     * badge library's cache, so the library's next check finds this launcher and sends badge
     * broadcasts that badgeCount can read.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A launcher that takes badge counts, so the badge the app sets can be seen.
        ComponentName launcher = new ComponentName("test.launcher", "test.launcher.BadgeReceiver");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addReceiverIfNotPresent(launcher);
        pm.addIntentFilterForReceiver(launcher, new IntentFilter(BADGE_ACTION));
        clearProcessState();
    }

    /**
     * What outlives a test in this process is cleared before and after each one: the message store
     * (its file lies in the app's folder, fixed per process; the app makes that folder on its first
     * use of the store) and the badge library's once-per-process check of the launcher.
     */
    @After
    public void clearProcessState() throws Exception {
        // The manager is touched before the table is deleted, so the store's folder exists when
        // DatabaseHelper opens the database.
        DbQueriesManager.getInstance();
        new DatabaseHelper(RuntimeEnvironment.getApplication()).deleteAllData(NotificationData.TABLE_NAME);
        // The three static fields are read by name through reflection; nulling them makes the
        // library detect the launcher again on its next use. A field missing under that name makes
        // getDeclaredField throw and fails the setup.
        for (String cached : new String[]{"sIsBadgeCounterSupported", "sShortcutBadger", "sComponentName"}) {
            Field field = ShortcutBadger.class.getDeclaredField(cached);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    // ------------------------------------------------------------------ tests

    @Test
    public void jobMessageIsStoredBadgedAndNotifiedAndItsTapOpensTheJob() throws Exception {
        // Opens the job list first, so its alerts tab is live and its empty-state view shows
        // before any message arrives; the push must then turn that empty state into one row.
        logIn("driver1", "driver123");
        PacJobActivity main = Robolectric.setupActivity(PacJobActivity.class);
        RecyclerView alerts = alertList(main.getFragmentByTabIndex(1));
        View none = main.getFragmentByTabIndex(1).getView().findViewById(R.id.infoNoNotification);
        // Waiting here proves the tab starts empty, so the single row counted below can only come
        // from this push.
        waitFor(() -> none.getVisibility() == View.VISIBLE);

        push("m-job", job("5003"), "OPEN_PACJOB_DETAIL", "Job changed", "Steel coils to plant");

        // The alerts tab is told to refresh and lists the stored message; the badge counts it.
        waitFor(() -> rowTitles(alerts).size() == 1);
        assertEquals("Job changed", rowTitles(alerts).get(0));
        // The badge is the unopened-message count, so one stored message gives 1; after the tap
        // below, the opened message brings it back to 0.
        assertEquals(Integer.valueOf(1), badgeCount());
        Notification posted = onlyNotification();
        assertEquals("Job changed", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Steel coils to plant", posted.extras.getString(Notification.EXTRA_TEXT));
        // At this SDK the platform shows a notification only on a channel the app has made.
        assertNotNull(posted.getChannelId());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(posted.getChannelId()));

        // The tap opens the job's detail, which loads the job and marks the message opened.
        assertJobShown(Robolectric.buildActivity(PacJobDetailActivity.class, tap(posted)).setup().get(), "5003");
        // The detail screen started from the tap marks the message opened, and the badge is
        // broadcast again with 0.
        assertEquals(Integer.valueOf(0), badgeCount());
    }

    @Test
    public void aJobOpenedFromATapWithNoOtherScreenChecksIn() throws Exception {
        // The position near the job's break points lets the detail screen started from the tap
        // find a point to check in at.
        givePosition(13.85, 100.9);
        logIn("driver1", "driver123");
        push("m-transit", job("5003"), "OPEN_PACJOB_DETAIL", "In transit", "-");
        // The detail screen is built straight from the tap's intent, with no job list underneath,
        // to show that a screen opened only by a notification still loads the job and offers
        // check-in.
        PacJobDetailActivity detail = Robolectric.buildActivity(PacJobDetailActivity.class, tap(onlyNotification())).setup().get();
        assertJobShown(detail, "5003");

        View checkIn = detail.findViewById(R.id.btnPacJobCheckIn);
        assertEquals(View.VISIBLE, checkIn.getVisibility());
        checkIn.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Check in at East Warehouse, 5 Storage Lane, Chachoengsao?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void eachMessageTapOpensItsOwnJobOrVehicle() throws Exception {
        // Four messages, two jobs and two vehicles, each titled with its own id, so every
        // notification can be matched to the id its tap carries.
        logIn("dispatch", "dispatch123");
        push("m-1", job("5003"), "OPEN_PACJOB_DETAIL", "5003", "-");
        push("m-2", job("5002"), "OPEN_PACJOB_DETAIL", "5002", "-");
        push("m-3", vehicle("1019"), "OPEN_VEHICLE_MAP", "1019", "-");
        push("m-4", vehicle("1020"), "OPEN_VEHICLE_MAP", "1020", "-");
        assertEquals(4, notifications().size());
        for (Notification posted : notifications()) {
            String id = posted.extras.getString(Notification.EXTRA_TITLE);
            // At this SDK the platform refuses a tap intent that is neither immutable nor mutable.
            assertTrue(shadowOf(posted.contentIntent).isImmutable());
            Intent opened = tap(posted);
            // The title picks the extra to read: "5003" starts with "50", so its PACJOB_ID must be
            // 5003; "1019" does not, so its OBJECT_ID must be 1019.
            assertEquals(id, opened.getStringExtra(id.startsWith("50") ? "PACJOB_ID" : "OBJECT_ID"));
        }
    }

    @Test
    public void vehicleMessageTapShowsTheVehicle() throws Exception {
        logIn("dispatch", "dispatch123");
        push("m-car", vehicle("1020"), "OPEN_VEHICLE_MAP", "Van 20 speeding", "92 km/h");
        // The stored vehicle message is unopened, so the badge is 1 until the vehicle screen marks
        // it opened.
        assertEquals(Integer.valueOf(1), badgeCount());
        Intent opened = tap(onlyNotification());
        // A vehicle tap starts VehicleActivity and keeps the click action as the intent's action,
        // which the screen reads to find the vehicle.
        assertEquals(VehicleActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("OPEN_VEHICLE_MAP", opened.getAction());

        // The vehicle screen it opens scrolls its list to the vehicle and marks the message opened.
        VehicleActivity vehicles = Robolectric.buildActivity(VehicleActivity.class, opened).setup().get();
        // shownVehicle returns 0 until the list tab is current and its top row is the vehicle, so
        // this waits for the scroll to vehicle 1020.
        waitFor(() -> shownVehicle(vehicles) == 1020);
        assertEquals(Integer.valueOf(0), badgeCount());
    }

    @Test
    public void aRecycledAlertRowShowsWhetherItsMessageWasOpened() throws Exception {
        // Opens the first message through its tap, so of the two stored messages only the older
        // one is opened.
        logIn("driver1", "driver123");
        push("m-a", job("5003"), "OPEN_PACJOB_DETAIL", "Job changed", "Steel coils to plant");
        assertJobShown(Robolectric.buildActivity(PacJobDetailActivity.class, tap(onlyNotification())).setup().get(), "5003");
        push("m-b", job("5002"), "OPEN_PACJOB_DETAIL", "New job", "Rice sacks to market");
        RecyclerView alerts = alertList(Robolectric.setupActivity(PacJobActivity.class).getFragmentByTabIndex(1));
        waitFor(() -> rowTitles(alerts).size() == 2);
        // Newest first: "New job" was pushed last, so it is row 0 and the opened "Job changed" is
        // row 1.
        assertEquals(Arrays.asList("New job", "Job changed"), rowTitles(alerts));
        RecyclerView.Adapter adapter = alerts.getAdapter();
        // One view holder is bound to both positions in turn, so the second bind must replace the
        // first one's background rather than keep it.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(alerts, 0);
        adapter.onBindViewHolder(row, 0);
        // Row 0 is the unopened message, shown with the light background.
        assertEquals(R.drawable.background_theme_light_line_bottom_theme, shadowOf(row.itemView.getBackground()).getCreatedFromResId());
        adapter.onBindViewHolder(row, 1);
        // Row 1 is the opened message; the same holder now shows the other background.
        assertEquals(R.drawable.background_line_bottom_theme, shadowOf(row.itemView.getBackground()).getCreatedFromResId());
    }

    @Test
    public void alertsTabListsTheUsersMessagesByModeAndOpensATappedOne() throws Exception {
        // The dispatch user gets both a vehicle message and a job message, so the two modes can be
        // compared on the same store.
        logIn("dispatch", "dispatch123");
        push("m-a", vehicle("1020"), "OPEN_VEHICLE_MAP", "Van 20 parked", "Parked 30 min");
        push("m-b", job("5002"), "OPEN_PACJOB_DETAIL", "New job", "Rice sacks to market");

        // Vehicle mode lists all of them, newest first; a vehicle message's tap shows the vehicle.
        VehicleActivity vehicles = Robolectric.setupActivity(VehicleActivity.class);
        // Waits until the vehicle list holds 1020, so the later scroll to it has a row to land on.
        waitFor(() -> positionOf(vehicles, 1020) > 0);
        ((TabLayout) vehicles.findViewById(R.id.tabMap)).getTabAt(2).select();
        // In the vehicle screen the alerts are tab 2; the job screen keeps them at tab 1.
        RecyclerView vehicleAlerts = alertList(vehicles.getFragmentByTabIndex(2));
        waitFor(() -> rowTitles(vehicleAlerts).size() == 2);
        // Vehicle mode lists both kinds, newest first, so the job message pushed last is on top.
        assertEquals(Arrays.asList("New job", "Van 20 parked"), rowTitles(vehicleAlerts));
        vehicleAlerts.getChildAt(1).performClick();
        waitFor(() -> shownVehicle(vehicles) == 1020);
        // Opening the vehicle message leaves only the job message unopened, so the badge drops
        // from 2 to 1.
        assertEquals(Integer.valueOf(1), badgeCount());

        // Job mode lists the job messages only; a tap opens that job's detail.
        PacJobActivity jobs = Robolectric.setupActivity(PacJobActivity.class);
        RecyclerView jobAlerts = alertList(jobs.getFragmentByTabIndex(1));
        waitFor(() -> rowTitles(jobAlerts).size() == 1);
        assertEquals("New job", rowTitles(jobAlerts).get(0));
        // Clears activities queued by earlier steps, so the next started activity read is the one
        // this row's click starts.
        clearStarted();
        jobAlerts.getChildAt(0).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PacJobDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("5002", started.getStringExtra("PACJOB_ID"));
        // The list marks its start with FROM_NOTIFICATION "Y", the same extra a notification's
        // detail start carries.
        assertEquals("Y", started.getStringExtra("FROM_NOTIFICATION"));

        // Another user sees none of them.
        logIn("driver1", "driver123");
        PacJobActivity other = Robolectric.setupActivity(PacJobActivity.class);
        View none = other.getFragmentByTabIndex(1).getView().findViewById(R.id.infoNoNotification);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
    }

    @Test
    public void messagesWithoutNotificationOrUserAreNotShownAndActionsNeedTheirIds() throws Exception {
        // Logged out: nothing is stored or posted.
        push("m-out", job("5003"), "OPEN_PACJOB_DETAIL", "Job changed", "while logged out");
        assertTrue(notifications().isEmpty());

        logIn("driver1", "driver123");
        // A data-only message is neither stored nor posted.
        push("m-data", job("5003"), null, null, null);
        assertTrue(notifications().isEmpty());
        // A click action without the id it needs, or an unknown one, posts a notification that opens nothing.
        push("m-noid", new HashMap<>(Collections.singletonMap("TYPE", "2")), "OPEN_PACJOB_DETAIL", "No id", "-");
        push("m-other", vehicle("1001"), "OPEN_SOMETHING", "Other", "-");
        // Both messages are posted; neither gets a tap intent, one for lacking its id and one for
        // its unknown action.
        assertEquals(2, notifications().size());
        for (Notification n : notifications()) {
            assertNull(n.contentIntent);
        }

        PacJobActivity main = Robolectric.setupActivity(PacJobActivity.class);
        RecyclerView alerts = alertList(main.getFragmentByTabIndex(1));
        // The job list shows one row: the message with TYPE 1 belongs to vehicle mode, as the
        // previous test shows.
        waitFor(() -> rowTitles(alerts).size() == 1);
        assertEquals("No id", rowTitles(alerts).get(0));
        // Its tap opens nothing.
        clearStarted();
        alerts.getChildAt(0).performClick();
        // The stored row without an id starts no activity when clicked either.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aVehicleMessageWithoutItsIdShowsTheListAndTheTabLetsGoOfItsReceiver() throws Exception {
        logIn("dispatch", "dispatch123");
        // A vehicle message carrying only its TYPE, with no OBJECT_ID.
        push("m-noid", new HashMap<>(Collections.singletonMap("TYPE", "1")), "OPEN_VEHICLE_MAP", "No id", "-");
        // Kept as a controller rather than an activity so the screen can be paused, stopped and
        // destroyed below.
        ActivityController<VehicleActivity> screen = Robolectric.buildActivity(VehicleActivity.class).setup();
        VehicleActivity vehicles = screen.get();
        ((TabLayout) vehicles.findViewById(R.id.tabMap)).getTabAt(2).select();
        RecyclerView alerts = alertList(vehicles.getFragmentByTabIndex(2));
        waitFor(() -> rowTitles(alerts).size() == 1);
        assertEquals(Integer.valueOf(1), badgeCount());
        // Its tap shows the list and marks it opened, with no vehicle to scroll to.
        alerts.getChildAt(0).performClick();
        // Item 0 of the pager is the vehicle list, so the click moved from the alerts tab to the
        // list with nothing to scroll to.
        assertEquals(0, ((ViewPager) vehicles.findViewById(R.id.viewpagerMap)).getCurrentItem());
        assertEquals(Integer.valueOf(0), badgeCount());

        // The closed screen's alerts tab no longer listens for new messages.
        screen.pause().stop().destroy();
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(receiver.getBroadcastReceiver() instanceof NotificationReceiver);
        }
    }

    @Test
    public void tokenRefreshSavesTheNewTokenOnTheServer() throws Exception {
        logIn("driver1", "driver123");
        // Login sends this device's token to the server; the wait ensures an old token is stored
        // before it is replaced.
        waitFor(() -> server.firebaseTokenOf("device-test-1") != null);
        String old = server.firebaseTokenOf("device-test-1");

        // Deleting the instance id makes the next getToken return a different token, which the
        // assertNotEquals below checks.
        FirebaseInstanceId.getInstance().deleteInstanceId();
        // The refresh callback is called on a freshly set up service, as the messaging library
        // would call it after a token change.
        Robolectric.setupService(AppFireBaseInstanceIdService.class).onTokenRefresh();

        String fresh = FirebaseInstanceId.getInstance().getToken();
        assertNotEquals(old, fresh);
        // Passes only once the server holds the new token for the same device id.
        waitFor(() -> fresh.equals(server.firebaseTokenOf("device-test-1")));
    }

    // ------------------------------------------------------------------ helpers

    static Map<String, String> job(String pacJobId) {
        Map<String, String> data = new HashMap<>();
        data.put("TYPE", "2");
        data.put("PACJOB_ID", pacJobId);
        return data;
    }

    /**
     * Data of a vehicle message: TYPE "1" with the vehicle id under OBJECT_ID.
     */
    static Map<String, String> vehicle(String objectId) {
        Map<String, String> data = new HashMap<>();
        data.put("TYPE", "1");
        data.put("OBJECT_ID", objectId);
        return data;
    }

    /** Hands a message to the app's messaging service as the push service would. */
    static void push(String id, Map<String, String> data, String clickAction, String title, String body) throws Exception {
        // Messages arrive one after another, not within the same millisecond.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5));
        // A null title means no notification part at all, which makes a data-only message; body
        // and clickAction are then ignored.
        RemoteMessage.Notification notification = title == null ? null : new RemoteMessage.Notification(title, body, clickAction);
        // A new service instance is set up for every message and its receive method is called
        // directly, on the test thread.
        Robolectric.setupService(AppFireBaseMessagingService.class)
                .onMessageReceived(new RemoteMessage(id, System.currentTimeMillis(), data, notification));
    }

    /** The detail screen shows the whole job: its order number and its photo strip, and no error. */
    static void assertJobShown(PacJobDetailActivity detail, String pacJobId) throws Exception {
        TextView orderNo = detail.findViewById(R.id.pacjobTransportOrderNo);
        // Waits for the order number "TO-" plus the id, e.g. "TO-5003", which shows the job came
        // back from the server.
        waitFor(() -> ("TO-" + pacJobId).contentEquals(orderNo.getText()));
        // Runs the queued main-thread work, so any dialog the load posted is showing before it is
        // looked for.
        shadowOf(getMainLooper()).idle();
        Dialog last = ShadowDialog.getLatestDialog();
        // A progress dialog still on screen is allowed; any other showing dialog is taken as an
        // error, and its message is given in the failure.
        if (last != null && last.isShowing() && !(last instanceof ProgressDialog)) {
            fail("error shown: " + ((TextView) last.findViewById(android.R.id.message)).getText());
        }
        // More than one child in the photo strip means the job's photos were added to it.
        assertTrue(((ViewGroup) detail.findViewById(R.id.photoContainer)).getChildCount() > 1);
    }

    static RecyclerView alertList(Fragment alertTab) {
        return alertTab.getView().findViewById(R.id.notificationListView);
    }

    /** The titles the alerts list shows, top to bottom. */
    static List<String> rowTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // A hidden list counts as empty, so waits on size see zero while the empty-state view is
        // shown instead.
        if (list.getVisibility() == View.VISIBLE) {
            // Reads only the rows laid out as children, so the titles are those on screen, top to
            // bottom.
            for (int i = 0; i < list.getChildCount(); i++) {
                titles.add(((TextView) list.getChildAt(i).findViewById(R.id.notificationTitle)).getText().toString());
            }
        }
        return titles;
    }

    static int positionOf(VehicleActivity activity, int objectId) {
        RecyclerView list = activity.getFragmentByTabIndex(0).getView().findViewById(R.id.vehicle_list);
        VehicleAdapter adapter = (VehicleAdapter) list.getAdapter();
        // Returns the adapter index of the vehicle, or -1 when no row has that id.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemByPosition(i).getObjectId() == objectId) {
                return i;
            }
        }
        return -1;
    }

    /** The vehicle at the top of the vehicle list, when that list is the tab shown; else 0. */
    static int shownVehicle(VehicleActivity activity) {
        // Any other pager page means the list is not the tab shown, so 0 is returned.
        if (((ViewPager) activity.findViewById(R.id.viewpagerMap)).getCurrentItem() != 0) {
            return 0;
        }
        RecyclerView list = activity.getFragmentByTabIndex(0).getView().findViewById(R.id.vehicle_list);
        int top = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        // findFirstVisibleItemPosition is negative when no row is laid out; that case also gives
        // 0.
        return top < 0 ? 0 : ((VehicleAdapter) list.getAdapter()).getItemByPosition(top).getObjectId();
    }

    List<Notification> notifications() {
        // Every notification the app has posted and not cancelled, as the shadow notification
        // manager keeps them.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    Notification onlyNotification() {
        // Fails unless exactly one notification is posted, so a test cannot pick up a leftover
        // one.
        assertEquals(1, notifications().size());
        return notifications().get(0);
    }

    /** Taps the notification and gives the screen it starts. */
    Intent tap(Notification notification) throws Exception {
        // A null tap intent means nothing would open, so the tap is refused here instead of
        // failing on send.
        assertNotNull(notification.contentIntent);
        clearStarted();
        // Sending the pending intent starts its activity on the shadow application, where the next
        // line reads it.
        notification.contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    void clearStarted() {
        // getNextStartedActivity removes the intent it returns, so looping until null empties the
        // queue.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop screens started before
        }
    }

    Integer badgeCount() {
        Integer count = null;
        // Scans every broadcast sent so far and keeps the last badge one, so the result is the
        // current count; null when none was sent and -1 when the extra is absent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (BADGE_ACTION.equals(intent.getAction())) {
                count = intent.getIntExtra("badge_count", -1);
            }
        }
        return count;
    }
}
