package com.ixrovik.presencepro.views.rules;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.models.rules.PPRuleAndModel;
import com.ixrovik.virtuoso.models.rules.PPRuleModel;
import com.ixrovik.virtuoso.models.rules.PPRuleParameterModel;
import com.ixrovik.virtuoso.models.rules.PPRulePropertyModel;
import com.ixrovik.virtuoso.session.RoomHelper;
import com.ixrovik.virtuoso.session.SessionManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rules that run in a mode (their trigger or conditions name it), each switched on or off
 * here. Shows the current mode's rules first; the mode buttons pick another mode.
 */
public class PPEditRulesInModeActivity extends Activity implements ResponseListener {

    private static final String TAG = PPEditRulesInModeActivity.class.getSimpleName();

    private static final String[] MODES = {"HOME", "AWAY", "STAY"};

    private Context context = null;
    private String mode = "HOME";
    private TextView titleView = null;
    private TextView emptyView = null;
    private final ModeRuleAdapter adapter = new ModeRuleAdapter();

    private PPRuleModel pendingRule = null;
    private int pendingStatus = 0;

    private final RoomHelper ruleManager = RoomHelper.getInstance();
    private final ResponseHandler requestHandler = new ResponseHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit_rules_in_mode);
        context = this;

        SessionManager session = SessionManager.getInstance();
        String current = session.getCurrentMode();
        if (current == null) {
            mode = "HOME";
        } else if (session.isAwayMode(current)) {
            mode = "AWAY";
        } else if (session.isStayMode(current)) {
            mode = "STAY";
        }

        titleView = (TextView) findViewById(R.id.tv_rule_title);
        emptyView = (TextView) findViewById(R.id.tv_create_overlay);
        ListView listView = (ListView) findViewById(R.id.lv_rules_list);
        listView.setAdapter(adapter);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        int[] buttonIds = {R.id.btn_mode_home, R.id.btn_mode_away, R.id.btn_mode_stay};
        for (int i = 0; i < buttonIds.length; i++) {
            final String buttonMode = MODES[i];
            Button button = (Button) findViewById(buttonIds[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mode = buttonMode;
                    showRules();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ruleManager.registerHandler(requestHandler, TAG);
        if (ruleManager.getRules() == null || RoomHelper.needsRefresh) {
            DialogHelper.showProgress(context, false);
            ruleManager.requestRules(TAG, true);
        } else {
            showRules();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ruleManager.unregisterHandler(TAG);
    }

    private void showRules() {
        titleView.setText(getString(R.string.rules_in_mode_title) + ": " + modeName(mode));
        // a rule filed under several groups is listed once
        Map<Integer, PPRuleModel> found = new LinkedHashMap<Integer, PPRuleModel>();
        Map<String, List<PPRuleModel>> rules = ruleManager.getRules();
        if (rules != null) {
            for (List<PPRuleModel> group : rules.values()) {
                for (PPRuleModel rule : group) {
                    if (runsIn(rule, mode)) {
                        found.put(rule.getId(), rule);
                    }
                }
            }
        }
        adapter.rules = new ArrayList<PPRuleModel>(found.values());
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(adapter.rules.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private String modeName(String mode) {
        if ("AWAY".equals(mode)) {
            return getString(R.string.mode_away_readable);
        } else if ("STAY".equals(mode)) {
            return getString(R.string.mode_stay_readable);
        }
        return getString(R.string.mode_home_readable);
    }

    private static boolean runsIn(PPRuleModel rule, String mode) {
        if (names(rule.getTrigger(), mode)) {
            return true;
        }
        if (rule.getStates() != null) {
            if (rule.getStates().getState() != null) {
                for (PPRulePropertyModel state : rule.getStates().getState()) {
                    if (names(state, mode)) {
                        return true;
                    }
                }
            }
            if (rule.getStates().getAnd() != null) {
                for (PPRuleAndModel and : rule.getStates().getAnd()) {
                    if (and.getState() != null) {
                        for (PPRulePropertyModel state : and.getState()) {
                            if (names(state, mode)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private static boolean names(PPRulePropertyModel property, String mode) {
        if (property != null && property.getParameters() != null) {
            for (PPRuleParameterModel parameter : property.getParameters()) {
                if ("event".equals(parameter.getName()) && mode.equals(parameter.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String tag) {
        if (DialogHelper.isProgressShowing()) {
            DialogHelper.dismissProgress();
        }
        switch (reqid) {
            case 234:
                RoomHelper.needsRefresh = false;
                showRules();
                break;
            case 233:
                pendingRule = null;
                RoomHelper.needsRefresh = true;
                break;
        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object result, String tag) {
        if (DialogHelper.isProgressShowing()) {
            DialogHelper.dismissProgress();
        }
        switch (reqid) {
            case 234:
                Logger.logError(TAG, "REQ_GET_RULES FAILED");
                showRules();
                break;
            case 233:
                Logger.logError(TAG, "REQ_PUT_UPDATE_RULE_ATTRIBUTE FAILED");
                // the rule keeps its old state
                if (pendingRule != null) {
                    pendingRule.setStatus(pendingStatus == 1 ? 2 : 1);
                    pendingRule = null;
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    private class ModeRuleAdapter extends BaseAdapter {

        private List<PPRuleModel> rules = new ArrayList<PPRuleModel>();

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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                row = LayoutInflater.from(context).inflate(R.layout.rules_list_row, parent, false);
            }
            final PPRuleModel rule = rules.get(position);
            String description = ruleManager.getRuleDescription(rule);
            String then = getString(R.string.rule_then);
            int thenIndex = description.indexOf(then);
            TextView nameView = (TextView) row.findViewById(R.id.tv_rule_name);
            TextView thenView = (TextView) row.findViewById(R.id.tv_rule_count);
            nameView.setText(thenIndex < 0 ? description : description.substring(0, thenIndex));
            thenView.setText(thenIndex < 0 ? "" : description.substring(thenIndex));
            row.findViewById(R.id.iv_rule_icon).setVisibility(View.GONE);

            final ToggleButton toggle = (ToggleButton) row.findViewById(R.id.tb_rule_on_off);
            toggle.setChecked(rule.getStatus() == 1);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingRule = rule;
                    pendingStatus = toggle.isChecked() ? 1 : 2;
                    rule.setStatus(pendingStatus);
                    DialogHelper.showProgress(context, false);
                    ruleManager.updateRuleStatus(TAG, rule.getId(), pendingStatus);
                }
            });
            return row;
        }
    }
}
