/*
 * Shows a dialog with two weight-photo slots, before and after, for one zone of a job. It loads
 * the zone's existing attachments with Glide, and lets the user view, take, save or delete each
 * photo depending on the job's status. onCreateView must run first because it binds the views and
 * creates cameraManager; onActivityCreated then reads the arguments and renders. A new photo goes
 * from the slot listener through the camera and onActivityResult to an upload task. Both an upload
 * and a delete return a job that loadPacJob renders again, and pacJob, pacJobZone,
 * pacJobStatusCode and photoErrorId are shared by all these paths.
 */
package dev.ralvilin.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.frosquivel.magicalcamera.MagicalCamera;
import com.google.firebase.crash.FirebaseCrash;

import dev.ralvilin.R;
import dev.ralvilin.adapter.ContextMenuAdapter;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.api.model.PacJobAttach;
import dev.ralvilin.api.model.PacJobZone;
import dev.ralvilin.async.UploadPacJobPhotoAsyncTask;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.common.util.ImageUtils;
import dev.ralvilin.data.PacJobAttachType;
import dev.ralvilin.data.PacJobStatusCode;
import dev.ralvilin.fragment.PacJobAttachSliderDialogFragment;
import dev.ralvilin.manager.CameraManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.parceler.Parcels;

public class VehicleWeightPictureDialog extends DialogFragment {

	/**
	 * A public no-argument constructor lets the fragment framework recreate the dialog; the data
	 * comes from the arguments bundle, not from constructor parameters.
	 */
	public VehicleWeightPictureDialog() {
	}

	/**
	 * Optional callback for the OK button. When it is null the dialog simply closes.
	 */
	private onDialogDismiss onDialogDismiss;

	private Button btnOk;
	private ImageView photoWeightBefore;
	private ImageView photoWeightAfter;
	private TextView txtPhotoWeightBefore;
	private TextView txtPhotoWeightAfter;
	private TextView txtPhotoWeightDateBefore;
	private TextView txtPhotoWeightDateAfter;
	private TextView txtPhotoWeightLocation;

	private PacJob pacJob;
	private PacJobZone pacJobZone;
	private PacJobStatusCode pacJobStatusCode;
	/**
	 * Keyed by attachment id. An entry holds true while the latest Glide load for that attachment
	 * has failed; GlideRequestListener writes it and the save-picture choice reads it.
	 */
	private Map<Integer, Boolean> photoErrorId = new HashMap<Integer, Boolean>();

