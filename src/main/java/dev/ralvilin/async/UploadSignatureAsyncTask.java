/*
 * Saves a signature bitmap as a PNG in the app's temp directory and uploads it for a PacJob, with
 * a signature type derived from the job and its status code. doInBackground creates the
 * directories and saves the file, and ImageUtils reports the written path to uploadSignature,
 * which builds the multipart request. The shared responseAsyncListener stores the server's PacJob
 * and calls onPostExecute. On success that deletes the temp file and hands the job to
 * onUploadSignatureSuccess; on failure it shows errorMsg in an alert.
 */
package dev.ralvilin.async;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import dev.ralvilin.R;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.api.model.PacJobZone;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.common.util.FilesUtils;
import dev.ralvilin.common.util.ImageUtils;
import dev.ralvilin.data.PacJobStatusCode;
import dev.ralvilin.data.SignatureType;
import dev.ralvilin.manager.PacJobButtonManager;

import java.io.File;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadSignatureAsyncTask extends AsyncTask<Void, Boolean, Boolean> {

    private String errorMsg;
    /**
     * uploadSignature sets this from the saved path. The file is deleted only after a successful
     * upload, so a failed one leaves it on disk.
     */
    private File signatureFile;

    private Activity activity;
    private Bitmap signature;
    private PacJob pacJob;
    private PacJobZone pacJobZone;

    /**
     * This is computed once in the constructor and left null for an empty job. uploadSignature
     * passes it to DataUtils to choose the signature type.
     */
    private PacJobStatusCode pacJobStatusCode;
    private PacJobButtonManager.OnUploadSignatureSuccess onUploadSignatureSuccess;

    public UploadSignatureAsyncTask(Activity activity, PacJob pacJob, Bitmap signature, PacJobButtonManager.OnUploadSignatureSuccess onUploadSignatureSuccess){
        // No zone is given, so the upload carries no zone id part.
        this(activity, pacJob, null, signature, onUploadSignatureSuccess);
    }

    public UploadSignatureAsyncTask(Activity activity, PacJob pacJob, PacJobZone pacJobZone, Bitmap signature, PacJobButtonManager.OnUploadSignatureSuccess onUploadSignatureSuccess){
        this.activity = activity;
        this.signature = signature;
        this.pacJob = pacJob;
        this.pacJobZone = pacJobZone;
        this.onUploadSignatureSuccess = onUploadSignatureSuccess;

        if(BeanUtils.isNotEmpty(pacJob)){
            this.pacJobStatusCode = DataUtils.getPacJobStatusCode(this.pacJob);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        DialogUtils.showProgressDialog(activity, null, activity.getString(R.string.uploading), false);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Each job has its own file; for example, pac id 42 gives signature_temp_42.png under
        // DIR_APP_TMP, and a second signature for the same job writes to that same path.
        String path = AppConstant.DIR_APP_TMP + File.separator + "signature_temp_" + pacJob.getPacId() + ".png";
        try {
            // The root and temp directories are each created when missing, root first, before the
            // PNG is written into the temp one.
            if(!FilesUtils.isExist(AppConstant.DIR_APP_ROOT)){
                FilesUtils.createDirectory(AppConstant.DIR_APP_ROOT);
            }

            if(!FilesUtils.isExist(AppConstant.DIR_APP_TMP)){
                FilesUtils.createDirectory(AppConstant.DIR_APP_TMP);
            }

            //Save signature file ...
            ImageUtils.saveImageFile(activity, path, signature, Bitmap.CompressFormat.PNG, new ImageUtils.OnImageGeneratedListeners() {
                @Override
                public void onImageGenerated(String filePath) {
                    // The upload starts only once ImageUtils reports the written path, and it uses
                    // that reported path rather than the one built above.
                    uploadSignature(filePath);
                }
            });

        }catch(Exception e)
        {
            e.printStackTrace();
            errorMsg = e.getMessage();
            // A false result reaches onPostExecute through the framework, which shows the
            // exception message if it is not empty.
            return false;
        }

        // Null means the result will come from responseAsyncListener, so the framework's own
        // onPostExecute call does nothing.
        return null;
    }

    @Override
    protected void onPostExecute(Boolean status) {
        if (status != null) {
            DialogUtils.dismissProgressDialog();
            if (!status) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    DialogUtils.showAlertDialog(activity, activity.getString(R.string.title_error), errorMsg);
                }
            } else {
                try{
                    if(signatureFile != null) {
                        signatureFile.delete();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }

                if(onUploadSignatureSuccess != null){
                    onUploadSignatureSuccess.uploadSuccess(pacJob);
                }
            }
            super.onPostExecute(status);
        }
    }

    /**
     * One listener serves both upload variants. It replaces pacJob with the server's copy before
     * reporting success, so the callback gets the updated job.
     */
    private ResponseAsyncListener responseAsyncListener = new ResponseAsyncListener<PacJob>(){
        @Override
        public void OnSuccess(PacJob data) {
            pacJob = data;
            onPostExecute(true);
        }

        @Override
        public void OnError(String error) {
            errorMsg = error;
            onPostExecute(false);
        }
    };

    private void uploadSignature(String filePath){
        signatureFile = new File(filePath);

        RequestBody signatureRequestBody = ApiRequester.createRequestBodyImage(signatureFile);

        MultipartBody.Part signaturePart = ApiRequester.createFormData("signature", signatureFile.getName(), signatureRequestBody);

        RequestBody pacIdPart = ApiRequester.createRequestBodyParam(Integer.toString(pacJob.getPacId()));
        String signatureType = DataUtils.getSignatureType(pacJob, pacJobStatusCode);
        RequestBody typePart = ApiRequester.createRequestBodyParam(signatureType);

        // A zone id part is sent only when all three hold: the job has multiple destinations, the
        // signature type equals ZONE ignoring case, and a non-empty zone was given. Otherwise the
        // zone part is null.
        if(pacJob.isMultiDest() && SignatureType.ZONE.getType().equalsIgnoreCase(signatureType) && BeanUtils.isNotEmpty(pacJobZone)){
            RequestBody zoneIdPart = ApiRequester.createRequestBodyParam(Integer.toString(pacJobZone.getZoneId()));
            ApiRequester.Request(ApiRequester.getService().uploadPacJobSignature(pacIdPart, zoneIdPart, typePart, signaturePart), PacJob.class, responseAsyncListener);
        }else{
            ApiRequester.Request(ApiRequester.getService().uploadPacJobSignature(pacIdPart, null, typePart, signaturePart), PacJob.class, responseAsyncListener);
        }
    }

}
