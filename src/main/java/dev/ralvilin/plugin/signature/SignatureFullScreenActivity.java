/*
 * Shows a full-screen signature pad with an optional name field and enables confirm only once the
 * pad counts as signed and, when required, a name is typed. On confirm it saves the drawn bitmap
 * as a PNG in the app temp directory on a background task, then returns the file path, the name
 * and any caller extras as the activity result. onCreate binds views and listeners in initInstance
 * before loadIntentData reads the flags from the launching intent. The text watcher and the signed
 * listener share isSigned and the flags when they enable or disable confirm. Cancel clears the pad
 * and name and finishes with RESULT_CANCELED, while a failed save shows an error dialog and keeps
 * the screen open.
 */
package dev.ralvilin.plugin.signature;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.firebase.crash.FirebaseCrash;

import dev.ralvilin.R;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.activity.BaseActivity;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.FilesUtils;

import java.io.File;

public class SignatureFullScreenActivity extends BaseActivity {

    /**
     * Key of a nested bundle that onPostExecute copies into the result intent after a successful
     * save.
     */
    public static final String BUNDLE_KEY_EXTRA_BUNDLE = "SignatureDialog.EXTRA_BUNDLE";

    public static final String BUNDLE_KEY_IS_SIGNATURE_NAME_ENABLE = "SignatureDialog.IS_SIGNATURE_NAME_ENABLE";

    public static final String BUNDLE_KEY_IS_SIGNATURE_NAME_REQUIRED = "SignatureDialog.IS_SIGNATURE_NAME_REQUIRED";

    public static final String BUNDLE_KEY_IS_CHECK_SIGNED_REQUIRED = "SignatureDialog.IS_CHECK_SIGNED_REQUIRED";

    public static final String BUNDLE_KEY_SIGNATURE_TITLE = "SignatureDialog.SIGNATURE_TITLE";

    public static final String BUNDLE_KEY_SIGNATURE_FILE_PATH = "SignatureDialog.SIGNATURE_FILE_PATH";

    public static final String BUNDLE_KEY_SIGNATURE_NAME = "SignatureDialog.SIGNATURE_NAME";

    public static final int REQUEST_CODE_SIGNATURE_DIALOG_FULL_SCREEN = 153;

    /**
     * These true defaults hold only when loadIntentData skips its branch; once extras are read,
     * any missing key reads as false.
     */
    private boolean isSignatureNameEnabled = true, isSignatureNameRequired = true, isCheckSignedRequired = true;

    /**
     * Null when the caller supplied no nested bundle, in which case the result carries only path
     * and name.
     */
    private Bundle extraBundle;

    /**
     * Kept per screen, so a new screen starts unsigned whatever an earlier one signed.
     */
    private boolean isSigned = false;

    private TextView signatureTitle;

    private EditText signatureName;

    private Button btnConfirm, btnCancel, btnClear;

