/*
 * Shows the rules stored for one device id, either as plain rules with on/off toggles or, when the
 * launch bundle sets SCHEDULE, as schedules that can be listed as they are or regrouped by day.
 * onCreate calls initViews, which reads the bundle, wires the views and calls loadRules. loadRules
 * either asks RoomHelper to fetch rules, whose reply reaches onResponseSuccess, or goes straight
 * to updateRuleList, which sorts the device's rules and binds them to RuleAdapter or
 * ScheduleAdapter. A row toggle goes through changeRuleStatus, which marks the model before the
 * status request is sent, and a failed reply flips a RuleAdapter row back. The static
 * RoomHelper.needsRefresh flag, shared with other screens, decides whether the next load goes to
 * the server, and replies reach this screen only while it is resumed.
 */
package com.ixrovik.presencepro.views.rules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.RoomHelper;
import com.ixrovik.virtuoso.settings.RuleUtils;
import com.ixrovik.virtuoso.settings.StringUtils;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.models.rules.PPRuleAndModel;
import com.ixrovik.virtuoso.models.rules.PPRuleModel;
import com.ixrovik.virtuoso.models.rules.PPRuleParameterModel;
import com.ixrovik.virtuoso.models.rules.PPRulePropertyModel;
import com.ixrovik.virtuoso.models.rules.PPRuleStatesModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Receives request outcomes as a ResponseListener; requestHandler wraps this instance and is
 * registered with the device and rule managers in onResume.
 */
public class PPRuleListActivity extends Activity implements ResponseListener {

	/**
	 * Serves as the log tag and also as the key under which requestHandler is registered and
	 * requests are issued, so registration, unregistration and requests must all use this same
	 * value.
	 */
	private static final String TAG = PPRuleListActivity.class.getSimpleName();

	private View ruleHeader = null;
	private Button addRuleButton = null;
	private Button backButton = null;
	private Button listModeButton = null;
	private Button dayModeButton = null;
	private ListView ruleListView = null;
	private View listHeaderView = null;
	private Context activityContext = null;

	private TextView titleView = null;
	private TextView overlayText = null;
	private TextView scheduleByText = null;
	private String iconName = null;

	/**
	 * When true, every loadRules call fetches from the server even if the shared cache is current.
	 */
	private boolean fromDevicePage = false;
	/**
	 * Selects schedule mode: ScheduleAdapter instead of RuleAdapter, the list and day buttons,
	 * schedule wording and request code 3212 for the create screen.
	 */
	private boolean isSchedule = false;

	private RuleAdapter ruleAdapter = null;
	private ScheduleAdapter scheduleAdapter = null;

	/**
	 * Index into RuleAdapter's item list, header rows included, of the last toggled row; only the
	 * failure branch of onResponseFailure reads it.
	 */
	private int clickedPosition = 0;

	/**
	 * The state the last toggle asked for; a failed update writes the opposite state back to the
	 * row.
	 */
	private boolean newRuleEnabled = true;

	/**
	 * Set when a status update fails; finishActivity checks it, and both of its branches call
	 * finish.
	 */
	private boolean requestFailed = false;

	/**
	 * Gates onRefresh so a pull does not start a second load while one is flagged as running.
	 */
	private boolean loadingInProgress = false;
	/**
	 * Makes the next loadRules go to the server; cleared when the rules reply arrives.
	 */
	private boolean forceReload = false;

	/**
	 * The rules for deviceId taken from RoomHelper's map and sorted in updateRuleList; replaced by
	 * a new empty list when the map has no entry.
	 */
	private List<PPRuleModel> ruleList = null;

	/**
	 * Copy of the rule list with condition and action header models inserted, rebuilt by
	 * RuleAdapter.setRules and emptied in onDestroy.
	 */
	private List<PPRuleModel> allRulesWithHeaders = null;

	private final ResponseHandler requestHandler = new ResponseHandler(this);

	private String deviceId = null;
	private int deviceCategory = 0;

	private List<PPDeviceInfoModel> deviceInfoList = null;

	private final DeviceManager deviceManager = DeviceManager.getInstance();

	/**
	 * RoomHelper instance used for rule fetches, status updates, rule descriptions and the cached
	 * rule map keyed by device id.
	 */
	private final RoomHelper ruleManager = RoomHelper.getInstance();

	private SwipeRefreshLayout refreshLayout;

	private LinearLayout buttonsLayout;

	private LinearLayout backgroundLayout;

	/**
	 * Returning from any other screen, the create and edit screen included, marks the shared cache
	 * stale so loadRules fetches fresh rules instead of redrawing cached ones.
	 */
	@Override
	protected void onRestart() {

		super.onRestart();
		RoomHelper.needsRefresh = true;
		loadRules();
	}

	/**
	 * Registering here and removing in onPause means replies are handled only while this screen is
	 * in the foreground.
	 */
	@Override
	public void onResume() {

		super.onResume();
		deviceManager.registerHandler(requestHandler, TAG);
		ruleManager.registerHandler(requestHandler, TAG);
	}

	@Override
	public void onPause() {

		super.onPause();
		deviceManager.unregisterHandler(TAG);
		ruleManager.unregisterHandler(TAG);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView adds content, or the
		// platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rules_list);

		activityContext = this;

		initViews();
	}

	/**
	 * Pull-to-refresh handler: setting forceReload makes loadRules bypass the cache. The spinner
	 * is switched off at once, and the progress dialog from loadRules shows the wait instead; the
	 * rules reply also clears the spinner.
	 */
	private void onRefresh() {
		// Refresh items
		refreshLayout.setRefreshing(true);
		if (!loadingInProgress)
		{
			forceReload = true;
			loadRules();
		}
		refreshLayout.setRefreshing(false);
	}

