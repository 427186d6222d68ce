package com.ixrovik.presencepro.views.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.alarms.CameraViewerListener;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.PPRegisterOrSigninActivity;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.ServerConfig;
import com.ixrovik.virtuoso.session.SessionManager;
import com.ixrovik.virtuoso.models.PPConnectionSettingsModel;
import com.ixrovik.virtuoso.models.PPDeviceCommand;
import com.ixrovik.virtuoso.models.PPServerInformationModel;
import com.ixrovik.virtuoso.models.PPStreamingInfo;
import com.ixrovik.virtuoso.models.PPUserAuthModel;
import com.ixrovik.virtuoso.models.PPUserInfoModel;
import java.util.List;
import java.util.TimerTask;

/**
 * Camera viewer screen that reacts to failed server requests through ResponseListener and shows a
 * web page whose result URL decides the Twitter status.
 */
public class PPLocalViewerActivity extends Activity implements CameraViewerListener, ResponseListener {

	public static final String TAG = PPLocalViewerActivity.class.getSimpleName();

	public CameraController cameraController;

	public Context appContext = null;


	private final Handler messageHandler = new ResponseHandler(this);
	public final DeviceManager deviceManager = DeviceManager.getInstance();
	public final SessionManager userManager = SessionManager.getInstance();
	private final ServerConfig cacheManager = ServerConfig.getInstance();
	public TextView titleView;
	public a.a.a.d commandSender = new a.a.a.d();

	public PPStreamingInfo streamingInfo = null;

	public View controlsView2 = null;
	public View controlsView1 = null;
	public View controlsView22 = null;
	public View audioPanel = null;

	public View cameraFlashLayout = null;
	public TextView statusText = null;
	public ProgressBar playProgressBar = null;

	private List<PPConnectionSettingsModel> connectionSettings = null;

	private boolean isPaused = false;
	private boolean connectionRequested = false;

	// Web view loading logic ==========================================================================================================================================
	private long pageLoadStartTime = 0;
	private long connectTime = 0;
	private long lastPingTime = 0;
	// =================================================================================================================================================================

	public String twitterUserName = null;

	private String hostName = null;
	private String streamingPort = null;

	public LinearLayout controlBar = null;

	private PPUserInfoModel userInfo = null;


	public PPDeviceCommand deviceCommand = null;

	private CountdownTimer countdownTimer = null;

	/**
	 * Passes the page load percentage (0 to 100) to the buffer progress display.
	 */
	private class ProgressChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			setBufferProgress(newProgress);

