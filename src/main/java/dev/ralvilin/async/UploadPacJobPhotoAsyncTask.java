/*
 * Uploads one photo file for a PacJob as a multipart request carrying the pac id, the photo type
 * and an optional zone id, under a progress dialog. The PacJob the server returns replaces the one
 * held here and goes to onUploadSuccess, while errors reach onUploadFailed with a message. Request
 * outcomes arrive through the listener calling onPostExecute directly, while local failures return
 * false from doInBackground and reach onPostExecute through the framework.
 */
package dev.ralvilin.async;

import android.app.Activity;
import android.os.AsyncTask;

import dev.ralvilin.R;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.common.util.DialogUtils;

import java.io.File;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadPacJobPhotoAsyncTask extends AsyncTask<Void, Boolean, Boolean> {

    /**
     * These callbacks run from onPostExecute after the dialog is dismissed. The listener passed in
     * may be null, in which case nothing is notified.
     */
    public interface OnUploadPhotoListeners{
        void onUploadSuccess(PacJob pacJob);
        void onUploadFailed(String error);
    }

    private Activity activity;
    private PacJob pacJob;
    private int photoType;
    private String dest;
    private String errorMsg;
    private Integer zoneId;
    private OnUploadPhotoListeners onUploadPhotoListeners;

    public UploadPacJobPhotoAsyncTask(Activity activity, PacJob pacJob, int photoType, Integer zoneId, String dest, OnUploadPhotoListeners onUploadPhotoListeners){
        this.activity = activity;
        this.dest = dest;
        this.pacJob = pacJob;
        this.photoType = photoType;
        this.zoneId = zoneId;
        this.onUploadPhotoListeners = onUploadPhotoListeners;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A progress dialog that is already showing is reused by changing its text, instead of
        // opening another.
        if(DialogUtils.isProgressDialogVisible()){
            DialogUtils.setProgressDialogMessage(activity.getString(R.string.uploading));
        }else{
            DialogUtils.showProgressDialog(activity, null, activity.getString(R.string.uploading), false);
        }
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        try {
            File imageFile = new File(dest);

            RequestBody imageRequestBody = ApiRequester.createRequestBodyImage(imageFile);

            // A null body from createRequestBodyImage ends the task with EMPTY_PHOTO as the error,
            // and no request is sent.
            if(imageRequestBody != null) {

                MultipartBody.Part imagePart = ApiRequester.createFormData("photo", imageFile.getName(), imageRequestBody);

                RequestBody pacIdPart = ApiRequester.createRequestBodyParam(Integer.toString(pacJob.getPacId()));
                RequestBody typePart = ApiRequester.createRequestBodyParam(Integer.toString(photoType));
                RequestBody zoneIdPart = null;

                // A null, zero or negative zone id sends no zone part.
                if(zoneId != null && zoneId > 0){
                    zoneIdPart = ApiRequester.createRequestBodyParam(Integer.toString(zoneId));
                }

                ApiRequester.Request(ApiRequester.getService().uploadPacJobPhoto(pacIdPart, zoneIdPart, typePart, imagePart), PacJob.class, new ResponseAsyncListener<PacJob>() {
                    @Override
                    public void OnSuccess(PacJob data) {
                        // The response replaces the PacJob given to the constructor, so
                        // onUploadSuccess receives the server's copy.
                        pacJob = data;
                        onPostExecute(true);
                    }

                    @Override
                    public void OnError(String error) {
                        errorMsg = error;
                        onPostExecute(false);
                    }
                });
            }else{
                errorMsg = "EMPTY_PHOTO";
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
            // Any exception, such as one thrown while building the parts, ends the task with its
            // message as the error.
            errorMsg = e.getMessage();
            return false;
        }
        // Null means the request was sent, so the framework's onPostExecute call does nothing and
        // the listener supplies the result later.
        return null;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        if (status != null) {
            DialogUtils.dismissProgressDialog();
            if(onUploadPhotoListeners != null){
                if(status){
                    onUploadPhotoListeners.onUploadSuccess(pacJob);
                }else{
                    onUploadPhotoListeners.onUploadFailed(errorMsg);
                }
            }
            super.onPostExecute(status);
        }
    }
}