	/**
	 * Init function to initialize main views for this activity
	 */
	private void initViews() {

		/* this is for the header functionality */
		ruleHeader = findViewById(R.id.rule_header);
		ruleHeader.setVisibility(View.VISIBLE);

		backButton = (Button) ruleHeader.findViewById(R.id.btn_rule_left1);

		ruleListView = (ListView) findViewById(R.id.lv_rules_list);
		listHeaderView = getLayoutInflater().inflate(R.layout.rules_list_header, null, false);
		titleView = (TextView) findViewById(R.id.tv_rule_title);
		// Guards against adding the header twice. The header shifts ListView positions by one,
		// which onItemClick handles through the ListView's wrapping adapter.
		if (ruleListView.getHeaderViewsCount() == 0) {
			ruleListView.addHeaderView(listHeaderView);
		}
		ruleListView.setVisibility(View.VISIBLE);

		addRuleButton = (Button) findViewById(R.id.btn_add_rule);

		// The fields are filled in order, so a failure stops the rest. A missing DEVICE_CATEGORY
		// keeps category 0.
		try {
			Bundle bundle = getIntent().getBundleExtra("RULE_BUNDLE");
			if (bundle != null) {
				deviceId = bundle.getString("RULE_SELECTED_ITEM_ID");
				final String deviceCategoryText = bundle.getString("DEVICE_CATEGORY");
				if (deviceCategoryText != null) {
					deviceCategory = Integer.parseInt(deviceCategoryText);
				}
				fromDevicePage = bundle.getBoolean("IS_FROM_DEVICE_PAGE", false);
				isSchedule = bundle.getBoolean("SCHEDULE", false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only schedule mode looks up buttonsLayout and scheduleByText, so they stay null
		// otherwise and may only be touched when isSchedule is true.
		if (isSchedule) {
			buttonsLayout = (LinearLayout) findViewById(R.id.ll_btns);
			listModeButton = (Button) findViewById(R.id.btn_list);
			dayModeButton = (Button) findViewById(R.id.btn_day);
			buttonsLayout.setVisibility(View.VISIBLE);

			listModeButton.setOnClickListener(clickListener);
			dayModeButton.setOnClickListener(clickListener);

			overlayText = (TextView) findViewById(R.id.tv_create_overlay);
			overlayText.setText(getString(R.string.add_schedule_rule));
			addRuleButton.setText(getString(R.string.add_schedule));

			scheduleByText = (TextView) findViewById(R.id.tv_schedule_by);

			scheduleByText.setVisibility(View.VISIBLE);

		}
		else {
			overlayText = (TextView) findViewById(R.id.tv_create_overlay);
		}
		// deviceId must have come from the bundle by now, because showTitle calls equals on it.
		showTitle(deviceId);
		ruleListView.setOnItemClickListener(itemClickListener);
		addRuleButton.setVisibility(View.VISIBLE);
		addRuleButton.setOnClickListener(clickListener);

		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(clickListener);

		backgroundLayout = (LinearLayout) findViewById(R.id.ll_background);
		// Developer mode gives the whole screen a distinct background color.
		if (PPApp.appSettings.isDeveloperMode()) {
			backgroundLayout.setBackgroundResource(R.color.developer_mode);
		}

		refreshLayout	= (SwipeRefreshLayout) findViewById(R.id.sr_rulelist_layout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override public void onRefresh() {
				PPRuleListActivity.this.onRefresh();
			}
		});
		// First load: with needsRefresh set or fromDevicePage true it shows the progress dialog
		// and fetches, otherwise it draws the cached rules.
		loadRules();
	}

	/**
	 * To show the title for the rule list
	 */
	private void showTitle(String forDeviceId) {

		// A fixed set of ids gets fixed titles; any other id is treated as a device whose title
		// comes from DeviceManager and is formatted into the schedule or rules pattern. The fixed
		// ids are checked first, so they keep their titles even in schedule mode.
		if (forDeviceId.equals("05")) {
			titleView.setText(R.string.rules_modes);
		} else if (forDeviceId.equals("01")) {
			titleView.setText(R.string.schedule_rules);
		} else if (forDeviceId.equals("02")) {
			titleView.setText(R.string.rule_text);
		} else if (forDeviceId.equals("03")) {
			titleView.setText(R.string.rule_email);
		} else if (forDeviceId.equals("06")) {
			titleView.setText(R.string.rule_set);
		} else if (forDeviceId.equals("04")) {
			titleView.setText(R.string.rule_am);
		} else if (isSchedule) {

			final String schedulesFor = getResources().getString(R.string.schedule_for);

			final String title = String.format(schedulesFor, deviceManager.getDeviceTitle(forDeviceId));
			titleView.setText(title);
		} else {
			final String rulesFor = getResources().getString(R.string.rules_for);

			final String title = String.format(rulesFor, deviceManager.getDeviceTitle(forDeviceId));
			titleView.setText(title);
		}
	}

	/**
	 * To load smart rules
	 */
	protected void loadRules() {

		// A server fetch happens when the shared cache is marked stale, a pull-to-refresh forced
		// it, or the screen was opened from a device page. Otherwise the cached rules are
		// redisplayed without a request. The fetch result arrives in onResponseSuccess as request 234.
		if (RoomHelper.needsRefresh || forceReload || fromDevicePage)
		{
			// Avoids opening a second dialog when one is already showing.
			if (!DialogHelper.isProgressShowing()) {
				DialogHelper.showProgress(activityContext, false);
			}

			// The progress dialog opened above is dismissed in onResponseSuccess or
			// onResponseFailure, whichever the reply reaches.
			ruleManager.requestRules(TAG, true);
		} else {
			updateRuleList();
		}
	}

	/**
	 * This method will allow the user to change the status of rule.
	 */
	protected void changeRuleStatus(final int _status, final PPRuleModel _paramModel, final int _position) {

		// clickedPosition and newRuleEnabled are kept so onResponseFailure can update the same row after
		// the request returns.
		clickedPosition = _position;

		final int ruleId = _paramModel.getId();

		// _status is 1 for on and 2 for off, as the toggle listeners send it, so newRuleEnabled is
		// true only for 1.
		newRuleEnabled = (_status == 1);
		// the row keeps the requested state when redrawn; a failure sets the old one back
		_paramModel.setStatus(_status);

		// Either response callback dismisses this dialog.
		DialogHelper.showProgress(this, false);

		// The reply comes back through onResponseSuccess or onResponseFailure; on success the
		// cache is marked stale so the next load refetches.
		ruleManager.updateRuleStatus(TAG, ruleId, _status);
	}

	/**
	 * Update the rule list.
	 */
	private void updateRuleList() {

		deviceInfoList = deviceManager.getDevices();

		// Rules are cached per device id; this list is whatever the last fetch stored under
		// deviceId.
		ruleList = ruleManager.getRules().get(deviceId);

		if (ruleList == null) {
			ruleList = new ArrayList<PPRuleModel>();
		}
		// Ids shorter than 17 characters, which include the fixed two-character ids in showTitle,
		// sort by trigger description; others sort by priority. An empty or one-rule list takes
		// the priority branch, where sorting changes nothing.
		if ((deviceId.length() < 17) && ruleList.size() > 1) {
			// if this is a schedule or mode then use the trigger description for sorting
			Collections.sort(ruleList, new TriggerDescComparator());
		} else {
			// otherwise use the properties of the rule
			Collections.sort(ruleList, new PriorityComparator());
		}

		// The schedule adapter is rebuilt on each update, which also puts a day-mode list back
		// into list mode (listType 1).
		if (isSchedule) {

			if (ruleList.isEmpty()) {
				buttonsLayout.setVisibility(View.GONE);
				scheduleByText.setVisibility(View.GONE);

			}
			else {
				buttonsLayout.setVisibility(View.VISIBLE);
				scheduleByText.setVisibility(View.VISIBLE);
			}
			scheduleAdapter = new ScheduleAdapter(ruleList, activityContext, 1);
			ruleListView.setAdapter(scheduleAdapter);
		} else {
			// The rule adapter is created once and then refilled, so its headers and items are
			// rebuilt from the newly sorted list on each update.
			if (ruleAdapter == null) {
				ruleAdapter = new RuleAdapter(ruleList, activityContext);
				ruleListView.setAdapter(ruleAdapter);

			} else {
				ruleAdapter.updateRules(ruleList);
				ruleAdapter.notifyDataSetChanged();
			}
		}

		// The overlay that invites the user to create a rule is shown only when the device has no
		// rules.
		if (ruleList.size() == 0) {
			overlayText.setVisibility(View.VISIBLE);
		} else {
			overlayText.setVisibility(View.GONE);
		}
	}

	/**
	 * The default click listener for this screen
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		/**
		 * To navigate to respective screen
		 */
		@Override
		public void onClick(View v) {

			// Dispatches by view id; the list and day buttons are only wired in schedule mode.
			switch (v.getId()) {
			case R.id.btn_add_rule: {

				Intent m_createRule = new Intent(activityContext, PPRuleCreateActivity.class);
				// The category is sent on as text, the same form in which DEVICE_CATEGORY is read
				// in initViews.
				m_createRule.putExtra("DEVICE_CATEGORY", Integer.toString(deviceCategory));
				m_createRule.putExtra("DEVICE_ID", deviceId);
				m_createRule.putExtra("SCHEDULE", isSchedule);
				if (isSchedule) {
					// Request code 3212 for schedules and 3208 for rules; onActivityResult loads
					// only for 3208, while onRestart refetches in both cases.
					startActivityForResult(m_createRule, 3212);
				} else {
					startActivityForResult(m_createRule, 3208);
				}

			}
				break;
			case R.id.btn_day: {
				// The day and list buttons do nothing until an update has filled ruleList.
				if (ruleList == null) {
					break;
				}
				// Get the rule list
				// For every rule in the list, get the days that the rules run. Based on the
				// days, create a new rule for the particular day
				// Add it to a list
				final List<PPRuleModel> scheduleRuleList = new ArrayList<PPRuleModel>();
				final Iterator<PPRuleModel> iter = ruleList.iterator();
				PPRuleModel ruleModel = null;
				while (iter.hasNext()) {
					ruleModel = (PPRuleModel) iter.next();
					// Each rule is expanded through RuleUtils by the days it runs on, and the
					// results are then ordered by day; ScheduleAdapter draws any model with a
					// non-empty day header as a separator row.
					final int days = RuleUtils.getDays(ruleModel);

					final PPRuleModel scheduleRuleModel = RuleUtils.applyDays(ruleModel, days);
					scheduleRuleList.add(scheduleRuleModel);

				}

				final List<PPRuleModel> scheduleRuleSortedByDayList = RuleUtils.sortByDay(scheduleRuleList);

				// listType 2 selects the per-day layout in ScheduleAdapter.getView; the adapter is
				// replaced rather than updated.
				scheduleAdapter = new ScheduleAdapter(scheduleRuleSortedByDayList, activityContext, 2);
				ruleListView.setAdapter(scheduleAdapter);
				scheduleAdapter.notifyDataSetChanged();
			}
				break;
			case R.id.btn_list: {
				if (ruleList == null) {
					break;
				}
				// Returns to the sorted per-rule list with listType 1.
				scheduleAdapter = new ScheduleAdapter(ruleList, activityContext, 1);
				ruleListView.setAdapter(scheduleAdapter);
				scheduleAdapter.notifyDataSetChanged();
			}
				break;
			case R.id.btn_rule_left1:
				finishActivity();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The default item click listener for this screen which will be used for edit operations
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// parent.getAdapter() is the ListView's wrapping adapter, which accounts for the
			// header view, so position maps to the right model in both RuleAdapter and
			// ScheduleAdapter. Header and day-header rows are disabled through the adapters'
			// isEnabled.
			final PPRuleModel rule = (PPRuleModel) parent.getAdapter().getItem(position);
			final Intent m_CallEditRule = new Intent(activityContext, PPRuleCreateActivity.class);

			final Bundle m_Bundle = new Bundle();
			// The whole rule travels serialized under RULE_DETAILS inside RULE_BUNDLE, next to the
			// same device extras the add button sends.
			m_Bundle.putSerializable("RULE_DETAILS", rule);
			m_CallEditRule.putExtra("DEVICE_CATEGORY", Integer.toString(deviceCategory));
			m_CallEditRule.putExtra("DEVICE_ID", deviceId);
			m_CallEditRule.putExtra("RULE_BUNDLE", m_Bundle);
			m_CallEditRule.putExtra("SCHEDULE", isSchedule);
			if (isSchedule) {
				startActivityForResult(m_CallEditRule, 3212);
			} else {
				startActivityForResult(m_CallEditRule, 3208);
			}
		}
	};

	/**
	 * Handles the result of the create rule page.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful result for request 3208 triggers a load here; schedule results rely on
		// the refetch in onRestart.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3208:
				loadRules();
				break;

			default:
				break;
			}
		} else if (resultCode == 3212) {
			isSchedule = true;
		}
	}

	/**
	 * The ResponseListener function called with a success response and the tag of its origin.
	 */
	@Override
	public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String tag) {

		// Every success clears the stale flag first; the 233 case then sets it again.
		RoomHelper.needsRefresh = false;

		if (DialogHelper.isProgressShowing()) {
			DialogHelper.dismissProgress();
		}

		switch (reqid) {

		case 233: {

			// After a status update succeeds the cache is marked stale so the next load refetches;
			// the toggle already shows the new state because changeRuleStatus wrote it to the
			// model.
			RoomHelper.needsRefresh = true;
			Logger.logDebug(TAG, "REQ_PUT_UPDATE_RULE_ATTRIBUTE SUCCESS");
		}
			break;

		case 151: {

			// With needsRefresh just cleared, this load redraws from the cache unless forceReload
			// or fromDevicePage is set.
			loadRules();
			Logger.logDebug("PPDeviceListActivity", "REQ_DEVICE_INFO RES_SUCCESS");
		}
			break;

		case 234: {

			// Clears the reload flags and the pull-to-refresh spinner before the fetched rules are
			// drawn.
			loadingInProgress = false;
			forceReload = false;

			refreshLayout.setRefreshing(false);

			// The manager is told the current mode before updateRuleList reads its rule map.
			if (isSchedule) {
				ruleManager.setScheduleRules(true);
			} else {
				ruleManager.setScheduleRules(false);
			}

			updateRuleList();
		}
			break;
		}
	}

	/**
	 * The ResponseListener function called with a failure response and the tag of its origin.
	 */
	@Override
	public void onResponseFailure(int reqid, int arg1, int arg2, Object result, String tag) {

		// Every failure still dismisses the dialog opened for its request.
		if (DialogHelper.isProgressShowing()) {
			DialogHelper.dismissProgress();
		}

		switch (reqid) {

		case 233: {

			requestFailed = true;

			// the schedule list has no rule adapter
			if (ruleAdapter != null) {
				// Writes back the opposite of the requested state: a toggle to on left
				// newRuleEnabled true, so status 2 is restored and the redrawn row shows off.
				// clickedPosition indexes the adapter's own items, the same index the toggle
				// carries in its tag.
				ruleAdapter.setRuleStatus(clickedPosition, !newRuleEnabled);
			}
			Logger.logDebug(TAG, "REQ_PUT_UPDATE_RULE_ATTRIBUTE FAILED");
		}
			break;

		case 151: {

			Logger.logError(TAG, "REQ_GET_DEVICE_LIST FAILED");

		}
			break;

		case 234: {

			// A failed fetch leaves needsRefresh and forceReload as they were, so the next
			// loadRules tries the server again.
			Logger.logError(TAG, "REQ_GET_RULES FAILED");

		}
			break;

		}
	}

	/**
	 * Shows one device's rules with toggles, inserting a condition header before the rules that
	 * involve the device and an action header before the rest when both kinds exist; items pairs
	 * each model with its view type.
	 */
	@SuppressWarnings("unused")
	private class RuleAdapter extends BaseAdapter {

		private ArrayList<RuleItem> items = null;
		private LayoutInflater inflater = null;
		private boolean hasConditionHeader = false;
		private boolean hasActionHeader = false;

		public RuleAdapter(List<PPRuleModel> m_RuleGetListModels, Context m_Context) {
			items = new ArrayList<RuleItem>();
			setRules(m_RuleGetListModels);

			inflater = LayoutInflater.from(m_Context);
		}

		private void setRules(List<PPRuleModel> m_RuleGetListModels) {
			// Rebuilds items and the activity's allRulesWithHeaders from scratch on every call;
			// the two header flags are reset too, while headersAdded is not.
			items.clear();

			allRulesWithHeaders = new ArrayList<PPRuleModel>();
			allRulesWithHeaders.addAll(m_RuleGetListModels);
			// The first pass records the index of the first rule ranked "0" and the first ranked
			// "1"; rules are ranked only when deviceId is set.
			int conditionIndex = 0, actionIndex = 0, index = 0;
			hasConditionHeader = false;
			hasActionHeader = false;

			if (m_RuleGetListModels != null) {
				// determine if we should create headers
				for (PPRuleModel m_PPRulesInfoListModel : m_RuleGetListModels) {
					if (deviceId != null) {
						final String priority = getRulePriority(m_PPRulesInfoListModel);

						if (priority.equals("0") && !hasConditionHeader) {
							hasConditionHeader = true;
							conditionIndex = index;
						} else if (priority.equals("1") && !hasActionHeader) {
							hasActionHeader = true;
							actionIndex = index;
						}
					}
					index++;
				}
			}

			// Headers appear only when both kinds are present; one kind alone gives a plain list.
			if ((hasConditionHeader && hasActionHeader)) {
				headersAdded = true;

				addConditionHeader(conditionIndex);
				// The condition header goes in first and pushes every later model down one place,
				// hence actionIndex + 1. Example: ranks 0, 0, 1 give conditionIndex 0 and
				// actionIndex 2; after the first insert the action rule sits at 3, and inserting
				// there yields condition header, 0, 0, action header, 1. This relies on
				// conditionIndex being below actionIndex, which the priority sort gives.
				addActionHeader(actionIndex + 1);
			}

			// The second pass wraps every model, headers included, in a RuleItem; type 0 or 1
			// applies only to a rule whose matching header flag is off, and everything else gets
			// type 2.
			int m_viewType = 0;
			if (allRulesWithHeaders != null) {

				for (PPRuleModel m_PPRulesInfoListModel : allRulesWithHeaders) {
					if (deviceId != null) {
						 String m_sPriority = getRulePriority(m_PPRulesInfoListModel);

						if (m_sPriority.equals("0") && hasConditionHeader == false) {
							m_viewType = 0;
						} else if (m_sPriority.equals("1") && hasActionHeader == false) {
							m_viewType = 1;
						} else {
							m_viewType = 2;
						}
					} else {
						m_viewType = 2;
					}

					items.add(new RuleItem(m_PPRulesInfoListModel, m_viewType));
				}
			}
		}

		/**
		 * Header rows are empty models flagged as headers, so getRulePriority ranks them "2" and
		 * getView draws them as separators.
		 */
		private void addConditionHeader(int _position) {
			final PPRuleModel ruleModel = new PPRuleModel();
			ruleModel.setConditionHeader(true);
			allRulesWithHeaders.add(_position, ruleModel);
		}

		private void addActionHeader(int _position) {
			final PPRuleModel ruleModel = new PPRuleModel();
			ruleModel.setActionHeader(true);
			allRulesWithHeaders.add(_position, ruleModel);
		}

		public void updateRules(List<PPRuleModel> _ruleModels) {
			setRules(_ruleModels);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the model, header models included, so positions count header rows.
			return items.get(position).getRule();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			// A single view type only while no device id is set and no headers were added; nothing
			// resets headersAdded, so once set the adapter reports three types from then on.
			if (deviceId == null && !headersAdded) {
				return 1;
			} else {
				return 3;
			}

		}

		@Override
		public int getItemViewType(int position) {
			if (deviceId == null && !headersAdded) {
				return 0;
			} else {
				return items.get(position).getViewType();
			}
		}

		@Override
		public boolean areAllItemsEnabled() {

			return false;
		}

		private boolean ignoreNextEnable = false;
		private boolean headersAdded = false;

		@Override
		public boolean isEnabled(int position) {

			// One call is rejected after ignoreNextEnable is set, and the flag clears itself.
			// Separator rows are never enabled.
			if (ignoreNextEnable) {
				ignoreNextEnable = false;
				return false;
			} else {
				final PPRuleModel rule = items.get(position).getRule();
				return !(rule.isActionHeader() || rule.isConditionHeader());
			}
		}

		/**
		 * true writes status 1 and false writes status 2, then the list redraws.
		 */
		public void setRuleStatus(int _position, boolean _newStatus) {

			final PPRuleModel ruleModel = items.get(_position).getRule();

			if (_newStatus) {
				ruleModel.setStatus(1);
			} else {
				ruleModel.setStatus(2);
			}
			notifyDataSetChanged();
		}

		private class RuleItem {

			private int viewType = -1;
			private PPRuleModel rule = null;

			public RuleItem(PPRuleModel ruleModel, int Type) {

				rule = ruleModel;
				viewType = Type;
			}

			public PPRuleModel getRule() {
				return rule;
			}

			public int getViewType() {
				return viewType;
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View m_View = convertView;
			int m_viewType = -1;

			final PPRuleModel ruleModel = (PPRuleModel) items.get(position).getRule();

			RuleRowHolder m_ViewHolder = null;

			boolean isLastItem = false;

			// A row counts as last in its group when it is the final item or directly precedes the
			// action header, so that group gets rounded bottom corners.
			if (position == (getCount() - 1)) {
				isLastItem = true;
			}

			if (!isLastItem) {
				PPRuleModel nextItem = (PPRuleModel) items.get(position+1).getRule();
				if (nextItem.isActionHeader())
					isLastItem = true;
			}

			// m_viewType is still -1 here, so this test does not pass and each call inflates a new
			// row instead of reusing convertView; header and rule rows therefore never receive
			// each other's layout.
			if ((m_View != null) && (m_viewType != -1)) {
				m_ViewHolder = (RuleRowHolder) m_View.getTag();
			} else {

				if (ruleModel.isActionHeader() || ruleModel.isConditionHeader()) {

					m_View = inflater.inflate(R.layout.common_list_seperator, null);

					m_ViewHolder = new RuleRowHolder();
					m_ViewHolder.separatorTitle = (TextView) m_View
							.findViewById(R.id.tv_separator_title);

					if (ruleModel.isConditionHeader()) {

						m_ViewHolder.separatorTitle.setText(getResources().getString(R.string.rule_condition_header));
						m_ViewHolder.separatorTitle.setVisibility(View.VISIBLE);
						m_ViewHolder.separatorTitle.setBackgroundResource(R.drawable.bg_round_light_rect_header);
					} else if (ruleModel.isActionHeader()) {
						m_ViewHolder.separatorTitle.setText(getResources().getString(R.string.rule_action_header));
						m_ViewHolder.separatorTitle.setVisibility(View.VISIBLE);
						m_ViewHolder.separatorTitle.setBackgroundResource(R.drawable.bg_round_light_rect_header);
					}

				} else {

					m_View = inflater.inflate(R.layout.rules_list_row, null);

					m_ViewHolder = new RuleRowHolder();
					m_ViewHolder.iconView = (TextView) m_View.findViewById(R.id.iv_rule_icon);
					m_ViewHolder.nameText = (TextView) m_View.findViewById(R.id.tv_rule_name);
					m_ViewHolder.countText = (TextView) m_View.findViewById(R.id.tv_rule_count);
					m_ViewHolder.toggle = (ToggleButton) m_View.findViewById(R.id.tb_rule_on_off);
					m_ViewHolder.toggle.setVisibility(View.VISIBLE);
				}
				m_View.setTag(m_ViewHolder);

			}

			// Header rows stop after their title; only rule rows get text, toggle state,
			// background and icon.
			if (!ruleModel.isActionHeader() && !ruleModel.isConditionHeader()) {

				final String ruleStr = ruleManager.getRuleDescription(ruleModel);

				// The description is split at the localized "then" word. Example: "If door opens
				// then notify" gives "If door opens " for the name and "then notify" for the
				// second line. A description without that word is all name.
				final int thenIndex = ruleStr.indexOf(getString(R.string.rule_then));

				final String titleStr = ruleStr.substring(0, thenIndex < 0 ? ruleStr.length() : thenIndex);
				final String thenStr = ruleStr.substring(thenIndex < 0 ? ruleStr.length() : thenIndex);

				m_ViewHolder.nameText.setText(titleStr);
				m_ViewHolder.countText.setText(thenStr);

				// Status 1 checks the toggle and 2 clears it; any other value leaves the toggle as
				// inflated.
				final int m_RuleStatus = Integer.valueOf(items.get(position).getRule().getStatus());

				if (m_RuleStatus == 1) {
					m_ViewHolder.toggle.setChecked(true);
				} else if (m_RuleStatus == 2) {
					m_ViewHolder.toggle.setChecked(false);
				}

				// The tag carries the item index so toggleListener can find the model and
				// changeRuleStatus can store it as clickedPosition.
				m_ViewHolder.toggle.setOnClickListener(toggleListener);
				m_ViewHolder.toggle.setTag(position);

				final RelativeLayout rlBackground = (RelativeLayout) m_View.findViewById(R.id.rl_row_layout);

				// Example with items condition header, rule, rule, action header, rule: position 2
				// takes list_bg_bottom because position 3 is the action header, and position 4
				// takes list_bg_bottom as the final row; position 1 gets list_bg, since
				// list_bg_top is used only when a rule sits at position 0.
				if (position == (getCount() - 1)) {
					// if this is the last item
					if (getCount() == 1) {
						// if it is the only row, then it contains all round corners
						rlBackground.setBackgroundResource(R.drawable.list_bg_top_bottom);
					} else {
						// if the row count is more that 1, then it contains bottom round corners
						rlBackground.setBackgroundResource(R.drawable.list_bg_bottom);
					}
				} else if ((position == 0) && (getCount() > 1)) {
					rlBackground.setBackgroundResource(R.drawable.list_bg_top);
				} else if (isLastItem) {
					rlBackground.setBackgroundResource(R.drawable.list_bg_bottom);
				} else {
					rlBackground.setBackgroundResource(R.drawable.list_bg);
				}
				
				// The icon follows the trigger's display value: 11 gives a stopwatch, 12 a map
				// marker, 13 and 14 the icon of the device named in the trigger parameters.
				// iconName is an activity field, so any other value, or an empty device id, reuses
				// the name left by the last row drawn.
				PPRulePropertyModel trigger = ruleModel.getTrigger();

				if (trigger != null) {
					int display = trigger.getDisplay();
					switch (display) {
					case 11:
						iconName = "stopwatch";
						break;

					case 12:
						iconName = "map-marker";
						break;

					case 13:
					case 14: {
						// This local deviceId shadows the activity field; the field used for
						// ranking and titles is unchanged.
						String deviceId = RuleUtils.getDeviceId(trigger.getParameters());
						if (!StringUtils.isEmpty(deviceId)) {
							iconName = deviceManager.getIconName(deviceId);
						}
					}
						break;
					}

					m_ViewHolder.iconView.setTypeface(IconFonts.fontLoader.getTypeface(iconName, -1));
					m_ViewHolder.iconView.setText(IconFonts.fontLoader.getIconCode(iconName, -1));
				}
			}
			 
			return m_View;
		}
		
		View.OnClickListener toggleListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final ToggleButton tb_ruleStatusToggle = (ToggleButton) v;
				// ToggleButton has already flipped its checked state when onClick runs, so
				// isChecked is the requested state: checked sends status 1, unchecked sends 2.
				final int position = (Integer) v.getTag();
				final PPRuleModel rule = items.get(position).getRule();

				if (tb_ruleStatusToggle.isChecked()) {
					changeRuleStatus(1, rule, position);
					Logger.logDebug(TAG, "STATUS CHANGED:-" + "TRUE");
				} else {
					changeRuleStatus(2, rule, position);
					Logger.logDebug(TAG, "STATUS CHANGED:-" + "FALSE");
				}
			}
		};

	}