			super.onProgressChanged(view, newProgress);
		}
	}

	private class PageWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.logDebug("PPTwitterLogInActivity", "url = " + url);

			// Keeps navigation inside this WebView instead of handing the URL to another app.
			view.loadUrl(url);
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			// -2 is WebViewClient.ERROR_HOST_LOOKUP; only that error swaps in the empty page.
			if (errorCode == -2) {
				loadEmptyPage(view);
				Logger.logDebug("PPTwitterLogInActivity", "errorCode = " + errorCode);
			}
		}

		@Override
		@SuppressLint("NewApi")
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			pageLoadStartTime = System.currentTimeMillis();

			//Loading 속도 계산용 =============================================================================================================================
			Logger.logError("WebView Start Loading :", url);
			//===============================================================================================================================================
		}

		@Override
		@SuppressLint("NewApi")
		public void onPageFinished(WebView view, String url) {
			// Writes the cookies set during the web login to storage before the result URL is
			// checked.
			CookieSyncManager.getInstance().sync();
			super.onPageFinished(view, url);

			//Loading 속도 계산용 =============================================================================================================================
			Logger.logError("WebView Finished loading :", url);

			connectTime = System.currentTimeMillis();
			// Page load time in ms, e.g. started at 1000 and finished at 1450 gives 450.
			lastPingTime = connectTime - pageLoadStartTime;
			//===============================================================================================================================================

			if (url.contains("success")) {
				controlBar.setVisibility(View.GONE);
				Toast.makeText(appContext, "Success", Toast.LENGTH_LONG).show();

				// isPaused makes the success handling run once, even if a success URL finishes
				// loading again; a device property failure (161) clears it.
				if (!isPaused) {
					isPaused = true;
					Logger.logError(TAG, "Btn Clicked");

					deviceCommand.setTwitterStatus(1);

					userManager.requestLocations(TAG);
				}

			} else if (url.contains("fail")) {
				controlBar.setVisibility(View.GONE);
				deviceCommand.setTwitterStatus(0);

				Toast.makeText(appContext, "Fail", Toast.LENGTH_LONG).show();
			}

			//Loading 속도 계산용 =============================================================================================================================
			Logger.logDebug("WebView Loading Test", "Start Time= " + pageLoadStartTime + " ,End Time= " + connectTime + " ,Loading Time= " + lastPingTime);
			//===============================================================================================================================================

		}
	}

	@Override
	public void onResponseFailure(int arg1, int arg2, int arg3, Object obj, String errorMsg) {

		// The message is only needed for showMessageAlert, but every case must fall through to
		// recycle() below, so no case may return early.
		Message msg = messageHandler.obtainMessage(arg1, arg2, arg3, obj);

		switch (arg1) {
			case 102:
				Logger.logDebug(TAG, "REQ_GET_HOST_INFORMATION ERROR");
				break;
			case 601:
				DialogHelper.dismissProgress();
				// finish() does not return, so the rest of this case still runs after the sign-in
				// screen is started.
				if (obj != null && obj.equals(getString(R.string.wrong_api_key))) {
					Intent intent = new Intent(appContext, PPRegisterOrSigninActivity.class);
					startActivity(intent);
					finish();
				}
				Logger.logError(TAG, "REQ_GET_STREAMING_SESSION_VIEWER ERROR");

				connectionRequested = false;

				// These result codes are the ones logged as connection errors; the others only get
				// the general error log.
				if (arg3 == -2 || arg3 == -5 || arg3 == -7) {
					Logger.logError(TAG, "REQ_GET_STREAMING_SESSION_VIEWER ERROR_CONNECTION");
				}
				break;
			case 104:
				// Cached connection settings are read only for result code 29; requestConnection()
				// runs for every failure of this request.
				if (arg3 == 29) {
					connectionSettings = cacheManager.getConnectionSettings();
					if (connectionSettings != null) {
						for (PPConnectionSettingsModel currConnSetting : connectionSettings) {
							for (PPServerInformationModel currServerInfo : currConnSetting.getServerInformation()) {
								// Every "streaming" entry overwrites the previous one, so the last
								// match in the list wins; an ssl value of "true" in any case
								// selects https.
								if (currServerInfo.getType().equals("streaming")) {
									if (currServerInfo.getSsl().equalsIgnoreCase("true")) {
										streamingInfo.bWebsocketServerSsl = true;
										hostName = "https://" + currServerInfo.getHost();
									} else {
										streamingInfo.bWebsocketServerSsl = false;
										hostName = "http://" + currServerInfo.getHost();
									}
									streamingInfo.sWebsocketServer = currServerInfo.getHost();
									streamingInfo.sWebsocketPort = currServerInfo.getPort();

									streamingPort = currServerInfo.getPort();

									Logger.logDebug("PPVideoCallViewer", "Streaming,  HostStreaming = " + hostName);
									Logger.logDebug("PPVideoCallViewer", "Streaming,  PortStreaming  = " + streamingPort);
								}
							}
						}
					}
				}
				requestConnection();
				Logger.logError(TAG, "REQ_GET_SERVER FAILURE");
				break;
			case 121:
				DialogHelper.dismissProgress();
				Logger.logError(TAG, "REQ_USER_INFO ERROR");

				connectionRequested = false;

				if (arg3 == -2 || arg3 == -5 || arg3 == -7) {
					Logger.logError(TAG, "REQ_USER_INFO ERROR_CONNECTION");
				}

				userInfo = userManager.getUserInfo();

				if (userInfo.userAuthModelList != null && userInfo.userAuthModelList.size() > 0) {
					PPUserAuthModel oAuthModelTwitter;
					int oAuthlistCount = userInfo.userAuthModelList.size();
					for (int i = 0; i < oAuthlistCount; i++) {
						oAuthModelTwitter = userInfo.userAuthModelList.get(i);
						// break stops at the first matching entry; a null or empty list leaves the
						// Twitter status unchanged.
						if (oAuthModelTwitter.sAppId.equalsIgnoreCase("2")) { //Twitter
							deviceCommand.setTwitterStatus(1);

							twitterUserName = oAuthModelTwitter.sUserName;
							loadDisplayName();
							postToCameraHandler(43);

							break;
						}
					}
				}
				break;
			case 122:
				try {
					if (obj == null) {
						DialogHelper.showAlert(appContext, 4);
						// This break leaves the whole switch, so the arg3 log below is skipped for
						// a null object, while recycle() still runs.
						break;
					} else {
						if (obj.equals("Wrong API key")) {
							Intent intent = new Intent(appContext, PPRegisterOrSigninActivity.class);
							startActivity(intent);
							finish();
							break;
						} else {
							DialogHelper.showMessageAlert(appContext, msg);
						}
					}

					if (arg3 == -5) {
						Logger.logError(TAG, "REQ_UPDATE_USER_INFO_ERROR");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 141:
				DialogHelper.dismissProgress();
				Logger.logError(TAG, "REQ_TWITTER_USER_INFO ERROR");

				if (arg3 == -2 || arg3 == -5 || arg3 == -7) {
					Logger.logError(TAG, "REQ_TWITTER_USER_INFO ERROR_CONNECTION");
				}

				if (userInfo.userAuthModelList != null && userInfo.userAuthModelList.size() > 0) {
					PPUserAuthModel oAuthModelTwitter;
					int oAuthlistCount = userInfo.userAuthModelList.size();
					for (int i = 0; i < oAuthlistCount; i++) {
						oAuthModelTwitter = userInfo.userAuthModelList.get(i);
						if (oAuthModelTwitter.sAppId.equalsIgnoreCase("2")) { //Twitter
							deviceCommand.setTwitterStatus(1);

							twitterUserName = oAuthModelTwitter.sUserName;
							loadDisplayName();
							postToCameraHandler(43);

							// Unlike the user info failure, this also notifies the main handler.
							postToMainHandler(43);

							break;
						}
					}
				}
				break;
			case 200:
				try {
					DialogHelper.dismissProgress();
					if (obj != null && obj.equals(getString(R.string.wrong_api_key))) {
						Intent intent = new Intent(appContext, PPRegisterOrSigninActivity.class);
						startActivity(intent);
						finish();
					}

					connectionRequested = false;
					Logger.logError(TAG, "REQ_GET_SYSTEM_PROPERTY ERROR");

					if (arg3 == -2 || arg3 == -5 || arg3 == -7) {
						Logger.logError(TAG, "REQ_GET_SYSTEM_PROPERTY ERROR_CONNECTION");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 170:
				try {
					DialogHelper.dismissProgress();
					if (obj != null && obj.equals(getString(R.string.wrong_api_key))) {
						Intent intent = new Intent(appContext, PPRegisterOrSigninActivity.class);
						startActivity(intent);
						finish();
					}
					Logger.logError(TAG, "REQ_GET_SINGLE_DEVICE_PARAMETER ERROR");
					connectionRequested = false;

					if (arg3 == -2 || arg3 == -5 || arg3 == -7) {
						Logger.logError(TAG, "REQ_GET_SINGLE_DEVICE_PARAMETER ERROR_CONNECTION");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 161:
				try {
					if (obj == null) {
						DialogHelper.showAlert(appContext, 4);
					} else {
						if (obj.equals("Wrong API key")) {
							Intent intent = new Intent(appContext, PPRegisterOrSigninActivity.class);
							startActivity(intent);
							finish();
						} else {
							DialogHelper.showMessageAlert(appContext, msg);

							if (arg3 == -5) {
								Logger.logError(TAG, "REQ_PUT_DEVICE_PROPERTY_ERROR");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Cleared after every device property failure so a later success page can set the
				// Twitter status and request locations again.
				isPaused = false;
				break;
			case 162:
				try {
					connectionRequested = false;
					DialogHelper.dismissProgress();
					if (obj != null && obj.equals(getString(R.string.wrong_api_key))) {
						Intent intent = new Intent(appContext, PPRegisterOrSigninActivity.class);
						startActivity(intent);
						finish();
					}
					Logger.logError(TAG, "REQ_DEVICE_PROPERTY ERROR");

					if (arg3 == -2 || arg3 == -5 || arg3 == -7) {
						Logger.logError(TAG, "REQ_DEVICE_PROPERTY ERROR_CONNECTION");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}

		msg.recycle();
	}

	/**
	 * Remembers the full duration so onTick can turn the remaining time into a percentage; running
	 * is true from the first tick until onFinish.
	 */
	private class CountdownTimer extends CountDownTimer {
		private long totalDuration = 0;
		public boolean running = false;

		public CountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			totalDuration = millisInFuture;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			running = true;

			// Multiplying before dividing keeps the percentage in long arithmetic, e.g. 100 *
			// 15000 / 30000 = 50; dividing first would give 0 for every tick.
			int progress = (int) (100 * millisUntilFinished / totalDuration);
			playProgressBar.setProgress(progress);
		}

		@Override
		public void onFinish() {
			playProgressBar.setProgress(0);

			// Stopping the viewer clears the request flag, releases the controller and nulls it so
			// later null checks skip it.
			deviceCommand.setRequestAllParam(0);

			if (commandSender != null) {
				commandSender.b();
			}

			if (cameraController != null) {
				cameraController.release();
				cameraController = null;
			}

			// Only the child at index 1 is removed; child 0 of the container stays in place.
			ViewGroup mContainer = (ViewGroup) findViewById(R.id.surfaceview);
			if (mContainer.getChildAt(1) != null) {
				mContainer.removeViewAt(1);
			}

			running = false;
			Logger.logDebug(TAG, "onFinish StopViewerTask");
		}
	}

	private class StartCountdownTask extends TimerTask {
		@Override
		public void run() {
			// TimerTask runs on a background thread, so the progress bar and the new
			// CountDownTimer are handled on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setPlayerProgress(10);

					if (countdownTimer != null) {
						countdownTimer.cancel();
					}

					// The previous timer is cancelled first so only one countdown drives the
					// progress bar; 30000 ms with ticks every 1000 ms.
					countdownTimer = new CountdownTimer(30000, 1000);
					countdownTimer.start();
				}
			});
		}
	}
}
