/*
 * Checks that a job fetched from the server and a vehicle built from real-time data survive being
 * wrapped with Parceler, written into an Android Parcel and read back, with their nested objects
 * and dates intact. The throughParcel helper does the actual round trip. The into and await
 * helpers turn the asynchronous listener callbacks into a blocking result, through a one-element
 * array that the callback and the test thread share. The job test then opens the detail screen
 * with the round-tripped extras and checks the labels it shows.
 */
package dev.ralvilin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.TextView;

import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.callback.CustomRetrofitCallback;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.api.model.PacJobAttach;
import dev.ralvilin.api.model.PacJobZone;
import dev.ralvilin.api.model.RealTimeData;
import dev.ralvilin.api.model.Vehicle;
import dev.ralvilin.api.model.customresponse.PacJobList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

/** Issue 5: a job and a vehicle from the server pass between screens whole, through a real Parcel. */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest extends AppTestSupport {

    /**
     * Round-trips a bundle through a freshly obtained Parcel. The read uses the test's class
     * loader because a bundle needs a class loader to find the classes of the Parcelables it
     * holds.
     */
    private static Bundle throughParcel(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(bundle);
            // Without rewinding to 0, the read would start where the write ended and find no
            // bundle.
            parcel.setDataPosition(0);
            return parcel.readBundle(ParcelTest.class.getClassLoader());
        } finally {
            // Recycling sits in finally so the parcel is released even when writing or reading
            // throws.
            parcel.recycle();
        }
    }

    /**
     * Returns a listener that stores success data, or an error wrapped as an AssertionError, in
     * result[0], the slot that await polls.
     */
    private static <T> ResponseAsyncListener<T> into(Object[] result) {
        return new ResponseAsyncListener<T>() {
            @Override
            public void OnSuccess(T data) {
                result[0] = data;
            }

            @Override
            public void OnError(String errorMessage) {
                // Wrapping the server's message keeps it visible when await rethrows it.
                result[0] = new AssertionError(errorMessage);
            }
        };
    }

    /**
     * Blocks until the listener has filled the slot and rethrows a stored error, so a failed
     * request fails the test with its message rather than a cast error. A success with null data
     * leaves the slot empty, so no answer is ever seen.
     */
    private static Object await(Object[] result) throws Exception {
        waitFor(() -> result[0] != null);
        if (result[0] instanceof AssertionError) {
            throw (AssertionError) result[0];
        }
        return result[0];
    }

    private static String text(PacJobDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void jobWithCustomerZonesAndPhotosReachesTheDetailScreenWhole() throws Exception {
        logIn("driver1", "driver123");
        Object[] answer = new Object[1];
        new CustomRetrofitCallback<PacJobList>(ApiRequester.getService()
                .getPacJobList("SH-5003", null, null, null, null, null, 0), into(answer)).request();
        // The first job of the returned page is expected to be job 5003.
        PacJob job = ((PacJobList) await(answer)).getData().get(0);
        assertEquals(5003, job.getPacId());

        Bundle extras = new Bundle();
        extras.putParcelable("PACJOB", Parcels.wrap(job));
        extras = throughParcel(extras);
        PacJob back = Parcels.unwrap(extras.getParcelable("PACJOB"));
        // A different instance proves the job was rebuilt from parcel bytes, not handed over by
        // reference.
        assertNotSame(job, back);

        // Nested lists are checked at two levels: the job's own attachments and the first zone's
        // attachments.
        assertEquals(4, back.getPacjobAttach().size());
        PacJobZone receive = back.getPacjobZone().get(0);
        List<PacJobAttach> weights = receive.getZoneAttach();
        assertEquals(2, weights.size());
        PacJobAttach sent = job.getPacjobZone().get(0).getZoneAttach().get(1);
        PacJobAttach got = weights.get(1);
        assertEquals(9005, got.getAttachId());
        assertEquals(5003, got.getPacId());
        assertEquals(2, got.getType());
        assertEquals("../src/images/pacjob/5003/", got.getPath());
        assertEquals("9005_weight_after.png", got.getName());
        assertNotNull(got.getCreatedDate());
        // Comparing with the sent date, not only checking for non-null, shows that the date value
        // itself survives the round trip.
        assertEquals(sent.getCreatedDate(), got.getCreatedDate());
        assertEquals(job.getPacjobAddDate(), back.getPacjobAddDate());
        // Only the size of the first direction's list is compared.
        assertEquals(job.getPacjobDirection().get(0).getDirectionList().size(),
                back.getPacjobDirection().get(0).getDirectionList().size());

        // The weight-photo dialog gets a zone's photos as a wrapped list.
        Bundle photos = new Bundle();
        // A bare List is wrapped directly here, not as a field of a job, so this checks that route
        // separately.
        photos.putParcelable("PACJOB_ATTACH_LIST", Parcels.wrap(weights));
        List<PacJobAttach> photosBack = Parcels.unwrap(throughParcel(photos).getParcelable("PACJOB_ATTACH_LIST"));
        assertEquals("9004_weight_before.png", photosBack.get(0).getName());
        assertEquals(1, photosBack.get(0).getType());

        // The detail is opened from the job list screen.
        Robolectric.setupActivity(PacJobActivity.class);
        // The intent carries the extras that went through the parcel, so the detail screen reads
        // the rebuilt job.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PacJobDetailActivity.class).putExtras(extras);
        PacJobDetailActivity detail = Robolectric.buildActivity(PacJobDetailActivity.class, open).setup().get();
        // The expected times carry the day the test runs on, in dd/MM/yyyy form, so the job's
        // times are expected to fall on today.
        String day = new SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
        assertEquals("Pim River", text(detail, R.id.pacjobCustomer));
        assertEquals("Hill Quarry", text(detail, R.id.pacjobLocationReceive));
        assertEquals(day + " 07:00", text(detail, R.id.pacjobTimeReceive));
        assertEquals("Lakeside Plant", text(detail, R.id.pacjobLocationShipping));
        assertEquals(day + " 13:00", text(detail, R.id.pacjobTimeShipping));
        // The add-photo button and the job's two ordinary photos.
        assertEquals(3, ((ViewGroup) detail.findViewById(R.id.photoContainer)).getChildCount());
    }

    @Test
    public void vehicleWithRealTimeDataPassesWhole() throws Exception {
        logIn("dispatch", "dispatch123");
        Object[] answer = new Object[1];
        // The answer is a list of RealTimeData, and exactly one entry is expected.
        ApiRequester.RequestList(ApiRequester.getService().getRealTimeData(0, null, null, null, "[1001]"),
                RealTimeData.class, into(answer));
        List<?> data = (List<?>) await(answer);
        assertEquals(1, data.size());
        // The checks below show that the built vehicle keeps this RealTimeData object and takes
        // its last update as the vehicle's last time.
        Vehicle vehicle = DataUtils.createVehicleFromRealTimeData((RealTimeData) data.get(0));

        Bundle extras = new Bundle();
        extras.putParcelable("VEHICLE", Parcels.wrap(vehicle));
        Vehicle back = Parcels.unwrap(throughParcel(extras).getParcelable("VEHICLE"));
        assertNotSame(vehicle, back);

        assertEquals(1001, back.getObjectId());
        assertEquals(1, back.getObjectAssetId());
        assertEquals("71-1001", back.getObjectNumber());
        assertEquals("350000000001001", back.getObjectIMEI());
        assertEquals("14.5089,100.8908", back.getObjectLastPosition());
        RealTimeData sent = vehicle.getRealTimeData();
        RealTimeData got = back.getRealTimeData();
        assertNotNull(got);
        assertNotNull(sent.getLastUpdate());
        assertEquals(sent.getLastUpdate(), got.getLastUpdate());
        // The vehicle-level time must still match the nested data's last update after the round
        // trip.
        assertEquals(sent.getLastUpdate(), back.getObjectLastTime());
        assertEquals("Truck 01", got.getName());
        assertEquals("Long-haul trucks", got.getAssetName());
        assertEquals("North line", got.getAssetSubName());
        // Floating-point fields are compared with a 0.001 tolerance.
        assertEquals(35.4, got.getSpeed(), 0.001);
        assertEquals(90, got.getOverSpeed());
        assertEquals(55, got.getOil());
        assertEquals(113013.0, got.getMileage(), 0.001);
        assertEquals("113013", got.getMile());
        assertEquals("28.5", got.getTemperature());
        assertEquals(24, got.getBatteries());
        assertEquals("DL-1001", got.getLicense());
        assertEquals("Anan K.", got.getDriver());
        assertEquals(8000, got.getTyreGrade(), 0.001);
        assertEquals("Tyre check in", got.getTyreGradeText());
        assertEquals("14.5089", got.getLat());
        assertEquals("100.8908", got.getLng());
        assertEquals(sent.getAddress(), got.getAddress());
        // The nested near-place object must come back non-null, with its name, distance and
        // coordinates unchanged.
        assertNotNull(got.getNear());
        assertEquals(sent.getNear().getName(), got.getNear().getName());
        assertEquals(sent.getNear().getDistance(), got.getNear().getDistance(), 0.001);
        assertEquals(sent.getNear().getLatlng(), got.getNear().getLatlng());
    }
}