	/**
	 * Schedule-mode adapter over a plain list: listType 1 shows the sorted rules, and listType 2
	 * shows the per-day list built by the day button, where models with a day header are drawn as
	 * separators.
	 */
	private class ScheduleAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		private int listType = 0;
		private List<PPRuleModel> rules = null;

		public ScheduleAdapter(List<PPRuleModel> m_RuleGetListModels, Context m_Context, int iListType) {

			listType = iListType;

			inflater = LayoutInflater.from(m_Context);
			// The adapter keeps the passed list itself, so in list mode it shares ruleList with
			// the activity.
			rules = m_RuleGetListModels;

		}

		@Override
		public int getCount() {
			return rules.size();
		}

		@Override
		public Object getItem(int position) {
			return rules.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Day header rows are separators, not rules.
			return StringUtils.isEmpty(rules.get(position).getDayHeader());
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {

			View m_View = convertView;
			int m_viewType = -1;

			final PPRuleModel ruleModel = rules.get(position);

			ScheduleRowHolder m_ViewHolder;

			boolean isLastItem = false;

			if (position == (getCount() - 1)) {
				isLastItem = true;
			}

			if (!isLastItem) {
				PPRuleModel nextItem = rules.get(position+1);
				if (nextItem.isActionHeader())
					isLastItem = true;
			}

			// As in RuleAdapter, m_viewType stays -1, so each call inflates a new row and the
			// toggle tag set at inflation matches the current position.
			if ((m_View != null) && (m_viewType != -1)) {
				m_ViewHolder = (ScheduleRowHolder) m_View.getTag();
			} else {

			 // A non-empty day header makes a separator row titled with that header; its rule-row
			 // fields stay null, so the code below must skip such rows.
			 if (!StringUtils.isEmpty(ruleModel.getDayHeader())) {
				 m_View = inflater.inflate(R.layout.common_list_seperator, null);

					m_ViewHolder = new ScheduleRowHolder();
					m_ViewHolder.separatorTitle = (TextView) m_View
							.findViewById(R.id.tv_separator_title);

					m_ViewHolder.separatorTitle.setText(ruleModel.getDayHeader());
			} else {
				m_View = inflater.inflate(R.layout.rules_list_schedule_row, null);


				m_ViewHolder = new ScheduleRowHolder();
				m_ViewHolder.titleText = (TextView) m_View.findViewById(R.id.tv_rule_title);
				 m_ViewHolder.daysText = (TextView) m_View.findViewById(R.id.tv_rule_days);
				m_ViewHolder.toggle = (ToggleButton) m_View
						.findViewById(R.id.tb_rule_on_off);
				m_ViewHolder.nameText = (TextView) m_View
						.findViewById(R.id.tv_rule_name);
				m_ViewHolder.countText = (TextView) m_View
						.findViewById(R.id.tv_rule_count);
				m_ViewHolder.toggle.setVisibility(View.VISIBLE);
				m_ViewHolder.toggle.setOnClickListener(toggleListener);
				m_ViewHolder.toggle.setTag(position);

				}
				m_View.setTag(m_ViewHolder);
			}

				// This branch writes to rule-row views without checking for a day header, so it
				// relies on the list-mode list holding no day-header models.
				if (listType == 1) {

				final List<PPRulePropertyModel> actions = ruleModel.getActions();

						// Each cooling or heating setpoint among the actions sets the title to the
						// adjust-to text, a space, the value and a degree sign; the last one found
						// wins, and with none the title keeps its layout text. Example:
						// heatingSetpoint 68 ends in "68°".
						for (final PPRulePropertyModel actionModel : actions) {
							final List<PPRuleParameterModel> parameters = actionModel
									.getParameters();
							for (PPRuleParameterModel parameterModel : parameters) {

								if (!StringUtils.isEmpty(parameterModel.getName())) {
									if (parameterModel.getName().equals("coolingSetpoint")) {

										m_ViewHolder.titleText.setText(activityContext
												.getString(R.string.adjust_to)
												+ " "
												+ parameterModel.getValue() + "\u00b0");
									} else if (parameterModel.getName().equals(
											"heatingSetpoint")) {

										m_ViewHolder.titleText.setText(activityContext
												.getString(R.string.adjust_to)
												+ " "
												+ parameterModel.getValue() + "\u00b0");
									}
								}
							}
						}

					// Same split at the localized "then" word as in RuleAdapter, except that an
					// empty description clears both lines.
					final String ruleStr = ruleManager.getRuleDescription(ruleModel);
					if (!StringUtils.isEmpty(ruleStr)) {

						final int thenIndex = ruleStr.indexOf(getString(R.string.rule_then));

						final String titleStr = ruleStr.substring(0, thenIndex < 0 ? ruleStr.length() : thenIndex);
						final String thenStr = ruleStr.substring(thenIndex < 0 ? ruleStr.length() : thenIndex);

						m_ViewHolder.nameText.setText(titleStr);
						m_ViewHolder.countText.setText(thenStr);
					} else {
						m_ViewHolder.nameText.setText("");
						m_ViewHolder.countText.setText("");
					}

				// RuleUtils computes the days value for the rule, and getScheduleText turns rule
				// and days into the line shown under the name.
				final int days = RuleUtils.getDays(ruleModel);

				final String schedules = RuleUtils.getScheduleText(ruleModel, days);

				m_ViewHolder.daysText.setText(schedules);

					final int m_RuleStatus = Integer.valueOf(rules.get(position)
							.getStatus());

					if (m_RuleStatus == 1) {
						m_ViewHolder.toggle.setChecked(true);
					} else if (m_RuleStatus == 2) {
						m_ViewHolder.toggle.setChecked(false);
					}

					RelativeLayout rlBackground = (RelativeLayout) m_View
							.findViewById(R.id.rl_schedule_row_layout);

					// Same corner choice as in RuleAdapter: single row, final row, first row, row
					// before an action header, then the plain background.
					if (position == (getCount() - 1)) {
						// if this is the last item
						if (getCount() == 1) {
							// if it is the only row, then it contains all round corners
							rlBackground
									.setBackgroundResource(R.drawable.list_bg_top_bottom);
						} else {
							// if the row count is more that 1, then it contains bottom round corners
							rlBackground
									.setBackgroundResource(R.drawable.list_bg_bottom);
						}
					} else if ((position == 0) && (getCount() > 1)) {
						rlBackground
								.setBackgroundResource(R.drawable.list_bg_top);
				} else if (isLastItem) {
					rlBackground.setBackgroundResource(R.drawable.list_bg_bottom);
					} else {
						rlBackground.setBackgroundResource(R.drawable.list_bg);
					}
			} else {

				// Day mode: separator rows get nothing more, and rule rows get cool-to or heat-to
				// wording instead of adjust-to.
				if (StringUtils.isEmpty(ruleModel.getDayHeader())) {

							final List<PPRulePropertyModel> actions = ruleModel.getActions();

							for (final PPRulePropertyModel actionModel : actions) {
								final List<PPRuleParameterModel> parameters = actionModel
										.getParameters();
								for (PPRuleParameterModel parameterModel : parameters) {

									if (!StringUtils.isEmpty(parameterModel.getName())) {
										if (parameterModel.getName().equals("coolingSetpoint")) {

											m_ViewHolder.titleText
													.setText(activityContext.getString(R.string.cool_to)
															+ " " + parameterModel.getValue()
															+ "\u00b0");
										} else if (parameterModel.getName().equals(
												"heatingSetpoint")) {
											m_ViewHolder.titleText
													.setText(activityContext.getString(R.string.heat_to)
															+ " " + parameterModel.getValue()
															+ "\u00b0");
										}
									}
								}
							}

						final String ruleStr = ruleManager.getRuleDescription(ruleModel);
						if (!StringUtils.isEmpty(ruleStr)) {

							final int thenIndex = ruleStr
									.indexOf(getString(R.string.rule_then));

							final String titleStr = ruleStr.substring(0, thenIndex < 0 ? ruleStr.length() : thenIndex);
							final String thenStr = ruleStr.substring(thenIndex < 0 ? ruleStr.length() : thenIndex);

							m_ViewHolder.nameText.setText(titleStr);
							m_ViewHolder.countText.setText(thenStr);
							} else {
								m_ViewHolder.nameText.setText("");
								m_ViewHolder.countText.setText("");
							}

						final int days = RuleUtils.getDays(ruleModel);

							final String schedules = RuleUtils.getScheduleText(ruleModel, days);

							m_ViewHolder.daysText.setText(schedules);

						final int m_RuleStatus = Integer.valueOf(rules.get(position)
								.getStatus());

						if (m_RuleStatus == 1) {
							m_ViewHolder.toggle.setChecked(true);
						} else if (m_RuleStatus == 2) {
							m_ViewHolder.toggle.setChecked(false);
						}

						RelativeLayout rlBackground = (RelativeLayout) m_View
								.findViewById(R.id.rl_schedule_row_layout);

					// In day mode the corners follow the day groups: a row gets bottom corners
					// when it is the final row or the next row is a day header, and the plain
					// background otherwise, so the first rule under a header gets no top corners.
					if (isLastItem) {
						// if this is the last item
						rlBackground
								.setBackgroundResource(R.drawable.list_bg_bottom);

					}

					// For every row except the final one, this replaces the background chosen from
					// isLastItem above.
					if (position < (rules.size()-1)) {
						final PPRuleModel nextItem = rules.get(position+1);
						if (!StringUtils.isEmpty(nextItem.getDayHeader())) {
							rlBackground
							.setBackgroundResource(R.drawable.list_bg_bottom);

						} else {
							rlBackground.setBackgroundResource(R.drawable.list_bg);
						}
					} 
					}
			}

			return m_View;
		}

		View.OnClickListener toggleListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final ToggleButton tb_ruleStatusToggle = (ToggleButton) v;
				// position indexes this adapter's own list, which in day mode is the day-sorted
				// list rather than ruleList.
				final int position = (Integer) v.getTag();
				final PPRuleModel rule = rules.get(position);

				if (tb_ruleStatusToggle.isChecked()) {
					changeRuleStatus(1, rule, position);
					Logger.logDebug(TAG, "STATUS CHANGED:-" + "TRUE");
				} else {
					changeRuleStatus(2, rule, position);
					Logger.logDebug(TAG, "STATUS CHANGED:-" + "FALSE");
				}
			}
		};
	}

	/**
	 * The back key and the header back button both go through finishActivity.
	 */
	@Override
	public void onBackPressed() {

		finishActivity();
	}

	/**
	 * Activity finish is called with this method
	 */
	private void finishActivity() {

		// Both branches finish without setting a result.
		if (requestFailed) {
			finish();
		} else {
			finish();
		}
	}

	/**
	 * Holder stored in each schedule row's tag; separatorTitle is filled only for day-header rows,
	 * the other fields only for rule rows.
	 */
	public class ScheduleRowHolder {

		public TextView titleText = null;
		public TextView daysText = null;
		public TextView nameText = null;
		public TextView countText = null;
		public ToggleButton toggle = null;
		public TextView separatorTitle = null;
	}

	/**
	 * View holder for a rule row
	 */
	public class RuleRowHolder {

		/**
		 * Holder stored in each rule row's tag; header rows fill only separatorTitle.
		 */
		public TextView iconView = null;
		public TextView nameText = null;
		public TextView countText = null;
		public ToggleButton toggle = null;
		public TextView spareText = null;
		public TextView separatorTitle = null;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Drops the header-augmented list built by RuleAdapter.
		if (allRulesWithHeaders != null)
		{
			allRulesWithHeaders.clear();
			allRulesWithHeaders = null;
		}
	}

	/**
	 * Ranks a rule as text for PriorityComparator and RuleAdapter's headers: "2" for header
	 * models, "0" when deviceId appears in the trigger's parameters or in any state's parameters,
	 * otherwise "1". Comparing these strings orders them 0, 1, 2.
	 */
	private String getRulePriority(PPRuleModel rule) {
		String sResult = "1";  // 0 == condition rule, 1 == action rule and 2 == header
		if ((rule.isActionHeader() || rule.isConditionHeader())) {
			sResult = "2";
		} else {

			PPRulePropertyModel trigger = rule.getTrigger();
			if (trigger != null) {

				String sDeviceIdIntrigger = RuleUtils.getDeviceId(trigger
						.getParameters());
				if (sDeviceIdIntrigger.equals(deviceId)) {
					sResult = "0";  // this device is the trigger
				}
			}

			PPRuleStatesModel states = rule.getStates();
			if (states != null) {
				List<PPRulePropertyModel> stateList = states.getState();
				// When the states have no direct list, the first AND group's states are used; any
				// further groups are not examined.
				if (stateList == null) {
					PPRuleAndModel m_PPRuleAndModel = (PPRuleAndModel) states
							.getAnd().get(0);
					stateList = m_PPRuleAndModel.getState();
				}
				if (stateList != null) {
					Iterator<PPRulePropertyModel> iter = stateList.iterator();

					while (iter.hasNext()) {
						String sDeviceIdInState;
						PPRulePropertyModel state = iter.next();
						sDeviceIdInState = RuleUtils
								.getDeviceId(state
										.getParameters());
						// Stops at the first match, since one is enough for rank "0".
						if (sDeviceIdInState.equals(deviceId)) {
							sResult = "0"; // this device is part of the rule's states
							break;
						}
					}
				}
			}
		}
		return sResult;
	}

	/**
	 * Orders rules by getRulePriority so rules involving the device come first. Collections.sort
	 * is stable, so rules of equal rank keep their earlier relative order.
	 */
	private class PriorityComparator implements Comparator

	{
		public PriorityComparator() {
		}

		public int compare(Object o1, Object o2) {

			return comparePriorities((PPRuleModel) o1, (PPRuleModel) o2);

		}

		public int comparePriorities(PPRuleModel lhs, PPRuleModel rhs) {
			return (getRulePriority(lhs).compareTo(getRulePriority(rhs)));
		}
	}

	/**
	 * Orders mode and schedule rules by trigger description; if either rule has no trigger the
	 * pair compares equal.
	 */
	private class TriggerDescComparator implements Comparator

	{
		public TriggerDescComparator() {
		}

		public int compare(Object o1, Object o2) {

			return compareTriggers((PPRuleModel) o1, (PPRuleModel) o2);
		}

		public int compareTriggers(PPRuleModel lhs, PPRuleModel rhs) {
			int m_ConditionResult = 0;
			PPRulePropertyModel lTrigger = lhs.getTrigger();
			PPRulePropertyModel rTrigger = rhs.getTrigger();

			if (lTrigger != null && rTrigger != null) {

				String LhsTriggerDesc = lTrigger.getDesc();
				String RhsTriggerDesc = rTrigger.getDesc();

				// When one description holds the localized home word and the other the away word,
				// they are ordered ascending, ignoring case; any other pair is ordered descending
				// because the arguments are swapped. Example: descriptions "Sleep" and "Vacation",
				// holding neither word, put Vacation first.
				if ((LhsTriggerDesc
						.contains(getResources().getString(R.string.rule_home)) && RhsTriggerDesc
						.contains(getResources()
								.getString(R.string.rule_away)))
						|| (LhsTriggerDesc.contains(getResources().getString(
								R.string.rule_away)) && RhsTriggerDesc
								.contains(getResources().getString(
										R.string.rule_home)))) {
					m_ConditionResult = LhsTriggerDesc
							.compareToIgnoreCase(RhsTriggerDesc);
				} else {
					m_ConditionResult = RhsTriggerDesc
							.compareToIgnoreCase(LhsTriggerDesc);
				}

			}
			return m_ConditionResult;
		}
	}
}
