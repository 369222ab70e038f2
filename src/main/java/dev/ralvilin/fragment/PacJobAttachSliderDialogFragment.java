/*
 * Shows a job's attachments full screen in a swipeable pager, with back, rotate, download and,
 * when allowed, delete buttons. The list, start page, type filter and job status come from the
 * arguments, and the pager's page-selected events keep the "n / total" label, the current position
 * and the delete target in step. Rotate, download and delete act on that current position. A
 * delete asks for confirmation, calls the API, hands the returned job to an optional listener and
 * rebuilds the list from the response, closing the slider once nothing is left to show.
 */
package dev.ralvilin.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import dev.ralvilin.R;
import dev.ralvilin.adapter.ViewPagerPacJobAttachSliderAdapter;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.api.model.PacJobAttach;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.data.PacJobAttachType;
import dev.ralvilin.data.PacJobStatusCode;
import dev.ralvilin.manager.UserManager;
import dev.ralvilin.view.NewInterCepTouchViewPager;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class PacJobAttachSliderDialogFragment extends DialogFragment {
    private static PacJobAttachSliderDialogFragment instance;
    private OnDeletePacJobAttachListener onDeletePacJobAttachListener;
    private ViewPagerPacJobAttachSliderAdapter viewPagerPacJobAttachSliderAdapter;
    private NewInterCepTouchViewPager viewPager;
    private ImageButton btnSliderBack, btnSliderPhotoRotate, btnSliderPhotoDelete, btnSliderPhotoDownload;
    private TextView lblCount;
    /**
     * Replaced twice: once from the arguments, and again from each successful delete response. The
     * adapter is then given the new list.
     */
    private List<PacJobAttach> pacJobAttachList = new ArrayList<>();
    private OnClickDelete onClickDelete;
    private int selectedPosition = 0;
    /**
     * Page now shown. It is set only by displayMetaInfo and is read by rotate, download and
     * delete.
     */
    private int currentPosition = 0;
    private PacJobStatusCode pacJobStatusCode;
    /**
     * -1 means no type filter. A value of zero or more is applied both at open time and after each
     * delete.
     */
    private int pacjobAttachFilter = -1;

    public static PacJobAttachSliderDialogFragment newInstance() {
        // The new fragment is also kept in a static field that holds only the most recent
        // instance, until it is destroyed.
        return instance = new PacJobAttachSliderDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pac_job_attach_slider_dialog, container, false);


        viewPager = (NewInterCepTouchViewPager) view.findViewById(R.id.viewpager);
        lblCount = (TextView) view.findViewById(R.id.lbl_count);
        btnSliderBack = (ImageButton) view.findViewById(R.id.btnSliderBack);
        btnSliderPhotoRotate = (ImageButton) view.findViewById(R.id.btnSliderPhotoRotate);
        btnSliderPhotoDelete = (ImageButton) view.findViewById(R.id.btnSliderPhotoDelete);
        btnSliderPhotoDownload = (ImageButton) view.findViewById(R.id.btnSliderPhotoDownload);

        btnSliderPhotoRotate.setOnClickListener(onClickRotate);
        btnSliderBack.setOnClickListener(onClickSliderBack);
        btnSliderPhotoDownload.setOnClickListener(onClickDownload);

        btnSliderPhotoDelete.setOnClickListener(onClickDelete = new OnClickDelete());


        Bundle bundle = getArguments();
        if (BeanUtils.isNotEmpty(bundle)) {
            // The list arrives as a Parceler wrapper and is unwrapped back into a List.
            pacJobAttachList = Parcels
                    .unwrap(bundle.getParcelable("PACJOB_ATTACH_LIST"));
            // The filter is stored in the field so the delete callback can filter the refreshed
            // list the same way.
            if ((pacjobAttachFilter = bundle.getInt("PACJOB_ATTACH_TYPE_FILTER", -1)) >= 0) {
                pacJobAttachList = DataUtils.filterPacJobAttachByType(pacJobAttachList, PacJobAttachType.getType(pacjobAttachFilter));
            }
            selectedPosition = bundle.getInt("PACJOB_ATTACH_POSITION");
            try {
                // A missing or unknown code makes valueOf throw. The exception is caught, so
                // pacJobStatusCode stays null and the delete button is hidden below.
                pacJobStatusCode = PacJobStatusCode.valueOf(bundle.getString("PACJOB_STATUS_CODE"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Deleting is not allowed for shipping users or for jobs that are unknown or already done
        if (UserManager.getInstance().isShipping() ||
                (BeanUtils.isNull(pacJobStatusCode)) ||
                (pacJobStatusCode == PacJobStatusCode.FINISHED ||
                        (pacJobStatusCode == PacJobStatusCode.CLOSED) ||
                        (pacJobStatusCode == PacJobStatusCode.CANCELLED))) {
            btnSliderPhotoDelete.setVisibility(View.GONE);
            // With onClickDelete null, displayMetaInfo stops setting a delete target.
            onClickDelete = null;
            btnSliderPhotoDelete.setOnClickListener(null);
        }

        viewPagerPacJobAttachSliderAdapter = new ViewPagerPacJobAttachSliderAdapter(getActivity(), pacJobAttachList);
        viewPager.setAdapter(viewPagerPacJobAttachSliderAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        // Setting the offscreen limit to the list size keeps every page alive, so a photo is not
        // rebuilt when the user swipes back to it.
        viewPager.setOffscreenPageLimit(pacJobAttachList.size());
        // false jumps straight to the chosen page without a scroll animation.
        viewPager.setCurrentItem(selectedPosition, false);


        // Page 0 triggers no page-selected event, so its info is shown here
        if (selectedPosition == 0)
            displayMetaInfo(selectedPosition);
        return view;
    }

    /**
     * Optional. When it is null, a delete still refreshes the slider but nobody outside is told.
     */
    public void setOnDeletePacJobAttachListener(OnDeletePacJobAttachListener onDeletePacJobAttachListener) {
        this.onDeletePacJobAttachListener = onDeletePacJobAttachListener;
    }

    /**
     * Only onPageSelected does any work. Each settled page updates the label, the delete target
     * and currentPosition.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            displayMetaInfo(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void displayMetaInfo(int position) {
        // The label counts from one. Position 2 in a list of 5 reads "3 / 5".
        lblCount.setText((position + 1) + " / " + pacJobAttachList.size());

        // This throws if position is past the end of the list, so callers pass an index that is
        // valid for the current list.
        if (onClickDelete != null)
            onClickDelete.setPacJobAttach(pacJobAttachList.get(position));

        currentPosition = position;
    }

    OnOneClickListener onClickSliderBack = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            PacJobAttachSliderDialogFragment.this.dismiss();
        }
    };

    OnOneClickListener onClickRotate = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            // Rotation is done by the adapter on the page now shown.
            viewPagerPacJobAttachSliderAdapter.rotatePhoto(currentPosition);

        }
    };

    OnOneClickListener onClickDownload = new OnOneClickListener() {
        @Override
        public void onOneClick(View view) {
            // The adapter downloads the photo on the page now shown.
            viewPagerPacJobAttachSliderAdapter.downloadPhoto(currentPosition);
        }
    };

    /**
     * Click handler for the delete button. It holds the attachment last shown by displayMetaInfo
     * and the position it was clicked at.
     */
    private class OnClickDelete extends OnOneClickListener {
        private PacJobAttach pacJobAttach;
        private int pos;

        public OnClickDelete() {
        }

        /**
         * This constructor presets both fields, but pos is overwritten on every click.
         */
        public OnClickDelete(PacJobAttach pacJobAttach, int pos) {
            this.pacJobAttach = pacJobAttach;
            this.pos = pos;
        }

        public PacJobAttach getPacJobAttach() {
            return pacJobAttach;
        }

        public void setPacJobAttach(PacJobAttach pacJobAttach) {
            this.pacJobAttach = pacJobAttach;
        }

        @Override
        public void onOneClick(View v) {
            // Records the page at click time, so the response can tell whether the user swiped
            // away while the request ran.
            pos = currentPosition;
            // Without a target attachment the click does nothing and no dialog appears.
            if (BeanUtils.isNotEmpty(pacJobAttach)) {
                DialogUtils.showConfirmDialog(getActivity(), getString(R.string.confirm_delete_photo), new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {
                        // The progress dialog covers the request. Both OnSuccess and OnError
                        // dismiss it first.
                        DialogUtils.showProgressDialog(getActivity(), null, getString(R.string.deleting), false);
                        // Deletes by job id and attachment id. The response is parsed as the
                        // updated PacJob, which holds the remaining attachments.
                        ApiRequester.Request(ApiRequester.getService().deletePacJobPhoto(pacJobAttach.getPacId(), pacJobAttach.getAttachId()), PacJob.class,
                                new ResponseAsyncListener<PacJob>() {
                                    @Override
                                    public void OnSuccess(PacJob pacJob) {
                                        DialogUtils.dismissProgressDialog();
                                        try {

                                            if (onDeletePacJobAttachListener != null) {
                                                // A null response becomes an empty PacJob so the
                                                // listener never receives null. Such an object has
                                                // no attachment list here, so the slider then
                                                // closes.
                                                if (BeanUtils.isNull(pacJob))
                                                    pacJob = new PacJob();
                                                onDeletePacJobAttachListener.onDeleted(pacJob);
                                            }
                                            if (BeanUtils.isNotEmpty(pacJob) && BeanUtils.isNotEmpty(pacJob.getPacjobAttach())
                                                    && pacJob.getPacjobAttach().size() > 0) {
                                                // The filter from the arguments is applied again so
                                                // the pager keeps showing only that type.
                                                if (pacjobAttachFilter >= 0) {
                                                    pacJobAttachList = DataUtils.filterPacJobAttachByType(pacJob.getPacjobAttach(), PacJobAttachType.getType(pacjobAttachFilter));
                                                } else {
                                                    pacJobAttachList = pacJob.getPacjobAttach();
                                                }
                                                if (BeanUtils.isNotEmpty(pacJobAttachList) && pacJobAttachList.size() > 0) {
                                                    viewPagerPacJobAttachSliderAdapter.setPacJobAttachList(pacJobAttachList);
                                                    // Example: four photos, delete at position 3. The
                                                    // new list has three, and the pager moves to 2,
                                                    // whose page-selected event updates the label to "3
                                                    // / 3".
                                                    if (currentPosition > 0) {
                                                        // This holds only if the pager has not moved since
                                                        // the click. If the user swiped while the request
                                                        // was running, the pager stays where it is, and the
                                                        // count and the delete target follow the new list.
                                                        if (pos == currentPosition)
                                                            viewPager.setCurrentItem(currentPosition - 1);
                                                        else
                                                            displayMetaInfo(currentPosition);
                                                    } else {
                                                        // At position 0 the pager does not move, but a new
                                                        // attachment now sits there. The page is redrawn and
                                                        // its label and target set by hand. Deleting the
                                                        // first of four shows "1 / 3".
                                                        viewPagerPacJobAttachSliderAdapter.refreshItem(currentPosition);
                                                        displayMetaInfo(currentPosition);
                                                    }
                                                } else {
                                                    // Every attachment of the filtered type has been
                                                    // deleted, so there is nothing left to show.
                                                    PacJobAttachSliderDialogFragment.this.dismiss();
                                                }
                                            } else {
                                                PacJobAttachSliderDialogFragment.this.dismiss();
                                            }
                                        } catch (Exception ex) {
                                            // Any failure while rebuilding the slider is reported
                                            // in an error alert with the exception message, and
                                            // the slider stays open.
                                            ex.printStackTrace();
                                            DialogUtils.showAlertDialog(getActivity(), getString(R.string.title_error), ex.getMessage());
                                        }
                                    }

                                    @Override
                                    public void OnError(String error) {
                                        DialogUtils.dismissProgressDialog();
                                        // The request failed. The progress dialog closes and the
                                        // server's error text is shown, leaving the slider and its
                                        // list as they were.
                                        DialogUtils.showAlertDialog(getActivity(), getString(R.string.title_error), error);
                                    }
                                });
                    }
                }, new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {
                        // Cancel closes only the confirmation and sends no request.
                        dialog.dismiss();
                    }
                }, getString(R.string.confirm), getString(R.string.cancel));

            }
        }
    }

    @Override
    public void onDestroy() {
        // The static field no longer keeps a destroyed slider.
        if (instance == this) instance = null;
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is built, so it goes in onCreate. It makes the
        // slider full screen with no title bar.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    /**
     * Receives the job returned after a deletion, or an empty PacJob when the response was null.
     */
    public interface OnDeletePacJobAttachListener {
        void onDeleted(PacJob pacJob);
    }
}
