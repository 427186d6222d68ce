package com.ixrovik.virtuoso.settings;

import com.alibaba.fastjson.JSON;
import com.ixrovik.virtuoso.models.rules.PPRuleModel;
import com.ixrovik.virtuoso.models.rules.PPRuleParameterModel;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Helpers for schedule rules. A schedule rule's trigger has the parameters "time" ("HH:mm") and
 * "days", a bit mask of the week days it runs on: bit 0 Sunday ... bit 6 Saturday (62 = Monday to
 * Friday, 127 = every day).
 */
public class RuleUtils {

    /**
     * The days the rule runs on, or 0 if it is no schedule rule.
     */
    public static int getDays(PPRuleModel rule) {
        String days = getValue(rule, "days");
        try {
            return days == null ? 0 : Integer.parseInt(days);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * A copy of the rule that runs on the given days.
     */
    public static PPRuleModel applyDays(PPRuleModel rule, int days) {
        PPRuleModel copy = JSON.parseObject(JSON.toJSONString(rule), PPRuleModel.class);
        if (copy.getTrigger() != null && copy.getTrigger().getParameters() != null) {
            for (PPRuleParameterModel parameter : copy.getTrigger().getParameters()) {
                if ("days".equals(parameter.getName())) {
                    parameter.setValue(Integer.toString(days));
                }
            }
        }
        return copy;
    }

    /**
     * The rules by week day, Sunday first: for each day with rules, a day header entry and then the
     * rules of that day by time. A rule that runs on several days is listed under each of them.
     */
    public static List<PPRuleModel> sortByDay(List<PPRuleModel> rules) {
        List<PPRuleModel> byTime = new ArrayList<PPRuleModel>(rules);
        Collections.sort(byTime, new Comparator<PPRuleModel>() {
            @Override
            public int compare(PPRuleModel lhs, PPRuleModel rhs) {
                return String.valueOf(getValue(lhs, "time")).compareTo(String.valueOf(getValue(rhs, "time")));
            }
        });
        String[] weekdays = new DateFormatSymbols().getWeekdays();
        List<PPRuleModel> result = new ArrayList<PPRuleModel>();
        for (int day = 0; day < 7; day++) {
            PPRuleModel header = null;
            for (PPRuleModel rule : byTime) {
                if ((getDays(rule) & (1 << day)) != 0) {
                    if (header == null) {
                        header = new PPRuleModel();
                        header.setDayHeader(weekdays[day + 1]);
                        result.add(header);
                    }
                    result.add(rule);
                }
            }
        }
        return result;
    }

    /**
     * The time and the short names of the days, e.g. "07:00 Mon, Tue".
     */
    public static String getScheduleText(PPRuleModel rule, int days) {
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        StringBuilder text = new StringBuilder();
        String time = getValue(rule, "time");
        if (time != null) {
            text.append(time);
        }
        String separator = text.length() > 0 ? " " : "";
        for (int day = 0; day < 7; day++) {
            if ((days & (1 << day)) != 0) {
                text.append(separator).append(weekdays[day + 1]);
                separator = ", ";
            }
        }
        return text.toString();
    }

    /**
     * The value of the "deviceId" parameter, or "" if there is none.
     */
    public static String getDeviceId(List<PPRuleParameterModel> parameters) {
        if (parameters != null) {
            for (PPRuleParameterModel parameter : parameters) {
                if ("deviceId".equals(parameter.getName()) && parameter.getValue() != null) {
                    return parameter.getValue();
                }
            }
        }
        return "";
    }

    private static String getValue(PPRuleModel rule, String name) {
        if (rule.getTrigger() != null && rule.getTrigger().getParameters() != null) {
            for (PPRuleParameterModel parameter : rule.getTrigger().getParameters()) {
                if (name.equals(parameter.getName())) {
                    return parameter.getValue();
                }
            }
        }
        return null;
    }
}
