/*
 * Robolectric tests with native graphics for the job detail screen's photos: the photo strip,
 * camera capture and upload, weight pictures per zone, and the photo slider. setUp registers a
 * camera app that answers image-capture intents, grants its permissions, redirects storage to the
 * app's folders, empties the saved pictures and logs in as driver1. A test opens a job with
 * openJob, taps or long-presses views, and answers any capture with answerCamera, which writes a
 * 1600×1200 JPEG. It then waits for the upload or reload to show. photoShown tells a real photo
 * from placeholder and error icons by its landscape shape, so all test pictures are wider than
 * tall. choices, choose and confirm act on ShadowDialog's latest dialog, so the dialog the app
 * opened last is the one they read and press.
 */
package dev.ralvilin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayout;

import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.dialog.VehicleWeightPictureDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: the job's photo strip, the camera and upload, weight pictures and the photo slider. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PacJobPhotoTest extends AppTestSupport {

    /**
     * The Robolectric application, set afresh for each test in setUp.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A camera app, and the permissions the user grants it.
        ComponentName camera = new ComponentName("test.camera", "test.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storage must point at the app's folders before the saved-picture cleanup below reads
        // them.
        useAppStorage();
        // Saved pictures stay in the app's folder under DCIM; start with none.
        for (File picture : savedPictureFiles()) {
            assertTrue(picture.delete());
        }
        logIn("driver1", "driver123");
    }

    /**
     * The app works out its storage folders once per process (AppConstant), while Robolectric gives
     * each test a storage folder of its own: point this test's storage at the app's folders, as they
     * stay on a device, and let FileProvider read its roots afresh.
     */
    static void useAppStorage() throws Exception {
        // Makes the external storage root the parent of DIR_APP_ROOT, so the app's folder paths
        // resolve inside this test's storage.
        ShadowEnvironment.setExternalStorageDirectory(new File(AppConstant.DIR_APP_ROOT).getParentFile().toPath());
        // FileProvider caches its path roots per authority in a static map. Clearing that map
        // makes the next URI lookup use the new storage root instead of the previous test's
        // folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void addPhotoIsTakenUploadedAndShownInTheStrip() throws Exception {
        PacJobDetailActivity detail = openJob("5003");
        FlexboxLayout strip = detail.findViewById(R.id.photoContainer);
        // The add button and the job's two plain photos; its weight photos are not in the strip.
        assertEquals(3, strip.getChildCount());

        // A capture the user cancels uploads nothing.
        detail.findViewById(R.id.btnAddPhoto).performClick();
        // A cancelled capture still goes through the full result path, and the strip must keep its
        // three children.
        answerCamera(detail, Activity.RESULT_CANCELED);
        assertEquals(3, strip.getChildCount());

        detail.findViewById(R.id.btnAddPhoto).performClick();
        answerCamera(detail, Activity.RESULT_OK);
        // The upload finishes asynchronously, so the test waits for the fourth child.
        waitFor(() -> strip.getChildCount() == 4);

        // The server keeps it: a refresh shows it still.
        detail.findViewById(R.id.btnToolbarRefresh).performClick();
        // Refresh shows a progress dialog while it reloads; once it is gone, the count reflects
        // the server's copy.
        waitFor(() -> !DialogUtils.isProgressDialogVisible());
        assertEquals(4, strip.getChildCount());
    }

    @Test
    public void weightPicturesBeforeAndAfterAreTakenForAZone() throws Exception {
        PacJobDetailActivity detail = openJob("5002");
        detail.findViewById(R.id.btnWeightPacJobLocationReceive).performClick();
        View dialog = weightDialog(detail);
        assertEquals("East Warehouse", text(dialog, R.id.txtPhotoWeightLocation));
        // The receive zone's dialog titles its first slot with the "receive before" label and
        // starts with no date.
        assertEquals(detail.getString(R.string.title_weight_receive_before), text(dialog, R.id.txtPhotoWeightBefore));
        assertEquals("", text(dialog, R.id.txtPhotoWeightDateBefore));

        // An empty slot's tap opens the camera; the picture is uploaded for that zone and slot.
        dialog.findViewById(R.id.photoWeightBefore).performClick();
        answerCamera(detail, Activity.RESULT_OK);
        // Each slot's date label fills in only after its upload returns, so it marks that the
        // upload finished.
        waitFor(() -> !text(dialog, R.id.txtPhotoWeightDateBefore).isEmpty());
        dialog.findViewById(R.id.photoWeightAfter).performClick();
        answerCamera(detail, Activity.RESULT_OK);
        waitFor(() -> !text(dialog, R.id.txtPhotoWeightDateAfter).isEmpty());

        // OK hands the job back; opened again, the zone shows both, and the strip has no weight photo.
        dialog.findViewById(R.id.btnOk).performClick();
        shadowOf(getMainLooper()).idle();
        // Two children after OK show that the weight pictures did not join the strip.
        assertEquals(2, ((ViewGroup) detail.findViewById(R.id.photoContainer)).getChildCount());
        detail.findViewById(R.id.btnWeightPacJobLocationReceive).performClick();
        View again = weightDialog(detail);
        // Reopened from the job handed back on OK, both slots show dates, which are written
        // starting with "( ".
        assertTrue(text(again, R.id.txtPhotoWeightDateBefore).startsWith("( "));
        assertTrue(text(again, R.id.txtPhotoWeightDateAfter).startsWith("( "));
    }

    @Test
    public void weightPictureLongPressSavesRetakesAndDeletes() throws Exception {
        // A multi-destination job: its third drop has a weight photo before unloading only.
        PacJobDetailActivity detail = openJob("5009");
        RecyclerView locations = detail.findViewById(R.id.pacJobLocationList);
        // Row 2 must be scrolled into view and laid out before it can be clicked; dropRow does
        // both.
        dropRow(locations, 2).performClick();
        choose(str(R.string.title_vehicle_weight_picture));
        View dialog = weightDialog(detail);
        assertEquals(detail.getString(R.string.title_weight_shipping_before), text(dialog, R.id.txtPhotoWeightBefore));
        ImageView before = dialog.findViewById(R.id.photoWeightBefore);
        // The stored before picture loads asynchronously; the long-press menu is checked once it
        // shows.
        waitFor(() -> photoShown(before));

        before.performLongClick();
        // A filled slot offers save, retake and delete, in that order.
        assertEquals(Arrays.asList(str(R.string.title_save_picture), str(R.string.title_take_photo), str(R.string.delete)), choices());
        choose(str(R.string.title_save_picture));
        // Saving writes exactly one file under DCIM and confirms it with a toast.
        assertEquals(1, savedPictures());
        assertEquals(detail.getString(R.string.info_picture_saved), ShadowToast.getTextOfLatestToast());

        // The empty slot offers the camera only.
        dialog.findViewById(R.id.photoWeightAfter).performLongClick();
        assertEquals(Collections.singletonList(str(R.string.title_take_photo)), choices());
        choose(str(R.string.title_take_photo));
        answerCamera(detail, Activity.RESULT_OK);
        waitFor(() -> !text(dialog, R.id.txtPhotoWeightDateAfter).isEmpty());

        before.performLongClick();
        choose(str(R.string.delete));
        // Delete asks for confirmation first; the slot's date clears only after the server
        // answers.
        confirm();
        waitFor(() -> text(dialog, R.id.txtPhotoWeightDateBefore).isEmpty());

        // The server's job, handed back on OK, has the new after picture and no before picture.
        dialog.findViewById(R.id.btnOk).performClick();
        shadowOf(getMainLooper()).idle();
        dropRow(locations, 2).performClick();
        choose(str(R.string.title_vehicle_weight_picture));
        View again = weightDialog(detail);
        // After OK and a reopen, the before slot is empty and the after slot has its date, so both
        // changes reached the server.
        assertEquals("", text(again, R.id.txtPhotoWeightDateBefore));
        assertTrue(text(again, R.id.txtPhotoWeightDateAfter).startsWith("( "));
    }

    @Test
    public void sliderOpensAtTheTappedPhotoRotatesAndSavesIt() throws Exception {
        PacJobDetailActivity detail = openJob("5003");
        FlexboxLayout strip = detail.findViewById(R.id.photoContainer);
        // Child 0 of the strip is the add button, so child 2 is the second photo and the slider
        // opens on "2 / 2".
        strip.getChildAt(2).performClick();
        View slider = slider(detail).getView();
        assertEquals("2 / 2", text(slider, R.id.lbl_count));

        ViewPager pager = slider.findViewById(R.id.viewpager);
        ImageView page = pagePhoto(pager, 1);
        // Rotation is checked only after the photo has loaded, so the change from landscape to
        // portrait is seen.
        waitFor(() -> photoShown(page));
        slider.findViewById(R.id.btnSliderPhotoRotate).performClick();
        // Turned a quarter: the landscape photo now stands upright.
        waitFor(() -> page.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) page.getDrawable()).getBitmap().getHeight() > ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());

        slider.findViewById(R.id.btnSliderPhotoDownload).performClick();
        // Downloading from the slider saves one file, the same way as the long-press save.
        assertEquals(1, savedPictures());
        assertEquals(detail.getString(R.string.info_picture_saved), ShadowToast.getTextOfLatestToast());

        pager.setCurrentItem(0);
        assertEquals("1 / 2", text(slider, R.id.lbl_count));
        slider.findViewById(R.id.btnSliderBack).performClick();
        shadowOf(getMainLooper()).idle();
        // Back removes the slider fragment, found by its tag.
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("PACJOB_ATTACH_SLIDER"));
    }

    @Test
    public void aSliderPhotoThatFailedCanBeSavedOnceItLoads() throws Exception {
        Robolectric.setupActivity(PacJobActivity.class);
        // Built through a controller rather than openJob, so the lifecycle can be stepped later in
        // the test.
        ActivityController<PacJobDetailActivity> screen = Robolectric.buildActivity(PacJobDetailActivity.class,
                new Intent(app, PacJobDetailActivity.class).putExtra("PACJOB_ID", "5003").putExtra("FROM_NOTIFICATION", "Y")).setup();
        PacJobDetailActivity detail = screen.get();
        waitFor(() -> "TO-5003".contentEquals(((TextView) detail.findViewById(R.id.pacjobTransportOrderNo)).getText()));
        // A fresh Glide, with nothing kept from earlier tests: the slider fetches the photo again
        // while the server cannot be reached.
        Glide.tearDown();
        Thread clear = new Thread(() -> Glide.get(app).clearDiskCache());
        clear.start();
        clear.join();
        server.stop();
        ((FlexboxLayout) detail.findViewById(R.id.photoContainer)).getChildAt(1).performClick();
        View slider = slider(detail).getView();
        ImageView photo = pagePhoto(slider.findViewById(R.id.viewpager), 0);
        waitFor(() -> photo.getDrawable() != null);
        assertFalse(photoShown(photo));

        // Back online, the user leaves the screen and comes back: the photo loads and can be saved.
        server = dev.ralvilin.stubserver.StubTrackingServer.start(8085);
        // Leaving and returning to the screen runs pause through resume, after which the photo
        // must load from the restarted server.
        screen.pause().stop().restart().start().resume();
        waitFor(() -> photoShown(photo));
        slider.findViewById(R.id.btnSliderPhotoDownload).performClick();
        assertEquals(detail.getString(R.string.info_picture_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(1, savedPictures());
    }

    @Test
    public void aLongPressOnAPhotoOffersItsMenuAndOpensNoSlider() throws Exception {
        PacJobDetailActivity detail = openJob("5003");
        View photo = ((FlexboxLayout) detail.findViewById(R.id.photoContainer)).getChildAt(1);
        long down = SystemClock.uptimeMillis();
        // Holds the touch down for a full second of looper time, longer than the long-press
        // timeout, then lifts it. This tests the real gesture rather than performLongClick.
        photo.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        photo.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(getMainLooper()).idle();
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("PACJOB_ATTACH_SLIDER"));
        // Strip photos offer save and delete but no retake, and the long press must not also open
        // the slider.
        assertEquals(Arrays.asList(str(R.string.title_save_picture), str(R.string.delete)), choices());
    }

    @Test
    public void photosAreDeletedFromTheSliderAndFromTheStrip() throws Exception {
        PacJobDetailActivity detail = openJob("5003");
        FlexboxLayout strip = detail.findViewById(R.id.photoContainer);

        // From the slider, on the second photo: it steps back to the one left, and the strip follows.
        strip.getChildAt(2).performClick();
        View slider = slider(detail).getView();
        slider.findViewById(R.id.btnSliderPhotoDelete).performClick();
        confirm();
        // Deleting the second of two photos steps the slider back to "1 / 1", and the strip drops
        // to the add button plus one photo.
        waitFor(() -> "1 / 1".equals(text(slider, R.id.lbl_count)));
        assertEquals(2, strip.getChildCount());
        slider.findViewById(R.id.btnSliderBack).performClick();

        // From the strip, by a long press.
        strip.getChildAt(1).performLongClick();
        assertEquals(Arrays.asList(str(R.string.title_save_picture), str(R.string.delete)), choices());
        choose(str(R.string.delete));
        confirm();
        // After the long-press delete, only the add button is left.
        waitFor(() -> strip.getChildCount() == 1);

        detail.findViewById(R.id.btnToolbarRefresh).performClick();
        waitFor(() -> !DialogUtils.isProgressDialogVisible());
        // The refresh keeps the count at 1, so both deletes reached the server.
        assertEquals(1, strip.getChildCount());
    }

    @Test
    public void deletingTheFirstPhotoInTheSliderShowsTheOneLeft() throws Exception {
        PacJobDetailActivity detail = openJob("5003");
        ((FlexboxLayout) detail.findViewById(R.id.photoContainer)).getChildAt(1).performClick();
        View slider = slider(detail).getView();
        ViewPager pager = slider.findViewById(R.id.viewpager);
        ImageView second = pagePhoto(pager, 1);
        // Waits for both pages, because the ViewPager keeps the neighbouring page laid out and the
        // bitmap of page 1 is needed for comparison.
        waitFor(() -> photoShown(second) && photoShown(pagePhoto(pager, 0)));
        Bitmap left = ((BitmapDrawable) second.getDrawable()).getBitmap();

        slider.findViewById(R.id.btnSliderPhotoDelete).performClick();
        confirm();
        waitFor(() -> "1 / 1".equals(text(slider, R.id.lbl_count)));
        // The page shown is the photo that is left, the one the next delete would remove.
        waitFor(() -> photoShown(pagePhoto(pager, 0))
                && ((BitmapDrawable) pagePhoto(pager, 0).getDrawable()).getBitmap().sameAs(left));
    }

    @Test
    public void aFinishedJobsPhotosCanOnlyBeViewedAndSaved() throws Exception {
        PacJobDetailActivity detail = openJob("5004");
        FlexboxLayout strip = detail.findViewById(R.id.photoContainer);
        // A finished job hides the add button.
        assertEquals(View.GONE, detail.findViewById(R.id.btnAddPhoto).getVisibility());

        ImageView photo = (ImageView) strip.getChildAt(1);
        waitFor(() -> photoShown(photo));
        photo.performLongClick();
        // Its photos offer only save.
        assertEquals(Collections.singletonList(str(R.string.title_save_picture)), choices());
        choose(str(R.string.title_save_picture));
        assertEquals(1, savedPictures());

        photo.performClick();
        // The slider hides its delete button for this job.
        assertEquals(View.GONE, slider(detail).getView().findViewById(R.id.btnSliderPhotoDelete).getVisibility());
        slider(detail).getView().findViewById(R.id.btnSliderBack).performClick();
        shadowOf(getMainLooper()).idle();

        // Its weight slots are empty and neither tap nor long press starts the camera.
        detail.findViewById(R.id.btnWeightPacJobLocationReceive).performClick();
        View dialog = weightDialog(detail);
        ImageView before = dialog.findViewById(R.id.photoWeightBefore);
        assertNull(before.getDrawable());
        // Keeps the latest dialog so the test can show that neither tap opens another one.
        Dialog shown = ShadowDialog.getLatestDialog();
        before.performClick();
        // performLongClick returning false means no long-click listener took the press.
        assertFalse(before.performLongClick());
        assertSame(shown, ShadowDialog.getLatestDialog());
        // cameraStarted drains any started activities and finds no capture.
        assertNull(cameraStarted(detail));
    }

    @Test
    public void aSignatureDateShowsTheSignatureImage() throws Exception {
        PacJobDetailActivity detail = openJob("5003");
        // Tapping the driver's signature date opens a viewer dialog with a close button.
        detail.findViewById(R.id.pacjobSigNatureDriverDate).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnClose) != null);
        Dialog viewer = ShadowDialog.getLatestDialog();
        ImageView image = viewer.findViewById(R.id.imageView);
        // Waits until a bitmap wider than 48 pixels is shown before checking the viewer.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 48);
        // Unlike the zone signature in the list tests, this viewer shows no caption.
        assertEquals(View.GONE, viewer.findViewById(R.id.imageName).getVisibility());
        viewer.findViewById(R.id.btnClose).performClick();
        assertFalse(viewer.isShowing());
    }

    // ------------------------------------------------------------------ helpers

    /** With the job list running, opens the job's detail as a job notification's tap does, once loaded. */
    static PacJobDetailActivity openJob(String pacJobId) throws Exception {
        // Starts the job list first, so the detail opens on top of it as from a notification.
        Robolectric.setupActivity(PacJobActivity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PacJobDetailActivity.class)
                .putExtra("PACJOB_ID", pacJobId).putExtra("FROM_NOTIFICATION", "Y");
        PacJobDetailActivity detail = Robolectric.buildActivity(PacJobDetailActivity.class, intent).setup().get();
        TextView orderNo = detail.findViewById(R.id.pacjobTransportOrderNo);
        // The order number matching "TO-" plus the id marks that the job has loaded.
        waitFor(() -> ("TO-" + pacJobId).contentEquals(orderNo.getText()));
        // Runs 100 ms more of the looper so work posted after the load also runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return detail;
    }

    /** The camera capture the app started, if any. */
    static ShadowActivity.IntentForResult cameraStarted(Activity activity) {
        ShadowActivity.IntentForResult started;
        // Pops started-for-result activities until it finds a capture or runs out. Anything else
        // it passes is consumed, and null means no capture was started.
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started != null && !MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction()));
        return started;
    }

    /**
     * Plays the camera app: takes the capture the app asked for and, on OK, writes a picture to the
     * file the app named, then answers.
     */
    static void answerCamera(Activity activity, int resultCode) throws Exception {
        ShadowActivity.IntentForResult capture = cameraStarted(activity);
        assertNotNull("no camera started", capture);
        // The app must pass an output URI even though the test writes the picture to a fixed path.
        assertNotNull(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        if (resultCode == Activity.RESULT_OK) {
            Bitmap picture = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
            // Writes to DIR_APP_TMP/temp.jpeg rather than resolving EXTRA_OUTPUT, so this works
            // only while the app's capture targets that file. At 1600×1200, the picture is
            // landscape for photoShown.
            try (OutputStream out = new FileOutputStream(new File(AppConstant.DIR_APP_TMP, "temp.jpeg"))) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // Delivers the result to the activity's onActivityResult with an empty data intent.
        shadowOf(activity).receiveResult(capture.intent, resultCode, new Intent());
    }

    /** A photo (landscape, unlike the square placeholder and error icons) is shown. */
    static boolean photoShown(ImageView view) {
        Drawable drawable = view.getDrawable();
        // Placeholder and error icons are square, so width greater than height marks a real photo.
        return drawable instanceof BitmapDrawable
                && ((BitmapDrawable) drawable).getBitmap().getWidth() > ((BitmapDrawable) drawable).getBitmap().getHeight();
    }

    /** Scrolls the job's location list to a drop and gives its row. */
    static View dropRow(RecyclerView locations, int position) {
        locations.scrollToPosition(position);
        // Idling lets the RecyclerView lay out the row. Without it,
        // findViewHolderForAdapterPosition can return null.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return locations.findViewHolderForAdapterPosition(position).itemView;
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View weightDialog(AppCompatActivity activity) {
        shadowOf(getMainLooper()).idle();
        VehicleWeightPictureDialog shown = null;
        // Takes the last added VehicleWeightPictureDialog in the fragment list, so a dialog
        // reopened after OK wins over an earlier instance.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof VehicleWeightPictureDialog && fragment.isAdded()) {
                shown = (VehicleWeightPictureDialog) fragment;
            }
        }
        assertNotNull("no weight dialog", shown);
        return shown.getView();
    }

    static DialogFragment slider(AppCompatActivity activity) {
        shadowOf(getMainLooper()).idle();
        DialogFragment slider = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PACJOB_ATTACH_SLIDER");
        assertNotNull("no slider", slider);
        return slider;
    }

    static ImageView pagePhoto(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            ViewPager.LayoutParams params = (ViewPager.LayoutParams) page.getLayoutParams();
            // Children of a ViewPager are not kept in position order, so each page is matched by
            // its offset. A page sits (position − current) × width from the scroll origin. For
            // example, with a width of 480 and the current item 1, page 0 sits at −480. Decor
            // views such as a title strip are skipped.
            if (!params.isDecor && page.getLeft() - pager.getScrollX() == (position - pager.getCurrentItem()) * pager.getWidth()) {
                return page.findViewById(R.id.zoomageView);
            }
        }
        throw new AssertionError("no page " + position);
    }

    /** The labels of the list dialog shown last. */
    static List<String> choices() {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row from the adapter and reads text1, so this fits list items laid out
            // with the standard single-text row.
            labels.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText().toString());
        }
        return labels;
    }

    static void choose(String label) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Looks the label up in the latest dialog's choices and fails with the label's name if it
        // is absent.
        int at = choices().indexOf(label);
        assertTrue("no choice " + label, at >= 0);
        // Passes the row view, position and id as a real tap would, then idles so the chosen
        // action runs.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getAdapter().getItemId(at));
        shadowOf(getMainLooper()).idle();
    }

    /** Answers the confirmation dialog shown last with its confirm button. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The pictures in the app's folder under DCIM. */
    static List<File> savedPictureFiles() {
        List<File> pictures = new ArrayList<>();
        // A missing DCIM folder makes listFiles return null, which counts as no pictures.
        File[] folders = new File(AppConstant.DIR_DCIM).listFiles(File::isDirectory);
        // Only files inside subfolders of DCIM are counted; files lying directly in DCIM are not.
        for (File folder : folders == null ? new File[0] : folders) {
            pictures.addAll(Arrays.asList(folder.listFiles()));
        }
        return pictures;
    }

    static int savedPictures() {
        return savedPictureFiles().size();
    }
}
