/*
 * Shows the user's rules grouped by key in a swipe-refreshable list, one row per key of the map
 * that RoomHelper returns. Loading is a two-step chain: requestRules asks DeviceManager for the
 * device list, a success response for that list triggers loadDeviceInfo to ask RoomHelper for the
 * rules, and a success response for the rules rebuilds the list through updateRuleList. The
 * response handler is registered in onResume and unregistered in onPause under one tag, and that
 * same tag is also passed with every request. The adapter reads the fragment's ruleMap and
 * ruleKeys fields directly, so both must be rebuilt together before the adapter is notified.
 */
package com.ixrovik.presencepro.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.rules.PPRuleCreateActivity;
import com.ixrovik.presencepro.views.rules.PPRuleListActivity;
import com.ixrovik.presencepro.widget.PPMyListView;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.RoomHelper;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.models.rules.PPRuleModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class RuleGroupListFragment extends Fragment implements ResponseListener {

	private Context activity = null;
	private Button addRuleButton = null;
	private PPMyListView rulesListView = null;
	private View headerView = null;
	private RuleListAdapter listAdapter = null;
    /**
     * Maps each group key to its rules; the adapter's row count is this map's size.
     */
    private Map<String, List<PPRuleModel>> ruleMap = null;

	private final DeviceManager deviceManager = DeviceManager.getInstance();
	private final RoomHelper ruleManager = RoomHelper.getInstance();
	private final ResponseHandler responseListener = new ResponseHandler(this);
	/**
	 * The display order of ruleMap's keys; getItem and getView index into it by row position, so
	 * it must always be rebuilt from the current ruleMap.
	 */
	private String [] ruleKeys = null;
	private View rootView = null;
	/**
	 * Set when a normal (non-refresh) load starts and cleared on the rules success response or on
	 * any failure; refresh() sends no request while it is true.
	 */
	private boolean requestPending = false;
	/**
	 * Makes requestRules take the branch that does not set requestPending.
	 */
	private boolean refreshRequested = false;
	private SwipeRefreshLayout refreshLayout;
	private FragmentManager fragmentManager = null;
	private LayoutInflater layoutInflater = null;
	private TextView emptyText = null;
	private String firstParam;
	private String secondParam;
    private int scrollX;
    private int scrollY;

	@Override
	public void onStart() {
		super.onStart();
		// Views are looked up here rather than in onCreateView, because getView() only returns the
		// inflated layout once onCreateView has finished; initViews therefore runs, and starts a
		// load, each time the fragment starts.
		rootView = getView();
		activity = getActivity();
		initViews();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		deviceManager.registerHandler(responseListener, "PPRuleGroupListFragment");
		ruleManager.registerHandler(responseListener, "PPRuleGroupListFragment");
	}

	@Override
	public void onPause() {
		 super.onPause();
		 
		 deviceManager.unregisterHandler("PPRuleGroupListFragment");
		 ruleManager.unregisterHandler("PPRuleGroupListFragment");		 
	}

	/**
	 * A pull-to-refresh starts a new request only when no normal load is pending; the spinner is
	 * switched off straight away, and progress is then shown by the dialog that requestRules
	 * opens.
	 */
	private void refresh() {
		refreshLayout.setRefreshing(true);
		if (!requestPending) {
			refreshRequested = true;
			requestRules();
		}
		refreshLayout.setRefreshing(false);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        	firstParam = getArguments().getString("param1");
        	secondParam = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	// Kept so that initViews can inflate the list header later.
    	layoutInflater = inflater;
        return inflater.inflate(R.layout.rules_list, container, false);
    }

	
	private void initViews() {
		
		rulesListView = (PPMyListView)rootView.findViewById(R.id.lv_rules_list);
        rulesListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override

            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                    //save the position

                   	scrollX = rulesListView.getScrollX();
                    scrollY = rulesListView.getScrollY();

                }

            }

            @Override

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });

		headerView = layoutInflater.inflate(R.layout.rules_list_header, null, false);		
		// initViews runs on every start, so this check keeps a second header from being added to
		// the same list.
		if (rulesListView.getHeaderViewsCount() == 0) {
			rulesListView.addHeaderView(headerView);
		}
		
		addRuleButton = (Button)rootView.findViewById(R.id.btn_add_rule);
		rulesListView.setOnItemClickListener(itemClickListener);
		addRuleButton.setOnClickListener(clickListener);

		// Without a network an alert is shown and nothing is requested, so the list stays as it
		// was until a pull-to-refresh.
		if (!AppUtils.isNetworkAvailable()) {
			DialogHelper.showAlert(activity, 4);
		} else {
			requestRules();
		}
		
		refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.sr_rulelist_layout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
	        @Override
	        public void onRefresh() {
	        	refresh();
	        }
	    });
		
		emptyText = (TextView)rootView.findViewById(R.id.tv_create_overlay);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	// request device list; the rules are loaded once it arrives
	private void requestRules() {
		// Both branches show progress and request the device list; only the non-refresh branch
		// marks a request as pending.
		if (refreshRequested){
			DialogHelper.showProgress(activity, false);
			deviceManager.requestDeviceList("PPRuleGroupListFragment");
		}else{
			if(deviceManager != null){
				requestPending = true;
				DialogHelper.showProgress(activity, false);
				deviceManager.requestDeviceList("PPRuleGroupListFragment");
			}
		}
	}
    
	// request rules
    private void loadDeviceInfo() {
    	// The progress dialog opened by requestRules is not dismissed when the device list
    	// arrives, so a new one is shown only if none is still open.
    	if (!DialogHelper.isProgressShowing()) DialogHelper.showProgress(activity, false);
        ruleManager.requestRules("PPRuleGroupListFragment", true);
    }


	/**
	 * Rebuilds ruleKeys from RoomHelper's current rules, then shows or hides the empty text. Keys
	 * shorter than 4 characters come first, sorted case-insensitively; longer keys follow, sorted
	 * by device. For example, the keys {"05", "01", devA, devB} become "01", "05", then devA and
	 * devB in device order.
	 */
	private void updateRuleList() {
		this.ruleMap = ruleManager.getRules();

		int length = ruleMap.size();
		if (length == 0){
			// show empty text
			emptyText.setVisibility(View.VISIBLE);
		}else{
			emptyText.setVisibility(View.GONE);
		}
		String[] rulekeys = ruleMap.keySet().toArray(new String[length]);

		List<String> resultArray = new ArrayList<String>(length);
		
		List<String> specialKeyArray = new ArrayList<String>();
		List<String> roomKeyArray = new ArrayList<String>();
		
		int index = 0;
		for(String key : rulekeys) {
			// Keys are split by length alone: any key under 4 characters goes into the first
			// group.
			if (key.length() < 4){
				specialKeyArray.add(rulekeys[index]);
				index++;
			}else{
				roomKeyArray.add(rulekeys[index]);
				index++;
			}
		}
		
        // If a comparator throws, the stack trace is printed and the rows are still shown, but
        // their order within each group is not defined.
        try {
			Collections.sort(specialKeyArray, new KeyComparator());
			Collections.sort(roomKeyArray, new DeviceKeyComparator());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		resultArray.addAll(specialKeyArray);
		resultArray.addAll(roomKeyArray);
		
		ruleKeys = new String [resultArray.size()];
		ruleKeys = resultArray.toArray(ruleKeys);
		
		// The adapter is created once; after that, notifying it is enough, because it reads
		// ruleMap and ruleKeys from the fragment.
		if (listAdapter == null) {
			listAdapter = new RuleListAdapter(activity);
			rulesListView.setAdapter(listAdapter);
		} else {
			listAdapter.notifyDataSetChanged();
		}

		rulesListView.setVisibility(View.VISIBLE);

	}
    
    private void closeFragment() {
    	// The fragment removes itself through its own manager's transaction.
    	fragmentManager = getFragmentManager();
    	fragmentManager.beginTransaction().remove(this).commit();
    }
    
    View.OnClickListener clickListener = new View.OnClickListener() {
    
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btn_add_rule:
				Intent intent = new Intent(activity, PPRuleCreateActivity.class);
				startActivity(intent);
				break;
			
			case R.id.btn_rule_left1:
				closeFragment();
				break;
			}
		}
    };
    
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// With a header present, the ListView's adapter is a wrapper that offsets positions by
			// the header count, so a row's position maps onto ruleKeys. Clicking the header yields
			// null here, and no rule list opens.
			String ruleType =  (String)parent.getAdapter().getItem(position);
			if (ruleType == null) {
				return;
			}

			// The selected group key goes into a nested bundle under "RULE_BUNDLE", not straight
			// into the intent's extras.
			Intent ruleListActivity = new Intent(activity, PPRuleListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("RULE_SELECTED_ITEM_ID", ruleType);
			ruleListActivity.putExtra("RULE_BUNDLE", bundle);
			startActivity(ruleListActivity);
		}
	};
    
	
	@Override
	public void onResponseSuccess(int reqid, int arg1, int arg2, Object obj, String ref) {
		switch (reqid) {
        case 151: // current user's device list
        	loadDeviceInfo();
            Logger.logDebug("PPDeviceListActivity", "REQ_DEVICE_INFO RES_SUCCESS");
            break;
        
        case 234: // rules
            // The rules have arrived, so both flags are cleared, the spinner and dialog are
            // stopped, and the list is rebuilt from RoomHelper.
            DialogHelper.dismissProgress();
            requestPending = false;
            refreshRequested = false;
            refreshLayout.setRefreshing(false);
            RoomHelper.needsRefresh = false;
            updateRuleList();
            break;
        }
	}
	
	
	@Override
	public void onResponseFailure(int reqid, int arg1, int arg2, Object obj, String ref) {
		// On any failure the dialog is closed and both flags are cleared, so a later refresh can
		// request again; the list shown is left unchanged.
		if (DialogHelper.isProgressShowing()) DialogHelper.dismissProgress();
		requestPending = false;
		refreshRequested = false;
		switch (reqid) {
        case 151:
            Logger.logError("PPRuleGroupListFragment", "REQ_GET_DEVICE_LIST FAILURE");
            break;
        
        case 234:
            Logger.logError("PPRuleGroupListFragment", "REQ_GET_RULES FAILURE");
            break;
        }
	}
	

    /**
     * Holds the views of one row of layout 'rules_list_row.xml'.
     */
    public class RuleRowViewHolder {
            public TextView iconView = null;
            public TextView nameView = null;
            public TextView countView = null;
    }

    /**
     * RuleListAdapter provides one row per rule group
     */
    private class RuleListAdapter extends BaseAdapter {
    	private LayoutInflater inflater = null;
		
		public RuleListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// This equals ruleKeys' length, because ruleKeys is built from the keys of this same
			// map.
			return ruleMap.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the group key string, which itemClickListener reads back as the clicked
			// group.
			return ruleKeys[position];
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row and its holder from the view tag, inflating and tagging a
			// new row only when none is given.
			final String ruleKey = ruleKeys[position];

			View rowView = convertView;
			RuleRowViewHolder viewHolder = null;
			
			if (rowView == null) {
				rowView = inflater.inflate(R.layout.rules_list_row, parent, false);
				// configure view holder
				viewHolder = new RuleRowViewHolder();
				viewHolder.iconView = (TextView)rowView.findViewById(R.id.iv_rule_icon);
				viewHolder.nameView = (TextView)rowView.findViewById(R.id.tv_rule_name);
                viewHolder.countView = (TextView)rowView.findViewById(R.id.tv_rule_count);
				rowView.setTag(viewHolder);
			} else {
				viewHolder = (RuleRowViewHolder)rowView.getTag();
			}
			
			String ruleName = ruleManager.getRuleName(ruleKey);

			viewHolder.nameView.setText(ruleName);
			// Chooses the singular or the plural string by count: 1 gives "1 " plus rule_count, 3
			// gives "3 " plus rules_count.
			if(ruleMap.get(ruleKeys[position]).size() == 1){
				viewHolder.countView.setText(ruleMap.get(ruleKeys[position]).size() + " " + getResources().getString(R.string.rule_count));
			}else{
				viewHolder.countView.setText(ruleMap.get(ruleKeys[position]).size() + " " + getResources().getString(R.string.rules_count));
			}
			
			// A few fixed short keys get fixed named icons; any other key is treated as a device
			// key, and its icon name and device type are looked up in DeviceManager.
			if (ruleKey.equals("01")) {
				viewHolder.iconView.setTypeface(IconFonts.fontLoader.getTypeface("stopwatch", -1));
				viewHolder.iconView.setText(IconFonts.fontLoader.getIconCode("stopwatch", -1));
			} else if (ruleKey.equals("05") || ruleKey.equals("06") || ruleKey.equals("04")) {
				viewHolder.iconView.setTypeface(IconFonts.fontLoader.getTypeface("map-marker", -1));
				viewHolder.iconView.setText(IconFonts.fontLoader.getIconCode("map-marker", -1));
			} else if (ruleKey.equals("02")) {
				viewHolder.iconView.setTypeface(IconFonts.fontLoader.getTypeface("phone-alert", -1));
				viewHolder.iconView.setText(IconFonts.fontLoader.getIconCode("phone-alert", -1));
			} else if (ruleKey.equals("03")) {
				viewHolder.iconView.setTypeface(IconFonts.fontLoader.getTypeface("messages-alert", -1));
				viewHolder.iconView.setText(IconFonts.fontLoader.getIconCode("messages-alert", -1));
			} else {
				String iconName = deviceManager.getIconName(ruleKey);
				int assetId = deviceManager.getDeviceType(ruleKey);
				viewHolder.iconView.setTypeface(IconFonts.fontLoader.getTypeface(iconName, assetId));
				viewHolder.iconView.setText(IconFonts.fontLoader.getIconCode(iconName, assetId));
			}
			
			RelativeLayout rlBackground = (RelativeLayout)rowView.findViewById(R.id.rl_row_layout);
			// The background depends on the row's place in the list: a single row gets top_bottom,
			// and with 3 rows, row 0 gets top, row 1 plain and row 2 bottom.
			if (position == getCount() - 1) {
				if (getCount() == 1) {
					rlBackground.setBackgroundResource(R.drawable.list_bg_top_bottom);
				} else {
					rlBackground.setBackgroundResource(R.drawable.list_bg_bottom);
				}
			} else if (position == 0 && getCount() > 1) {
				rlBackground.setBackgroundResource(R.drawable.list_bg_top);
			} else {
				rlBackground.setBackgroundResource(R.drawable.list_bg);
			}
			
			return rowView;
		}
    }
    
    
    /**
     * Orders device keys by ascending nDeviceType, then by description, ignoring case. If either
     * key has no device in DeviceManager, the pair counts as equal, so such keys keep no defined
     * place among the rest.
     */
    private class DeviceKeyComparator implements Comparator {
		
		@Override
		public int compare(Object lhs, Object rhs) {
			return compareDeviceKeys((String)lhs, (String)rhs);
		}
		
		
		public int compareDeviceKeys(String lhs, String rhs) {
			int result = 0;

			PPDeviceInfoModel deviceLhs = DeviceManager.getInstance().getDevice(lhs);
			PPDeviceInfoModel deviceRhs = DeviceManager.getInstance().getDevice(rhs);
			
			if (deviceLhs != null && deviceRhs != null) {
				int deviceType[] = {deviceLhs.nDeviceType, deviceRhs.nDeviceType };
				// Type difference as the result: types 3 and 7 give -4, so the left key sorts
				// first.
				int tmp = deviceType[0] - deviceType[1];

				if (tmp == 0) {
					String deviceName[] = { deviceLhs.sDescription, deviceRhs.sDescription };
					result = deviceName[0].compareToIgnoreCase(deviceName[1]);
				} else {
					return tmp;
				}
			}

			return result;
		}
	}
    
    /**
     * Orders the short keys case-insensitively, so "01" sorts before "05".
     */
    private class KeyComparator implements Comparator {
		
		@Override
		public int compare(Object lhs, Object rhs) {
			return compareKeys((String)lhs, (String)rhs);
		}
		
		
		public int compareKeys(String lhs, String rhs) {
			return lhs.compareToIgnoreCase(rhs);
		}
	}

}
