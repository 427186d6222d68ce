/*
 * Shows a fixed store web page inside a WebView. Each time the fragment starts, it looks up its
 * views, sets up the WebView and loads the page. JavaScript and multiple windows are enabled,
 * page-load progress drives a progress bar, the back key steps back through the page history, and
 * some JavaScript interfaces are removed before loading. The WebViewClient logs each link URL and
 * loads it in the same view.
 */
package com.ixrovik.presencepro.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Logger;

public class StoreFragment extends Fragment {

    /**
     * Set on every start to the application context rather than to the activity.
     */
    private static Context appContext = null;

	private WebView webView          = null;
	private ProgressBar progressBar  = null;
	private String      storeUrl     = null;	
	private View rootView            = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store, container, false);
    }
    
    @Override
	public void onStart() {
		super.onStart();
		
		rootView = getView();
		appContext = getActivity().getApplicationContext();
		// Runs on every start, so the page is set up and loaded again each time the fragment
		// restarts.
		initWebView();
	}
	
	private void initWebView() {
		progressBar = (ProgressBar)rootView.findViewById(R.id.pb_webview_progress);		
		webView = (WebView)rootView.findViewById(R.id.wb_store_webview);
		webView.setWebViewClient(new StoreWebViewClient());
		WebSettings settings = webView.getSettings(); 
		settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(true);
        // Password saving is turned off only on API levels up to 18.
        if(Build.VERSION.SDK_INT <= 18)
        	webView.getSettings().setSavePassword(false);
		
		webView.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The bar follows the WebView's load progress, from 0 to 100.
				progressBar.setProgress(newProgress);
			}
		});
		
		webView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				// The key is consumed only on a back key-down when there is page history;
				// otherwise false is returned, so the activity handles the key as usual.
				if((keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN && webView.canGoBack())){
		            goBackInWebView();
		            return true;
				}
		        return false;
			}
		});
		
		storeUrl = "https://shop.example/?inline=true";

		// remove the JavaScript interfaces that older WebViews expose by default
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");

		webView.loadUrl(storeUrl);
	}
	
	private void goBackInWebView(){
		webView.goBack();
	}
	
	/**
	 * The page-start and page-finish callbacks only call through to the base class.
	 */
	final class StoreWebViewClient extends WebViewClient {

		@Override
		@SuppressLint("NewApi")
		public void onPageStarted (WebView view, String url, Bitmap favicon){
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		@SuppressLint("NewApi")
		public void onPageFinished(WebView view, String url){
			super.onPageFinished(view, url);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Logs the URL and loads it in this same view, keeping link navigation inside the
			// fragment.
			Logger.logDebug("PPStoreFragment", "url = " + url);
			view.loadUrl(url);
			return false;
		}
	}
}
