/*
 * Builds an AlertDialog around a SignaturePad, a name field, a title and a full-screen button, and
 * reports an accepted signature through OnAcceptSignatureListeners. The constructor inflates the
 * layout and wires the listeners, but the confirm and clear buttons exist only after show, which
 * also disables confirm. Signing and typing a name move isSigned and the confirm button's enabled
 * state according to three flags; confirm then hands over the bitmap, name and extra bundle and
 * resets the pad and name. The full-screen button cancels this dialog and starts
 * SignatureFullScreenActivity with the same settings.
 */
package dev.ralvilin.plugin.signature;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;

import dev.ralvilin.R;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.AppUtils;

public class SignatureDialog {

    /**
     * Kept per dialog, so a new dialog starts unsigned whatever an earlier one signed.
     */
    private boolean isSigned = false;
    /**
     * Null until show runs, because AlertDialog creates its buttons only when shown; listeners
     * that run before that skip their button updates.
     */
    private Button btnConfirm;
    private Button btnClear;
    private AppCompatActivity activity;
    private AlertDialog alertDialog;
    private SignaturePad signaturePad;
    private EditText signatureName;
    private TextView signatureTitle;

    private boolean isSignatureNameEnabled = true; // DEFAULT SIGNATURE NAME IS ENABLED
    private boolean isSignatureNameRequired = true; // DEFAULT SIGNATURE NAME IS REQUIRED
    private boolean isCheckSignedRequired = true; // DEFAULT SIGNATURE PAD REQUIRED
    private boolean canceledOnTouchOutside = false; // DEFAULT SIGNATURE DIALOG IS NOT CANCEL WHEN TOUCH OUSTIDE
    /**
     * Starts empty so callers never get null; a bundle passed to the constructor replaces it, so
     * putExtraBundle writes into that caller's own Bundle object.
     */
    private Bundle extraBundle = new Bundle();

