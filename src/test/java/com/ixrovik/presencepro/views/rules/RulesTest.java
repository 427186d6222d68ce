package com.ixrovik.presencepro.views.rules;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.ixrovik.presencepro.AppTestBase;
import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.fragments.RuleGroupListFragment;
import com.ixrovik.virtuoso.models.rules.PPRuleModel;
import com.ixrovik.virtuoso.session.DeviceManager;
import com.ixrovik.virtuoso.session.RoomHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RulesTest extends AppTestBase {

    private static final String ME = "rules@setup.example";

    @Before
    public void signedIn() {
        signUp(ME, "Secret#123");
        PPApp.appSettings.setUserEmail(ME);
        RoomHelper.clearInstance();
        DeviceManager.clearInstance(); // the device list of an earlier test's user
        RoomHelper.needsRefresh = true;
    }

    @Test
    public void groupListShowsTheGroupsAndOpensOneOrTheEditor() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RuleGroupListFragment fragment = new RuleGroupListFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView groups = fragment.getView().findViewById(R.id.lv_rules_list);
        waitUntil("the groups listed", () -> count(groups) == groups.getHeaderViewsCount() + 2
                && shows(row(groups, groups.getHeaderViewsCount() + 1), "Modes"));

        groups.performItemClick(null, groups.getHeaderViewsCount() + 1, 0);
        Intent list = nextScreen(host);
        assertEquals(PPRuleListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("04", list.getBundleExtra("RULE_BUNDLE").getString("RULE_SELECTED_ITEM_ID"));

        fragment.getView().findViewById(R.id.btn_add_rule).performClick();
        assertEquals(PPRuleCreateActivity.class.getName(), nextScreen(host).getComponent().getClassName());
    }

    @Test
    public void groupListWithoutANetworkOnlyTellsSo() {
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RuleGroupListFragment fragment = new RuleGroupListFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(host.getString(R.string.communication_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(((ListView) fragment.getView().findViewById(R.id.lv_rules_list)).getAdapter());
    }

    @Test
    public void newModeRuleIsSavedAndListed() {
        PPRuleListActivity list = launch(PPRuleListActivity.class, group("04"));
        ListView rows = list.findViewById(R.id.lv_rules_list);
        waitUntil("two rules listed", () -> count(rows) == rows.getHeaderViewsCount() + 2);
        list.findViewById(R.id.btn_add_rule).performClick();
        Intent create = nextScreen(list);
        assertEquals("04", create.getStringExtra("DEVICE_ID"));

        PPRuleCreateActivity editor = launch(PPRuleCreateActivity.class, create);
        ((ListView) editor.findViewById(R.id.lv_rule_conditions)).performItemClick(null, 0, 0);
        pick(0); // modes
        pick(2); // my mode changes to Stay
        ((ListView) editor.findViewById(R.id.lv_rule_actions)).performItemClick(null, 0, 0);
        pick(0); // a push notification
        pick(0);
        editor.findViewById(R.id.btn_rule_save).performClick();
        waitUntil("saved", editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        shadowOf(list).receiveResult(create, Activity.RESULT_OK, null);
        waitUntil("three rules listed", () -> count(rows) == rows.getHeaderViewsCount() + 3);
        assertEquals(3, cloudRules("04").size());
    }

    @Test
    public void deviceRuleMadeFromTheDevicePageIsFiledUnderTheDevice() {
        DeviceManager devices = DeviceManager.getInstance();
        devices.registerDevice("test", "plug-1", "10035");
        assertEquals(1, await(devices, "test").arg1);
        JSONObject named = new JSONObject();
        named.put("desc", "Lamp");
        named.put("newDevice", false);
        devices.updateDevice("test", "plug-1", named);
        assertEquals(1, await(devices, "test").arg1);
        devices.requestDeviceList("test");
        assertEquals(1, await(devices, "test").arg1);

        Intent fromDevice = group("plug-1");
        fromDevice.getBundleExtra("RULE_BUNDLE").putBoolean("IS_FROM_DEVICE_PAGE", true);
        PPRuleListActivity list = launch(PPRuleListActivity.class, fromDevice);
        View none = list.findViewById(R.id.tv_create_overlay);
        waitUntil("no rule yet", () -> none.getVisibility() == View.VISIBLE);
        list.findViewById(R.id.btn_add_rule).performClick();
        Intent create = nextScreen(list);
        PPRuleCreateActivity editor = launch(PPRuleCreateActivity.class, create);
        ((ListView) editor.findViewById(R.id.lv_rule_conditions)).performItemClick(null, 0, 0);
        pick(2); // modes, schedule, then the lamp alone
        pick(0); // turns on
        ((ListView) editor.findViewById(R.id.lv_rule_actions)).performItemClick(null, 0, 0);
        pick(0);
        pick(0);
        editor.findViewById(R.id.btn_rule_save).performClick();
        waitUntil("saved", editor::isFinishing);

        shadowOf(list).receiveResult(create, Activity.RESULT_OK, null);
        waitUntil("the rule listed", () -> shows(list.getWindow().getDecorView(), "My Lamp turns on"));
        assertEquals(1, cloudRules("plug-1").size());
    }

    @Test
    public void aNewRuleOffersTheDevicesOnly() {
        DeviceManager devices = DeviceManager.getInstance();
        for (String[] plug : new String[][]{{"plug-1", "Lamp"}, {"plug-2", "Fan"}}) {
            devices.registerDevice("test", plug[0], "10035");
            assertEquals(1, await(devices, "test").arg1);
            JSONObject named = new JSONObject();
            named.put("desc", plug[1]);
            named.put("newDevice", false);
            devices.updateDevice("test", plug[0], named);
            assertEquals(1, await(devices, "test").arg1);
        }
        devices.requestDeviceList("test");
        assertEquals(1, await(devices, "test").arg1);

        // as the group list's add button opens it
        PPRuleCreateActivity editor = launch(PPRuleCreateActivity.class);
        ((ListView) editor.findViewById(R.id.lv_rule_conditions)).performItemClick(null, 0, 0);
        assertEquals(4, ShadowAlertDialog.getLatestAlertDialog().getListView().getCount()); // modes, schedules, the plugs
        pick(2);
        pick(0);
        assertTrue(shows(editor.findViewById(R.id.lv_rule_conditions), "Fan turns on"));
    }

    @Test
    public void scheduleRulesAreListedWithTheirDaysOrByDay() {
        Bundle bundle = new Bundle();
        bundle.putString("RULE_SELECTED_ITEM_ID", "01");
        bundle.putBoolean("SCHEDULE", true);
        PPRuleListActivity list;
        synchronized (cloud) { // the cloud answers no call meanwhile: the buttons are tapped before the rules arrive
            list = launch(PPRuleListActivity.class, new Intent().putExtra("RULE_BUNDLE", bundle));
            list.findViewById(R.id.btn_day).performClick();
            list.findViewById(R.id.btn_list).performClick();
        }
        ListView rows = list.findViewById(R.id.lv_rules_list);
        int header = rows.getHeaderViewsCount();
        waitUntil("the schedule listed", () -> count(rows) == header + 1
                && shows(row(rows, header), "07:00 Mon, Tue, Wed, Thu, Fri"));

        list.findViewById(R.id.btn_day).performClick();
        // a header for each weekday the rule runs on, each followed by the rule
        waitUntil("listed by day", () -> count(rows) == header + 10 && shows(row(rows, header), "Monday"));
        list.findViewById(R.id.btn_list).performClick();
        waitUntil("listed again", () -> count(rows) == header + 1);
    }

    @Test
    public void incompleteRuleIsRefused() {
        PPRuleCreateActivity editor = launch(PPRuleCreateActivity.class, new Intent().putExtra("DEVICE_ID", "04"));
        editor.findViewById(R.id.btn_rule_save).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(editor.isFinishing());
        assertEquals(editor.getString(R.string.rule_incomplete), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(2, cloudRules("04").size());
    }

    @Test
    public void editedRuleKeepsItsIdWithTheNewAction() {
        PPRuleListActivity list = launch(PPRuleListActivity.class, group("04"));
        ListView rows = list.findViewById(R.id.lv_rules_list);
        waitUntil("rules listed", () -> count(rows) > rows.getHeaderViewsCount());
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Intent edit = nextScreen(list);
        PPRuleModel rule = (PPRuleModel) edit.getBundleExtra("RULE_BUNDLE").getSerializable("RULE_DETAILS");

        PPRuleCreateActivity editor = launch(PPRuleCreateActivity.class, edit);
        ((ListView) editor.findViewById(R.id.lv_rule_actions)).performItemClick(null, 0, 0);
        pick(1); // email
        pick(0);
        editor.findViewById(R.id.btn_rule_save).performClick();
        waitUntil("saved", editor::isFinishing);

        PPRuleModel saved = cloudRule("04", rule.getId());
        assertEquals(rule.getActions().size() + 1, saved.getActions().size());
    }

    @Test
    public void deletedRuleLeavesTheCloud() {
        PPRuleModel rule = cloudRules("04").get(0);
        Bundle bundle = new Bundle();
        bundle.putSerializable("RULE_DETAILS", rule);
        PPRuleCreateActivity editor = launch(PPRuleCreateActivity.class,
                new Intent().putExtra("DEVICE_ID", "04").putExtra("RULE_BUNDLE", bundle));
        editor.findViewById(R.id.btn_rule_delete).performClick();
        waitUntil("deleted", editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertNull(cloudRule("04", rule.getId()));
    }

    @Test
    public void toggleTurnsARuleOffAndAFailedToggleReverts() {
        PPRuleListActivity list = launch(PPRuleListActivity.class, group("04"));
        ListView rows = list.findViewById(R.id.lv_rules_list);
        waitUntil("two rules shown", () -> count(rows) == rows.getHeaderViewsCount() + 2
                && rows.getChildCount() == count(rows));
        ListAdapter adapter = adapted(rows);
        int header = rows.getHeaderViewsCount();

        toggle(rows, header).performClick();
        int first = ((PPRuleModel) adapter.getItem(0)).getId();
        waitUntil("switched off in the cloud", () -> cloudRule("04", first).getStatus() == 2);

        // the second rule is deleted elsewhere: switching it off fails and the row shows it on again
        int second = ((PPRuleModel) adapter.getItem(1)).getId();
        RoomHelper.getInstance().deleteRule("test", second);
        assertEquals(1, await(RoomHelper.getInstance(), "test").arg1);
        toggle(rows, header + 1).performClick();
        assertFalse(toggle(rows, header + 1).isChecked());
        waitUntil("the toggle reverted", () -> toggle(rows, header + 1).isChecked());
        assertFalse(toggle(rows, header).isChecked());
    }

    @Test
    public void theGroupListsHeaderOpensNoGroup() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RuleGroupListFragment fragment = new RuleGroupListFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListView groups = fragment.getView().findViewById(R.id.lv_rules_list);
        waitUntil("the groups listed", () -> count(groups) == groups.getHeaderViewsCount() + 2);
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void rulesInAModeAreShownByModeAndSwitched() {
        PPEditRulesInModeActivity inMode = launch(PPEditRulesInModeActivity.class);
        ListView rows = inMode.findViewById(R.id.lv_rules_list);
        waitUntil("the home rule listed", () -> count(rows) == 1
                && shows(row(rows, 0), "My mode changes to Home"));
        inMode.findViewById(R.id.btn_mode_away).performClick();
        waitUntil("the away rule listed", () -> shows(row(rows, 0), "My mode changes to Away"));

        int id = ((PPRuleModel) rows.getAdapter().getItem(0)).getId();
        row(rows, 0).findViewById(R.id.tb_rule_on_off).performClick();
        waitUntil("switched off in the cloud", () -> cloudRule("04", id).getStatus() == 2);
    }

    private static Intent group(String key) {
        Bundle bundle = new Bundle();
        bundle.putString("RULE_SELECTED_ITEM_ID", key);
        return new Intent().putExtra("RULE_BUNDLE", bundle);
    }

    /** The rows of the list, headers included; -1 before it has an adapter. */
    private static int count(ListView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static ListAdapter adapted(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The shown row at the list position (headers included). */
    private static View row(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return row == null ? list : row;
    }

    private static ToggleButton toggle(ListView list, int position) {
        return row(list, position).findViewById(R.id.tb_rule_on_off);
    }

    /** Taps an item of the list dialog shown last. */
    private static void pick(int item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The group's rules as the cloud has them now. */
    private List<PPRuleModel> cloudRules(String key) {
        RoomHelper rules = RoomHelper.getInstance();
        rules.requestRules("test", true);
        assertEquals(1, await(rules, "test").arg1);
        rules.unregisterHandler("test");
        return rules.getRules().get(key);
    }

    private PPRuleModel cloudRule(String key, int id) {
        List<PPRuleModel> group = cloudRules(key);
        if (group != null) {
            for (PPRuleModel rule : group) {
                if (rule.getId() == id) {
                    return rule;
                }
            }
        }
        return null;
    }
}
