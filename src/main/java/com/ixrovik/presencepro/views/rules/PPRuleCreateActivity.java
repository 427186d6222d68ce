package com.ixrovik.presencepro.views.rules;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.adapters.RuleDevicePhrasesAdapter;
import com.ixrovik.presencepro.adapters.RulePhraseAdapter;
import com.ixrovik.presencepro.adapters.RulePropertyAdapter;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.models.rules.PPRuleDevicePhrasesModel;
import com.ixrovik.virtuoso.models.rules.PPRuleModel;
import com.ixrovik.virtuoso.models.rules.PPRuleParameterModel;
import com.ixrovik.virtuoso.models.rules.PPRulePhraseModel;
import com.ixrovik.virtuoso.models.rules.PPRulePropertyModel;
import com.ixrovik.virtuoso.models.rules.PPRuleStatesModel;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.RoomHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Creates a rule, or edits the one passed in RULE_BUNDLE/RULE_DETAILS: when its trigger (and any
 * further conditions) hold, its actions run. Phrases are picked from the modes, a time, the
 * user's devices, and push or email messages. Opened with DEVICE_ID (the rule group shown by the
 * caller), DEVICE_CATEGORY and SCHEDULE (a schedule rule: a time trigger). Returns RESULT_OK once
 * the rule is saved or deleted.
 */
public class PPRuleCreateActivity extends Activity implements ResponseListener {

    private static final String TAG = PPRuleCreateActivity.class.getSimpleName();

    private static final String SOURCE_EVENT = "event";
    private static final String SOURCE_SCHEDULE = "schedule";
    private static final String SOURCE_NOTIFICATION = "action_notification";
    private static final String SOURCE_EMAIL = "action_email";

    private static final String[] MODES = {"HOME", "AWAY", "STAY", "SLEEP", "VACATION"};
    private static final int[] MODE_NAMES = {R.string.mode_home_readable, R.string.mode_away_readable,
            R.string.mode_stay_readable, R.string.mode_sleep_readable, R.string.mode_vacation_readable};

    private Context context = null;
    private String deviceId = null;
    private boolean isSchedule = false;
    private PPRuleModel rule = null;

    /**
     * The trigger first, then the other conditions; a placeholder row while no trigger is picked.
     */
    private final List<PPRulePropertyModel> conditions = new ArrayList<PPRulePropertyModel>();
    /**
     * A placeholder row while no action is picked.
     */
    private final List<PPRulePropertyModel> actions = new ArrayList<PPRulePropertyModel>();

    private RulePropertyAdapter conditionAdapter = null;
    private RulePropertyAdapter actionAdapter = null;