    private SignaturePad signaturePad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature_full_screen);

        // initInstance must run first, because loadIntentData writes into signatureTitle and
        // signatureName and changes the name field's visibility.
        initInstance();
        loadIntentData();
    }

    private void initInstance() {
        signaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        signatureName = (EditText) findViewById(R.id.signature_name);
        signatureTitle = (TextView) findViewById(R.id.titleSignature);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnClear = (Button) findViewById(R.id.btnClear);

        btnClear.setOnClickListener(new OnOneClickListener() {

            @Override
            public void onOneClick(View v) {
                // Clearing the pad fires the signed listener's onClear, which resets isSigned and
                // disables confirm.
                signaturePad.clear();
            }
        });

        btnCancel.setOnClickListener(new OnOneClickListener() {

            @Override
            public void onOneClick(View v) {
                if (signaturePad != null) {
                    signaturePad.clear();
                }

                if (signatureName != null) {
                    signatureName.setText(null);
                }
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnConfirm.setOnClickListener(new OnOneClickListener() {

            @Override
            public void onOneClick(View v) {
                // The bitmap and the typed name are captured here on the UI thread before the task
                // starts; the thread pool executor keeps the save from queuing behind other tasks
                // on the default serial executor.
                new SaveSignatureAsyncTask(signaturePad.getTransparentSignatureBitmap(true), signatureName.getText().toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // Both listeners change btnConfirm, so they are attached only after every button has been
        // looked up.
        signatureName.addTextChangedListener(defaultTextWatcher);
        signaturePad.setOnSignedListener(defaultOnSignedListeners);
    }

    private void loadIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (BeanUtils.isNotEmpty(bundle)) {
            // A missing or empty title falls back to the default title string.
            String title = TextUtils.isEmpty(bundle.getString(BUNDLE_KEY_SIGNATURE_TITLE)) ? getString(R.string.signature_dialog_title) : bundle.getString(BUNDLE_KEY_SIGNATURE_TITLE);
            signatureTitle.setText(title);
            isSignatureNameEnabled = bundle.getBoolean(BUNDLE_KEY_IS_SIGNATURE_NAME_ENABLE, false);
            // A hidden name cannot be typed, so it is required only while the field is shown.
            isSignatureNameRequired = isSignatureNameEnabled && bundle.getBoolean(BUNDLE_KEY_IS_SIGNATURE_NAME_REQUIRED, false);
            isCheckSignedRequired = bundle.getBoolean(BUNDLE_KEY_IS_CHECK_SIGNED_REQUIRED, false);
            // GONE also removes the field from the layout, not just from view.
            signatureName.setVisibility(isSignatureNameEnabled ? View.VISIBLE : View.GONE);
            extraBundle = bundle.getBundle(BUNDLE_KEY_EXTRA_BUNDLE);
        }
    }

    private TextWatcher defaultTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only a required name lets typing change confirm; otherwise the signed listener alone
            // decides. For example, signing and then typing "A" enables confirm, and erasing the
            // "A" disables it again.
            if (btnConfirm != null && isSignatureNameRequired) {
                if (TextUtils.isEmpty(s.toString())) {
                    btnConfirm.setEnabled(false);
                    btnConfirm.setBackgroundColor(SignatureFullScreenActivity.this.getResources().getColor(android.R.color.transparent));
                    btnConfirm.setTextColor(getResources().getColor(android.R.color.secondary_text_light_nodisable));
                } else {
                    if (isSigned && !TextUtils.isEmpty(s.toString())) {
                        isSigned = true;
                        btnConfirm.setEnabled(true);
                        btnConfirm.setBackground(getResources().getDrawable(R.drawable.button_dialog_theme));
                        btnConfirm.setTextColor(getResources().getColor(android.R.color.white));
                    }
                }
            }
        }
    };

    private SignaturePad.OnSignedListener defaultOnSignedListeners = new SignaturePad.OnSignedListener() {
        @Override
        public void onStartSigning() {
        }

        @Override
        public void onSigned() {
            //Event triggered when the pad is signed
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Without the drawn check, any stroke counts as signed; isSigned is set here
                    // on the worker thread while the button update waits for the UI thread.
                    if (!isCheckSignedRequired) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A required name must be typed first; the text watcher then
                                // enables confirm.
                                if (btnConfirm != null && (!isSignatureNameRequired || !TextUtils.isEmpty(signatureName.getText().toString()))) {
                                    btnConfirm.setEnabled(true);
                                    btnConfirm.setBackground(getResources().getDrawable(R.drawable.button_dialog_theme));
                                    btnConfirm.setTextColor(getResources().getColor(android.R.color.white));
                                }
                            }
                        });
                        isSigned = true;
                    } else {
                        // With the check on, a bitmap that SignatureUtils judges not drawn leaves
                        // both confirm and isSigned unchanged.
                        Bitmap signatureBitmap = signaturePad.getTransparentSignatureBitmap();
                        boolean isDrawn = SignatureUtils.signatureIsDrawn(signatureBitmap);
                        if (isDrawn) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isSignatureNameRequired) {
                                        if (!TextUtils.isEmpty(signatureName.getText().toString())) {
                                            if (btnConfirm != null) {
                                                btnConfirm.setEnabled(true);
                                                btnConfirm.setBackground(getResources().getDrawable(R.drawable.button_dialog_theme));
                                                btnConfirm.setTextColor(getResources().getColor(android.R.color.white));
                                            }
                                        } else {
                                            // Signed but unnamed: confirm stays disabled and the
                                            // field shows the name hint as an error; since
                                            // isSigned is still set below, typing a name
                                            // afterwards enables confirm through the text watcher.
                                            signatureName.setError(getString(R.string.hint_signature_name));
                                        }
                                    } else {
                                        if (btnConfirm != null) {
                                            btnConfirm.setEnabled(true);
                                            btnConfirm.setBackground(getResources().getDrawable(R.drawable.button_dialog_theme));
                                            btnConfirm.setTextColor(getResources().getColor(android.R.color.white));
                                        }
                                    }
                                    isSigned = true;
                                }
                            });
                        }
                    }
                }
            }).start();
        }

        @Override
        public void onClear() {
            //Event triggered when the pad is cleared
            isSigned = false;
            // Confirm is greyed to match the disabled look that the text watcher uses.
            btnConfirm.setEnabled(false);
            btnConfirm.setBackgroundColor(SignatureFullScreenActivity.this.getResources().getColor(android.R.color.transparent));
            btnConfirm.setTextColor(getResources().getColor(android.R.color.secondary_text_light_nodisable));
        }
    };

    /**
     * Result type Boolean; after a save doInBackground returns null, so the framework's own
     * onPostExecute call does nothing and the result is delivered by the direct onPostExecute call
     * below. A failure returns false, which the framework hands to onPostExecute on the UI thread.
     */
    class SaveSignatureAsyncTask extends AsyncTask<Void, Boolean, Boolean> {

        /**
         * Shown in onPreExecute and dismissed in onPostExecute for both the true and the false
         * result.
         */
        private ProgressDialog mProgressDialog;

        private Bitmap signature;

        /**
         * destPath is filled by the save listener with the final path, which may have gained an
         * extension.
         */
        private String destPath = null, signatureName;

        /**
         * Filled only in the catch block and shown as the error dialog message.
         */
        private String errMsg = null;

        public SaveSignatureAsyncTask(Bitmap signatureBitmap, String signatureName) {
            super();
            signature = signatureBitmap;
            this.signatureName = signatureName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the user cannot leave the screen while the file is written.
            mProgressDialog = ProgressDialog.show(SignatureFullScreenActivity.this, null, getString(R.string.saving_signature), true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (signature != null) {
                    // Both directories are created when missing, so the write below has a place to
                    // go.
                    if (!FilesUtils.isExist(AppConstant.DIR_APP_ROOT)) {
                        FilesUtils.createDirectory(AppConstant.DIR_APP_ROOT);
                    }

                    if (!FilesUtils.isExist(AppConstant.DIR_APP_TMP)) {
                        FilesUtils.createDirectory(AppConstant.DIR_APP_TMP);
                    }

                    // The fixed name means each save replaces the previous one, because
                    // saveSignatureToFile deletes an existing file first.
                    String destinationPath = AppConstant.DIR_APP_TMP + File.separator + "signature_temp_.png";

                    // The listener records the written path and takes the success branch straight
                    // away from this background thread.
                    SignatureUtils.saveSignatureToFile(SignatureFullScreenActivity.this, destinationPath, signature, Bitmap.CompressFormat.PNG, new OnSignatureSavedToFileListeners() {
                        @Override
                        public void onSaved(String path) {
                            destPath = path;
                            onPostExecute(true);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrash.report(e);
                errMsg = e.getMessage();
                // The failure goes back through the framework, so the error dialog is built on the
                // UI thread. errMsg may be null.
                return false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean resultBool) {
            // Null is the value the framework passes after a save, so it is ignored here.
            if (resultBool != null) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }

                // On success the path and name go under their keys, and a non-empty caller bundle
                // is merged into the same extras before the screen finishes with RESULT_OK.
                if (resultBool) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(BUNDLE_KEY_SIGNATURE_FILE_PATH, destPath);
                    returnIntent.putExtra(BUNDLE_KEY_SIGNATURE_NAME, signatureName);

                    if (extraBundle != null && !extraBundle.isEmpty()) {
                        returnIntent.putExtras(extraBundle);
                    }

                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else {
                    // errMsg can be null, and then the dialog shows only the error title.
                    showAlertDialog(getString(R.string.title_error), errMsg);
                }
            }
            super.onPostExecute(resultBool);
        }

    }

    private void showAlertDialog(String title, String message) {
        AlertDialog.Builder backDialog = new AlertDialog.Builder(this);
        // The message is parsed as HTML only when it contains both html tags; API 24 and later use
        // compact mode, and older versions use the single-argument fromHtml.
        if (BeanUtils.isNotNull(message) && message.contains("<html>") && message.contains("</html>")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                backDialog.setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));
            } else {
                backDialog.setMessage(Html.fromHtml(message));
            }
        } else {
            backDialog.setMessage(message);
        }

        if (!TextUtils.isEmpty(title)) {
            backDialog.setTitle(title);
        }

        AlertDialog backAlertDialog = backDialog.create();
        // Neither back nor a tap outside closes this dialog.
        backAlertDialog.setCancelable(false);
        backAlertDialog.setCanceledOnTouchOutside(false);
        backAlertDialog.show();
    }
}
