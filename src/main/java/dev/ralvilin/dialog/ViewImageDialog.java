/*
 * Shows a modal dialog with one image loaded by Glide from a path, an optional caption and a close
 * button. The constructor builds the dialog at once. show() starts the image load and then
 * displays the dialog, and dismiss or cancel close it.
 */
package dev.ralvilin.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import dev.ralvilin.R;
import dev.ralvilin.common.listeners.OnOneClickListener;

public class ViewImageDialog {

    private Activity activity;
    private String imageNameText;
    private String imageSrcPath;
    private AlertDialog alertDialog;
    private RequestOptions glideRequestOptions;

    private TextView imageName;
    private ImageView imageView;
    private Button btnClose;

    public ViewImageDialog(Activity activity, String imageSrcPath) {
        this(activity, imageSrcPath, null);
    }

    /**
     * The caption appears only when imageNameText is non-empty; the two-argument constructor
     * passes null, which hides it.
     */
    public ViewImageDialog(Activity activity, String imageSrcPath, String imageNameText) {
        this.activity = activity;
        this.imageSrcPath = imageSrcPath;
        this.imageNameText = imageNameText;

        // A three-dot drawable shows while loading and a red explanation drawable if the load
        // fails.
        glideRequestOptions = new RequestOptions()
                .centerInside()
                .placeholder(R.drawable.ic_action_three_dot_gray)
                .error(R.drawable.ic_action_explanation_red);

        // The dialog is built here, so repeated show() calls reuse the same dialog and start a
        // fresh image load each time.
        initialDialog();
    }

    private void initialDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_view_image, null);

        imageView = view.findViewById(R.id.imageView);
        imageName = view.findViewById(R.id.imageName);
        btnClose = view.findViewById(R.id.btnClose);

        if (!TextUtils.isEmpty(imageNameText)) {
            imageName.setVisibility(View.VISIBLE);
            imageName.setText(imageNameText);
        } else {
            imageName.setVisibility(View.GONE);
        }

        // The close button dismisses rather than cancels; touching outside does not close the
        // dialog.
        btnClose.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                dismiss();
            }
        });

        alertDialogBuilder.setView(view);
        alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * An empty or null path skips Glide entirely, so neither placeholder is applied and the image
     * view keeps its layout default.
     */
    private void loadImage() {
        if (!TextUtils.isEmpty(imageSrcPath)) {
            Glide.with(activity)
                    .load(imageSrcPath)
                    .apply(glideRequestOptions)
                    .into(imageView);
        }
    }

    public void show() {
        loadImage();
        alertDialog.show();
    }

    public void dismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    public void cancel() {
        if (alertDialog != null) {
            alertDialog.cancel();
        }
    }
}
