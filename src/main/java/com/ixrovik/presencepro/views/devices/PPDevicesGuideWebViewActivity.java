/*
 * Shows a help or guide page from the URL extra in a WebView, titled with the DeviceName extra.
 * initViews sets up the view and loads the page, and onRestart loads the same URL again after each
 * stop. When a load starts on the support mailto address, GuideWebViewClient opens an email
 * chooser; emailSent limits this to once, and onResume clears it so it can happen again after
 * returning. Back, by key or by button, closes the screen instead of moving through page history.
 */
package com.ixrovik.presencepro.views.devices;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.IntentExtras;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.AppUtils;

public class PPDevicesGuideWebViewActivity extends Activity {
    private WebView webView;

    private TextView titleView;

    private Button backButton;

    private SwipeRefreshLayout swipeRefreshLayout;

    private ProgressBar progressBar;

    /**
     * Set once the chooser starts; onResume clears it, so each return to this screen allows one
     * more chooser.
     */
    private boolean emailSent = false;

    /**
     * Holds the start URL for the life of the activity so onRestart can load it again.
     */
    private StringBuilder urlBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_devices_guide);

        initViews();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Loads the start URL, not the current page, so any page the user followed is replaced
        // after returning.
        webView.loadUrl(urlBuilder.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        emailSent = false;
    }

    private void initViews() {
        urlBuilder = new StringBuilder();

        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(clickListener);
        titleView = (TextView) findViewById(R.id.tv_title);
        webView = (WebView) findViewById(R.id.wb_webview);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);

        webView.setWebViewClient(new GuideWebViewClient());
        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setJavaScriptEnabled(true);

        // Only called up to API 18, since saving passwords in WebView is no longer supported after
        // that.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.getSettings().setSavePassword(false);
        }

        Intent i = getIntent();
        String sURL = IntentExtras.getStringExtra(i, "URL");
        this.urlBuilder.append(sURL);

        String title = IntentExtras.getStringExtra(i, "DeviceName");
        titleView.setText(title);

        // Removes three JavaScript interfaces that some older WebView versions add by default.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.loadUrl(urlBuilder.toString());

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.sr_webview_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped in onPageFinished, not here.
                webView.reload();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closes the screen instead of going back through pages the WebView has visited.
        finish();
    }

    private void hideErrorPage(WebView view) {
        final String customErrorPageHtml = "<html></html>";
        view.loadData(customErrorPageHtml, "text/html", null);
    }

    private class GuideWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.INVISIBLE);
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);

            // open an e-mail client chooser if the help referral is via mailto link
            if (url != null && url.equals("mailto:" + AppUtils.supportEmail) && !emailSent) {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { AppUtils.supportEmail});
                // message/rfc822 narrows the chooser to apps that handle email.
                emailIntent.setType("message/rfc822");
                startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.choose_email_client)));
                emailSent = true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // -10 is WebViewClient.ERROR_UNSUPPORTED_SCHEME; only that error swaps in the empty
            // page, and other errors keep the built-in one.
            if (errorCode == -10) {
                hideErrorPage(view);
            }

            Logger.logDebug("PPDevicesGuideWebViewActivity", "errorCode = " + errorCode);
            Logger.logDebug("PPDevicesGuideWebViewActivity", "failingUrl = " + failingUrl);
        }
    }

    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Only drives the progress bar that onPageStarted shows.
            progressBar.setProgress(newProgress);
        }
    };

    //onClick callback handler
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // btn_back is the only view wired to this listener.
                case R.id.btn_back:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