    private ImageButton btnSignatureFullScreen;
    /**
     * Cancels this dialog and starts the full-screen activity for a result with the request code
     * it defines. Only the flags, the current title text and the extra bundle are passed; the
     * drawn strokes and the typed name are not.
     */
    private OnOneClickListener onClickFullScreen = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            alertDialog.cancel();
            Bundle bundle = new Bundle();
            bundle.putBoolean("SignatureDialog.IS_SIGNATURE_NAME_ENABLE", isSignatureNameEnabled);
            bundle.putBoolean("SignatureDialog.IS_SIGNATURE_NAME_REQUIRED", isSignatureNameRequired);
            bundle.putBoolean("SignatureDialog.IS_CHECK_SIGNED_REQUIRED", isCheckSignedRequired);
            bundle.putString("SignatureDialog.SIGNATURE_TITLE", signatureTitle.getText().toString());
            bundle.putBundle("SignatureDialog.EXTRA_BUNDLE", extraBundle);
            AppUtils.startNewActivityWithResult(activity, SignatureFullScreenActivity.class, bundle, SignatureFullScreenActivity.REQUEST_CODE_SIGNATURE_DIALOG_FULL_SCREEN);
        }
    };

    private TextWatcher defaultTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Acts only once show has set btnConfirm and a name is required. An empty name disables
        // confirm; a non-empty one enables it only if the pad is already signed. Example: signing
        // first with no name leaves confirm off and sets an error, then typing "A" turns it on.
        @Override
        public void afterTextChanged(final Editable s) {
            if (btnConfirm != null && isSignatureNameRequired) {
                if (TextUtils.isEmpty(s.toString())) {
                    btnConfirm.setEnabled(false);
                    btnConfirm.setTextColor(activity.getResources().getColor(android.R.color.secondary_text_light_nodisable));
                } else if (isSigned && !TextUtils.isEmpty(s.toString())) {
                    isSigned = true;
                    btnConfirm.setEnabled(true);
                    btnConfirm.setTextColor(activity.getResources().getColor(android.R.color.white));
                }
            }
        }
    };

    private OnAcceptSignatureListeners onAcceptSignatureListeners;
    private SignaturePad.OnSignedListener defaultOnSignedListeners = new SignaturePad.OnSignedListener() {
        @Override
        public void onStartSigning() {
        }

        // The drawn-pixel check runs on a new thread and posts its button changes back with
        // runOnUiThread. If isCheckSignedRequired is false, confirm is enabled without inspecting
        // the bitmap or the name. If the bitmap is found blank, nothing changes and confirm keeps
        // its state.
        @Override
        public void onSigned() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!isCheckSignedRequired) {
                        if (btnConfirm != null) {
                            btnConfirm.setEnabled(true);
                            btnConfirm.setTextColor(activity.getResources().getColor(android.R.color.white));
                        }
                        isSigned = true;
                    } else {
                        // CHECK SIGNATURE SIGNED
                        Bitmap bitmap = signaturePad.getTransparentSignatureBitmap();
                        boolean isDrawn = SignatureUtils.signatureIsDrawn(bitmap);
                        if (isDrawn) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A hidden name cannot be typed, so it is required only while
                                    // the field is shown.
                                    if (isSignatureNameEnabled && isSignatureNameRequired) {
                                        if (!TextUtils.isEmpty(signatureName.getText().toString())) {
                                            if (btnConfirm != null) {
                                                btnConfirm.setEnabled(true);
                                                btnConfirm.setTextColor(activity.getResources().getColor(android.R.color.white));
                                            }
                                        } else {
                                            signatureName.setError(activity.getString(R.string.hint_signature_name));
                                        }
                                    } else {
                                        if (btnConfirm != null) {
                                            btnConfirm.setEnabled(true);
                                            btnConfirm.setTextColor(activity.getResources().getColor(android.R.color.white));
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

        // Resets the signed flag and disables confirm, so a new signature is needed before
        // accepting.
        @Override
        public void onClear() {
            isSigned = false;
            btnConfirm.setEnabled(false);
            btnConfirm.setTextColor(activity.getResources().getColor(android.R.color.secondary_text_light_nodisable));
        }
    };

    public SignatureDialog(AppCompatActivity activity) {
        this(activity, null);
    }

    public SignatureDialog(AppCompatActivity activity, OnAcceptSignatureListeners onAcceptSignatureListeners) {
        this(activity, onAcceptSignatureListeners, null);
    }

    /**
     * All constructors end here; a null extraBundle keeps the default empty bundle, and
     * initialDialog runs at once, so the flags still hold their defaults while the dialog is
     * built.
     */
    public SignatureDialog(AppCompatActivity activity, OnAcceptSignatureListeners onAcceptSignatureListeners, Bundle extraBundle) {
        this.activity = activity;
        this.onAcceptSignatureListeners = onAcceptSignatureListeners;
        if (extraBundle != null) {
            this.extraBundle = extraBundle;
        }
        initialDialog();
    }

    private void initialDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View signatureDialog = inflater.inflate(R.layout.dialog_signature, null);
        this.signaturePad = (SignaturePad) signatureDialog.findViewById(R.id.signature_pad);
        this.signatureName = (EditText) signatureDialog.findViewById(R.id.signature_name);
        this.signatureTitle = (TextView) signatureDialog.findViewById(R.id.titleSignature);
        this.btnSignatureFullScreen = (ImageButton) signatureDialog.findViewById(R.id.btnSignatureFullScreen);

        // The pad takes a quarter of the screen height, for example 480 for a 1920-high screen,
        // with margins of 10 on the sides and 2 on top converted through
        // SignatureUtils.convertSizeToDP.
        float padHeight = SignatureUtils.getScreenHeight(activity) / 4;
        int sizeDimensionDP = SignatureUtils.convertSizeToDP(activity, 10f);
        int marginTopDimenDP = SignatureUtils.convertSizeToDP(activity, 2f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) padHeight);
        params.topMargin = marginTopDimenDP;
        params.leftMargin = sizeDimensionDP;
        params.rightMargin = sizeDimensionDP;
        this.signaturePad.setLayoutParams(params);

        alert.setView(signatureDialog);
        alert.setPositiveButton(activity.getString(R.string.signature_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (onAcceptSignatureListeners != null) {
                    // The bitmap is read before the pad is cleared below, since clearing empties
                    // it. The listener is optional; the pad and name are reset either way so the
                    // next show starts blank.
                    Bitmap signatureTransparentBitmap = signaturePad.getTransparentSignatureBitmap(true);
                    onAcceptSignatureListeners.onAccept(signatureTransparentBitmap, signatureName.getText().toString(), extraBundle);
                }
                if (signaturePad != null) {
                    signaturePad.clear();
                }

                if (signatureName != null) {
                    signatureName.setText(null);
                }
                dialog.dismiss();
            }
        });

        //DEFAULT (JUST FOR CREATE WIDGET)
        alert.setNeutralButton(activity.getString(R.string.signature_clear), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        // The Cancel button clears the pad and name before closing, unlike the public cancel
        // method.
        alert.setNegativeButton(activity.getString(R.string.signature_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (signaturePad != null) {
                    signaturePad.clear();
                }
                if (signatureName != null) {
                    signatureName.setText(null);
                }
                dialog.cancel();
            }
        });

        this.alertDialog = alert.create();
        // Reads the field at construction time, when it is still false; the setter applies later
        // changes to the dialog directly.
        this.alertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        //ADD CALLBACK LISTENER
        this.signatureName.addTextChangedListener(defaultTextWatcher);
        this.signaturePad.setOnSignedListener(defaultOnSignedListeners);
        this.btnSignatureFullScreen.setOnClickListener(onClickFullScreen);
    }

    public OnAcceptSignatureListeners getOnAcceptSignatureListeners() {
        return onAcceptSignatureListeners;
    }

    public void setOnAcceptSignatureListeners(OnAcceptSignatureListeners onAcceptSignatureListeners) {
        this.onAcceptSignatureListeners = onAcceptSignatureListeners;
    }

    /**
     * Fetches the buttons the dialog has just created, styles them, and disables confirm on every
     * call, so confirm comes back only through a new signing or name change.
     */
    public void show() {
        alertDialog.show();
        this.btnConfirm = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        this.btnConfirm.setBackground(activity.getResources().getDrawable(R.drawable.button_dialog_theme));

        this.btnClear = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        this.btnClear.setBackground(activity.getResources().getDrawable(R.drawable.button_dialog_red));
        this.btnClear.setTextColor(activity.getResources().getColor(android.R.color.white));
        this.btnConfirm.setEnabled(false);
        this.btnConfirm.setTextColor(activity.getResources().getColor(android.R.color.secondary_text_light_nodisable));
        // Replacing the neutral button's click listener after show keeps the dialog open on Clear,
        // since the builder's listener would dismiss it after running.
        this.btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signaturePad.clear();
            }
        });
    }

    /**
     * Dismisses without clearing the pad or name, as cancel below also does; only the dialog's own
     * buttons reset them.
     */
    public void dissmiss() {
        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
        }
    }

    public void cancel() {
        if (this.alertDialog != null) {
            this.alertDialog.cancel();
        }
    }

    public boolean isSignatureNameEnabled() {
        return isSignatureNameEnabled;
    }

    /**
     * The title is also copied into the full-screen bundle when that button is pressed.
     */
    public void setSignatureTitle(String title) {
        if (this.signatureTitle != null) {
            this.signatureTitle.setText(title);
        }
    }

    /**
     * Hiding uses GONE so the field takes no space, and a hidden name no longer blocks confirm in
     * onSigned.
     */
    public void setSignatureNameEnabled(boolean signatureNameEnabled) {
        isSignatureNameEnabled = signatureNameEnabled;
        if (this.signatureName != null) {
            this.signatureName.setVisibility(isSignatureNameEnabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        if (this.alertDialog != null) {
            this.alertDialog.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
        }
    }

    /**
     * Only stores the flag; the confirm state is recomputed at the next signing or name edit, not
     * now.
     */
    public void setSignatureNameRequired(boolean signatureNameRequired) {
        isSignatureNameRequired = signatureNameRequired;
    }

    /**
     * Merges into the current bundle, so keys already present are overwritten and the others kept;
     * null is ignored.
     */
    public void putExtraBundle(Bundle bundle) {
        if (bundle != null) {
            this.extraBundle.putAll(bundle);
        }
    }
}
