/*
 * Shows a dashboard screen with the current mode label, connected remote cameras and their
 * motion-recording toggles, friends who share with the user, server-defined screen rows, section
 * counts, and a strip of recent file thumbnails that falls back to configured web videos. onStart
 * registers one ResponseHandler with six singleton managers, builds the views and starts a refresh
 * loop that re-requests user info, sync data, screens, friends and devices every ten seconds. Each
 * response reaches onResponseSuccess by request id, which posts reusable runnables to the same
 * handler to rebuild the matching layout. The thumbnail strip is fed by a chain of file-list,
 * aggregated-file and last-files requests, and ThumbnailTask then picks a slot per downloaded
 * image. onPause clears all pending posts and unregisters the handler, and onResume registers it
 * again and restarts the loop.
 */
package com.ixrovik.presencepro.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.PresenceActivity;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.PPModesActivity;
import com.ixrovik.presencepro.views.PPNotificationActivity;
import com.ixrovik.presencepro.views.devices.PPDeviceWebViewActivity;
import com.ixrovik.presencepro.views.friends.PPFriendInfoActivity;
import com.ixrovik.presencepro.views.friends.PPFriendSharingWithMeActivity;
import com.ixrovik.presencepro.views.videos.PPVideoYoutubeWebViewActivity;
import com.ixrovik.presencepro.widget.image.LoadingDialog;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.session.DeviceHelper;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.EventManager;
import com.ixrovik.virtuoso.session.FriendsManager;
import com.ixrovik.virtuoso.session.ParameterManager;
import com.ixrovik.virtuoso.session.SessionManager;
import com.ixrovik.virtuoso.settings.StringUtils;
import com.ixrovik.virtuoso.models.PPAggregatedFileSummaryModel;
import com.ixrovik.virtuoso.models.PPDeviceFileDetailsModel;
import com.ixrovik.virtuoso.models.PPDeviceFileInfoModel;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.models.PPDeviceParameterInfoModel;
import com.ixrovik.virtuoso.models.PPFriendsInfoModel;
import com.ixrovik.virtuoso.models.PPRemoteControlDeviceViewModel;
import com.ixrovik.virtuoso.models.PPUIScreenItemModel;
import com.ixrovik.virtuoso.models.PPUIScreenModel;
import com.ixrovik.virtuoso.models.PPUserInfoModel;
import com.ixrovik.virtuoso.models.userinformations.PPUserInformationBadgeModel;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Server results reach this class as ResponseListener callbacks through uiHandler, which is built
 * with this listener and registered with every manager under TAG; both callbacks switch on the
 * request id.
 */
@SuppressWarnings("deprecation")
public class RemoteControlFragment extends Fragment implements ResponseListener {
	private static final String TAG = RemoteControlFragment.class.getSimpleName();
	/**
	 * Set from getActivity() in onStart, and cast to PresenceActivity wherever the host's handler
	 * or intent is needed, so the host must be a PresenceActivity.
	 */
	private Context context = null;

	/**
	 * Pull-to-refresh container; its spinner is turned off only when the device-list request (id
	 * 151) succeeds or fails.
	 */
	private SwipeRefreshLayout refreshLayout = null;
	/**
	 * Holds the friend sharing rows built by populateFriends; it is cleared when the mode screen
	 * started with request code 1001 returns.
	 */
	private LinearLayout sharesLayout = null;
	private LinearLayout camerasLayout = null;
	private LinearLayout screensLayout = null;
	/**
	 * Only looked up in portrait by updateVideoViews.
	 */
	private RelativeLayout rightPortLayout = null;
	private RelativeLayout leftPortLayout = null;
	private View modeView = null;
	private View devicesView = null;
	private View videosView = null;
	private View rulesView = null;
	private View notificationsView = null;
	private View friendsView = null;
	private View localCameraView = null;
	private View currentVideosView = null;
	/**
	 * The slot views from here to the timestamp texts are rebound by updateVideoViews to the
	 * portrait or landscape set; the middle views are looked up only in landscape.
	 */
	private ImageView leftVideoImage = null;
	private ImageView middleVideoImage = null;
	private ImageView rightVideoImage = null;
	private ImageView leftPlayImage = null;
	private ImageView middlePlayImage = null;
	private ImageView rightPlayImage = null;
	/**
	 * The "space" images are the alternative slots that ThumbnailTask shows instead of the normal
	 * image when a thumbnail is taller than it is wide.
	 */
	private ImageView leftSpaceImage = null;
	private ImageView middleSpaceImage = null;
	private ImageView rightSpaceImage = null;
	/**
	 * File ids shown in the right, middle and left slots, which the slot click handlers hand to
	 * openMedia.
	 */
	private String leftVideoId = "";
	private String middleVideoId = "";
	private String rightVideoId = "";
	/**
	 * Start date taken from the file summary on the first aggregated-file response and used for
	 * the follow-up file-list request.
	 */
	private String startDate = "";
	private String lastDate = "";
	private TextView camerasCountText = null;
	private TextView videosCountText = null;
	private TextView rulesCountText = null;
	private TextView friendsCountText = null;
	private TextView leftTypeText = null;
	private TextView middleTypeText = null;
	private TextView rightTypeText = null;
	private TextView leftTimestampText = null;
	private TextView middleTimestampText = null;
	private TextView rightTimestampText = null;
	/**
	 * Rebuilt on each populateDevices call; the toggle listeners look up their row's toggle and
	 * status text here by device id.
	 */
	private List<PPRemoteControlDeviceViewModel> deviceViewModels = null;

	private TextView modelText = null;
	private View rootView = null;
	/**
	 * The host activity's handler; messages posted to it carry only a what code (2, 3, 4 or 5) and
	 * are acted on by the activity.
	 */
	private Handler handler = null;

	/**
	 * Read at run time by postVideoThumbs, setVideoRowVisibility, ThumbnailTask and the click
	 * handler, so all of them follow the most recent orientation.
	 */
	private boolean isPortrait = true;

	/**
	 * Each runnable below is created on first use and then reused, so repeated posts queue the
	 * same instance and removeCallbacks can find it.
	 */
	private Runnable modelLabelRunnable = null;
	private Runnable devicesRunnable = null;
	private Runnable thumbsRunnable = null;
	private Runnable friendsRunnable = null;
	private Runnable screensRunnable = null;
	private Runnable countsRunnable = null;
	private Runnable refreshRunnable = null;

	/**
	 * Single handler registered with every manager; onPause clears all of its pending callbacks at
	 * once, which stops the refresh loop.
	 */
	private final ResponseHandler uiHandler = new ResponseHandler(this);

	private final FriendsManager friendManager = FriendsManager.getInstance();
	private final SessionManager sessionManager = SessionManager.getInstance();
	private final DeviceManager deviceManager = DeviceManager.getInstance();
	private final DeviceHelper mediaManager = DeviceHelper.getInstance();
	private final ParameterManager settingsManager = ParameterManager.getInstance();
	private final EventManager eventManager = EventManager.getInstance();
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Holds only the most recently started thumbnail download; several may run at once.
	 */
	private ThumbnailTask thumbnailTask = null;

	/**
	 * Rebuilt at the start of each thumbnail run; showImageForEmptyUri makes an empty URL show the
	 * default video thumbnail.
	 */
	private DisplayImageOptions imageOptions = null;

	private PPDeviceFileInfoModel pendingFileInfo = null;

	/**
	 * Details of the newest files, taken from mediaManager when the last-files request (id 229)
	 * succeeds; until then postVideoThumbs does nothing while files exist.
	 */
	private PPDeviceFileInfoModel fileInfo = null;

	/**
	 * Fallback video links from a user property; storeVideoUrls keeps at least six entries, so
	 * indexes 0 to 2 used by the slots are always in range.
	 */
	private List<String> youtubeUrls = new ArrayList<>();

	private boolean hasLoaded = false;
	/**
	 * Scratch flag inside the mode-label runnable; it is reset at the end of every run so each run
	 * starts from false.
	 */
	private boolean sharingActive = false;
	/**
	 * Switches loadAggregatedFiles from its first-response path to its follow-up path.
	 */
	private boolean startDateSet = false;
	private boolean showNotification = false;

	private int notificationCount = 0;
	/**
	 * Total file count seen by the last user-totals response; a last-files request is made only
	 * when the new total differs from it or is zero.
	 */
	private int lastFileCount = 0;
	private int currentFileCount = 0;
	private int aggregatedFileCount = 0;

    /**
     * Loads the icon image of each screen row in populateScreens.
     */
    private LoadingDialog iconLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The ShowNotification flag is consumed once: it is removed from the arguments bundle,
		// which stays with the fragment, so a later view rebuild does not open the notification
		// screen again.
		final Bundle data = getArguments();
		if(data != null){
			if(data.containsKey("ShowNotification")){
				showNotification = data.getBoolean("ShowNotification");
				data.remove("ShowNotification");
			}
		}

