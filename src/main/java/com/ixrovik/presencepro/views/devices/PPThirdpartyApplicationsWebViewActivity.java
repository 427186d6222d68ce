/*
 * Loads the server's authorization page for one item in a WebView and reacts to where the flow
 * ends. onCreate builds the views, reads the title and item id from the intent extras, loads
 * /auth/authorize/<id> on the server with the API key as a query parameter, and registers this
 * activity with CameraService. PageWebViewClient shows a blocking progress dialog on each page
 * start and inspects each finished URL, while ProgressChromeClient drives the progress bar and
 * drops the dialog early. The back button walks the WebView history before closing the screen.
 */
package com.ixrovik.presencepro.views.devices;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.storybook.views.devices.PPDeviceOauthFailedActivity;
import com.ixrovik.virtuoso.settings.CameraService;

public class PPThirdpartyApplicationsWebViewActivity extends Activity {

    /**
     * Must be non-null: onCreate reads it at once, and onPageFinished reads it again for
     * EVO_DEVICE_TYPE and title.
     */
    private Bundle extras;
    private String title = null;
    private String itemId = null;
    private String url = null;
    private TextView titleView;

    private WebView webView;
    private ProgressBar progressBar;
    private final CameraService sessionManager = CameraService.getInstance();

    private Button backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.third_party_application);

        initViews();

        // Hands this activity to the shared CameraService, the same instance that
        // finishActivities is later called on.
        sessionManager.register(PPThirdpartyApplicationsWebViewActivity.this);
    }

    private void initViews()
    {
        backButton = (Button)findViewById(R.id.btnback);
        backButton.setOnClickListener(backClickListener);

        titleView = (TextView)findViewById(R.id.tv_title);

        webView = (WebView)findViewById(R.id.webview);
        webView.setWebViewClient(new PageWebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(true);
        webView.setWebChromeClient(new ProgressChromeClient());
        // Every load goes to the network, so a page or result URL is not served from cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Form password saving is turned off only on API 18 and below.
        if (Build.VERSION.SDK_INT <= 18) {
            settings.setSavePassword(false);
        }

        progressBar = (ProgressBar)findViewById(R.id.pro);
        webView.setBackgroundColor(Color.rgb(130, 184, 255));
        // Removes these three JavaScript interface names from the WebView so page scripts cannot
        // call them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        extras = this.getIntent().getExtras();
        title  = extras.getString("title");
        // With no "id" extra, the path segment becomes the text null.
        itemId = extras.getString("id");
        if (title != null) {
            this.titleView.setText(title);
        }

        // For an item id of abc, the request is the server URL followed by
        // /auth/authorize/abc?PRESENCE_API_KEY= and the stored API key, with no encoding.
        url = PPApp.getServerUrl() + "/auth/authorize/" + itemId + "?PRESENCE_API_KEY=" + PPApp.appSettings.getApiKey();
        webView.loadUrl(url);
    }

    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnback:
                    // Back steps through pages inside the WebView first and closes the activity
                    // only when there is no history left.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setProgress(newProgress);
            // The blocking dialog shown in onPageStarted is dropped once progress passes 10
            // percent, while the bar keeps tracking progress until the page finishes.
            if (newProgress > 10) {
                DialogHelper.dismissProgress();
            }
        }
    }

    private class PageWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.INVISIBLE);//加载完网页进度条消失
            // Once a page loads, the blue placeholder color set in initViews is cleared.
            webView.setBackgroundColor(Color.TRANSPARENT);
            // Success needs both markers in the final URL. Another result code, for a device the
            // storybook sent here, opens its failure story; any other finished page only closes the
            // dialog.
            if(url !=null && (url.contains("resultCode=0") && url.contains("Authorized+successfully"))){
                sessionManager.finishActivities();
            } else if (url != null && url.contains("resultCode=") && !url.contains("resultCode=0") && extras.containsKey("EVO_DEVICE_TYPE")) {
                PPDeviceOauthFailedActivity.launch(PPThirdpartyApplicationsWebViewActivity.this, extras.getInt("EVO_DEVICE_TYPE"),
                        extras.getString("title"));
            }
            // Runs for every finished page, whatever the outcome above.
            DialogHelper.dismissProgress();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
            // Shown again on every page start, not only the first one.
            DialogHelper.showProgress(PPThirdpartyApplicationsWebViewActivity.this, false);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Defers to the default, which lets the WebView load the URL itself, so every step of
            // the flow passes through onPageStarted and onPageFinished.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