	/**
	 * These request codes go to the camera and return in onActivityResult, where they pick the
	 * before or after slot; the slot listeners also use them to tell the two slots apart.
	 */
	public static final int REQUEST_CODE_TAKE_WEIGHT_PHOTO_BEFORE = 22;
	public static final int REQUEST_CODE_TAKE_WEIGHT_PHOTO_AFTER = 23;
	private CameraManager cameraManager;
	/**
	 * One builder is reused for every long-press menu, while the adapter is replaced on each
	 * press; onChoiceSelected reads the current adapter to turn a clicked position into a menu
	 * code.
	 */
	private AlertDialog.Builder weightPhotoChoiceDialogBuilder;
	private ContextMenuAdapter weightPhotoChoiceAdapter;
	/**
	 * Built in initialData, so initialData must run before initialView starts any image load.
	 */
	private RequestOptions glideRequestOptions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_vehicle_weight_picture,
				container, false);

		photoWeightBefore = (ImageView) v.findViewById(R.id.photoWeightBefore);
		photoWeightAfter = (ImageView) v.findViewById(R.id.photoWeightAfter);
		txtPhotoWeightBefore = (TextView) v.findViewById(R.id.txtPhotoWeightBefore);
		txtPhotoWeightAfter = (TextView) v.findViewById(R.id.txtPhotoWeightAfter);
		txtPhotoWeightDateBefore = (TextView) v.findViewById(R.id.txtPhotoWeightDateBefore);
		txtPhotoWeightDateAfter = (TextView) v.findViewById(R.id.txtPhotoWeightDateAfter);
		txtPhotoWeightLocation = (TextView) v.findViewById(R.id.txtPhotoWeightLocation);

		btnOk = (Button) v.findViewById(R.id.btnOk);
		// Hands the listener the current pacJob, which loadPacJob may have replaced after an
		// upload or a delete, and only then closes the dialog.
		btnOk.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				if (onDialogDismiss != null) {
					onDialogDismiss.beforeDismiss(pacJob);
				}
				dismiss();
			}
		});

		// The slot listeners, onActivityResult, onRequestPermissionsResult and the upload callback
		// all use this one instance, so the captured bitmap lives here between taking a photo and
		// uploading it.
		cameraManager = new CameraManager(getActivity(), 60);
		weightPhotoChoiceDialogBuilder = new AlertDialog.Builder(getContext(), R.style.AppAlertDialog);

		return v;
	}

	public void setOnDialogDismiss(onDialogDismiss event) {
		this.onDialogDismiss = event;
	}

	/**
	 * Reads the Parceler-wrapped "PACJOB" and "PACJOB_ZONE" arguments. The status code is derived
	 * only when a job was unwrapped; otherwise pacJobStatusCode stays null, none of the
	 * closed-state checks match, and the slots act as editable.
	 */
	private void initialData() {
		Bundle bundle = getArguments();
		if (BeanUtils.isNotEmpty(bundle)) {
			pacJob = Parcels.unwrap(bundle.getParcelable("PACJOB"));
			if (pacJob != null) {
				pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);
			}
			pacJobZone = Parcels.unwrap(bundle.getParcelable("PACJOB_ZONE"));
		}

		glideRequestOptions = new RequestOptions()
				.centerInside()
				.placeholder(R.drawable.ic_action_three_dot_gray)
				.error(R.drawable.ic_action_explanation_red);
	}

	private void initialView() {
		if (BeanUtils.isNotEmpty(pacJobZone)) {
			// Shows "-" when the zone name is empty.
			txtPhotoWeightLocation.setText(!TextUtils.isEmpty(pacJobZone.getZoneName()) ? pacJobZone.getZoneName() : "-");
			// A zone type other than 0 or 1 leaves the slot titles as the layout defines them.
			if (BeanUtils.isNotEmpty(pacJobZone.getZoneType())) {
				// zone type 0 = receive, 1 = shipping
				switch (pacJobZone.getZoneType()) {
					case 0:
						txtPhotoWeightBefore.setText(getString(R.string.title_weight_receive_before));
						txtPhotoWeightAfter.setText(getString(R.string.title_weight_receive_after));
						break;
					case 1:
						txtPhotoWeightBefore.setText(getString(R.string.title_weight_shipping_before));
						txtPhotoWeightAfter.setText(getString(R.string.title_weight_shipping_after));
						break;
				}
			}
		}

		// For a cancelled, finished or closed job the slots start blank; otherwise they start with
		// the tinted camera-plus icon as a prompt. Slots that have an attachment are overwritten
		// by the Glide loads below.
		if (pacJobStatusCode == PacJobStatusCode.CANCELLED || pacJobStatusCode == PacJobStatusCode.FINISHED || pacJobStatusCode == PacJobStatusCode.CLOSED) {
			photoWeightBefore.setImageDrawable(null);
			photoWeightAfter.setImageDrawable(null);
		} else {
			photoWeightBefore.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_camera_plus_theme));
			photoWeightAfter.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_camera_plus_theme));
			DataUtils.applyDrawableToThemeColorPrimary(getActivity(), photoWeightBefore.getDrawable());
			DataUtils.applyDrawableToThemeColorPrimary(getActivity(), photoWeightAfter.getDrawable());
		}
		// Dates are cleared because loadPacJob calls this method again, and a slot whose
		// attachment was deleted must not keep the old date.
		txtPhotoWeightDateBefore.setText(null);
		txtPhotoWeightDateAfter.setText(null);

		// New listeners are made on every render, so a slot with no matching attachment ends up
		// with a null attachment, which makes a tap open the camera.
		OnClickWeightPhotoListeners clickWeightPhotoBeforeListener = new OnClickWeightPhotoListeners(REQUEST_CODE_TAKE_WEIGHT_PHOTO_BEFORE);
		OnClickWeightPhotoListeners clickWeightPhotoAfterListener = new OnClickWeightPhotoListeners(REQUEST_CODE_TAKE_WEIGHT_PHOTO_AFTER);

		if (BeanUtils.isNotEmpty(pacJobZone) && BeanUtils.isNotEmpty(pacJobZone.getZoneAttach())) {
			for (PacJobAttach pacJobAttach : pacJobZone.getZoneAttach()) {
				// Attachments without a path or a name are skipped, and their slot keeps its
				// placeholder.
				if (!TextUtils.isEmpty(pacJobAttach.getPath()) && !TextUtils.isEmpty(pacJobAttach.getName())) {
					// Ends up as "( dd/MM/yyyy HH:mm:ss )" around the formatted created date, or
					// as an empty string when there is no date.
					StringBuilder photoDate = new StringBuilder();

					if (BeanUtils.isNotEmpty(pacJobAttach.getCreatedDate())) {
						photoDate.append("( ");
						photoDate.append(DateUtils.formatDate(pacJobAttach.getCreatedDate(), "dd/MM/yyyy HH:mm:ss"));
						photoDate.append(" )");
					}

					String download_path = DataUtils.generatePacJobAttachURL(pacJobAttach);
					// The request shows the three-dot placeholder while loading and the red icon
					// on error; its listener records the outcome under this attachment id.
					RequestBuilder<Drawable> glideRequestBuilder = Glide.with(getActivity())
							.load(download_path)
							.apply(glideRequestOptions)
							.listener(new GlideRequestListener(pacJobAttach.getAttachId()));

					PacJobAttachType pacJobAttachType = PacJobAttachType.getType(pacJobAttach.getType());
					// The attachment type decides the slot. If two attachments map to the same
					// slot, the later one in the list wins, because each overwrites the image,
					// date and listener attachment. For other types into() is never called, so
					// their request never starts.
					if (pacJobAttachType == PacJobAttachType.WEIGHT_BEFORE_RECEIVE
							|| pacJobAttachType == PacJobAttachType.WEIGHT_BEFORE_SHIPPING) {
						glideRequestBuilder.into(photoWeightBefore);
						txtPhotoWeightDateBefore.setText(photoDate.toString());
						clickWeightPhotoBeforeListener.setPacJobAttach(pacJobAttach);
					} else if (pacJobAttachType == PacJobAttachType.WEIGHT_AFTER_RECEIVE
							|| pacJobAttachType == PacJobAttachType.WEIGHT_AFTER_SHIPPING) {
						glideRequestBuilder.into(photoWeightAfter);
						txtPhotoWeightDateAfter.setText(photoDate.toString());
						clickWeightPhotoAfterListener.setPacJobAttach(pacJobAttach);
					}
				}
			}
		}

		// Each slot uses one listener object for both tap and long press, so both actions see the
		// same attachment.
		photoWeightBefore.setOnClickListener(clickWeightPhotoBeforeListener);
		photoWeightBefore.setOnLongClickListener(clickWeightPhotoBeforeListener);
		photoWeightAfter.setOnClickListener(clickWeightPhotoAfterListener);
		photoWeightAfter.setOnLongClickListener(clickWeightPhotoAfterListener);
	}

	/**
	 * Called with the job returned after an upload or a delete, and a null job is ignored. The
	 * current zone is replaced by the zone in the new job with the same zone id; if none matches,
	 * the old zone object is kept. The whole view is then rendered again.
	 */
	private void loadPacJob(PacJob _pacJob) {
		if (BeanUtils.isNotNull(_pacJob)) {
			pacJob = _pacJob;
		} else {
			return;
		}

		if (pacJob != null) {
			pacJobStatusCode = DataUtils.getPacJobStatusCode(pacJob);
		} else {
			return;
		}

		// update pacJobZone
		if (BeanUtils.isNotEmpty(pacJob.getPacjobZone())) {
			for (PacJobZone _pacJobZone : pacJob.getPacjobZone()) {
				if (pacJobZone.getZoneId() == _pacJobZone.getZoneId()) {
					pacJobZone = _pacJobZone;
					break;
				}
			}
		}

		initialView();
	}

	/**
	 * Runs after onCreateView, so the views and cameraManager already exist when data is read and
	 * rendered.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initialData();
		initialView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// cameraManager handles the result first, so the captured bitmap is ready for
		// saveWeightPhotoAndUpload.
		cameraManager.resultTakePhoto(requestCode, resultCode, data);

		// photo types: 1/2 = before/after receive, 3/4 = before/after shipping
		if (resultCode == Activity.RESULT_OK) {
			// For example, request code 22 in a zone of type 1 uploads as WEIGHT_BEFORE_SHIPPING.
			// A result other than RESULT_OK, or a zone type other than 0 or 1, uploads nothing.
			if (requestCode == REQUEST_CODE_TAKE_WEIGHT_PHOTO_BEFORE) {
				switch (pacJobZone.getZoneType()) {
					case 0:
						saveWeightPhotoAndUpload(PacJobAttachType.WEIGHT_BEFORE_RECEIVE.getValue());
						break;
					case 1:
						saveWeightPhotoAndUpload(PacJobAttachType.WEIGHT_BEFORE_SHIPPING.getValue());
						break;
				}
			} else {
				if (requestCode == REQUEST_CODE_TAKE_WEIGHT_PHOTO_AFTER) {
					switch (pacJobZone.getZoneType()) {
						case 0:
							saveWeightPhotoAndUpload(PacJobAttachType.WEIGHT_AFTER_RECEIVE.getValue());
							break;
						case 1:
							saveWeightPhotoAndUpload(PacJobAttachType.WEIGHT_AFTER_SHIPPING.getValue());
							break;
					}
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		cameraManager.resultPermissionRequest(requestCode, permissions, grantResults);
	}

	/**
	 * Does nothing when no bitmap has been captured. The progress dialog is dismissed here only
	 * when the save returns an empty path or throws; an exception's message is shown as a toast.
	 */
	private void saveWeightPhotoAndUpload(int photoType) {
		if (BeanUtils.isNotEmpty(cameraManager.getPhotoAsBitmap())) {
			DialogUtils.showProgressDialog(getActivity(), null, getString(R.string.saving), false);

			try {
				// The photo is stored with JPEG quality 50 and size limits 720 and 480, then
				// uploaded from that temp path. An empty path skips the upload and dismisses the
				// progress dialog here.
				String originalPicPath = cameraManager.savePhotoWithCompress("temp", AppConstant.DIR_APP_TMP, MagicalCamera.JPEG, 50, 720, 480);
				if (!TextUtils.isEmpty(originalPicPath)) {
					// The listener keeps the photo type so that it can fill the right slot on
					// success. THREAD_POOL_EXECUTOR runs the task in parallel rather than on
					// AsyncTask's default serial executor.
					UploadPacJobPhotoAsyncTask task = new UploadPacJobPhotoAsyncTask(getActivity(), pacJob,
							photoType, pacJobZone.getZoneId(), originalPicPath, new OnUploadPhotoListeners(photoType));
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					DialogUtils.dismissProgressDialog();
				}
			} catch (Exception ex) {
				DialogUtils.dismissProgressDialog();
				ex.printStackTrace();
				AppUtils.showToast(getActivity(), ex.getMessage());
			}
		}
	}

	/**
	 * Opens the attachment slider with a one-item list at position 0, filtered to this
	 * attachment's type. pacJobStatusCode must be non-null for name(). A delete made in the slider
	 * comes back through onDeletePacJobAttachListener.
	 */
	private void viewWeightPhoto(PacJobAttach pacJobAttach) {
		ArrayList<PacJobAttach> pacJobAttachList = new ArrayList<>();
		pacJobAttachList.add(pacJobAttach);

		if (pacJobAttachList.size() > 0) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("PACJOB_ATTACH_LIST", Parcels.wrap(pacJobAttachList));
			bundle.putInt("PACJOB_ATTACH_POSITION", 0);
			bundle.putInt("PACJOB_ATTACH_TYPE_FILTER", pacJobAttach.getType());
			bundle.putString("PACJOB_STATUS_CODE", pacJobStatusCode.name());
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			PacJobAttachSliderDialogFragment newFragment = PacJobAttachSliderDialogFragment.newInstance();
			newFragment.setArguments(bundle);
			newFragment.setOnDeletePacJobAttachListener(onDeletePacJobAttachListener);
			newFragment.show(ft, VehicleWeightPictureDialog.this.getClass().getSimpleName());
		}
	}

	/**
	 * Asks for confirmation, then deletes by the attachment's job id and attachment id. The job
	 * returned on success is rendered through onDeletePacJobAttachListener, and an exception
	 * during that refresh is shown as an error alert; cancelling only closes the confirmation.
	 */
	private void deleteWeightPhoto(final PacJobAttach pacJobAttach) {
		if (BeanUtils.isNotEmpty(pacJobAttach)) {
			DialogUtils.showConfirmDialog(getActivity(),
					getString(R.string.confirm_delete_photo),
					new DialogUtils.OnOneClickListener() {
						@Override
						public void onOneClick(DialogInterface dialog, int which) {
							DialogUtils.showProgressDialog(getActivity(), null, getString(R.string.deleting), false);

							ApiRequester.Request(
									ApiRequester.getService().deletePacJobPhoto(pacJobAttach.getPacId(), pacJobAttach.getAttachId()),
									PacJob.class,
									new ResponseAsyncListener<PacJob>() {
										@Override
										public void OnSuccess(PacJob result) {
											DialogUtils.dismissProgressDialog();

											try {
												if (onDeletePacJobAttachListener != null) {
													onDeletePacJobAttachListener.onDeleted(result);
												}
											} catch (Exception ex) {
												ex.printStackTrace();
												DialogUtils.showAlertDialog(getActivity(), getString(R.string.title_error), ex.getMessage());
											}
										}

										@Override
										public void OnError(String message) {
											DialogUtils.dismissProgressDialog();
											DialogUtils.showAlertDialog(
													getActivity(),
													getString(R.string.title_error),
													message);
										}
									});
						}
					},
					new DialogUtils.OnOneClickListener() {
						@Override
						public void onOneClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					},
					getString(R.string.confirm), getString(R.string.cancel)
			);
		}
	}

	/**
	 * Shared by the slider and deleteWeightPhoto, so every delete refreshes this dialog through
	 * loadPacJob.
	 */
	private PacJobAttachSliderDialogFragment.OnDeletePacJobAttachListener onDeletePacJobAttachListener = new PacJobAttachSliderDialogFragment.OnDeletePacJobAttachListener() {
		@Override
		public void onDeleted(PacJob pacJob) {
			loadPacJob(pacJob);
		}
	};

	/**
	 * One instance per slot. photoCode is both the camera request code and the before/after
	 * selector, and a null pacJobAttach means the slot has no photo yet.
	 */
	private class OnClickWeightPhotoListeners extends OnOneClickListener implements View.OnLongClickListener {
		private int photoCode;
		private PacJobAttach pacJobAttach;
		// menu codes: 1 = save picture, 2 = take photo, 3 = delete
		private DialogUtils.OnOneClickListener onChoiceSelected = new DialogUtils.OnOneClickListener() {
			@Override
			public void onOneClick(DialogInterface dialog, int which) {
				if (weightPhotoChoiceAdapter != null) {
					ContextMenuAdapter.MenuChoice menuChoice = weightPhotoChoiceAdapter.getItem(which);
					if (menuChoice != null) {
						switch (menuChoice.getCode()) {
							case 1: {
								ImageView imageView;
								// Any code other than the before code selects the after slot.
								if (photoCode == REQUEST_CODE_TAKE_WEIGHT_PHOTO_BEFORE) {
									imageView = photoWeightBefore;
								} else {
									imageView = photoWeightAfter;
								}

								if (BeanUtils.isNotEmpty(pacJobAttach) && BeanUtils.isNotEmpty(imageView)) {
									try {
										// Refuses to save when the latest load of this attachment
										// failed, because the view then holds the error icon
										// instead of the photo.
										if (BeanUtils.isNotEmpty(photoErrorId.get(pacJobAttach.getAttachId())) && photoErrorId.get(pacJobAttach.getAttachId())) {
											AppUtils.showToast(getActivity(), getString(R.string.error_cannot_save_picture_please_try_again));
											return;
										}

										// Saves the bitmap already shown in the slot instead of
										// downloading the file again. Any exception here,
										// including from the cast, ends in the same error toast.
										Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
										DataUtils.downloadPhoto(getActivity(), bitmap, new ImageUtils.OnImageGeneratedListeners() {
											@Override
											public void onImageGenerated(String path) {
												AppUtils.showToast(getActivity(), getString(R.string.info_picture_saved));
											}
										});
									} catch (Exception ex) {
										ex.printStackTrace();
										AppUtils.showToast(getActivity(), getString(R.string.error_cannot_save_picture_please_try_again));
									}
								}
							}
							break;
							case 2:
								cameraManager.takePhotoInFragment(VehicleWeightPictureDialog.this, photoCode);
								break;
							case 3:
								deleteWeightPhoto(pacJobAttach);
								break;
						}
					}
				}
				// The menu closes after any choice, including a code that matches no case.
				dialog.dismiss();
			}
		};

		public OnClickWeightPhotoListeners(int photoCode) {
			this.photoCode = photoCode;
		}

		public PacJobAttach getPacJobAttach() {
			return pacJobAttach;
		}

		public void setPacJobAttach(PacJobAttach pacJobAttach) {
			this.pacJobAttach = pacJobAttach;
		}

		@Override
		public void onOneClick(View v) {
			try {
				if (pacJobStatusCode == PacJobStatusCode.CANCELLED || pacJobStatusCode == PacJobStatusCode.FINISHED || pacJobStatusCode == PacJobStatusCode.CLOSED) {
					if (BeanUtils.isNotEmpty(pacJobAttach)) {
						viewWeightPhoto(pacJobAttach);
					}
				} else {
					if (BeanUtils.isNotEmpty(pacJobAttach)) {
						viewWeightPhoto(pacJobAttach);
					} else {
						cameraManager.takePhotoInFragment(VehicleWeightPictureDialog.this, photoCode);
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				FirebaseCrash.report(ex);
			}
		}

		@Override
		public boolean onLongClick(View v) {
			try {
				ArrayList<ContextMenuAdapter.MenuChoice> menuList = new ArrayList<>();

				// UNKNOWN also counts as read-only here, unlike in the tap handler. Read-only
				// offers only save and only when a photo exists; editable offers take-photo for an
				// empty slot, and save, take-photo and delete for a filled one.
				if (pacJobStatusCode == PacJobStatusCode.CANCELLED || pacJobStatusCode == PacJobStatusCode.FINISHED || pacJobStatusCode == PacJobStatusCode.CLOSED || pacJobStatusCode == PacJobStatusCode.UNKNOWN) {
					if (BeanUtils.isNotEmpty(pacJobAttach)) { // attach exists
						menuList.add(new ContextMenuAdapter.MenuChoice(getString(R.string.title_save_picture), 1));
					}
				} else {
					if (pacJobAttach == null) { // new attach
						menuList.add(new ContextMenuAdapter.MenuChoice(getString(R.string.title_take_photo), 2));
					} else {
						menuList.add(new ContextMenuAdapter.MenuChoice(getString(R.string.title_save_picture), 1));
						menuList.add(new ContextMenuAdapter.MenuChoice(getString(R.string.title_take_photo), 2));
						menuList.add(new ContextMenuAdapter.MenuChoice(getString(R.string.delete), 3));
					}
				}

				// An empty menu shows nothing and returns false, leaving the long press
				// unconsumed.
				if (menuList.size() > 0) {
					weightPhotoChoiceAdapter = new ContextMenuAdapter(getActivity(), menuList);
					weightPhotoChoiceDialogBuilder.setAdapter(weightPhotoChoiceAdapter, onChoiceSelected);
					weightPhotoChoiceDialogBuilder.create().show();

					return true;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				FirebaseCrash.report(ex);
			}

			return false;
		}
	}

	/**
	 * Bound to the photo type chosen in onActivityResult, so the result lands in the slot that
	 * started the capture.
	 */
	class OnUploadPhotoListeners implements UploadPacJobPhotoAsyncTask.OnUploadPhotoListeners {
		private int photoType;

		public OnUploadPhotoListeners(int _photoType) {
			photoType = _photoType;
		}

		@Override
		public void onUploadSuccess(PacJob _pacJob) {
			// The returned job is rendered first, which resets the views and starts Glide loads;
			// the captured bitmap is then put into the slot for the uploaded type.
			loadPacJob(_pacJob);

			switch (photoType) {
				case 1:
				case 3:
					cameraManager.showPhotoToImageView(photoWeightBefore);
					break;
				case 2:
				case 4:
					cameraManager.showPhotoToImageView(photoWeightAfter);
					break;
			}
		}

		@Override
		public void onUploadFailed(String errorMessage) {
			// Shows the upload task's error message in an alert.
			DialogUtils.showAlertDialog(getActivity(), getString(R.string.title_error), errorMessage);
		}
	}

	/**
	 * Both callbacks return false, so Glide still applies the error drawable or the loaded image
	 * to the target as usual.
	 */
	class GlideRequestListener implements RequestListener<Drawable> {
		private int attachId;

		public GlideRequestListener(int _attachId) {
			attachId = _attachId;
		}

		@Override
		public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
			// Marks the attach id as failed so "save picture" refuses it. A later successful
			// load clears the mark.
			photoErrorId.put(attachId, true);
			return false;
		}

		@Override
		public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
			photoErrorId.remove(attachId);
			return false;
		}
	}

	/**
	 * Called only from the OK button, before dismiss(), with the job as loadPacJob last left it.
	 */
	public interface onDialogDismiss {
		void beforeDismiss(PacJob pacJob);
	}
}
