/*
 * Shows, in a WebView with JavaScript and pinch zoom on, the page whose address comes in the
 * BUNDLE_KEY_URL extra. onCreate wires the toolbar, the WebView and a progress dialog, then reads
 * the address. If the address is missing or empty, an alert is shown and the activity closes when
 * it is dismissed. onPostCreate loads the page, and the refresh button reloads it. The progress
 * dialog shows while a page loads, and a failure of the page itself brings up a retry alert.
 */
package dev.ralvilin;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import dev.ralvilin.common.activity.InitialActivity;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.DialogUtils;

public class WebViewerActivity extends InitialActivity {
    /**
     * Intent extra key that callers use to pass the address to open.
     */
    public static final String BUNDLE_KEY_URL = "WebViewerActivity.BUNDLE_KEY_URL";

    private WebView webView;

    private String url;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_viewer);

        // The toolbar and WebView are set up before the extras are read, so both exist before
        // onPostCreate calls loadUrl.
        initToolbar();

        initInstance();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString(BUNDLE_KEY_URL, null);
            // A null or empty address shows the error alert, whose button closes the activity.
            if (TextUtils.isEmpty(url)) {
                showErrorEmpty();
            }
        }
        else {
            showErrorEmpty();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Loading waits until onCreate has finished, which is when url has been read and the
        // progress dialog exists.
        loadUrl();
    }

    private void showErrorEmpty() {
        DialogUtils.showAlertDialog(this, null, getString(R.string.error_url_not_found),
                new DialogUtils.OnOneClickListener() {
                    @Override
                    public void onOneClick(DialogInterface dialog, int which) {
                        WebViewerActivity.this.finish();
                    }
            });
    }

    private void initToolbar() {
        ImageButton btnBack = (ImageButton) findViewById(R.id.btnToolbarBack);
        ImageButton btnRefresh = (ImageButton) findViewById(R.id.btnToolbarRefresh);
        TextView textToolbarTitle = (TextView) findViewById(R.id.toolbarTitle);

        // The toolbar title reuses the PacJob title string, the same one the progress dialog uses.
        textToolbarTitle.setText(getString(R.string.title_pac_job));

        btnRefresh.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Refresh loads the same url again, so it also shows the progress dialog again.
                loadUrl();
            }
        });

        btnBack.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                WebViewerActivity.this.finish();
            }
        });
    }

    private void initInstance() {
        webView = (WebView) findViewById(R.id.webViewer);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Built-in zoom enables pinch gestures, while hiding the display controls removes the
        // on-screen zoom buttons.
        webView.getSettings().setDisplayZoomControls(false);

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // The dialog is created later in this method, before any page can start loading
                // from onPostCreate.
                progressDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Each finished page dismisses the dialog that onPageStarted showed.
                progressDialog.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                AppUtils.logE(error.toString());

                // Only the page itself failing asks for a retry; a failed image or icon does not.
                if (request.isForMainFrame())
                    DialogUtils.showAlertDialog(WebViewerActivity.this, WebViewerActivity.this.getString(R.string.title_error), WebViewerActivity.this.getString(R.string.alert_please_try_again));
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.title_pac_job));
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(false);
        // It cannot be cancelled, so it stays on screen until onPageFinished dismisses it.
        progressDialog.setCancelable(false);
    }

    private void loadUrl() {
        webView.loadUrl(url);
    }
}
