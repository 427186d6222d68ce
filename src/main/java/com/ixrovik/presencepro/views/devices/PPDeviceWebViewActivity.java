/*
 * Shows a device's web control page in a WebView once the session manager has issued a login key.
 * initViews reads the device extras, registers messageHandler and sends the key request.
 * onResponseSuccess, on request id 111, calls buildAndLoadUrl, which picks one of four URL forms
 * and loads it. DeviceWebViewClient keeps urlHistory as pages finish. goBack, driven by the back
 * key and the back button, walks that list rather than the WebView's own history. The option
 * button opens PPDeviceOptionActivity for a result, and onActivityResult either closes the screen
 * or asks for a fresh key, which rebuilds and reloads the page.
 */
package com.ixrovik.presencepro.views.devices;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.models.PPLoginByKeyModel;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class PPDeviceWebViewActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, ResponseListener {
    private static final String logTag = PPDeviceWebViewActivity.class.getSimpleName();

    private PPLoginByKeyModel loginKeyModel = null;

    private Button actionButton = null;

    private Button optionButton = null;

    private Button backButton = null;

    /**
     * Static, so it outlives any one instance and is shared with the static clearWebView. onCreate
     * and onRestart reassign it, and onDestroy nulls it only when its context is this activity, so
     * a view set by another instance is left in place.
     */
    private static WebView webView = null;

    /**
     * Root of the URL in the enterprise, type-15 and developer branches; the default branch uses
     * the device's own detail URL instead.
     */
    private String baseUrl = null;

    /**
     * Reused for every build; buildAndLoadUrl empties it first, so a second login key reply does
     * not append to the previous URL.
     */
    private StringBuilder urlBuilder = null;

    private String deviceTitle = null;

    private TextView titleView = null;

    private String deviceId = null;

    private String deviceTypeCode = null;

    private String locationId = null;

    private String product = null;

    private String products = null;

    private String orgId = null;

    public static String currentTitle = null;

    /**
     * Read and cleared in onRestart: when it is true and the network is up, the page reloads once
     * and the flag goes back to false.
     */
    public static boolean reloadOnResume = false;

    private Bundle extras;

    private final int initialState = 1;

    private ProgressBar progressBar;

    private int deviceTypeId;

    private int goalId;

    /**
     * Captured in initViews and used only to limit the type-15 URL branch to SDK levels above 15.
     */
    private int sdkVersion;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * True for the 2000 ms after a swipe refresh; onPageStarted skips the progress dialog while it
     * is set, so the swipe spinner is the only indicator.
     */
    private boolean refreshing = false;

    /**
     * Set by goBack before it loads the earlier URL, so onPageFinished does not add that page to
     * urlHistory again; onPageFinished resets it after every page.
     */
    private boolean goingBack = false;

    /**
     * Defaults to true; the HAS_OPTION extra can turn it off, which hides the option button in
     * initViews and keeps onPageFinished from showing it again.
     */
    private boolean hasOption = true;

    // managers
    private final DeviceManager deviceManager = DeviceManager.getInstance();

    private final SessionManager sessionManager = SessionManager.getInstance();

    // used for handling the service callbacks
    private final ResponseHandler messageHandler = new ResponseHandler(this);

    /**
     * Looked up once in initViews by deviceId and may be null; in that case the default URL branch
     * starts from an empty builder.
     */
    private PPDeviceInfoModel deviceInfo = null;

    // back button history
    private List<String> urlHistory;

    /**
     * Pairs with the registration in onResume; both are keyed by logTag.
     */
    @Override
    protected void onPause() {
        super.onPause();
        sessionManager.unregisterHandler(logTag);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check matters because the field is static: if another instance has since
        // put its own view there, that view belongs to the other activity and is not destroyed.
        if (webView != null && webView.getContext() == this) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on every resume because onPause unregisters, so the login key asked
        // for in onActivityResult still reaches this screen.
        this.sessionManager.registerHandler(this.messageHandler, logTag);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Looks the view up again and reapplies the client and settings, because the static field
        // may have been replaced or nulled by another instance while this one was stopped.
        webView = (WebView) findViewById(R.id.device_webView);
        webView.setWebViewClient(new DeviceWebViewClient());
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        if (this.deviceTitle != null) {
            titleView.setText(this.deviceTitle.toString());
            currentTitle = this.deviceTitle;
        }

        if (AppUtils.isNetworkAvailable() && reloadOnResume) {
            webView.reload();
            reloadOnResume = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hide title bar
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Comes after both feature requests because Android rejects window feature requests once
        // content has been added.
        setContentView(R.layout.device_webview);
        this.swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.sr_webview_layout);
        // This writes the static field, so from here on it points at this instance's view.
        this.webView = (WebView) findViewById(R.id.device_webView);
        this.swipeRefreshLayout.setOnRefreshListener(this);

        this.urlHistory = new ArrayList<String>();

        if (getIntent().hasExtra("HAS_OPTION")) {
            this.hasOption = getIntent().getBooleanExtra("HAS_OPTION", true);
        }

        // initViews reads hasOption for the option button, so the extra has to be read before it
        // runs.
        this.initViews();
    }

    @Override
    public void onRefresh() {
        // The spinner and the refreshing flag are cleared after a fixed 2000 ms, whether or not
        // the reload has finished; DeviceWebViewClient never stops the spinner itself.
        this.swipeRefreshLayout.setRefreshing(true);
        this.webView.reload();
        this.refreshing = true;
        webView.postDelayed(new Runnable() {
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                refreshing = false;
            }
        }, 2000);
    }

    /**
     * Activity onConfigurationChanged callback. Handle orientation changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        RelativeLayout m_rlTitleBar = (RelativeLayout) findViewById(R.id.rl_deviceweb_titlebar);
        LinearLayout.LayoutParams titleCtr = (LinearLayout.LayoutParams) m_rlTitleBar.getLayoutParams();

        // The title bar is 52 dp in landscape and 54 dp in portrait; any other orientation keeps
        // its current height.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            titleCtr.height = AppUtils.dpToPx(this, 52);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            titleCtr.height = AppUtils.dpToPx(this, 54);
        }
    }

    /**
     * activity onKeyDown callback
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key walks the page history through goBack, which finishes the screen itself
        // when there is no earlier page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Helper function for webview initialization
     */
    @SuppressLint({"SetJavaScriptEnabled", "ResourceAsColor", "NewApi"})
    public void initViews() {

        this.urlBuilder = new StringBuilder();
        this.sdkVersion = Build.VERSION.SDK_INT;

        // With no network, DialogHelper alert 4 is shown, but setup and the key request still go
        // ahead.
        if (!AppUtils.isNetworkAvailable()) {
            DialogHelper.showAlert(this, 4);
        }

        this.optionButton = (Button) findViewById(R.id.btnoption);
        this.optionButton.setOnClickListener(clickListener);
        this.optionButton.setVisibility(this.hasOption ? View.VISIBLE : View.GONE);

        this.backButton = (Button) findViewById(R.id.btnback);
        this.backButton.setOnClickListener(clickListener);

        this.progressBar = (ProgressBar) findViewById(R.id.pro);
        this.titleView = (TextView) findViewById(R.id.tv_title);

        this.webView.setWebChromeClient(this.chromeClient);
        this.webView.setWebViewClient(new DeviceWebViewClient());
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setVerticalScrollBarEnabled(true);
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // File URLs are blocked from reaching other origins on API 16 and up, the levels where
        // these setters exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            this.webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }

        // setSavePassword is only called up to API 18, since saving passwords in WebView is no
        // longer supported after that.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.webView.getSettings().setSavePassword(false);
        }

        // Removes three JavaScript interfaces that some older WebView versions expose by default,
        // so page script cannot call into them.
        this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
        this.webView.removeJavascriptInterface("accessibility");
        this.webView.removeJavascriptInterface("accessibilityTraversal");

        this.webView.setBackgroundColor(Color.rgb(130, 184, 255));
        this.loginKeyModel = new PPLoginByKeyModel();
        // Extras are used without a null check, so the activity must be started with them.
        // deviceType must parse as an integer, or parseInt throws NumberFormatException.
        this.extras = getIntent().getExtras();

        this.deviceTitle = this.extras.getString("deviceTitle");
        this.deviceTypeCode = this.extras.getString("deviceType");
        this.deviceTypeId = Integer.parseInt(this.deviceTypeCode);
        // Type 99999 hides the option button with INVISIBLE, so the button keeps its space in the
        // title bar.
        if (this.deviceTypeId == 99999) {
            this.optionButton.setVisibility(View.INVISIBLE);
        }
        if (this.deviceTitle != null) {
            this.titleView.setText(this.deviceTitle.toString());
        }
        this.baseUrl = this.extras.getString("baseUrl");
        this.deviceId = this.extras.getString("deviceId");
        this.locationId = this.extras.getString("locationId");
        this.products = this.extras.getString("products");
        // goalId is 0 when the extra is absent, and 0 stops it from being forwarded to the option
        // screen.
        this.goalId = this.extras.getInt("goalId");
        this.deviceInfo = this.deviceManager.getDevice(this.deviceId);
        // The handler is registered before the request so the reply reaches onResponseSuccess, which
        // is the only place the page gets built. initialState + "" passes the string "1".
        this.sessionManager.registerHandler(this.messageHandler, logTag);
        this.sessionManager.requestLoginByKey(logTag, initialState + "", null, null);
    }

    /**
     * custom back button implementation which looks at the activity history and redirects to a webpage
     * from its internal present in case the user is already at the first webpage, finish() is called
     */
    private void goBack() {
        // Example: history [A, B, C] has size 3, so index 1 loads B and C is removed, leaving [A,
        // B]. With one entry or none, the screen closes.
        int size = this.urlHistory.size();
        if (size > 1) {
            this.goingBack = true;
            int index = size - 2;
            String result = this.urlHistory.get(index);
            this.webView.loadUrl(result);
            this.urlHistory.remove(size - 1);
        } else {
            finish();
        }
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String tag) {
        switch (reqid) {
            case 111:
                buildAndLoadUrl();
                Logger.logDebug(logTag, "REQ_GET_LOGIN_KEY SUCCESS");
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object result, String tag) {
        // On failure nothing is loaded, so the WebView keeps what it showed, or stays blank on
        // first start; the obtained message is only recycled.
        Message msg = this.messageHandler.obtainMessage(reqid, arg1, arg2, result);

        switch (reqid) {
            case 111:
                Logger.logDebug(logTag, "REQ_GET_LOGIN_KEY SUCCESS");
                break;
            default:
                break;
        }

        msg.recycle();
    }

    private void hideErrorPage(WebView view) {
        final String customErrorPageHtml = "<html></html>";

        // Swaps the built-in error page for an empty HTML document.
        view.loadData(customErrorPageHtml, "text/html", null);
        Logger.logDebug(logTag, "hideErrorPage ========  " );
    }

    // hides the temporary login key in logged urls
    private static String maskTempKey(String url) {
        // Example: a?tempKey=abc&id=7 becomes a?tempKey=***&id=7; the masked value runs up to the
        // next & or the end of the string.
        return url == null ? null : url.replaceAll("tempKey=[^&]*", "tempKey=***");
    }

    private void buildAndLoadUrl() {

        this.urlBuilder.setLength(0);
        // using the enterprise version of UI
        if (this.deviceTypeId == 99999) {
            // product and orgId are read only for this branch. Example: base B and product p give
            // B/enterprise/p/index.html?tempKey=K&locationId=L&orgId=O&version=4&deviceOs=Android&header=false&footer=false.
            this.product = this.extras.getString("product");
            this.orgId = this.extras.getString("orgId");
            this.urlBuilder.setLength(0);
            this.urlBuilder.append(this.baseUrl);
            this.urlBuilder.append("/enterprise/");
            this.urlBuilder.append(this.product);
            this.urlBuilder.append("/index.html?tempKey=");
            this.urlBuilder.append(PPApp.appSettings.getTempKey());
            this.urlBuilder.append("&locationId=");
            this.urlBuilder.append(this.locationId);
            this.urlBuilder.append("&orgId=");
            this.urlBuilder.append(this.orgId);
            this.urlBuilder.append("&version=");
            this.urlBuilder.append("4");
            this.urlBuilder.append("&deviceOs=");
            this.urlBuilder.append("Android");
            this.urlBuilder.append("&header=false&footer=false");
            Logger.logDebug(logTag, "UI SCREEN URL = " + maskTempKey(this.urlBuilder.toString()));
        }
        else if (this.deviceTypeId == 15 && this.sdkVersion > 15 && !PPApp.appSettings.isDeveloperMode()) {
            this.urlBuilder.append(this.baseUrl);
            this.urlBuilder.append(this.deviceTypeCode);
            this.urlBuilder.append("/index.html?tempKey=");
            this.urlBuilder.append(PPApp.appSettings.getTempKey());
            this.urlBuilder.append("&locationId=");
            this.urlBuilder.append(this.locationId);
            this.urlBuilder.append("&id=");
            this.urlBuilder.append(this.deviceId);
            this.urlBuilder.append("&appName=presence");
            this.urlBuilder.append("&header=false&footer=false");
            AppUtils.appendUrlParams(this.urlBuilder);
            Logger.logDebug(logTag, "WIFI_SMART_PLUG URL = " + maskTempKey(this.urlBuilder.toString()));
        }
        else if (PPApp.appSettings.isDeveloperMode()) {
            if (this.deviceTypeCode.equals("4")) {
                this.urlBuilder.append(this.baseUrl);
                this.urlBuilder.append("/products/dev/?tempKey=");
            } else {
                this.urlBuilder.append(this.baseUrl);
                this.urlBuilder.append("/products/");
                this.urlBuilder.append(this.deviceTypeCode);
                this.urlBuilder.append("/?tempKey=");
            }
            this.urlBuilder.append(PPApp.appSettings.getTempKey());
            this.urlBuilder.append("&locationId=");
            this.urlBuilder.append(this.locationId);
            this.urlBuilder.append("&id=");
            this.urlBuilder.append(this.deviceId);
            this.urlBuilder.append("&header=false&footer=false");
            this.urlBuilder.append("&baseUrl=");
            this.urlBuilder.append(this.baseUrl);
            AppUtils.appendUrlParams(this.urlBuilder);
        } else {
            // Default: the device's stored detail URL plus the common parameters.
            if (this.deviceInfo != null) {
                this.urlBuilder.append(this.deviceInfo.getDeviceDetailURL());
            }
            AppUtils.appendUrlParams(this.urlBuilder);
            Logger.logDebug(logTag, "URL = " + maskTempKey(this.urlBuilder.toString()));
        }

        // The load fires onPageStarted and onPageFinished, where this URL normally becomes the
        // first urlHistory entry.
        this.webView.loadUrl(this.urlBuilder.toString());
        Logger.logDebug(logTag, "Appended URL = " + maskTempKey(this.urlBuilder.toString()));
    }

    /**
     * Result code 2 closes this screen. Any other result, including RESULT_OK and cancel, requests
     * a new login key, which reloads the page through onResponseSuccess.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            this.sessionManager.requestLoginByKey(logTag, null, null, null);
            switch (requestCode) {
                default:
                    break;
            }
        } else if (resultCode == 2) {
            finish();
        } else {
            this.sessionManager.requestLoginByKey(logTag, null, null, null);
        }
    }

    /**
     * Works on whichever view the static field holds. It returns false when none is held, for
     * example after the owning activity's onDestroy has run.
     */
    public static boolean clearWebView() {
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);

            return true;
        } else {
            return false;
        }
    }

    final class DeviceWebViewClient extends WebViewClient {

        @Override
        public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler,
                                              final String host, final String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            Logger.logDebug(logTag, "errorCode =  " + errorCode + ", description = " + description);
            Logger.logDebug(logTag, "failingUrl =  " + maskTempKey(failingUrl));

            if (errorCode == WebViewClient.ERROR_UNKNOWN || errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                hideErrorPage(view);
                Logger.logDebug(logTag, "errorCode = " + errorCode);
            }

            AppUtils.handleWebViewError(PPDeviceWebViewActivity.this);
            DialogHelper.dismissProgress();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The dialog is skipped during a swipe refresh; the thin progress bar shows for every
            // load.
            if (!refreshing) {
                DialogHelper.showProgress(PPDeviceWebViewActivity.this, false);
            }

            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            DialogHelper.dismissProgress();

            // The fragment check runs first: if the fragment of url already appears in history,
            // later entries are dropped and url itself is not added.
            boolean firstDetect = trimHistoryToFragment(url);
            // A URL is added only if it is new, was not reached through goBack and did not match a
            // fragment, so the list never holds duplicates.
            if (!isUrlInHistory(url) && !goingBack && !firstDetect) {
                urlHistory.add(url);
            }
            goingBack = false;

            progressBar.setVisibility(View.INVISIBLE);
            // Clears the blue background set in initViews once a page has finished.
            webView.setBackgroundColor(0x00000000);

            if (AppUtils.isNetworkAvailable() && url != null) {
                // For these types, pages whose URL contains history or now swap the option button
                // for the back button, and other pages show the option button when hasOption
                // allows. Type 99999 shows back on html pages and keeps option hidden. Any other
                // type shows option only on URLs without html. With no network or a null URL, the
                // buttons stay as they are.
                if (deviceTypeId == 2012
                        || deviceTypeId == 2013
                        || deviceTypeId == 1100
                        || deviceTypeId == 15
                        || deviceTypeId == 10037
                        || (deviceTypeId >= 1000 && deviceTypeId <= 1005)) {
                    if (url.contains("history")
                            || url.contains("now")) {
                        optionButton.setVisibility(View.INVISIBLE);
                        backButton.setVisibility(View.VISIBLE);
                    } else {
                        if (hasOption)
                            optionButton.setVisibility(View.VISIBLE);
                    }
                } else if (deviceTypeId == 99999) {
                    if (url.contains("html")) {
                        backButton.setVisibility(View.VISIBLE);
                    }
                    if (hasOption)
                        optionButton.setVisibility(View.INVISIBLE);
                } else {
                    if (!url.contains("html") && hasOption) {
                        optionButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.logDebug(logTag, "url = " + url);
            // Every link is loaded inside this WebView instead of being handed to another app.
            view.loadUrl(url);
            return true;
        }

        /**
         * Helper function used to decide whether this url was already observed
         *
         * @param url   webpage url
         * @return      true if the web page exists in the history
         */
        private boolean isUrlInHistory(String url) {
            // Exact string match, so URLs that differ only in parameter order count as different
            // pages.
            for (String tUrl : urlHistory) {
                if (tUrl.equals(url)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Helper function to detect fragment url links (e.g. /#6854) already in the history
         * and trim the history back to them
         *
         * @param url   webpage url
         * @return      true if the fragment was found in the history
         */
        private boolean trimHistoryToFragment(String url) {
            // Example: url X#6854 gives endUrl #6854. With history [A, B#6854, C, D], foundIndex
            // is 1, deleteCount starts at 4 - 2 = 2, and C and D are removed, leaving [A, B#6854].
            // The match uses contains and takes the first hit.
            int FragmentIndex = url.lastIndexOf("#");
            if (FragmentIndex != -1) {
                String endUrl = url.substring(FragmentIndex, url.length());
                int foundIndex = -1;

                for (int i=0; i != urlHistory.size(); i++) {
                    String tUrl = urlHistory.get(i);
                    if (tUrl.contains(endUrl)) {
                        foundIndex = i;
                        break;
                    }
                }

                if (foundIndex != -1) {
                    int size = urlHistory.size();

                    for (int deleteCount = size - (foundIndex+1); deleteCount != 0; deleteCount--){
                        urlHistory.remove(urlHistory.size()-1);
                    }

                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Used to get javascript alerts from within the webview
     */
    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Logger.logDebug(logTag, "onJsAlert url=  " + url);
            Logger.logDebug(logTag, "onJsAlert message=  " + message);
            Logger.logDebug(logTag, "onJsAlert result=  " + result);

            // Returning true means the app has handled the alert, so confirm must be called or the
            // page's script stays blocked; no dialog is ever shown.
            result.confirm();
            // An alert whose message is exactly Error blanks the page and wipes the cache and
            // history.
            if (message != null && message.equals("Error")) {
                webView.loadUrl("about:blank");
                webView.clearCache(true);
                webView.clearHistory();

                Logger.logDebug(logTag, "Error!!!!!!!!!!!!");
            }

            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            Logger.logDebug(logTag, "onJsConfirm =  " + message);
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Feeds the 0 to 100 load progress into the bar that onPageStarted shows.
            progressBar.setProgress(newProgress);
            Logger.logDebug(logTag, "newProgress = " + newProgress);
        }
    };

    // onClick callback handler
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnoption:
                    // Request code 1 is passed, but onActivityResult acts on the result code
                    // alone.
                    Intent i = new Intent(PPDeviceWebViewActivity.this, PPDeviceOptionActivity.class);
                    if( PPDeviceWebViewActivity.this.deviceId != null )
                        i.putExtra("DEVICEID", PPDeviceWebViewActivity.this.deviceId );
                    if (PPDeviceWebViewActivity.this.deviceTitle != null ) {
                        i.putExtra("TITLE", PPDeviceWebViewActivity.this.deviceTitle );
                    }
                    if (PPDeviceWebViewActivity.this.deviceTypeCode != null ) {
                        i.putExtra("DEVICETYPE", PPDeviceWebViewActivity.this.deviceTypeCode );
                    }
                    if (PPDeviceWebViewActivity.this.goalId != 0) {
                        i.putExtra("GOALID", PPDeviceWebViewActivity.this.goalId );
                    }
                    startActivityForResult(i, 1);
                    break;
                case R.id.btnback:
                    // Offline, the back button closes the screen at once; online, it walks
                    // urlHistory the same way the back key does.
                    if(!AppUtils.isNetworkAvailable()) {
                        finish();
                    } else {
                        goBack();
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