		return inflater.inflate(R.layout.remote_control_fragment, container, false);
	}

    @Override
	public void onStart(){
    	super.onStart();

		// getView() is only non-null after onCreateView, so the view lookups start here rather
		// than earlier.
		setHasOptionsMenu(false);
		rootView = getView();
		context = getActivity();
		handler = ((PresenceActivity)context).getHandler();

		isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		// Handlers are registered before any request is made so that the responses to refreshData
		// and the requests below reach this fragment.
		registerHandlers();

		initViews();

		refreshData();

		// Badge type "2": a nonzero stored count triggers a verification request and the stored
		// count is reset to zero, so the request is made once per new badge.
		String type = Integer.toString(2);
		notificationCount = PPApp.appSettings.getBadgeCount(type, PPApp.appSettings.getUserId());
		if(notificationCount != 0) {
			sessionManager.requestVerification(TAG, type);
			PPApp.appSettings.setBadgeCount(type, 0, PPApp.appSettings.getUserId());
		}

		// Starts the file-list chain: its responses lead through loadAggregatedFiles and the
		// user-totals handler to the last-files request that fills the thumbnail strip.
		mediaManager.requestFileList(TAG, "2", "false", "0", null, null);
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			isPortrait = false;
		} else{
			isPortrait = true;
		}

		updateVideoViews();

		postVideoThumbs();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1001 is the mode screen started from the mode row; the shares list is
		// emptied and is rebuilt by the next friends response.
		if(requestCode == 1001) {
			sharesLayout.removeAllViews();
			sharesLayout.invalidate();
		}
	}

	private Dialog helpDialog = null;
	/**
	 * Both the background layout and the OK button go to clickListener, which dismisses the dialog
	 * and stores that the overlay should not show again, so it appears once.
	 */
	private void showHelpOverlay(){
		helpDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		helpDialog.setContentView(R.layout.help_overlay_remote_control);

		RelativeLayout layout = (RelativeLayout)helpDialog.findViewById(R.id.rl_remote_control_overlayLayout);
		ImageView ivArrowUp = (ImageView)helpDialog.findViewById(R.id.iv_arrow_up);
		TextView tvHelpOverLay = (TextView)helpDialog.findViewById(R.id.tv_help_text);
		Button btnOkay = (Button)helpDialog.findViewById(R.id.btn_okay);

		tvHelpOverLay.setText(String.format(context.getString(R.string.remote_control_helpoverlay), context.getString(R.string.app_name)));
		// Mirrors the arrow image horizontally.
		ivArrowUp.setScaleX(-1);

		layout.setOnClickListener(clickListener);
		btnOkay.setOnClickListener(clickListener);

		helpDialog.show();
	}

	/**
	 * Fills each section at once from data the managers already hold and leaves the rest to the
	 * responses of the refresh loop. The first refresh runs after one second, or after ten seconds
	 * when mediaManager reports a video layout above 0.
	 */
	public void refreshData() {
		int delay = 1000;

		// Without user info loaded the mode label keeps its loading text until the user-info
		// response arrives.
		if(!sessionManager.isUserInfoLoaded()){
			sessionManager.requestUserInfo(TAG, null, null);
		} else {
			updateModelLabel();
		}

		if(sessionManager.isDataLoaded()){
			postCounts();
		}

		// The friends section and the sharing variant of the mode label are only rebuilt here when
		// friends are cached; otherwise the friends response (id 291) does it.
		if(friendManager.getFriendsCount() > 0){
			postModelLabel();
			postFriends();
		}

		if(sessionManager.getUIScreens().size() > 0){
			postScreens();
		}

		if(mediaManager.getVideoLayout() > 0) {
			delay = 10000;
		}

		if(sessionManager.getUserTotals().getDevicesTotal() > 0){
			postDevices();
		}

		scheduleRefresh(delay);
	}

	@Override
	public void onPause() {


		super.onPause();
		// When AppUtils.suppressPause is set the fragment keeps its handlers, pending posts and
		// dialogs across this pause.
		if(!AppUtils.suppressPause){
			// Removing every callback also removes the pending refreshRunnable, which ends the
			// ten-second refresh loop until onResume schedules it again.
			uiHandler.removeCallbacksAndMessages(null);

			unregisterHandlers();

			imageLoader.stop();
			if(DialogHelper.isProgressShowing()) {
	    		DialogHelper.dismissProgress();
	    	}
			if(helpDialog != null && helpDialog.isShowing()){
				helpDialog.cancel();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registration here undoes the unregister of onPause; on first start it repeats onStart's
		// registration under the same TAG.
		registerHandlers();

		// With onStart's refreshData this can queue refreshRunnable twice; the first run calls
		// removeCallbacks(this) before rescheduling, so only one copy remains afterwards.
		scheduleRefresh(0);
	}

	private void registerHandlers(){
		friendManager.registerHandler(uiHandler, TAG);
		sessionManager.registerHandler(uiHandler, TAG);
		mediaManager.registerHandler(uiHandler, TAG);
		deviceManager.registerHandler(uiHandler, TAG);
		settingsManager.registerHandler(uiHandler, TAG);
		eventManager.registerHandler(uiHandler, TAG);
	}


	private void unregisterHandlers() {
		mediaManager.unregisterHandler(TAG);
		friendManager.unregisterHandler(TAG);
		sessionManager.unregisterHandler(TAG);
		deviceManager.unregisterHandler(TAG);
		settingsManager.unregisterHandler(TAG);
		eventManager.unregisterHandler(TAG);
	}

	/**
	 * Must run after rootView and context are set in onStart. It binds every section view, sets
	 * icon fonts and click listeners, opens the progress dialog and may show the help overlay or
	 * the notification screen.
	 */
	public void initViews(){

		iconLoader = new LoadingDialog(context);

		refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.sr_remote_layout);

		// A pull triggers the full refresh runnable after half a second; the spinner stays on
		// until the device-list response.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				scheduleRefresh(500);
			}
		});

		modeView = rootView.findViewById(R.id.rl_remote_mode);
		modeView.setBackgroundResource(R.drawable.list_bg_top_bottom);

		devicesView = rootView.findViewById(R.id.rl_remote_devices);
		devicesView.setBackgroundResource(R.drawable.list_bg_top);

		videosView = rootView.findViewById(R.id.rl_remote_videos);
		videosView.setBackgroundResource(R.drawable.list_bg_top);

		rulesView = rootView.findViewById(R.id.rl_remote_rules);
		rulesView.setBackgroundResource(R.drawable.list_bg_top_bottom);

		friendsView = rootView.findViewById(R.id.rl_remote_friends);
		friendsView.setBackgroundResource(R.drawable.list_bg_top_bottom);

        notificationsView = rootView.findViewById(R.id.rl_remote_notifications);
		notificationsView.setBackgroundResource(R.drawable.list_bg_top_bottom);

		TextView iconNotifications = (TextView)rootView.findViewById(R.id.iv_notifications_icon);
		iconNotifications.setTypeface(IconFonts.fontLoader.getTypeface("phone-alert", -1));
		iconNotifications.setText(IconFonts.fontLoader.getIconCode("phone-alert", -1));

		TextView iconMode = (TextView)rootView.findViewById(R.id.iv_mode_icon);
		iconMode.setTypeface(IconFonts.fontLoader.getTypeface("map-marker", -1));
		iconMode.setText(IconFonts.fontLoader.getIconCode("map-marker", -1));

		TextView iconDevices = (TextView)rootView.findViewById(R.id.iv_cameras_icon);

		// Unlike the other icons, the cameras icon uses a font loaded directly from the app's
		// assets, with a code from resolveCodeForType.
		iconDevices.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/fa_regular_400.ttf"));
		iconDevices.setText(IconFonts.fontLoader.resolveCodeForType("video", -1, 20));


		TextView iconLocalCamera = (TextView)rootView.findViewById(R.id.iv_local_camera_icon);
		iconLocalCamera.setTypeface(IconFonts.fontLoader.getTypeface("camera", -1));
		iconLocalCamera.setText(IconFonts.fontLoader.getIconCode("camera", -1));

		TextView iconVideo = (TextView)rootView.findViewById(R.id.iv_videos_icon);
		iconVideo.setTypeface(IconFonts.fontLoader.getTypeface("film", -1));
		iconVideo.setText(IconFonts.fontLoader.getIconCode("film", -1));

		TextView iconRules = (TextView)rootView.findViewById(R.id.iv_rules_icon);
		iconRules.setTypeface(IconFonts.fontLoader.getTypeface("rules", -1));
		iconRules.setText(IconFonts.fontLoader.getIconCode("rules", -1));

		TextView iconFriends = (TextView)rootView.findViewById(R.id.iv_friends_icon);
		iconFriends.setTypeface(IconFonts.fontLoader.getTypeface("friends", -1));
		iconFriends.setText(IconFonts.fontLoader.getIconCode("friends", -1));

		localCameraView = rootView.findViewById(R.id.rl_local_camera);

		// Binds the slot views now so the count texts and later thumbnail runs have targets in the
		// current orientation.
		updateVideoViews();

		camerasCountText = (TextView)rootView.findViewById(R.id.tv_cameras_count);
		videosCountText = (TextView)rootView.findViewById(R.id.tv_videos_count);
		rulesCountText = (TextView)rootView.findViewById(R.id.tv_rules_count);
		friendsCountText = (TextView)rootView.findViewById(R.id.tv_friends_count);

		localCameraView.setBackgroundResource(R.drawable.list_bg_bottom);

		modelText = (TextView)modeView.findViewById(R.id.tv_mode_title);
		modelText.setText(PPApp.appContext.getString(R.string.loading));

		modeView.setOnClickListener(clickListener);
		devicesView.setOnClickListener(clickListener);
		localCameraView.setOnClickListener(clickListener);
		videosView.setOnClickListener(clickListener);
		rulesView.setOnClickListener(clickListener);
		notificationsView.setOnClickListener(clickListener);
		friendsView.setOnClickListener(clickListener);

		sharesLayout = (LinearLayout)rootView.findViewById(R.id.lv_shares);

		camerasLayout = (LinearLayout)rootView.findViewById(R.id.ll_remote_cameras);

		screensLayout = (LinearLayout)rootView.findViewById(R.id.ll_remote_screens);

		// Any progress dialog left open is closed first so only one shows; the new one is closed
		// on the property (200) or device-list (151) success, or on any failure.
		if(DialogHelper.isProgressShowing()) {
    		DialogHelper.dismissProgress();
    	}
        DialogHelper.showProgress(context, false);


		if(PPApp.appSettings.shouldShowHelpOverlay()){
			showHelpOverlay();
		}

		// Consumes the flag read in onCreateView so the notification screen opens only once.
		if(showNotification){
			showNotification = false;
			Intent i = new Intent(context,PPNotificationActivity.class);
			startActivity(i);
		}
	}

	/**
	 * Hides the previously bound container before binding the new one, so only the current
	 * orientation's strip is visible. Portrait binds two slots (right, left); landscape binds
	 * three (right, middle, left).
	 */
	private void updateVideoViews() {
		if(currentVideosView != null){
			currentVideosView.setVisibility(View.GONE);
		}
		if(isPortrait) {
			currentVideosView = rootView.findViewById(R.id.rl_current_videos_port);
			rightPortLayout = (RelativeLayout)rootView.findViewById(R.id.rl_right_port);
			leftPortLayout = (RelativeLayout)rootView.findViewById(R.id.rl_left_port);
			leftVideoImage = (ImageView)rootView.findViewById(R.id.iv_video_left_port);
			rightVideoImage = (ImageView)rootView.findViewById(R.id.iv_video_right_port);
			leftSpaceImage = (ImageView)rootView.findViewById(R.id.iv_video_left_port_space);
			rightSpaceImage = (ImageView)rootView.findViewById(R.id.iv_video_right_port_space);
			leftTypeText = (TextView)rootView.findViewById(R.id.tv_type_port_left);
			rightTypeText = (TextView)rootView.findViewById(R.id.tv_type_port_right);
			leftTimestampText = (TextView)rootView.findViewById(R.id.tv_timestamp_port_left);
			rightTimestampText = (TextView)rootView.findViewById(R.id.tv_timestamp_port_right);
			leftPlayImage = (ImageView)rootView.findViewById(R.id.iv_video_play_left);
			rightPlayImage = (ImageView)rootView.findViewById(R.id.iv_video_play_right);

		} else {
			currentVideosView = rootView.findViewById(R.id.rl_current_videos_land);
			leftVideoImage = (ImageView)rootView.findViewById(R.id.iv_video_left_land);
			middleVideoImage = (ImageView)rootView.findViewById(R.id.iv_video_middle_land);
			rightVideoImage = (ImageView)rootView.findViewById(R.id.iv_video_right_land);
			leftSpaceImage = (ImageView)rootView.findViewById(R.id.iv_video_left_land_space);
			middleSpaceImage = (ImageView)rootView.findViewById(R.id.iv_video_middle_land_space);
			rightSpaceImage = (ImageView)rootView.findViewById(R.id.iv_video_right_land_space);
			leftTypeText = (TextView)rootView.findViewById(R.id.tv_type_land_left);
			middleTypeText = (TextView)rootView.findViewById(R.id.tv_type_land_middle);
			rightTypeText = (TextView)rootView.findViewById(R.id.tv_type_land_right);
			leftTimestampText = (TextView)rootView.findViewById(R.id.tv_timestamp_land_left);
			middleTimestampText = (TextView)rootView.findViewById(R.id.tv_timestamp_land_middle);
			rightTimestampText = (TextView)rootView.findViewById(R.id.tv_timestamp_land_right);
			leftPlayImage = (ImageView)rootView.findViewById(R.id.iv_video_play_left_land);
			middlePlayImage = (ImageView)rootView.findViewById(R.id.iv_video_play_middle_land);
			rightPlayImage = (ImageView)rootView.findViewById(R.id.iv_video_play_right_land);
			// Middle click listeners are only attached in landscape since the portrait layout has
			// no middle slot.
			middleVideoImage.setOnClickListener(clickListener);
			middleSpaceImage.setOnClickListener(clickListener);
		}

		leftVideoImage.setOnClickListener(clickListener);
		rightVideoImage.setOnClickListener(clickListener);
		leftSpaceImage.setOnClickListener(clickListener);
		rightSpaceImage.setOnClickListener(clickListener);
		currentVideosView.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds the screens list from scratch on each call: one separator per section, then one row
	 * per item with its icon, followed by a one-pixel divider. Nothing is added when there are no
	 * screens.
	 */
	public void populateScreens() {
		View v;
		TextView tvTitle, tvStatus, ivImage;
		ImageView ivImageLoader;
		LayoutInflater li;
		TextView tvListTitle;
		screensLayout.removeAllViews();

		if(sessionManager.getUIScreens().size() > 0)
		{
			li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			//Seperator View
			for (final PPUIScreenModel sectionModel : sessionManager.getUIScreens()) {

				v = li.inflate(R.layout.common_list_seperator, null);
				tvListTitle = (TextView)v.findViewById(R.id.tv_separator_title);
				tvListTitle.setText(sectionModel.sSectionName);
				screensLayout.addView(v);

				Logger.logDebug("UIScreenParsing","separator = " + sectionModel.sSectionName);

				if(sectionModel.getUIScreenItemModel().size() > 0)
				{
					int i = 0;

					//inner screen items (the rows)
					for (final PPUIScreenItemModel itemModel : sectionModel.getUIScreenItemModel()) {
						v = li.inflate(R.layout.device_list_row, null);

						View layout = v.findViewById(R.id.rl_row_layout);

						tvTitle = (TextView)v.findViewById(R.id.tv_location);
						tvStatus = (TextView)v.findViewById(R.id.tv_status);
						ivImage = (TextView)v.findViewById(R.id.iv_cam_thumbnail);
						ivImage.setVisibility(View.GONE);
						ivImageLoader = (ImageView)v.findViewById(R.id.iv_image_loader);
						ivImageLoader.setVisibility(View.VISIBLE);

						tvTitle.setText(itemModel.getItemName());
						tvStatus.setText(itemModel.getItemDetails());

						// Icon address is the server URL plus "/img/enterprise/" plus the item's
						// icon value, loaded asynchronously into the row's image view.
						StringBuilder sbURL = new StringBuilder();
						sbURL.append(PPApp.appSettings.getServerUrl());
						sbURL.append("/img/enterprise/");
						sbURL.append(itemModel.getItemIcons());

						iconLoader.loadImage(sbURL.toString(),ivImageLoader);

						Logger.logDebug(TAG,"ThumbNailUrl = " + sbURL.toString());

						// Opens the web view for this item with fixed deviceType 99999 and
						// deviceId "0", plus the item's product and name and the section's
						// organization id.
						v.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								Intent intent = new Intent(context, PPDeviceWebViewActivity.class);
								Bundle urlBundleInfoLocal = new Bundle();
								urlBundleInfoLocal.putString("baseUrl", PPApp.appSettings.getServerUrl());
								urlBundleInfoLocal.putString("deviceType", Integer.toString(99999));
								urlBundleInfoLocal.putString("locationId", PPApp.appSettings.getLocationId());
								urlBundleInfoLocal.putString("deviceId", "0");
								urlBundleInfoLocal.putString("product", itemModel.getItemProduct());
								urlBundleInfoLocal.putString("deviceTitle", itemModel.getItemName());
								urlBundleInfoLocal.putString("orgId", sectionModel.sOrganizationId);
								intent.putExtras(urlBundleInfoLocal);
								startActivity(intent);
							}
						});

						// The last row of a section gets the bottom-rounded background; for a
						// section with three items, i is 0, 1, 2 and only the row at i == 2 gets
						// it.
						if(i == sectionModel.getUIScreenItemModel().size() - 1)
						{
							layout.setBackgroundResource(R.drawable.list_bg_bottom);
						} else {
							layout.setBackgroundResource(R.drawable.list_bg);
						}

						i++;
						screensLayout.addView(v);

						View divider = new View(context);
						ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
						divider.setLayoutParams(vlp);
						divider.setBackgroundColor(getResources().getColor(R.color.presence_blue));

						screensLayout.addView(divider);
					}
				}
			}
		}
	}

	/**
	 * Replaces only the icon text, keeping the typeface the caller set; robot types 1 and 4 share
	 * one icon, 2 and 5 have their own, and any other type keeps the caller's icon. Null arguments
	 * do nothing.
	 */
	private void setDeviceTypeIcon(PPDeviceInfoModel device,TextView tv) {
		if(device != null && tv != null) {

			switch(device.iRobotType) {
				case 1:
			    case 4:
					tv.setText(IconFonts.fontLoader.getIconCode("camera-galileo", device.nDeviceType));
					break;

				case 2:
					tv.setText(IconFonts.fontLoader.getIconCode("camera-kubi", device.nDeviceType));
					break;

				case 5:
					tv.setText(IconFonts.fontLoader.getIconCode("360", device.nDeviceType));
					break;
			}
		}
	}

	/**
	 * Rebuilds the cameras list on each call from deviceManager's devices. A row appears only for
	 * a connected category-6 device whose id differs from this phone's stored device id; if that
	 * stored id is empty, no rows are added at all.
	 */
	public void populateDevices() {
		deviceViewModels = new ArrayList<PPRemoteControlDeviceViewModel>();
		View currentView = null;
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TextView tvRemoteCameraName,tvCameraStatus,ivRemoteCameraIcon;
		ToggleButton tbMotionSwitch;
		RelativeLayout rlRemoteCamera;
		String localdeviceID = PPApp.appSettings.getDeviceId(PPApp.appSettings.getUserId());

		camerasLayout.removeAllViews();

		if(deviceViewModels != null){
			deviceViewModels.clear();
		}

		for (final PPDeviceInfoModel device : deviceManager.getDevices()) {
			currentView = null;
			// Only connected category 6 devices other than this phone are listed
			if(!StringUtils.isEmpty(localdeviceID)){
				if (device != null && device.bConnected) {
					if(device.nDeviceCategory == 6){
						if (!localdeviceID.equals(device.sDeviceId)) {
							currentView = li.inflate(R.layout.layout_remote_control_devices_row, null);
							rlRemoteCamera = (RelativeLayout)currentView.findViewById(R.id.rl_remote_camera);
							rlRemoteCamera.setBackgroundResource(R.drawable.list_bg);
							rlRemoteCamera.getBackground().setAlpha(128);
							tbMotionSwitch =(ToggleButton)currentView.findViewById(R.id.tb_motion_detection_on_off);
							tvRemoteCameraName = (TextView)currentView.findViewById(R.id.tv_camera_description);
							tvCameraStatus = (TextView)currentView.findViewById(R.id.tv_camera_status);
							ivRemoteCameraIcon = (TextView)currentView.findViewById(R.id.iv_remote_camera_icon);

							// Types 24, 23 and 7000 get a view model that ties the device id to
							// its toggle and status text for the toggle listener; other types get
							// a row with a generic icon and no view model, so their toggle clicks
							// find nothing and do nothing.
							switch (device.nDeviceType) {
								case 24:
									PPRemoteControlDeviceViewModel iOSDeviceViewModel = new PPRemoteControlDeviceViewModel();
									rlRemoteCamera.setVisibility(View.VISIBLE);
									ivRemoteCameraIcon.setTypeface(IconFonts.fontLoader.getTypeface("camera-ios", device.nDeviceType));
									ivRemoteCameraIcon.setText(IconFonts.fontLoader.getIconCode("camera-ios", device.nDeviceType));
									// The toggle's initial state and status text come from the
									// device's motionStatus parameter, read by isMotionRecording.
									if (isMotionRecording(device.getDeviceParameters())) {
										tbMotionSwitch.setChecked(true);
										tvRemoteCameraName.setText(device.sDescription);
										tvCameraStatus.setText(context.getString(R.string.status_motion_recording_on));
										iOSDeviceViewModel.setDeviceId(device.sDeviceId);
										iOSDeviceViewModel.setTbMotionDetection(tbMotionSwitch);
										iOSDeviceViewModel.setsRemoteCameraStatus(tvCameraStatus);
									} else {
										tbMotionSwitch.setChecked(false);
										tvRemoteCameraName.setText(device.sDescription);
										tvCameraStatus.setText(context.getString(R.string.status_motion_recording_off));
										iOSDeviceViewModel.setDeviceId(device.sDeviceId);
										iOSDeviceViewModel.setTbMotionDetection(tbMotionSwitch);
										iOSDeviceViewModel.setsRemoteCameraStatus(tvCameraStatus);
									}

									setDeviceTypeIcon(device,ivRemoteCameraIcon);
									deviceViewModels.add(iOSDeviceViewModel);

									// The toggle is hidden, keeping its space, when the device's
									// parameters do not support motion; type 7000 skips this check
									// and keeps the layout's default visibility.
									if (!deviceManager.isMotionSupported(device.getDeviceParameters())) {
										tbMotionSwitch.setVisibility(View.INVISIBLE);
									} else {
										tbMotionSwitch.setVisibility(View.VISIBLE);
									}
									break;
								case 23:
									PPRemoteControlDeviceViewModel androidDeviceViewModel = new PPRemoteControlDeviceViewModel();
									rlRemoteCamera.setVisibility(View.VISIBLE);
									ivRemoteCameraIcon.setTypeface(IconFonts.fontLoader.getTypeface("camera-android", device.nDeviceType));
									ivRemoteCameraIcon.setText(IconFonts.fontLoader.getIconCode("camera-android", device.nDeviceType));
									if (isMotionRecording(device.getDeviceParameters())) {
										tbMotionSwitch.setChecked(true);
										tvRemoteCameraName.setText(device.sDescription);
										tvCameraStatus.setText(context.getString(R.string.status_motion_recording_on));
										androidDeviceViewModel.setDeviceId(device.sDeviceId);
										androidDeviceViewModel.setTbMotionDetection(tbMotionSwitch);
										androidDeviceViewModel.setsRemoteCameraStatus(tvCameraStatus);
									} else {
									    tbMotionSwitch.setChecked(false);
										tvRemoteCameraName.setText(device.sDescription);
										tvCameraStatus.setText(context.getString(R.string.status_motion_recording_off));
										androidDeviceViewModel.setDeviceId(device.sDeviceId);
										androidDeviceViewModel.setTbMotionDetection(tbMotionSwitch);
										androidDeviceViewModel.setsRemoteCameraStatus(tvCameraStatus);
									}

									setDeviceTypeIcon(device,ivRemoteCameraIcon);
									deviceViewModels.add(androidDeviceViewModel);

									if (!deviceManager.isMotionSupported(device.getDeviceParameters())) {
										tbMotionSwitch.setVisibility(View.INVISIBLE);
									} else {
										tbMotionSwitch.setVisibility(View.VISIBLE);
									}
									break;
								case 7000:
									PPRemoteControlDeviceViewModel IPCameraDeviceViewModel = new PPRemoteControlDeviceViewModel();
									rlRemoteCamera.setVisibility(View.VISIBLE);
									ivRemoteCameraIcon.setTypeface(IconFonts.fontLoader.getTypeface("camera-ip", device.nDeviceType));
									ivRemoteCameraIcon.setText(IconFonts.fontLoader.getIconCode("camera-ip", device.nDeviceType));
									if (isMotionRecording(device.getDeviceParameters())) {
										tbMotionSwitch.setChecked(true);
										tvRemoteCameraName.setText(device.sDescription);
										tvCameraStatus.setText(context.getString(R.string.status_motion_recording_on));
										IPCameraDeviceViewModel.setDeviceId(device.sDeviceId);
										IPCameraDeviceViewModel.setTbMotionDetection(tbMotionSwitch);
										IPCameraDeviceViewModel.setsRemoteCameraStatus(tvCameraStatus);
									} else {
										tbMotionSwitch.setChecked(false);
										tvRemoteCameraName.setText(device.sDescription);
										tvCameraStatus.setText(context.getString(R.string.status_motion_recording_off));
										IPCameraDeviceViewModel.setDeviceId(device.sDeviceId);
										IPCameraDeviceViewModel.setTbMotionDetection(tbMotionSwitch);
										IPCameraDeviceViewModel.setsRemoteCameraStatus(tvCameraStatus);
									}

									setDeviceTypeIcon(device,ivRemoteCameraIcon);
									deviceViewModels.add(IPCameraDeviceViewModel);
									break;
								default:
									ivRemoteCameraIcon.setTypeface(IconFonts.fontLoader.getTypeface("camera", device.nDeviceType));
									ivRemoteCameraIcon.setText(IconFonts.fontLoader.getIconCode("camera", device.nDeviceType));
									break;
							}

							// Tapping a row stores the device as the last selected and pending,
							// then posts message 2 to the host activity.
							currentView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {

									PPApp.appSettings.setLastDeviceId(device.sDeviceId);
									PPApp.appSettings.setLastDeviceDesc(device.sDescription);
									PPApp.appSettings.setLastDeviceType(device.nDeviceType);
									PPApp.appSettings.setDevicePending(true);

									Message msg = handler.obtainMessage();
									msg.what = 2;
									msg.sendToTarget();
								}
							});

							// ToggleButton flips its checked state before calling the click
							// listener, so isChecked() here is the new state; checked sends
							// motionStatus "1", unchecked sends "0", and the status text changes
							// at once without waiting for the response.
							tbMotionSwitch.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									PPRemoteControlDeviceViewModel selectedDeviceModel = findViewModel(device.sDeviceId, deviceViewModels);
									if (selectedDeviceModel != null) {
										if (selectedDeviceModel.getTbMotionDetection().isChecked()) {
											selectedDeviceModel.getsRemoteCameraStatus().setText(R.string.status_switch_recording_on);
											deviceManager.setParameter(TAG, "motionStatus", "1", device.sDeviceId);  //enabled
										} else {
											selectedDeviceModel.getsRemoteCameraStatus().setText(context.getString(R.string.status_switch_recording_off));
											deviceManager.setParameter(TAG, "motionStatus", "0", device.sDeviceId);   //disabled
										}
									}
								}
							});
						}
					}
				}
			}
			if (currentView != null) {
				camerasLayout.addView(currentView);
			}
		}

	}
	/**
	 * Linear search returning the first model with a matching id; returns null for a null id, an
	 * empty or null list, or no match.
	 */
	private PPRemoteControlDeviceViewModel findViewModel(String deviceId, List<PPRemoteControlDeviceViewModel> deviceViewModelList){
		if(deviceViewModelList != null && !deviceViewModelList.isEmpty()){
			for(PPRemoteControlDeviceViewModel model : deviceViewModelList){
				if(deviceId != null && model.getDeviceId().equals(deviceId)){
					return model;
				}
			}
		}
		return null;
	}

	// "1" and "2" count as recording, "0" and "-1" as not; other values are skipped
	private boolean isMotionRecording(List<PPDeviceParameterInfoModel> deviceParamModeList){

		// The first motionStatus entry with a recognised value decides; for entries "3" then "2"
		// the first is skipped and the result is true. With no such entry the result is false.
		if(deviceParamModeList != null && !deviceParamModeList.isEmpty()){
			for (PPDeviceParameterInfoModel currDPIModel : deviceParamModeList) {
				Logger.logDebug(TAG,"currDPIModel.getName() = " + currDPIModel.getName());
				if (currDPIModel.getName().equals("motionStatus")) {
					String sValue = currDPIModel.getValue();
					if(sValue != null){
						if(sValue.equals("1") || sValue.equals("2")){
							return true;
						}else if(sValue.equals("0") || sValue.equals("-1")){
							return false;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Rebuilds the shares list: blocked friends and friends whose email contains "+" are skipped,
	 * and one friend can add two rows, one for each sharing direction. Each row opens the matching
	 * friend screen after selecting that friendship.
	 */
	public void populateFriends() {
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TextView tvName;
		View currentView = null;
		sharesLayout.removeAllViews();

		for (final PPFriendsInfoModel friend : friendManager.getFriends()) {
			if(!friend.isBlocked() && !friend.getEmail().contains("+")){
				if (friend.isCurrentlySharedTo()) {
					currentView = li.inflate(R.layout.layout_remote_control_friends_row, null);
					currentView.setBackgroundResource(R.drawable.bg_rect_light_blue);
					currentView.getBackground().setAlpha(128);
					tvName = (TextView)currentView.findViewById(R.id.tv_friend_name);

					String sharingStr = String.format(PPApp.appContext.getString(R.string.label_sharing_with), friend.getFullName());
					tvName.setText(sharingStr);

					currentView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							friendManager.selectFriend(friend.getFriendshipID());

							Intent i1 = new Intent(context, PPFriendInfoActivity.class);
							context.startActivity(i1);
						}
					});

					// Once any row exists the friends header switches to a top-only background so
					// it joins the rows below it.
					friendsView.setBackgroundResource(R.drawable.list_bg_top);

					sharesLayout.addView(currentView);
				}
				if (friend.isCurrentlySharing()) {
					currentView = li.inflate(R.layout.layout_remote_control_friends_row, null);
					currentView.setBackgroundResource(R.drawable.bg_rect_light_blue);
					currentView.getBackground().setAlpha(128);
					tvName = (TextView)currentView.findViewById(R.id.tv_friend_name);
					tvName.setText(friend.getFullName() + " " + context.getResources().getString(R.string.sharing_with_you));

					currentView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							friendManager.selectFriend(friend.getFriendshipID());

							Intent i1 = new Intent(context, PPFriendSharingWithMeActivity.class);
							context.startActivity(i1);
						}
					});

					friendsView.setBackgroundResource(R.drawable.list_bg_top);

					sharesLayout.addView(currentView);
				}
			}
		}

		// currentView holds the last row added, which gets the rounded bottom background; with no
		// rows it stays null and nothing changes.
		if(currentView != null){
			currentView.setBackgroundResource(R.drawable.bg_round_light_rect_bottom_s);
		}
	}

	/**
	 * Stores the file id as the "mediaID" extra on the host activity's intent, marks that
	 * navigation came from a video link, and posts message 3 so the activity can open it.
	 */
	private void openMedia(String mediaId) {

		PresenceNavigation.openedFromVideoLink = true;

		PresenceActivity pActivity = (PresenceActivity)context;
		Intent i = pActivity.getIntent();
		i.putExtra("mediaID", mediaId);

		Message msg = handler.obtainMessage();
		msg.what = 3;
		msg.sendToTarget();

	}

	/**
	 * Label is the current mode name followed by the plain mode label string.
	 */
	public void updateModelLabel() {
		String s = sessionManager.getCurrentModeName();
		String string = PPApp.appContext.getString(R.string.label_model);
		modelText.setText(s + " " + string);

	}

	/**
	 * The posted runnable uses the sharing label when any friend is currently shared to, and the
	 * plain label otherwise.
	 */
	public void postModelLabel() {

		if (modelLabelRunnable == null) {
			modelLabelRunnable = new Runnable() {
				@Override
				public void run() {

					for (final PPFriendsInfoModel friend : friendManager.getFriends()) {
						if (friend.isCurrentlySharedTo()) {
							String s = sessionManager.getCurrentModeName();
							String string = PPApp.appContext.getString(R.string.label_model_sharing);
							sharingActive = true;
							modelText.setText(s + " " + string);
							break;
						}
					}
					if(!sharingActive) {
						String s = sessionManager.getCurrentModeName();
						String string = PPApp.appContext.getString(R.string.label_model);
						modelText.setText(s + " " + string);
					}

					sharingActive = false;
				}
			};
		}

		uiHandler.post(modelLabelRunnable);
	}

	public void postScreens() {

		if (screensRunnable == null) {
			screensRunnable = new Runnable() {
				@Override
				public void run() {
					populateScreens();
				}
			};
		}

		uiHandler.post(screensRunnable);
	}

	/**
	 * Every run requests user info, sync data, the "presence-web" screens, friends and devices,
	 * then schedules itself again after ten seconds. If any request throws, the exception is
	 * logged and that run does not reschedule, so the loop stays stopped until scheduleRefresh is
	 * called again.
	 */
	public void scheduleRefresh(int delay){
		if (refreshRunnable == null) {
			refreshRunnable = new Runnable() {
				@Override
				public void run() {
					try{
						sessionManager.requestUserInfo(TAG, null, null);
						sessionManager.requestSyncData(TAG);
						sessionManager.requestUIScreens(TAG,"presence-web",null);
						friendManager.requestFriends(TAG, "true");
						deviceManager.requestDeviceList(TAG);
						// Removes any other queued copy of this runnable before rescheduling, so
						// overlapping calls to scheduleRefresh collapse into one ten-second cycle.
						uiHandler.removeCallbacks(this);
						scheduleRefresh(10000);
					} catch (Exception e){
						Logger.logError("PPRemoteControl", "UNABLE TO RUN SILENT REFRESH...");
					}
				}
			};
		}

		uiHandler.postDelayed(refreshRunnable, delay);
	}

	/**
	 * Each count text is shown only for a positive total and hidden for zero or less.
	 */
	public void postCounts() {
		if (countsRunnable == null) {
			countsRunnable = new Runnable() {
				@Override
				public void run() {

					int iDevices = sessionManager.getUserTotals().getDevicesTotal();
					if(iDevices > 0){
                        // The device total is shown reduced by one: a total of 3 shows "2", and a
                        // total of 1 shows "0" while still visible.
                        iDevices = iDevices - 1;
						camerasCountText.setText(Integer.toString(iDevices));
						camerasCountText.setVisibility(View.VISIBLE);
					} else{
						camerasCountText.setVisibility(View.GONE);
					}

					int iVideos = sessionManager.getUserTotals().getFilesTotal();
					if(iVideos > 0){
						videosCountText.setText(Integer.toString(iVideos));
						videosCountText.setVisibility(View.VISIBLE);
					} else{
						videosCountText.setVisibility(View.GONE);
					}

					int iRules = sessionManager.getUserTotals().getRulesTotal();
					if(iRules > 0){
						rulesCountText.setText(Integer.toString(iRules));
						rulesCountText.setVisibility(View.VISIBLE);
					} else{
						rulesCountText.setVisibility(View.GONE);
					}

					int iFriends = sessionManager.getUserTotals().getFriendsTotal();
					if(iFriends > 0){
						friendsCountText.setText(Integer.toString(iFriends));
						friendsCountText.setVisibility(View.VISIBLE);
					} else{
						friendsCountText.setVisibility(View.GONE);
					}
				}
			};
		}

		uiHandler.post(countsRunnable);
	}

	/**
	 * The friends list is rebuilt only when the friends total is positive; with zero, the rows
	 * already shown are left as they are.
	 */
	public void postFriends() {


		if (friendsRunnable == null) {
			friendsRunnable = new Runnable() {
				@Override
				public void run() {
					int iFriends = sessionManager.getUserTotals().getFriendsTotal();
					if(iFriends > 0) {
						populateFriends();
					}
				}
			};
		}

		uiHandler.post(friendsRunnable);
	}

	/**
	 * Devices are rebuilt only when the device total is positive.
	 */
	public void postDevices() {

		if (devicesRunnable == null) {
			devicesRunnable = new Runnable() {
				@Override
				public void run() {
					int iDevices = sessionManager.getUserTotals().getDevicesTotal();
					if(iDevices > 0) {
						populateDevices();
					}
				}
			};
		}

		uiHandler.post(devicesRunnable);
	}

	/**
	 * Fills the thumbnail strip from the current file count and fileInfo. Files go from the right
	 * slot leftward (file 0 right; file 1 left in portrait, middle in landscape; file 2 left in
	 * landscape), and the remaining slots get fallback video thumbnails. File thumbnails go
	 * through ThumbnailTask, which picks the normal or space slot.
	 */
	public void postVideoThumbs() {

		if (thumbsRunnable == null) {
			thumbsRunnable = new Runnable() {
				@Override
				public void run() {

					imageOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY)
							.showImageForEmptyUri(R.drawable.video_thumb).cacheInMemory(true).cacheOnDisk(true).build();

					// Files exist but their details have not arrived yet; the last-files response
					// (id 229) posts this runnable again once fileInfo is set.
					if (fileInfo == null && mediaManager.getFileSummary().getFileCount() > 0) {
						return;
					}

					if (isPortrait) {
						//If NO Videos listed, show 2 youtube videos
						if (mediaManager.getFileSummary().getFileCount() == 0) {
							if ((youtubeUrls != null) && !youtubeUrls.isEmpty()) {

								loadVideoThumb(buildThumbnailUrl(youtubeUrls.get(0)), rightVideoImage);
								loadVideoThumb(buildThumbnailUrl(youtubeUrls.get(1)), leftVideoImage);

								leftPlayImage.setVisibility(View.VISIBLE);
								rightPlayImage.setVisibility(View.VISIBLE);

								// Hides the type and timestamp labels of both slots since neither
								// shows a file.
								setVideoRowVisibility(2);
							}
						} else if (mediaManager.getFileSummary().getFileCount() > 0) {
							/* If only one video listed, show 1 video and 1 youtube video */
							if (mediaManager.getFileSummary().getFileCount() == 1) {
								if (fileInfo.fileList != null && fileInfo.fileList.size() > 0) {
									PPDeviceFileDetailsModel fdm = fileInfo.fileList.get(0);

									// Thumbnail address: server URL, the files path, fileInfo's
									// temp key, the file id, and its thumbnail flag as a query
									// value; index 0 sends the result to the right slot.
									String m_sUrl = PPApp.appSettings.getServerUrl() + "/espapi/cloud/json/files/" + fileInfo.sTempKey + "/" + fdm.sId + "?thumbnail=" + fdm.isThumbnail;
									thumbnailTask = new ThumbnailTask(m_sUrl, 0);
									thumbnailTask.execute();

									// Type "1" shows the video label and play icon, "2" the
									// picture label with the play icon hidden; any other or null
									// type leaves both as they were.
									if (fileInfo.fileList.get(0).sType != null) {
										if (fileInfo.fileList.get(0).sType.equals("1")) {
											rightTypeText.setText(context.getResources().getString(R.string.video));
											rightPlayImage.setVisibility(View.VISIBLE);
										} else if (fileInfo.fileList.get(0).sType.equals("2")) {
											rightTypeText.setText(context.getResources().getString(R.string.picture));
											rightPlayImage.setVisibility(View.INVISIBLE);
										}
									}

									if (fileInfo.fileList.get(0).sCreationDate != null) {
										String date = formatDate(fileInfo.fileList.get(0).sCreationDate);
										rightTimestampText.setText(date);
									}

									rightVideoId = fdm.sId;
								}

								if ((youtubeUrls != null) && !youtubeUrls.isEmpty()) {

									loadVideoThumb(buildThumbnailUrl(youtubeUrls.get(0)), leftVideoImage);

									leftPlayImage.setVisibility(View.VISIBLE);

									setVideoRowVisibility(1);
								}
							} else {

								// Two or more files in portrait fill both slots with files, so all
								// labels are shown; only the first two files are used.
								setVideoRowVisibility(0);

								if (fileInfo.fileList != null && fileInfo.fileList.size() > 0) {
									PPDeviceFileDetailsModel fdm = fileInfo.fileList.get(0);

									//Show First Video File
									String m_sUrl = PPApp.appSettings.getServerUrl() + "/espapi/cloud/json/files/" + fileInfo.sTempKey + "/" + fdm.sId + "?thumbnail=" + fdm.isThumbnail;
									thumbnailTask = new ThumbnailTask(m_sUrl, 0);
									thumbnailTask.execute();

									if (fileInfo.fileList.get(0).sType != null) {
										if (fileInfo.fileList.get(0).sType.equals("1")) {
											rightTypeText.setText(context.getResources().getString(R.string.video));
											rightPlayImage.setVisibility(View.VISIBLE);
										} else if (fileInfo.fileList.get(0).sType.equals("2")) {
											rightTypeText.setText(context.getResources().getString(R.string.picture));
											rightPlayImage.setVisibility(View.INVISIBLE);
										}
									}

									if (fileInfo.fileList.get(0).sCreationDate != null) {
										String date = formatDate(fileInfo.fileList.get(0).sCreationDate);
										rightTimestampText.setText(date);
									}

									rightVideoId = fdm.sId;
								}

								if (fileInfo.fileList != null && fileInfo.fileList.size() > 1) {

									PPDeviceFileDetailsModel fdm = fileInfo.fileList.get(1);

									//Show 2nd Video File
									String m_sUrl = PPApp.appSettings.getServerUrl() + "/espapi/cloud/json/files/" + fileInfo.sTempKey + "/" + fdm.sId + "?thumbnail=" + fdm.isThumbnail;
									thumbnailTask = new ThumbnailTask(m_sUrl, 1);
									thumbnailTask.execute();

									if (fileInfo.fileList.get(1).sType != null) {
										if (fileInfo.fileList.get(1).sType.equals("1")) {
											leftTypeText.setText(context.getResources().getString(R.string.video));
											leftPlayImage.setVisibility(View.VISIBLE);
										} else if (fileInfo.fileList.get(1).sType.equals("2")) {
											leftTypeText.setText(context.getResources().getString(R.string.picture));
											leftPlayImage.setVisibility(View.INVISIBLE);
										}
									}

									if (fileInfo.fileList.get(1).sCreationDate != null) {
										String date = formatDate(fileInfo.fileList.get(1).sCreationDate);
										leftTimestampText.setText(date);
									}

									leftVideoId = fdm.sId;
								}
							}
						}
					} else {
						// Landscape has three slots; with no files all three show fallback videos
						// and setVideoRowVisibility(3) hides every label.
						if (mediaManager.getFileSummary().getFileCount() == 0) {
							//Show 3 youtube videos
							if ((youtubeUrls != null) && !youtubeUrls.isEmpty()) {
								loadVideoThumb(buildThumbnailUrl(youtubeUrls.get(0)), rightVideoImage);
								loadVideoThumb(buildThumbnailUrl(youtubeUrls.get(1)), middleVideoImage);
								loadVideoThumb(buildThumbnailUrl(youtubeUrls.get(2)), leftVideoImage);

								leftPlayImage.setVisibility(View.VISIBLE);
								middlePlayImage.setVisibility(View.VISIBLE);
								rightPlayImage.setVisibility(View.VISIBLE);

								setVideoRowVisibility(3);
							}
						} else if (mediaManager.getFileSummary().getFileCount() > 0) {
							//If one video listed, show 1 video and 2 youtube videos
							if (mediaManager.getFileSummary().getFileCount() == 1) {
								if (fileInfo.fileList != null && fileInfo.fileList.size() > 0) {
									PPDeviceFileDetailsModel fdm = fileInfo.fileList.get(0);

									//Show First Video File
									String m_sUrl = PPApp.appSettings.getServerUrl() + "/espapi/cloud/json/files/" + fileInfo.sTempKey + "/" + fdm.sId + "?thumbnail=" + fdm.isThumbnail;
									thumbnailTask = new ThumbnailTask(m_sUrl, 0);
									thumbnailTask.execute();

									if (fileInfo.fileList.get(0).sType != null) {
										if (fileInfo.fileList.get(0).sType.equals("1")) {
											rightTypeText.setText(context.getResources().getString(R.string.video));
											rightPlayImage.setVisibility(View.VISIBLE);
										} else if (fileInfo.fileList.get(0).sType.equals("2")) {
											rightTypeText.setText(context.getResources().getString(R.string.picture));
											rightPlayImage.setVisibility(View.INVISIBLE);
										}
									}

									if (fileInfo.fileList.get(0).sCreationDate != null) {
										String date = formatDate(fileInfo.fileList.get(0).sCreationDate);
										rightTimestampText.setText(date);
									}

									rightVideoId = fdm.sId;
								}

								if ((youtubeUrls != null) && !youtubeUrls.isEmpty()) {

									loadVideoThumb(buildThumbnailUrl(youtubeUrls.get(0)), middleVideoImage);
									loadVideoThumb(buildThumbnailUrl(youtubeUrls.get(1)), leftVideoImage);

									leftPlayImage.setVisibility(View.VISIBLE);
									middlePlayImage.setVisibility(View.VISIBLE);

									setVideoRowVisibility(2);
								}
							} else if (mediaManager.getFileSummary().getFileCount() == 2) {
								//If two videos listed, show 2 videos and 1 youtube video
								if (fileInfo.fileList != null && fileInfo.fileList.size() > 0) {
									PPDeviceFileDetailsModel fdm = fileInfo.fileList.get(0);

									//Show First Video File
									String m_sUrl = PPApp.appSettings.getServerUrl() + "/espapi/cloud/json/files/" + fileInfo.sTempKey + "/" + fdm.sId + "?thumbnail=" + fdm.isThumbnail;
									thumbnailTask = new ThumbnailTask(m_sUrl, 0);
									thumbnailTask.execute();

									if (fileInfo.fileList.get(0).sType != null) {
										if (fileInfo.fileList.get(0).sType.equals("1")) {
											rightTypeText.setText(context.getResources().getString(R.string.video));
											rightPlayImage.setVisibility(View.VISIBLE);
										} else if (fileInfo.fileList.get(0).sType.equals("2")) {
											rightTypeText.setText(context.getResources().getString(R.string.picture));
											rightPlayImage.setVisibility(View.INVISIBLE);
										}
									}

									if (fileInfo.fileList.get(0).sCreationDate != null) {
										String date = formatDate(fileInfo.fileList.get(0).sCreationDate);
										rightTimestampText.setText(date);
									}

									rightVideoId = fdm.sId;
								}

								if (fileInfo.fileList != null && fileInfo.fileList.size() > 1) {
									PPDeviceFileDetailsModel fdm = fileInfo.fileList.get(1);

									//Show 2nd Video File
									String m_sUrl = PPApp.appSettings.getServerUrl() + "/espapi/cloud/json/files/" + fileInfo.sTempKey + "/" + fdm.sId + "?thumbnail=" + fdm.isThumbnail;
									thumbnailTask = new ThumbnailTask(m_sUrl, 1);
									thumbnailTask.execute();

									if (fileInfo.fileList.get(1).sType != null) {
										if (fileInfo.fileList.get(1).sType.equals("1")) {
											middleTypeText.setText(context.getResources().getString(R.string.video));
											middlePlayImage.setVisibility(View.VISIBLE);
										} else if (fileInfo.fileList.get(1).sType.equals("2")) {
											middleTypeText.setText(context.getResources().getString(R.string.picture));
											middlePlayImage.setVisibility(View.INVISIBLE);
										}
									}

									if (fileInfo.fileList.get(1).sCreationDate != null) {
										String date = formatDate(fileInfo.fileList.get(1).sCreationDate);
										middleTimestampText.setText(date);
									}

									middleVideoId = fdm.sId;
								}

								if ((youtubeUrls != null) && !youtubeUrls.isEmpty()) {

									loadVideoThumb(buildThumbnailUrl(youtubeUrls.get(0)), leftVideoImage);

									leftPlayImage.setVisibility(View.VISIBLE);

									setVideoRowVisibility(1);
								}
							} else {
								//If three or more videos listed, show 3 videos
								setVideoRowVisibility(0);

								if (fileInfo.fileList != null && fileInfo.fileList.size() > 0) {
									PPDeviceFileDetailsModel fdm = fileInfo.fileList.get(0);

									//Show First Video File
									String m_sUrl = PPApp.appSettings.getServerUrl() + "/espapi/cloud/json/files/" + fileInfo.sTempKey + "/" + fdm.sId + "?thumbnail=" + fdm.isThumbnail;
									thumbnailTask = new ThumbnailTask(m_sUrl, 0);
									thumbnailTask.execute();

									if (fileInfo.fileList.get(0).sType != null) {
										if (fileInfo.fileList.get(0).sType.equals("1")) {
											rightTypeText.setText(context.getResources().getString(R.string.video));
											rightPlayImage.setVisibility(View.VISIBLE);
										} else if (fileInfo.fileList.get(0).sType.equals("2")) {
											rightTypeText.setText(context.getResources().getString(R.string.picture));
											rightPlayImage.setVisibility(View.INVISIBLE);
										}
									}

									if (fileInfo.fileList.get(0).sCreationDate != null) {
										String date = formatDate(fileInfo.fileList.get(0).sCreationDate);
										rightTimestampText.setText(date);
									}

									rightVideoId = fdm.sId;
								}

								if (fileInfo.fileList != null && fileInfo.fileList.size() > 1) {
									PPDeviceFileDetailsModel fdm = fileInfo.fileList.get(1);

									//Show 2nd Video File
									String m_sUrl = PPApp.appSettings.getServerUrl() + "/espapi/cloud/json/files/" + fileInfo.sTempKey + "/" + fdm.sId + "?thumbnail=" + fdm.isThumbnail;
									thumbnailTask = new ThumbnailTask(m_sUrl, 1);
									thumbnailTask.execute();

									if (fileInfo.fileList.get(1).sType != null) {
										if (fileInfo.fileList.get(1).sType.equals("1")) {
											middleTypeText.setText(context.getResources().getString(R.string.video));
											middlePlayImage.setVisibility(View.VISIBLE);
										} else if (fileInfo.fileList.get(1).sType.equals("2")) {
											middleTypeText.setText(context.getResources().getString(R.string.picture));
											middlePlayImage.setVisibility(View.INVISIBLE);
										}
									}

									if (fileInfo.fileList.get(1).sCreationDate != null) {
										String date = formatDate(fileInfo.fileList.get(1).sCreationDate);
										middleTimestampText.setText(date);
									}

									middleVideoId = fdm.sId;
								}

								if (fileInfo.fileList != null && fileInfo.fileList.size() > 2) {
									PPDeviceFileDetailsModel fdm = fileInfo.fileList.get(2);

									//Show 3rd Video File
									String m_sUrl = PPApp.appSettings.getServerUrl() + "/espapi/cloud/json/files/" + fileInfo.sTempKey + "/" + fdm.sId + "?thumbnail=" + fdm.isThumbnail;
									thumbnailTask = new ThumbnailTask(m_sUrl, 2);
									thumbnailTask.execute();

									if (fileInfo.fileList.get(2).sType != null) {
										if (fileInfo.fileList.get(2).sType.equals("1")) {
											leftTypeText.setText(context.getResources().getString(R.string.video));
											leftPlayImage.setVisibility(View.VISIBLE);
										} else if (fileInfo.fileList.get(2).sType.equals("2")) {
											leftTypeText.setText(context.getResources().getString(R.string.picture));
											leftPlayImage.setVisibility(View.INVISIBLE);
										}
									}

									if (fileInfo.fileList.get(2).sCreationDate != null) {
										String date = formatDate(fileInfo.fileList.get(2).sCreationDate);
										leftTimestampText.setText(date);
									}

									leftVideoId = fdm.sId;
								}
							}
						}
					}
				}
			};
		}

		uiHandler.post(thumbsRunnable);
	}

	/**
	 * The listener passed to loadImage only logs progress; the image shown in the view comes from
	 * displayImage with the current imageOptions, which cache in memory and on disk.
	 */
	private void loadVideoThumb(String url, ImageView ivVideothumb) {

		imageLoader.loadImage(url, new ImageLoadingListener() {
		    @Override
		    public void onLoadingStarted(String s, View view) {
		        Logger.logDebug(TAG, "onLoadingStarted");
		    }

		    @Override
		    public void onLoadingFailed(String s, View view, FailReason failReason) {
		        Logger.logDebug(TAG, "onLoadingFailed");
		    }

		    @Override
		    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
		        Logger.logDebug(TAG, "onLoadingComplete");
		    }

		    @Override
		    public void onLoadingCancelled(String s, View view) {
		        Logger.logDebug(TAG, "onLoadingCancelled");
		    }

		});

		imageLoader.displayImage(url, ivVideothumb, imageOptions);
	}

	/**
	 * The argument is the number of slots on the left side that show fallback videos rather than
	 * files; their type and timestamp labels are hidden. For example, landscape with 2 hides the
	 * left and middle labels and shows the right ones. Values outside the handled range change
	 * nothing.
	 */
	private void setVideoRowVisibility(int index) {
		if (isPortrait) {
			if (index == 0) {
				leftTimestampText.setVisibility(View.VISIBLE);
				rightTimestampText.setVisibility(View.VISIBLE);
				leftTypeText.setVisibility(View.VISIBLE);
				rightTypeText.setVisibility(View.VISIBLE);
			} else if (index == 1) {
				leftTimestampText.setVisibility(View.INVISIBLE);
				leftTypeText.setVisibility(View.INVISIBLE);
				rightTimestampText.setVisibility(View.VISIBLE);
				rightTypeText.setVisibility(View.VISIBLE);
			} else if (index == 2) {
				leftTimestampText.setVisibility(View.INVISIBLE);
				leftTypeText.setVisibility(View.INVISIBLE);
				rightTimestampText.setVisibility(View.INVISIBLE);
				rightTypeText.setVisibility(View.INVISIBLE);
			}
		} else {
			if (index == 0) {
				leftTimestampText.setVisibility(View.VISIBLE);
				middleTimestampText.setVisibility(View.VISIBLE);
				rightTimestampText.setVisibility(View.VISIBLE);
				leftTypeText.setVisibility(View.VISIBLE);
				middleTypeText.setVisibility(View.VISIBLE);
				rightTypeText.setVisibility(View.VISIBLE);
			} else if (index == 1) {
				leftTimestampText.setVisibility(View.INVISIBLE);
				leftTypeText.setVisibility(View.INVISIBLE);
				middleTimestampText.setVisibility(View.VISIBLE);
				middleTypeText.setVisibility(View.VISIBLE);
				rightTimestampText.setVisibility(View.VISIBLE);
				rightTypeText.setVisibility(View.VISIBLE);
			} else if (index == 2) {
				leftTimestampText.setVisibility(View.INVISIBLE);
				leftTypeText.setVisibility(View.INVISIBLE);
				middleTimestampText.setVisibility(View.INVISIBLE);
				middleTypeText.setVisibility(View.INVISIBLE);
				rightTimestampText.setVisibility(View.VISIBLE);
				rightTypeText.setVisibility(View.VISIBLE);
			} else if (index == 3) {
				leftTimestampText.setVisibility(View.INVISIBLE);
				leftTypeText.setVisibility(View.INVISIBLE);
				middleTimestampText.setVisibility(View.INVISIBLE);
				middleTypeText.setVisibility(View.INVISIBLE);
				rightTimestampText.setVisibility(View.INVISIBLE);
				rightTypeText.setVisibility(View.INVISIBLE);
			}
		}
	}

	// Downloads a file thumbnail to decide between the normal and the portrait ("space") image slot
	public class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
		/**
		 * Set from the downloaded bitmap only to compare its orientation and log its size.
		 */
		private int bitmapWidth;
		private int bitmapHeight;
		private String url;
		/**
		 * Slot index: 0 is the right slot, 1 the left slot in portrait or the middle slot in
		 * landscape, and 2 the left slot in landscape.
		 */
		private int index;

		public ThumbnailTask(String url, int index) {
    		this.url = url;
    		this.index = index;
		}

		/**
		 * Runs on a background thread, so the network download stays off the UI thread; the result
		 * is handed to onPostExecute on the UI thread.
		 */
		@Override
		protected Bitmap doInBackground(Void... params) {
    		return downloadBitmap();
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
    		showThumbnail(bitmap);
		}

		/**
		 * Any failure while connecting, reading or decoding is printed and yields null; the stream
		 * and connection are closed in the finally block on both paths.
		 */
		protected Bitmap downloadBitmap() {
    		HttpURLConnection connection = null;
    		InputStream input = null;
    		try {
    			URL urlConnection = new URL(url);
    			connection = (HttpURLConnection)urlConnection.openConnection();
    			connection.setDoInput(true);
				connection.connect();

				input = connection.getInputStream();
				return BitmapFactory.decodeStream(input);
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			if (input != null) {
    				try {
    					input.close();
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}
    			if (connection != null) {
    				connection.disconnect();
    			}
    		}

    		return null;
		}

		/**
		 * A bitmap taller than wide goes to the space image of its slot and hides the normal
		 * image; otherwise the reverse. The same URL is then loaded again through the image loader
		 * into the chosen view. A null result leaves the slot unchanged, and isPortrait is read
		 * when the download finishes.
		 */
		protected void showThumbnail(Bitmap result) {
			super.onPostExecute(result);
			if(result != null) {
				bitmapWidth = result.getWidth();
				bitmapHeight = result.getHeight();
				Logger.logDebug(TAG, "mBitMapWidth = " + bitmapWidth + " mBitMapHeight = " + bitmapHeight);
				if(bitmapHeight > bitmapWidth) {
					//Found portrait video
					if(isPortrait) {
						if(index == 0) {
							rightSpaceImage.setVisibility(View.VISIBLE);
							rightVideoImage.setVisibility(View.GONE);
							loadVideoThumb(url, rightSpaceImage);
						}
						else if(index == 1) {
							leftSpaceImage.setVisibility(View.VISIBLE);
							leftVideoImage.setVisibility(View.GONE);
							loadVideoThumb(url, leftSpaceImage);
						}
					} else {
						if(index == 0) {
							rightSpaceImage.setVisibility(View.VISIBLE);
							rightVideoImage.setVisibility(View.GONE);
							loadVideoThumb(url, rightSpaceImage);
						}
						else if(index == 1) {
							middleSpaceImage.setVisibility(View.VISIBLE);
							middleVideoImage.setVisibility(View.GONE);
							loadVideoThumb(url, middleSpaceImage);
						}
						else if(index == 2) {
							leftSpaceImage.setVisibility(View.VISIBLE);
							leftVideoImage.setVisibility(View.GONE);
							loadVideoThumb(url, leftSpaceImage);
						}
					}
				} else {
					if(isPortrait) {
						if(index == 0) {
							rightSpaceImage.setVisibility(View.GONE);
							rightVideoImage.setVisibility(View.VISIBLE);
							loadVideoThumb(url, rightVideoImage);
						}
						else if(index == 1) {
							leftSpaceImage.setVisibility(View.GONE);
							leftVideoImage.setVisibility(View.VISIBLE);
							loadVideoThumb(url, leftVideoImage);
						}
					} else {
						if(index == 0) {
							rightVideoImage.setVisibility(View.VISIBLE);
							rightSpaceImage.setVisibility(View.GONE);
							loadVideoThumb(url, rightVideoImage);
						}
						else if(index == 1) {
							middleVideoImage.setVisibility(View.VISIBLE);
							middleSpaceImage.setVisibility(View.GONE);
							loadVideoThumb(url, middleVideoImage);
						}
						else if(index == 2) {
							leftVideoImage.setVisibility(View.VISIBLE);
							leftSpaceImage.setVisibility(View.GONE);
							loadVideoThumb(url, leftVideoImage);
						}
					}
				}
			}
		}
	}

	/**
	 * Parses a server timestamp and reformats it in the device's default time zone as "h:mm:ss a
	 * yyyy-MM-dd" when the stored time format is null or "12", and as "HH:mm:ss yyyy-MM-dd"
	 * otherwise. An unparseable string yields the empty string; only ParseException is caught.
	 */
	private String formatDate(String Date) {
		String formatime = "";
		String pattern = "";

		try {
			// Strings that contain "Z" match a quoted literal and are parsed as UTC. Other
			// strings must end in a zone name that the "z" pattern accepts.
			if (Date.contains("Z")){
				pattern = "yyyy-MM-dd'T'HH:mm:ss'Z'";
			} else {
				pattern = "yyyy-MM-dd'T'HH:mm:ssz";
			}
			// The stored format is read for the current user; any value other than null or "12"
			// selects the 24-hour output.
			if(PPApp.appSettings.getTimeFormat(PPApp.appSettings.getUserId()) == null || PPApp.appSettings.getTimeFormat(PPApp.appSettings.getUserId()).equals("12")){
				SimpleDateFormat DateFormat = new SimpleDateFormat(pattern);
				if (Date.contains("Z")) {
					DateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				}
				SimpleDateFormat DateOutputFormat = new SimpleDateFormat("h:mm:ss a yyyy-MM-dd");
				Date date12 = DateFormat.parse(Date);
				formatime = DateOutputFormat.format(date12);
			} else{
				SimpleDateFormat DateFormat = new SimpleDateFormat(pattern);
				if (Date.contains("Z")) {
					DateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				}
				SimpleDateFormat DateOutputFormat = new SimpleDateFormat("HH:mm:ss yyyy-MM-dd");
				Date date24 = DateFormat.parse(Date);
				formatime = DateOutputFormat.format(date24);
			}
		} catch(ParseException e) {
			e.printStackTrace();
		}

		return formatime;
	}

	@Override
	public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String tag) {
		// All handling is inside one try block, so an exception in any case is printed and logged
		// instead of reaching the handler that delivered the response.
		try{
			switch(reqid) {

				// User-info success (logged as REQ_USER_INFO): the host activity refreshes its
				// item and the server's badge counts are copied into app settings.
				case 121:
					((PresenceActivity)context).refreshProItem();
					applyBadges();
					Logger.logDebug(TAG, "REQ_USER_INFO SUCCESS");

					break;
				// The property result (logged as REQ_GET_SYSTEM_OR_USER_PROPERTY) becomes the
				// fallback video list; the progress dialog from initViews closes here if still
				// open.
				case 200:
					if(DialogHelper.isProgressShowing()) {
			    		DialogHelper.dismissProgress();
			    	}
					storeVideoUrls(result);
					Logger.logDebug(TAG, "REQ_GET_SYSTEM_OR_USER_PROPERTY SUCCESS");
					break;
				case 203:
					Logger.logDebug(TAG, "REQ_PUT_UPDATE_USER_PROPERTY SUCCESS");
					break;
				case 133:
					Logger.logDebug(TAG, "REQ_PUT_RESET_BADGES SUCCESS");
					break;
				// Device-list success: the cameras list and counts are rebuilt and the
				// pull-to-refresh spinner is stopped.
				case 151:
					if(DialogHelper.isProgressShowing()) {
			    		DialogHelper.dismissProgress();
			    	}
					Logger.logDebug(TAG, "REQ_GET_DEVICE SUCCESS");
					postDevices();

					if(refreshLayout.isRefreshing()) {
						refreshLayout.setRefreshing(false);
					}

					postCounts();
					break;
				case 246:
					postCounts();

					currentFileCount = sessionManager.getUserTotals().getFilesTotal();

					// Worked case with lastFileCount starting at 0: a total of 5 requests the
					// three newest files and stores 5; a second total of 5 requests nothing; a
					// total of 0 requests every time.
					if(currentFileCount != lastFileCount || currentFileCount == 0) {
						lastFileCount = currentFileCount;

						//get proper file list here
						mediaManager.requestLastFiles(TAG, 3, 0, "files", "creationTime", "desc");
					}

					Logger.logDebug(TAG, "REQ_GET_USER_TOTALS SUCCESS");
					break;
				// File-list success asks for the "getting-started-video-array" user property,
				// whose result fills youtubeUrls for the fallback slots.
				case 211:
					settingsManager.requestUserProperty(TAG, "getting-started-video-array");
					Logger.logDebug(TAG, "REQ_GET_DEVICE_FILE_LIST SUCCESS");
					postCounts();
					break;
				// Last-files success stores the file details and posts the thumbnail run, which
				// until now returned early while files existed.
				case 229:
					fileInfo = mediaManager.getFileInfo();
					postVideoThumbs();
					Logger.logDebug(TAG, "REQ_GET_LAST_N_FILES SUCCESS");
					break;
				case 245:
					Logger.logDebug(TAG, "REQ_GET_UISCREEN SUCCESS");
					postScreens();
					postCounts();
					break;
				// Aggregated-file success continues the chain in loadAggregatedFiles.
				case 217:
					loadAggregatedFiles();
					Logger.logDebug(TAG, "REQ_GET_AGGREGATED_FILE_LIST SUCCESS");
					break;
				// Friends success rebuilds the mode label, since it depends on sharing, as well as
				// the friends list and counts.
				case 291:
			    	Logger.logDebug(TAG, "REQ_GET_FRIENDS_REMOTE SUCCESS");
					postModelLabel();
					postFriends();
					postCounts();
					break;
				default:
					Logger.logDebug(TAG,
					"Unknown message in REMOTE server communications handler. #" + reqid);
				break;
			}
		} catch (Exception e){
			e.printStackTrace();
			Logger.logError(TAG, "ERROR ON RESULT SUCCESS HANDLING!");
		}
	}

	@Override
	public void onResponseFailure(int reqid, int arg1, int arg2, Object result, String tag) {
		try{
			// Any failure closes the progress dialog so the screen is not left blocked; most cases
			// then only log.
			if(DialogHelper.isProgressShowing()) {
	    		DialogHelper.dismissProgress();
	    	}

			switch(reqid){

				case 121:
					Logger.logError(TAG, "REQ_USER_INFO ERROR");
					break;
				case 200:
					Logger.logError(TAG, "REQ_GET_SYSTEM_OR_USER_PROPERTY ERROR");
					break;
				case 203:
					Logger.logError(TAG, "REQ_PUT_UPDATE_USER_PROPERTY FAILURE");
					break;
				case 133:
					Logger.logError(TAG, "REQ_PUT_RESET_BADGES FAILURE");
					break;
				case 151:
					Logger.logError(TAG, "REQ_GET_DEVICE ERROR");
					// A failed device-list request also ends the pull-to-refresh spinner, which
					// otherwise only stops on success.
					if(refreshLayout.isRefreshing()) {
						refreshLayout.setRefreshing(false);
					}
					break;
				case 246:
					Logger.logError(TAG, "REQ_GET_USER_TOTALS ERROR");
					break;
				case 211:
				case 229:
					Logger.logError(TAG, "REQ_GET_DEVICE_FILE_LIST ERROR");
					break;
				case 245:
					Logger.logError(TAG, "REQ_GET_UISCREEN ERROR");
					break;
				case 217:
					Logger.logError(TAG, "REQ_GET_AGGREGATED_FILE_LIST FAILURE");
					break;
				case 291:
					Logger.logError(TAG, "REQ_GET_FRIENDS_REMOTE ERROR");
					break;
				default:
					Logger.logError(TAG,
				"Unknown message in REMOTE server communications handler. #" + reqid);
					break;
			}
		} catch(Exception e) {
			e.printStackTrace();
			Logger.logError(TAG, "ERROR ON RESULT FAILURE HANDLING!");
		}
	}

	/**
	 * Splits the property's string form on commas; for "a,b" the list becomes a, b and four empty
	 * entries. A null or empty result gives six empty entries, and a list longer than six is kept
	 * whole.
	 */
	private void storeVideoUrls(Object result){

		if(result != null) {

			String sUrl = result.toString();

			if(!sUrl.equals("")) {
				String[] pieces = sUrl.split(",");
				youtubeUrls = new ArrayList<>(Arrays.asList(pieces));
				// A shorter list is padded with empty entries, as below, so that indices 0 to 5
				// stay in range for the thumbnail code and the click handlers.
				while (youtubeUrls.size() < 6) {
					youtubeUrls.add("");
				}
			} else {
				if(!youtubeUrls.isEmpty()){
					youtubeUrls.clear();
				}
				for(int i = 0; i < 6; i++){
					// The list was just cleared, so adding at index i appends in order.
					youtubeUrls.add(i,"");
				}
			}

		} else {
			if(!youtubeUrls.isEmpty()){
				youtubeUrls.clear();
			}
			for(int i = 0; i < 6; i++){
				youtubeUrls.add(i,"");
			}
		}
	}

	/**
	 * Takes everything after the first "=" as the video id and builds a medium-size thumbnail
	 * address on the video host; "x?v=abc" gives the id "abc". Without "=", indexOf returns -1 and
	 * the whole string is used. A null or empty link gives an empty string, which shows the
	 * default thumbnail.
	 */
	private String buildThumbnailUrl(String videoUrl) {
		String sThumbNailUrl = "";

		if((videoUrl != null) && !videoUrl.equals("")) {
			int index = videoUrl.indexOf("=");
			String sUrlPiece = videoUrl.substring(index + 1);
			sThumbNailUrl = "http://img.youtube.com/vi/" + sUrlPiece + "/mqdefault.jpg";
			Logger.logDebug(TAG, "First time thumbnail URL = " + sThumbNailUrl);
		}

		return sThumbNailUrl;
	}

	/**
	 * Copies each server badge into app settings under its type as a string and the current user
	 * id, replacing stored counts such as the type-2 count that onStart reads. Requires
	 * sessionManager to hold user info, which is the case after the user-info response.
	 */
	private void applyBadges() {
		PPUserInfoModel userInfo = sessionManager.getUserInfo();
		ArrayList<PPUserInformationBadgeModel> badgeList = userInfo.userInfoBadgeList;

		if((badgeList != null) && !badgeList.isEmpty()) {
			for(PPUserInformationBadgeModel curBadge : badgeList) {
				int type = curBadge.getType();
				int count = curBadge.getCount();
				String sType = Integer.toString(type);
				PPApp.appSettings.setBadgeCount(sType, count, PPApp.appSettings.getUserId());

				Logger.logDebug(TAG,"BADGE type = " + type);
				Logger.logDebug(TAG,"BADGE count = " + count);
			}
		}
	}

	/**
	 * Runs on each aggregated-file response. With no files it posts the thumbnail run at once so
	 * the fallback videos show. The first call requests the file list from the summary's start
	 * date; later calls request up to "100" aggregated files from a date chosen from the last
	 * summary entry.
	 */
	private void loadAggregatedFiles() {
		aggregatedFileCount = mediaManager.getFileSummary().getFileCount();

		if(aggregatedFileCount == 0) {
			postVideoThumbs();
		}

		if(!startDateSet) {
			startDateSet = true;
			startDate = mediaManager.getFileSummary().getStartDate();
			mediaManager.requestFileList(TAG, "2", "false", "0", startDate, null);
		} else {
			if(mediaManager.getFileSummary().getSummaryModelList() != null) {
				// The loop acts only at the last index; an empty summary list requests nothing
				// further, which ends the chain.
				for(int i = 0; i < mediaManager.getFileSummary().getSummaryModelList().size(); i++) {
					if(i == mediaManager.getFileSummary().getSummaryModelList().size() - 1) {
						// If the summary's start date is later than the last entry's date, paging
						// continues from that entry's date; otherwise it restarts from the summary
						// start date.
						if(mediaManager.getFileSummary().getStartDateMs() > ((PPAggregatedFileSummaryModel) mediaManager.getFileSummary().getSummaryModelList().get(i)).getDateMs()) {
							lastDate = ((PPAggregatedFileSummaryModel) mediaManager.getFileSummary().getSummaryModelList().get(i)).getDate();
							mediaManager.requestAggregatedFiles(TAG, "100", lastDate, null, null, null, null, true);
						} else {
							lastDate = mediaManager.getFileSummary().getStartDate();
							mediaManager.requestAggregatedFiles(TAG, "100", lastDate, null, null, null, null, true);
						}
					}
				}
			}
		}
	}

	/**
	 * Shared listener for the help overlay, the section rows and the thumbnail slots, dispatched
	 * by view id. Navigation to the main sections goes through the host handler with what codes 2
	 * to 5 or through direct activity starts.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Message msg;
			Intent it;
			Intent i;

		    switch(v.getId()) {
		    	case R.id.rl_remote_control_overlayLayout:
		    	// Dismissing the overlay also stores that it should not appear again.
		    	case R.id.btn_okay:{
					helpDialog.dismiss();
					PPApp.appSettings.setShowHelpOverlay(false);
				}break;
		    	case R.id.rl_remote_mode:{
					i = new Intent(context, PPModesActivity.class);
				    // Request code 1001 matches onActivityResult, which clears the shares list on
				    // return.
				    startActivityForResult(i, 1001);
				}break;
		    	case R.id.rl_remote_devices:{
		    		msg = handler.obtainMessage();
		    		msg.what = 2;
		    		msg.sendToTarget();
		    	}break;
		    	case R.id.rl_local_camera:{
					// With any permission missing, the host activity requests them with request
					// code 2 and nothing else happens on this tap; otherwise the local camera is
					// marked active and message 2 is posted.
					final String[] permissionsArray = AppUtils.getMissingPermissions(context);
					if(permissionsArray.length > 0){
						ActivityCompat.requestPermissions((Activity)context, permissionsArray, 2);
					} else{
						PPApp.appSettings.setLocalCameraActive(true);
						msg = handler.obtainMessage();
						msg.what = 2;
						msg.sendToTarget();
					}
				}break;
		    	case R.id.iv_video_middle_land:
		    	case R.id.iv_video_middle_land_space:{
					// Which link or file the middle slot opens depends on mediaManager's video
					// layout: 0 opens fallback link 1, 1 opens link 0, and any other value opens
					// the middle file; the padded list keeps these indexes in range.
					if (mediaManager.getVideoLayout() == 0) {
						if (youtubeUrls != null && !youtubeUrls.isEmpty()) {
							Intent i2 = new Intent(context, PPVideoYoutubeWebViewActivity.class);
							i2.putExtra("Youtube", youtubeUrls.get(1));
							startActivity(i2);
						}
					} else if (mediaManager.getVideoLayout() == 1) {
						if (youtubeUrls != null && !youtubeUrls.isEmpty()) {
							Intent i1 = new Intent(context, PPVideoYoutubeWebViewActivity.class);
							i1.putExtra("Youtube", youtubeUrls.get(0));
							startActivity(i1);
						}
					} else {
						openMedia(middleVideoId);
					}
				}break;
		    	case R.id.iv_video_left_port:
		    	case R.id.iv_video_left_land:
		    	case R.id.iv_video_left_land_space:
		    	case R.id.iv_video_left_port_space:{
					// Left slot: layout 0 opens link 1 in portrait or 2 in landscape, layout 1
					// opens link 0 or 1, layout 2 opens the left file in portrait or link 0 in
					// landscape, and higher layouts open the left file.
					if (mediaManager.getVideoLayout() == 0) {
						if (youtubeUrls != null && !youtubeUrls.isEmpty()) {
							Intent i2 = new Intent(context, PPVideoYoutubeWebViewActivity.class);
							if (isPortrait) {
								i2.putExtra("Youtube", youtubeUrls.get(1));
							} else {
								i2.putExtra("Youtube", youtubeUrls.get(2));
							}
							startActivity(i2);
						}
					} else if (mediaManager.getVideoLayout() == 1) {
						if (youtubeUrls != null && !youtubeUrls.isEmpty()) {
							Intent i1 = new Intent(context, PPVideoYoutubeWebViewActivity.class);
							if (isPortrait) {
								i1.putExtra("Youtube", youtubeUrls.get(0));
							} else {
								i1.putExtra("Youtube", youtubeUrls.get(1));
							}
							startActivity(i1);
						}
					} else if (mediaManager.getVideoLayout() == 2) {
						if (isPortrait) {
							openMedia(leftVideoId);
						} else {
							if (youtubeUrls != null && !youtubeUrls.isEmpty()) {
								Intent i3 = new Intent(context, PPVideoYoutubeWebViewActivity.class);
								i3.putExtra("Youtube", youtubeUrls.get(0));
								startActivity(i3);
							}
						}
					} else {
						openMedia(leftVideoId);
					}
				}break;
		    	case R.id.iv_video_right_port:
		    	case R.id.iv_video_right_land:
		    	case R.id.iv_video_right_land_space:
		    	case R.id.iv_video_right_port_space:{
					// The right slot opens fallback link 0 only for layout 0; any other layout
					// opens the file shown on the right.
					if (mediaManager.getVideoLayout() == 0) {
						if (youtubeUrls != null && !youtubeUrls.isEmpty()) {
							Intent i3 = new Intent(context, PPVideoYoutubeWebViewActivity.class);
							i3.putExtra("Youtube", youtubeUrls.get(0));
							startActivity(i3);
						}
					} else {
						openMedia(rightVideoId);
					}
				}break;
		    	// The videos, rules and friends rows post what codes 3, 4 and 5 to the host
		    	// handler; code 3 is the same one openMedia posts after storing a media id.
		    	case R.id.rl_remote_videos:{
		    		msg = handler.obtainMessage();
		    		msg.what = 3;
		    		msg.sendToTarget();
		    	}break;
		    	case R.id.rl_remote_rules:{
		    		msg = handler.obtainMessage();
		    		msg.what = 4;
		    		msg.sendToTarget();
		    	}break;
			case R.id.rl_remote_friends:{
				msg = handler.obtainMessage();
				msg.what = 5;
				msg.sendToTarget();
			}break;
		    	case R.id.rl_remote_notifications:{
					it = new Intent(context, PPNotificationActivity.class);
					startActivity(it);
				}break;
		    }
		}
	};	
}
