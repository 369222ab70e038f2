/*
 * Runs the app's API layer against the local server started by AppTestSupport and checks what
 * reaches a ResponseAsyncListener when a call goes wrong: the server's refusal text, an HTTP 401,
 * no connection, or an empty reply. Answer records the outcome, and await idles the main looper
 * through waitFor until a callback has run. Calls go down either the list path
 * (ApiRequester.RequestList) or the single-object path (CustomRetrofitCallback), so the refusal,
 * 401 and unreachable-server cases reach both.
 */
package dev.ralvilin;

import android.widget.TextView;

import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.callback.CustomRetrofitCallback;
import dev.ralvilin.api.http.HttpManager;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.RealTimeData;
import dev.ralvilin.api.model.customresponse.PacJobList;
import dev.ralvilin.api.model.response.ListResponse;
import dev.ralvilin.common.util.SharedPreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;

import retrofit2.Call;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The API layer's error paths: refused calls, HTTP errors, an unreachable server, empty data. */
@RunWith(RobolectricTestRunner.class)
public class ApiErrorTest extends AppTestSupport {

    /** What a listener was told: a result (maybe null) or an error. */
    private static class Answer<T> implements ResponseAsyncListener<T> {
        /**
         * Set last in each callback, after the value it reports, and volatile so the waiting loop
         * sees the write; await watches only this flag.
         */
        volatile boolean done;
        T result;
        String error;

        @Override
        public void OnSuccess(T result) {
            this.result = result;
            done = true;
        }

        @Override
        public void OnError(String errorMessage) {
            error = errorMessage;
            done = true;
        }

        /**
         * Returns once either callback has run; waitFor fails the test with an AssertionError
         * after 20 seconds.
         */
        Answer<T> await() throws Exception {
            waitFor(() -> done);
            return this;
        }
    }

    private static final String IMEI_1001 = "350000000001001";

    /**
     * Sends a list call with RealTimeData as the element type and gives the error text, or null
     * when the call succeeded.
     */
    private static String listError(Call<ListResponse> call) throws Exception {
        Answer<List<?>> answer = new Answer<>();
        ApiRequester.RequestList(call, RealTimeData.class, answer);
        return answer.await().error;
    }

    /**
     * The same for the single-object path: the call is wrapped in CustomRetrofitCallback and
     * started with request().
     */
    private static String jobListError(Call<PacJobList> call) throws Exception {
        Answer<PacJobList> answer = new Answer<>();
        new CustomRetrofitCallback<PacJobList>(call, answer).request();
        return answer.await().error;
    }

    @Test
    public void refusedCallsReachTheListenerWithTheServersError() throws Exception {
        // watcher sees only the city vans, not vehicle 1001.
        logIn("watcher", "watch123");
        // The server's error code is passed to OnError unchanged as the message.
        assertEquals("OBJECT_NOT_FOUND", listError(ApiRequester.getService().getLastParkList(IMEI_1001, "ENGINE_ON_AND_OFF")));
        // An unparsable date filter ("someday") is refused, and the text names both the error and
        // the field.
        assertEquals("INVALID_DATE receive_date_from",
                jobListError(ApiRequester.getService().getPacJobList(null, null, "someday", null, null, null, 0)));

        // Nothing found is an empty list, not null.
        Answer<List<?>> none = new Answer<>();
        ApiRequester.RequestList(ApiRequester.getService().getRealTimeData(0, "no-such-vehicle", null, null, null),
                RealTimeData.class, none);
        assertNull(none.await().error);
        assertTrue(none.result.isEmpty());

        // A session the server no longer knows: HTTP 401, its error text passed on.
        SharedPreferenceUtils.getInstance().setStringPreferences("dev.ralvilin.AUTHEN_TOKEN", "expired");
        // Only the stored token changes here; the domain stored by the login stays, so the request
        // reaches the server and is refused there.
        assertEquals("UNAUTHORIZED", listError(ApiRequester.getService().getRealTimeData(0, null, null, null, null)));
        assertEquals("UNAUTHORIZED",
                jobListError(ApiRequester.getService().getPacJobList(null, null, null, null, null, null, 0)));
    }

    @Test
    public void anEmptySuccessfulReplyStillReachesTheListener() throws Exception {
        logIn("driver1", "driver123");
        Answer<PacJobList> answer = new Answer<>();
        Call<PacJobList> call = ApiRequester.getService().getPacJobList(null, null, null, null, null, null, 0);
        // onResponse is called by hand on this thread with a 204 and no body, so no request goes
        // out and no waiting is needed; a null body must still end in OnSuccess with null, not in
        // OnError.
        new CustomRetrofitCallback<PacJobList>(call, answer).getCallback().onResponse(call, Response.success(204, null));
        assertTrue(answer.done);
        assertNull(answer.result);
        assertNull(answer.error);
    }

    @Test
    public void unreachableServerIsReportedAsAnError() throws Exception {
        server.stop();
        assertEquals("Cannot connect to the server.",
                ((TextView) loginAlert(LoginTest.typeAndLogIn("driver1", "driver123"))).getText().toString());

        // With the server down no login can store the domain, so it is set here; without it
        // getApiServerUrl gives null, as the last test shows.
        SharedPreferenceUtils.getInstance().setStringPreferences("dev.ralvilin.API_SERVER", "fleet");
        assertEquals("Cannot connect to the server.",
                listError(ApiRequester.getService().getRealTimeData(0, null, null, null, null)));
        String jobListError = jobListError(ApiRequester.getService().getPacJobList(null, null, null, null, null, null, 0));
        // The job-list path's wording is not fixed; it only has to be non-empty.
        assertFalse(jobListError == null || jobListError.isEmpty());
    }

    /**
     * Waits for the login's alert, checks the login screen is still open and gives the alert's
     * message view.
     */
    private static TextView loginAlert(LoginActivity login) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertFalse(login.isFinishing());
        return ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
    }

    @Test
    public void apiAddressFollowsTheUsersDomainOrTheDevDomain() throws Exception {
        HttpManager http = HttpManager.getInstance();
        assertNull(http.getApiServerUrl());
        assertNull(http.getImageSrcPath());

        SharedPreferenceUtils.getInstance().setStringPreferences("dev.ralvilin.API_SERVER", "fleet");
        // The stored domain goes between the host and port and the serv/, src/images/ or src/file/
        // suffix.
        assertEquals("http://localhost:8085/fleet/serv/", http.getApiServerUrl());
        assertEquals("http://localhost:8085/fleet/src/images/", http.getImageSrcPath());
        assertEquals("http://localhost:8085/fleet/src/file/", http.getFileSrcPath());

        // HttpManager is a shared singleton, so its private properties are changed by reflection
        // and the old IS_DEV value is put back in finally, keeping later tests on the normal
        // address.
        Field field = HttpManager.class.getDeclaredField("properties");
        field.setAccessible(true);
        Properties properties = (Properties) field.get(http);
        String isDev = properties.getProperty("IS_DEV");
        try {
            properties.setProperty("IS_DEV", "True");
            // With IS_DEV "True", the dev domain replaces the stored one.
            assertEquals("http://localhost:8085/dev/serv/", http.getApiServerUrl());
        } finally {
            properties.setProperty("IS_DEV", isDev);
        }
    }
}
