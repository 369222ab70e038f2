/*
 * Shows a paged, filterable list of jobs in a RecyclerView, with pull-to-refresh and load-more on
 * scroll. Each load reads filter values from shared preferences, fills in any empty date filter
 * from the current month, and sends one request. OnResponsePacJob then appends the result to the
 * list shared with the adapter, clearing it first on a refresh. requestCurrentPage holds the page
 * to ask for: a refresh resets it to 0, and the scroll listener raises it. Outside callers can
 * push an updated job, scroll to the top, or hand over a signature result, which is turned into a
 * bitmap, uploaded in the background and then written back into the list.
 */
package dev.ralvilin.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.crash.FirebaseCrash;

import dev.ralvilin.R;
import dev.ralvilin.adapter.PacJobListAdapter;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.callback.CustomRetrofitCallback;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.api.model.PacJobZone;
import dev.ralvilin.api.model.customresponse.PacJobList;
import dev.ralvilin.async.UploadSignatureAsyncTask;
import dev.ralvilin.common.listeners.RecyclerViewScrollListener;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.common.util.FilesUtils;
import dev.ralvilin.common.util.ImageUtils;
import dev.ralvilin.common.util.SharedPreferenceUtils;
import dev.ralvilin.data.PacJobStatusCode;
import dev.ralvilin.manager.PacJobButtonManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.parceler.Parcels;

import retrofit2.Call;

public class PacJobListFragment extends Fragment {

    private RecyclerView pacJobListView;
    /**
     * The adapter is given this same list instance, so every load changes it in place and then
     * notifies the adapter; assigning a new list here would leave the adapter showing the old one.
     */
    private List<PacJob> pacJobList = new ArrayList<>();
    private LinearLayoutManager llm;
    private PacJobListAdapter pacJobListAdapter;
    private int requestCurrentPage = 0;
    private int requestCount = 0;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AppCompatActivity activity;

    public PacJobListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pac_job_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initInstance(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called from onViewCreated, so the layout's views exist; the adapter and layout manager are
     * built here, before the first load is posted.
     */
    private void initInstance(View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary),
                getResources().getColor(R.color.colorPrimaryDark),
                getResources().getColor(R.color.colorPrimaryLight));

        pacJobListView = (RecyclerView) view.findViewById(R.id.pac_job_list);
        pacJobListAdapter = new PacJobListAdapter((AppCompatActivity) getActivity(), pacJobList);
        pacJobListView.setAdapter(pacJobListAdapter);
        llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        pacJobListView.setLayoutManager(llm);