    private final RoomHelper ruleManager = RoomHelper.getInstance();
    private final DeviceManager deviceManager = DeviceManager.getInstance();
    private final ResponseHandler requestHandler = new ResponseHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_rule_create);
        context = this;

        deviceId = getIntent().getStringExtra("DEVICE_ID");
        isSchedule = getIntent().getBooleanExtra("SCHEDULE", false);
        Bundle bundle = getIntent().getBundleExtra("RULE_BUNDLE");
        if (bundle != null) {
            rule = (PPRuleModel) bundle.getSerializable("RULE_DETAILS");
        }

        TextView titleView = (TextView) findViewById(R.id.tv_rule_title);
        Button deleteButton = (Button) findViewById(R.id.btn_rule_delete);
        if (rule != null) {
            titleView.setText(R.string.rule_edit_title);
            deleteButton.setVisibility(View.VISIBLE);
            if (rule.getTrigger() != null) {
                conditions.add(rule.getTrigger());
            }
            if (rule.getStates() != null) {
                if (rule.getStates().getState() != null) {
                    conditions.addAll(rule.getStates().getState());
                } else if (rule.getStates().getAnd() != null && !rule.getStates().getAnd().isEmpty()) {
                    conditions.addAll(rule.getStates().getAnd().get(0).getState());
                }
            }
            if (rule.getActions() != null) {
                actions.addAll(rule.getActions());
            }
        } else {
            titleView.setText(R.string.rule_create_title);
            deleteButton.setVisibility(View.GONE);
        }
        if (conditions.isEmpty()) {
            conditions.add(placeholder(getString(R.string.rule_when)));
        }
        if (actions.isEmpty()) {
            actions.add(placeholder(getString(R.string.rule_add_action)));
        }

        ListView conditionList = (ListView) findViewById(R.id.lv_rule_conditions);
        conditionAdapter = new RulePropertyAdapter(this, conditions, 0, isSchedule);
        conditionList.setAdapter(conditionAdapter);
        conditionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onAddCondition();
            }
        });
        conditionList.setOnItemLongClickListener(removeListener(conditions));

        ListView actionList = (ListView) findViewById(R.id.lv_rule_actions);
        actionAdapter = new RulePropertyAdapter(this, actions, 1, false);
        actionList.setAdapter(actionAdapter);
        actionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onAddAction();
            }
        });
        actionList.setOnItemLongClickListener(removeListener(actions));

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_rule_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRule();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showProgress(context, false);
                ruleManager.deleteRule(TAG, rule.getId());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ruleManager.registerHandler(requestHandler, TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ruleManager.unregisterHandler(TAG);
    }

    /**
     * The plus of the conditions: picks the trigger while there is none (a time for a schedule
     * rule), else a further condition.
     */
    public void onAddCondition() {
        final boolean trigger = isPlaceholder(conditions.get(0));
        if (isSchedule && trigger) {
            pickTime();
            return;
        }
        List<PPRuleDevicePhrasesModel> sources = new ArrayList<PPRuleDevicePhrasesModel>();
        sources.add(source(SOURCE_EVENT, getString(R.string.rules_modes), "home"));
        if (trigger) {
            sources.add(source(SOURCE_SCHEDULE, getString(R.string.schedule_rules), "clock"));
        }
        addDeviceSources(sources);
        pickSource(sources, new SourceListener() {
            @Override
            public void onSource(PPRuleDevicePhrasesModel source) {
                if (SOURCE_SCHEDULE.equals(source.getDeviceId())) {
                    pickTime();
                    return;
                }
                List<PPRulePropertyModel> phrases = new ArrayList<PPRulePropertyModel>();
                if (SOURCE_EVENT.equals(source.getDeviceId())) {
                    for (int i = 0; i < MODES.length; i++) {
                        String mode = getString(MODE_NAMES[i]);
                        phrases.add(property(12, getString(trigger ? R.string.rule_phrase_mode_changes : R.string.rule_phrase_mode_is, mode),
                                "event", MODES[i]));
                    }
                } else {
                    String name = source.getDeviceName();
                    int display = trigger ? 13 : 14;
                    phrases.add(property(display, getString(trigger ? R.string.rule_phrase_device_turns_on : R.string.rule_phrase_device_is_on, name),
                            "deviceId", source.getDeviceId(), "state", "on"));
                    phrases.add(property(display, getString(trigger ? R.string.rule_phrase_device_turns_off : R.string.rule_phrase_device_is_off, name),
                            "deviceId", source.getDeviceId(), "state", "off"));
                }
                pickPhrase(phrases, conditions, conditionAdapter);
            }
        });
    }

    /**
     * The plus of the actions: a message, a mode change or a device command.
     */
    public void onAddAction() {
        List<PPRuleDevicePhrasesModel> sources = new ArrayList<PPRuleDevicePhrasesModel>();
        sources.add(source(SOURCE_NOTIFICATION, getString(R.string.rule_text), "notification"));
        sources.add(source(SOURCE_EMAIL, getString(R.string.rule_email), "envelope"));
        sources.add(source(SOURCE_EVENT, getString(R.string.rules_modes), "home"));
        addDeviceSources(sources);
        pickSource(sources, new SourceListener() {
            @Override
            public void onSource(PPRuleDevicePhrasesModel source) {
                List<PPRulePropertyModel> phrases = new ArrayList<PPRulePropertyModel>();
                if (SOURCE_NOTIFICATION.equals(source.getDeviceId())) {
                    phrases.add(property(1, getString(R.string.rule_phrase_push), "push", "true"));
                } else if (SOURCE_EMAIL.equals(source.getDeviceId())) {
                    phrases.add(property(1, getString(R.string.rule_phrase_email), "email", "true"));
                } else if (SOURCE_EVENT.equals(source.getDeviceId())) {
                    for (int i = 0; i < MODES.length; i++) {
                        phrases.add(property(12, getString(R.string.rule_phrase_change_mode, getString(MODE_NAMES[i])), "event", MODES[i]));
                    }
                } else {
                    String name = source.getDeviceName();
                    if (isSchedule) {
                        for (int degrees = 22; degrees <= 26; degrees += 2) {
                            phrases.add(property(13, getString(R.string.rule_phrase_cool_to, name, degrees),
                                    "deviceId", source.getDeviceId(), "coolingSetpoint", Integer.toString(degrees)));
                        }
                        for (int degrees = 18; degrees <= 22; degrees += 2) {
                            phrases.add(property(13, getString(R.string.rule_phrase_heat_to, name, degrees),
                                    "deviceId", source.getDeviceId(), "heatingSetpoint", Integer.toString(degrees)));
                        }
                    }
                    phrases.add(property(13, getString(R.string.rule_phrase_turn_on, name), "deviceId", source.getDeviceId(), "state", "on"));
                    phrases.add(property(13, getString(R.string.rule_phrase_turn_off, name), "deviceId", source.getDeviceId(), "state", "off"));
                }
                pickPhrase(phrases, actions, actionAdapter);
            }
        });
    }

    private void saveRule() {
        if (isPlaceholder(conditions.get(0)) || isPlaceholder(actions.get(0))) {
            new AlertDialog.Builder(this).setMessage(R.string.rule_incomplete)
                    .setPositiveButton(R.string.alert_common_okay, null).show();
            return;
        }
        PPRuleModel saved = new PPRuleModel();
        saved.setTrigger(conditions.get(0));
        if (conditions.size() > 1) {
            PPRuleStatesModel states = new PPRuleStatesModel();
            states.setState(new ArrayList<PPRulePropertyModel>(conditions.subList(1, conditions.size())));
            saved.setStates(states);
        }
        saved.setActions(new ArrayList<PPRulePropertyModel>(actions));
        DialogHelper.showProgress(this, false);
        if (rule == null) {
            saved.setStatus(1);
            ruleManager.createRule(TAG, saved);
        } else {
            saved.setId(rule.getId());
            saved.setStatus(rule.getStatus());
            ruleManager.updateRule(TAG, saved);
        }
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String tag) {
        if (DialogHelper.isProgressShowing()) {
            DialogHelper.dismissProgress();
        }
        switch (reqid) {
            case 230:
            case 231:
            case 232:
                Logger.logDebug(TAG, "Rule saved " + reqid);
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object result, String tag) {
        if (DialogHelper.isProgressShowing()) {
            DialogHelper.dismissProgress();
        }
        switch (reqid) {
            case 230:
            case 231:
            case 232:
                Logger.logError(TAG, "Rule request " + reqid + " failed: " + result);
                DialogHelper.showMessageAlert(context, requestHandler.obtainMessage(reqid, arg1, arg2, result));
                break;
        }
    }

    private void pickTime() {
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                String time = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
                set(conditions, 0, property(11, getString(R.string.rule_phrase_at_time, time), "time", time, "days", "127"));
                conditionAdapter.notifyDataSetChanged();
            }
        }, 7, 0, true).show();
    }

    private interface SourceListener {
        void onSource(PPRuleDevicePhrasesModel source);
    }

    private void pickSource(List<PPRuleDevicePhrasesModel> sources, final SourceListener listener) {
        final RuleDevicePhrasesAdapter adapter = new RuleDevicePhrasesAdapter(this, sources);
        showList(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onSource(adapter.getRule(which));
            }
        });
    }

    /**
     * The picked phrase replaces the placeholder, or is added.
     */
    private void pickPhrase(final List<PPRulePropertyModel> phrases, final List<PPRulePropertyModel> target,
                            final RulePropertyAdapter targetAdapter) {
        List<PPRulePhraseModel> texts = new ArrayList<PPRulePhraseModel>();
        for (PPRulePropertyModel phrase : phrases) {
            PPRulePhraseModel text = new PPRulePhraseModel();
            text.setDesc(phrase.getDesc());
            texts.add(text);
        }
        showList(new RulePhraseAdapter(this, texts), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isPlaceholder(target.get(0))) {
                    set(target, 0, phrases.get(which));
                } else {
                    target.add(phrases.get(which));
                }
                targetAdapter.notifyDataSetChanged();
            }
        });
    }

    private void showList(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setTitle(R.string.rule_pick_phrase).setAdapter(adapter, listener)
                .setNegativeButton(R.string.setup_cancel, null).show();
    }

    /**
     * A long click takes a condition or action out; the last one left turns back into the
     * placeholder.
     */
    private AdapterView.OnItemLongClickListener removeListener(final List<PPRulePropertyModel> list) {
        return new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (list.size() > 1) {
                    list.remove(position);
                } else {
                    list.set(0, placeholder(getString(list == conditions ? R.string.rule_when : R.string.rule_add_action)));
                }
                ((RulePropertyAdapter) parent.getAdapter()).notifyDataSetChanged();
                return true;
            }
        };
    }

    private void addDeviceSources(List<PPRuleDevicePhrasesModel> sources) {
        List<PPDeviceInfoModel> devices = deviceManager.getDevices();
        if (devices == null) {
            return;
        }
        for (PPDeviceInfoModel device : devices) {
            // the list's separator rows are no devices; a rule about one device offers that device only
            if (device.bSeparator || deviceId != null && deviceManager.getDevice(deviceId) != null && !deviceId.equals(device.sDeviceId)) {
                continue;
            }
            PPRuleDevicePhrasesModel source = source(device.sDeviceId, device.sDescription, device.sIcon);
            source.setDeviceType(device.nDeviceType);
            sources.add(source);
        }
    }

    private static void set(List<PPRulePropertyModel> list, int index, PPRulePropertyModel property) {
        if (list.isEmpty()) {
            list.add(property);
        } else {
            list.set(index, property);
        }
    }

    private static PPRuleDevicePhrasesModel source(String id, String name, String icon) {
        PPRuleDevicePhrasesModel source = new PPRuleDevicePhrasesModel();
        source.setDeviceId(id);
        source.setDeviceName(name);
        source.setDeviceIcon(icon);
        source.setDeviceType(-1);
        return source;
    }

    /**
     * A phrase: its display kind, text and parameters as name, value pairs.
     */
    private static PPRulePropertyModel property(int display, String desc, String... parameters) {
        PPRulePropertyModel property = new PPRulePropertyModel();
        property.setDisplay(display);
        property.setDesc(desc);
        property.setRuleText(desc);
        List<PPRuleParameterModel> list = new ArrayList<PPRuleParameterModel>();
        for (int i = 0; i < parameters.length; i += 2) {
            PPRuleParameterModel parameter = new PPRuleParameterModel();
            parameter.setName(parameters[i]);
            parameter.setValue(parameters[i + 1]);
            list.add(parameter);
        }
        property.setParameters(list);
        return property;
    }

    /**
     * A row asking for a pick; its display is not 0, so it carries the plus.
     */
    private static PPRulePropertyModel placeholder(String text) {
        PPRulePropertyModel property = new PPRulePropertyModel();
        property.setDisplay(-1);
        property.setRuleText(text);
        property.setParameters(new ArrayList<PPRuleParameterModel>());
        return property;
    }

    private static boolean isPlaceholder(PPRulePropertyModel property) {
        return property.getDisplay() == -1;
    }
}