        // The first load runs after the current layout pass: it empties the list, starts at page 0
        // and shows the spinner, passing clear=false because the list has just been emptied.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                pacJobList.clear();
                requestCurrentPage = 0;
                swipeRefreshLayout.setRefreshing(true);
                getPacJobList(requestCurrentPage, false, false);
            }
        });
        pacJobListView.addOnScrollListener(onListViewScrollListener);
    }

    /**
     * Reloads from page 0 and replaces the list only when the response arrives. The scroll
     * listener and the adapter's more-data flag are reset so that load-more can fire again
     * afterwards.
     */
    public void loadAllNewPacJob() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        requestCurrentPage = 0;
        onListViewScrollListener.resetScrollData();
        pacJobListAdapter.setHasMoreData(true);
        getPacJobList(requestCurrentPage, true, false);
    }

    /**
     * onLoadMore asks for a page only while the adapter reports more data, and it shows a loading
     * row before the request is sent.
     */
    private RecyclerViewScrollListener onListViewScrollListener = new RecyclerViewScrollListener(3) {
        @Override
        public void onLoadMore() {
            if (pacJobListAdapter.isHasMoreData()) {
                pacJobListAdapter.showLoading(true);
                pacJobListAdapter.notifyDataSetChanged();
                // The page number is incremented before the request and rolled back on error, so
                // the next scroll asks for the failed page again.
                getPacJobList(++requestCurrentPage, false, true);
            }
        }
    };

    /**
     * Does the same as loadAllNewPacJob. Because clear=true is applied in OnSuccess, the old rows
     * stay on screen until the new first page has arrived.
     */
    SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            requestCurrentPage = 0;
            onListViewScrollListener.resetScrollData();
            pacJobListAdapter.setHasMoreData(true);
            swipeRefreshLayout.setRefreshing(true);
            getPacJobList(requestCurrentPage, true, false);
        }
    };


    /**
     * clear tells OnSuccess to empty the list before adding rows; isFromLoadMore tells both
     * callbacks to hide the loading row, and tells OnError to step the page back.
     */
    private void getPacJobList(int page, boolean clear, boolean isFromLoadMore) {
        String tag = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.FILTER_PACJOB_TEXT");
        String status = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.FILTER_PACJOB_STATUS");
        String fromDate = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.FILTER_PACJOB_RECEIVE_DATE_FROM");
        String toDate = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.FILTER_PACJOB_RECEIVE_DATE_TO");
        String fromShippingDate = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.FILTER_PACJOB_SHIPPING_DATE_FROM");
        String toShippingDate = SharedPreferenceUtils.getInstance().getStringPreferences("dev.ralvilin.FILTER_PACJOB_SHIPPING_DATE_TO");

        // Unset date filters default to the first / last day of the current month
        Calendar cal = Calendar.getInstance();
        // With all four dates unset in a 30-day month, the values come out as the 1st, the 30th,
        // the 1st and the 30th of the current month, formatted dd/MM/yyyy.
        if (TextUtils.isEmpty(fromDate)) {
            cal.set(Calendar.DATE, cal.getActualMinimum(Calendar.DATE));
            fromDate = DateUtils.formatDate(cal.getTime(), "dd/MM/yyyy");
        }
        if (TextUtils.isEmpty(toDate)) {
            // This changes the day-of-month on the same Calendar used by later branches; the next
            // branch sets the day back to the minimum, so the shipping "from" date never inherits the
            // last day.
            cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
            toDate = DateUtils.formatDate(cal.getTime(), "dd/MM/yyyy");
        }

        if (TextUtils.isEmpty(fromShippingDate)) {
            cal.set(Calendar.DATE, cal.getActualMinimum(Calendar.DATE));
            fromShippingDate = DateUtils.formatDate(cal.getTime(), "dd/MM/yyyy");
        }
        if (TextUtils.isEmpty(toShippingDate)) {
            cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
            toShippingDate = DateUtils.formatDate(cal.getTime(), "dd/MM/yyyy");
        }

        // Turns blank values into null so the service receives null instead of an empty string.
        tag = TextUtils.isEmpty(tag) ? null : tag;
        status = TextUtils.isEmpty(status) ? null : status;
        toDate = TextUtils.isEmpty(toDate) ? null : toDate;
        fromDate = TextUtils.isEmpty(fromDate) ? null : fromDate;
        fromShippingDate = TextUtils.isEmpty(fromShippingDate) ? null : fromShippingDate;
        toShippingDate = TextUtils.isEmpty(toShippingDate) ? null : toShippingDate;

        Call<PacJobList> call = ApiRequester
                .getService()
                .getPacJobList(tag, status, fromDate, toDate, fromShippingDate, toShippingDate, page);

        // The listener captures clear and isFromLoadMore at request time, so each response is
        // handled according to the request that caused it.
        new CustomRetrofitCallback<PacJobList>(call, new OnResponsePacJob(clear, isFromLoadMore)).request();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Applies one page response to the shared list, the adapter flags and the refresh spinner, or
     * undoes the load-more state on failure.
     */
    private class OnResponsePacJob implements ResponseAsyncListener<PacJobList> {
        private boolean clearList;
        private boolean isFromLoadMore;

        public OnResponsePacJob(boolean clearList, boolean isFromLoadMore) {
            this.clearList = clearList;
            this.isFromLoadMore = isFromLoadMore;
        }

        @Override
        public void OnSuccess(PacJobList pacJobListList) {
            // The response can arrive after the fragment has been detached; the isAdded check
            // skips all UI work, including the getActivity and getString calls in OnError, in that
            // case.
            if (isAdded()) {
                // Clearing happens only on success, so a failed refresh keeps the rows that were
                // already shown.
                if (clearList) {
                    pacJobList.clear();
                    pacJobListAdapter.notifyDataSetChanged();
                }

                if (pacJobListList != null) {
                    // The server's more-data flag is applied first. An empty or null page then
                    // forces the flag to false even if the server reported more, which stops
                    // further load-more calls.
                    if (pacJobListList.isHasMoreData()) {
                        pacJobListAdapter.setHasMoreData(true);
                    } else {
                        pacJobListAdapter.setHasMoreData(false);
                    }

                    if (pacJobListList.getData() != null && pacJobListList.getData().size() > 0) {
                        pacJobList.addAll(pacJobListList.getData());
                    } else {
                        pacJobListAdapter.setHasMoreData(false);
                    }
                } else {
                    pacJobListAdapter.setHasMoreData(false);
                }
                if (isFromLoadMore) {
                    pacJobListAdapter.showLoading(false);
                }
                pacJobListAdapter.notifyDataSetChanged();
                // Turns the spinner off whichever path started the load: the first load, a refresh
                // or loadAllNewPacJob.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }

        @Override
        public void OnError(String errMsg) {
            if (isAdded()) {
                // Only a load-more failure rolls back the page and resets the scroll listener; a
                // failed refresh leaves the page at 0.
                if (isFromLoadMore) {
                    pacJobListAdapter.showLoading(false);
                    // The failed page is asked for again on the next scroll.
                    requestCurrentPage--;
                    onListViewScrollListener.resetScrollData();
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                // Every failure, whether from a refresh or from load-more, shows the error message
                // in an alert.
                DialogUtils.showAlertDialog(getActivity(), getString(R.string.title_error), errMsg);
            }
        }
    }

    /**
     * Hands the job to the adapter to update its row; the call is ignored if the job is empty or
     * the adapter has not been created yet.
     */
    public void updatePacJob(PacJob pacJob) {
        if (BeanUtils.isNotEmpty(pacJob) && BeanUtils.isNotNull(pacJobListAdapter)) {
            pacJobListAdapter.updatePacJob(pacJob);
        }
    }

    public void scrollToTop() {
        if (pacJobListView != null) {
            pacJobListView.smoothScrollToPosition(0);
        }
    }

    /**
     * The bundle must hold a wrapped job under "PACJOB". If the signature path is missing or
     * blank, no bitmap is made and nothing is uploaded.
     */
    public void processSignatureDataFromActivityResult(Activity activity, Bundle bundle) {
        if (bundle != null && !bundle.isEmpty() && bundle.getParcelable("PACJOB") != null) {
            PacJob pacJob = Parcels.unwrap(bundle.getParcelable("PACJOB"));
            PacJobStatusCode status = DataUtils.getPacJobStatusCode(pacJob);
            Bitmap bitmap = null;
            try {
                String signatureFile = bundle.getString("SignatureDialog.SIGNATURE_FILE_PATH");
                if (!TextUtils.isEmpty(signatureFile)) {
                    File file = FilesUtils.getFile(signatureFile);
                    bitmap = ImageUtils.getBitmapFromFilePath(activity, file);
                    bitmap = ImageUtils.scaleDownBitmap(activity, bitmap, 90);

                    // The image file is removed once it has been read, so the upload works only
                    // from the in-memory bitmap.
                    file.delete();
                }

                if (bitmap != null) {
                    // A multi-destination job that is not in WAIT_CONFIRM is uploaded against a
                    // zone read from "PACJOB_ZONE". If that zone is empty, nothing is uploaded and
                    // no message is shown.
                    if (pacJob.isMultiDest() && status != PacJobStatusCode.WAIT_CONFIRM) {
                        PacJobZone pacJobZone = Parcels.unwrap(bundle.getParcelable("PACJOB_ZONE"));
                        if (BeanUtils.isNotEmpty(pacJobZone)) {
                            new UploadSignatureAsyncTask(activity, pacJob, pacJobZone, bitmap, onUploadSignatureSuccess)
                                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else {
                        new UploadSignatureAsyncTask(activity, pacJob, bitmap, onUploadSignatureSuccess)
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrash.report(e);
                DialogUtils.showAlertDialog(activity, getString(R.string.title_error), e.getMessage());
            }
        }
    }

    /**
     * Runs when an upload finishes: a returned job replaces its row through updatePacJob, and a
     * null job shows a retry alert.
     */
    private PacJobButtonManager.OnUploadSignatureSuccess onUploadSignatureSuccess = new PacJobButtonManager.OnUploadSignatureSuccess() {
        @Override
        public void uploadSuccess(PacJob pacJob) {
            if (BeanUtils.isNotNull(pacJob)) {
                updatePacJob(pacJob);
            } else {
                DialogUtils.showAlertDialog(
                        getActivity(),
                        getString(R.string.title_error),
                        getString(R.string.alert_please_try_again));
            }
        }
    };

}
