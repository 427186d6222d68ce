/*
 * Shows the notification history for one chosen day and keeps it current while the screen is in
 * front. The year, month and day wheels set startDate to that day's midnight and endDate to the
 * next midnight, and each change sends a new request through the SessionManager singleton. Replies
 * come back through the ResponseListener callbacks, which drop entries with no message text, apply
 * the chosen sort order, refill the list and schedule one refresh five seconds later. The handler
 * is registered in onResume and removed in onPause, which also cancels any pending refresh.
 */
package com.ixrovik.presencepro.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.adapters.NotificationsHistoryAdapter;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.IconFonts;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.icons.IconFontLoader;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.session.SessionManager;
import com.ixrovik.virtuoso.models.PPNotificationsModel;
import com.ixrovik.virtuoso.settings.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * PPNotificationActivity.java : 알림 나의 모든 이벤트/알림을 표시하는 페이지입니다.
 */
public class PPNotificationActivity extends Activity implements ResponseListener {
    /**
     * Also the key under which callbackHandler is registered and removed, and the tag sent with
     * every notifications request.
     */
    private static final String TAG = PPNotificationActivity.class.getSimpleName();

    private ListView notificationList;
    private RelativeLayout filterLayout;
    private RelativeLayout sortOrderLayout;
    /**
     * The filter click reads only this panel's visibility to decide whether the filter panels are
     * open or closed.
     */
    private RelativeLayout dateLayout;
    private LinearLayout buttonsLayout;
    private LinearLayout dateUiLayout;
    private LinearLayout datePickerLayout;
    private RelativeLayout noNotificationsLayout;

    private Context context = null;
    private TextView filterIcon;

    /**
     * The year wheel holds six years, the month wheel holds localized month names, and the day
     * wheel holds "1" to the length of the selected month.
     */
    private WheelPicker yearPicker;
    private WheelPicker monthPicker;
    private WheelPicker dayPicker;

    private List<String> years;
    private List<String> months;

    /**
     * Unpadded decimal strings. Month is 1-based and comes from the wheel position plus one, while
     * year and day are the wheel item text. Each is parsed back to int whenever the range is
     * rebuilt.
     */
    private String selectedYear;
    private String selectedMonth;
    private String selectedDay;


    /**
     * Sends the notifications requests and also holds the fetched list that onResponseSuccess
     * reads.
     */
    private SessionManager dataService = SessionManager.getInstance();
    /**
     * Wraps this activity as the listener, and the same instance is registered on every resume.
     */
    private final ResponseHandler callbackHandler = new ResponseHandler(this);

    /**
     * Both use the form yyyy-MM-dd plus a literal T00:00:00 plus a zone offset. After each
     * successful rebuild, endDate is one day after startDate. startDate is also handed to the
     * adapter.
     */
    private String startDate;
    private String endDate;
    private String[] monthNames = new String[12];
    /**
     * The current display order. When false, each fetched list is reversed before it is shown.
     */
    private boolean oldestFirst = false;
    /**
     * Set true by the first timer tick and reset only in onPause, so from then on no request opens
     * the progress dialog until the screen is left.
     */
    private boolean autoRefreshing = false;

    private BaseAdapter adapter;
    private Button oldestButton;
    private Button newestButton;
    private Button backButton;

    private List<PPNotificationsModel> notifications;

    /**
     * A fresh pair is created on every start, because a cancelled java.util.Timer cannot schedule
     * again.
     */
    private TimerTask refreshTask = null;
    private Timer refreshTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_notification);
        context = this;
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and removing in onPause means callbacks reach the activity only between
        // resume and pause.
        dataService.registerHandler(callbackHandler, TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        dataService.unregisterHandler(TAG);
        // Cancels a pending tick so it cannot send a request after the screen is left. Clearing
        // the flag lets the next request show progress again.
        stopAutoRefresh();
        autoRefreshing = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * initViews() : 레이아웃에 나타난 이미지 버튼들을 초기화합니다.
     *
     */
    private void initViews() {

        notificationList = (ListView) findViewById(R.id.lv_notifications_history);

        monthPicker = (WheelPicker) findViewById(R.id.wp_month);
        dayPicker = (WheelPicker) findViewById(R.id.wp_day);
        yearPicker = (WheelPicker) findViewById(R.id.wp_year);

        filterLayout = (RelativeLayout) findViewById(R.id.rl_filter);
        dateUiLayout = (LinearLayout) findViewById(R.id.ll_date_ui);
        buttonsLayout = (LinearLayout) findViewById(R.id.ll_btns);
        sortOrderLayout = (RelativeLayout) findViewById(R.id.rl_sort_order);

        datePickerLayout = (LinearLayout) findViewById(R.id.ll_date_picker);
        dateLayout = (RelativeLayout) findViewById(R.id.rl_date);
        noNotificationsLayout = (RelativeLayout) findViewById(R.id.rl_no_notifications_info);

        newestButton = (Button) findViewById(R.id.btn_newest);
        oldestButton = (Button) findViewById(R.id.btn_oldest);
        backButton = (Button) findViewById(R.id.btn_back);

        backButton.setOnClickListener(clickListener);
        filterLayout.setOnClickListener(clickListener);
        oldestButton.setOnClickListener(clickListener);
        newestButton.setOnClickListener(clickListener);

        filterIcon = (TextView)findViewById(R.id.tv_filter_icon);
        filterIcon.setTypeface(IconFonts.fontLoader.getTypeface("search", -1));
        filterIcon.setText(IconFonts.fontLoader.getIconCode("search", -1));


        //Set the default dates
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T00:00:00'ZZZZZ", Locale.getDefault());

        //Set the API start date range for Today
        String startDate = sdf.format(new Date());

        // Calendar.add on DATE rolls over the month and the year, so on the last day of a month
        // the end date is the 1st of the next month.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.DATE, 1);  // add one day
        Date date = c.getTime();

        //Set the API end date range for Tomorrow
        String endDate = sdf.format(date);

        Logger.logDebug(TAG, "Default Start date = " + startDate);
        Logger.logDebug(TAG, "Default End date   = " + endDate);

        this.startDate = startDate;
        this.endDate = endDate;

        //Parse the current Date to initialize Date Picker
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Integer.parseInt drops leading zeros, so "07" becomes 7, which matches the unpadded
        // strings the wheels use.
        String[] currentDateSplit = dateFormat.format(new Date()).split("-");

        int currentYear = Integer.parseInt(currentDateSplit[0]);
        int currentMonth = Integer.parseInt(currentDateSplit[1]);
        int currentDay = Integer.parseInt(currentDateSplit[2]);

        selectedYear = Integer.toString(currentYear);
        selectedMonth = Integer.toString(currentMonth);
        selectedDay = Integer.toString(currentDay);


        //Build the default Date Pickers
        years = buildYearList(currentYear);
        months = buildMonthList();

        // Data is set before the selected positions, since a position indexes into the data that
        // was just set.
        yearPicker.setData(years);
        monthPicker.setData(months);

        //Use the number of days in the current month
        dayPicker.setData(buildDayList(getDaysInMonth(currentYear, currentMonth)));

        //Set the default year index for year dropdown picker
        int defaultYearPosition = getYearPosition(currentYear);
        // The year list ends at the current year, so this is index 5, the last entry.
        yearPicker.setSelectedItemPosition(defaultYearPosition);

        //Set the default month index
        monthPicker.setSelectedItemPosition(currentMonth - 1);

        //Set the default day index
        dayPicker.setSelectedItemPosition(currentDay - 1);

        monthPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // The month list holds names rather than numbers, so the number comes from the
                // position: position 0 gives "1".
                selectedMonth = Integer.toString(position + 1);
                Logger.logDebug(TAG, "Months == " + selectedMonth);
                applyMonthOrYear();
            }
        });

        dayPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // The day list always fits the selected month, so no clamping is needed here. The
                // range is rebuilt and requested directly.
                selectedDay = (String) dayPicker.getData().get(position);
                Logger.logDebug(TAG, "Days == " + selectedDay);
                int year = Integer.parseInt(selectedYear);
                int month = Integer.parseInt(selectedMonth);
                int day = Integer.parseInt(selectedDay);
                updateSelectedDate(year, month, day);
                requestNotifications();
            }
        });

        yearPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // A year change can alter February's length, so it goes through the same clamping
                // path as a month change.
                selectedYear = (String) yearPicker.getData().get(position);
                Logger.logDebug(TAG, "Years == " + selectedYear);
                applyMonthOrYear();
            }
        });

        requestNotifications();
    }

    /**
     * clickListener : 레이아웃에 나타나는 버튼들에 대한 클릭 리스너 입니다.
     *
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.rl_filter:
                    // When open, all four filter panels are hidden and the header gets fully
                    // rounded corners. When closed, they are shown and only the top corners are
                    // rounded, so the header joins the panels below.
                    if (dateLayout.getVisibility() == View.VISIBLE) {
                        buttonsLayout.setVisibility(View.GONE);
                        sortOrderLayout.setVisibility(View.GONE);
                        datePickerLayout.setVisibility(View.GONE);
                        dateLayout.setVisibility(View.GONE);
                        filterLayout.setBackgroundResource(R.drawable.bg_round_dark_rect);
                    } else {
                        buttonsLayout.setVisibility(View.VISIBLE);
                        sortOrderLayout.setVisibility(View.VISIBLE);
                        datePickerLayout.setVisibility(View.VISIBLE);
                        dateLayout.setVisibility(View.VISIBLE);
                        filterLayout.setBackgroundResource(R.drawable.bg_round_dark_rect_top);
                    }
                    break;
                case R.id.btn_back:
                finish();
                    break;
                case R.id.btn_oldest:
                    // The list is reversed only when it is non-empty and currently newest-first,
                    // so a repeated tap does nothing. The selected button gets a green background
                    // with dark blue text.
                    if (notifications != null && notifications.size() > 0) {
                        if (!oldestFirst) {
                            Collections.reverse(notifications);
                            adapter.notifyDataSetChanged();
                            fitListViewHeight(notificationList);

                            newestButton.setBackgroundResource(R.drawable.btn_selector_navy);
                            oldestButton.setBackgroundResource(R.drawable.btn_selector_green);
                            newestButton.setTextColor(getResources().getColor(R.color.people_power_green));
                            oldestButton.setTextColor(getResources().getColor(R.color.dark_blue));
                        }
                    }
                    // Set even when the list is empty or missing, so the next fetched list is
                    // shown in this order.
                    oldestFirst = true;
                    break;
                case R.id.btn_newest:
                    if (notifications != null && notifications.size() > 0) {
                        // The mirror of the oldest case: it reverses only when the list is
                        // currently oldest-first.
                        if (oldestFirst) {
                            Collections.reverse(notifications);
                            adapter.notifyDataSetChanged();
                            fitListViewHeight(notificationList);

                            newestButton.setBackgroundResource(R.drawable.btn_selector_green);
                            oldestButton.setBackgroundResource(R.drawable.btn_selector_navy);
                            newestButton.setTextColor(getResources().getColor(R.color.dark_blue));
                            oldestButton.setTextColor(getResources().getColor(R.color.people_power_green));
                        }
                    }
                    oldestFirst = false;
                    break;
            }
        }
    };

    /**
     * -1 is DialogInterface.BUTTON_POSITIVE. Only that button closes the dialog, and any other
     * value returns without dismissing it.
     */
    DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog,
                            int which) {
            switch (which) {
                default:
                    return;
                case -1:
            }
            dialog.dismiss();
        }
    };


    /**
     * onResponseSuccess() : 디바이스에 대한 SDK 명령 요청에 대한 응답이 성공했을 때의 콜백 메소드입니다.
     */
    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object result, String method) {
        // The progress dialog is closed for every reply, including request ids this switch
        // ignores.
        if (DialogHelper.isProgressShowing()) {
            DialogHelper.dismissProgress();
        }
        switch (reqid) {
            case 909: // get notifications request
                // Request id 909 is the only case handled, and any other id is ignored.
                notifications = dataService.getNotifications();

                // Empty entries are removed before reversing, so the removal indexes match the
                // order the list arrived in.
                removeDirtyNotifications();

                if (!oldestFirst) {
                    Collections.reverse(notifications);
                }

                if(notifications.size() > 0) {
                    // A new adapter is built for every reply, with the current startDate.
                    adapter = new NotificationsHistoryAdapter(context, notifications, startDate);
                    notificationList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    noNotificationsLayout.setVisibility(View.GONE);
                    notificationList.setVisibility(View.VISIBLE);
                    // Runs after the adapter is set, because the height is computed from the
                    // adapter's rows.
                    fitListViewHeight(notificationList);
                } else {
                    notificationList.setVisibility(View.GONE);
                    noNotificationsLayout.setVisibility(View.VISIBLE);
                }

                if (DialogHelper.isProgressShowing()) {
                    DialogHelper.dismissProgress();
                }
                Logger.logDebug(TAG, "REQ_GET_NOTIFIICATIONS SUCCESS");
                // Each successful reply schedules exactly one new tick, so polling continues every
                // five seconds only while replies keep succeeding.
                startAutoRefresh();
                break;
        }
    }

    /**
     * onResponseFailure() : 디바이스에 대한 SDK 명령 요청에 대한 응답이 실패했을 때의 콜백 메소드입니다.
     */
    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object result, String method) {
        if (DialogHelper.isProgressShowing()) {
            DialogHelper.dismissProgress();
        }
        switch (reqid) {
            case 909: // get notifications request

                //Notifications API not available error.
                if (arg2 == 29) {
                    String dismiss = this.context.getString(R.string.dismiss);
                    String errorMessage = this.context.getString(R.string.not_available);
                    DialogHelper.showMessageButtonAlert(context, 43, errorMessage, this.dismissListener, new String[]{dismiss});
                    notificationList.setVisibility(View.GONE);
                    noNotificationsLayout.setVisibility(View.VISIBLE);
                }
                Logger.logError(TAG, "REQ_GET_NOTIFIICATIONS ERROR");
                break;
        }
    }


    /**
     * updateSelectedDate() : 시작 및 종료날자를 현재 선택한 연, 월, 일과 동기화를 맞추는 과정을 합니다.
     *
     * @param year  현재 선택한 연
     * @param month 현재 선택한 월
     * @param day   현재 선택한 일
     */
    private void updateSelectedDate(int year, int month, int day) {

        String thisMonth;
        String thisDay;

        //Pad the month and day to two digits with a leading "0"
        //eg. January = 01, February = 02, etc
        if (month < 10)
            thisMonth = "0" + Integer.toString(month);
        else
            thisMonth = Integer.toString(month);

        if (day < 10)
            thisDay = "0" + Integer.toString(day);
        else
            thisDay = Integer.toString(day);

        // For month 3 and day 7 the padding gives "03" and "07", so the new prefix is the year
        // followed by -03-07.
        String thisYear = Integer.toString(year);

        //Split the T from StartDate as we need the "T00:00:00Z" portion added to date
        int index = startDate.indexOf("T");
        // Keeps everything from the T onward, which is the midnight time and zone offset built in
        // initViews. If startDate has no T, indexOf returns -1 and substring throws.
        String subStartDate = startDate.substring(index);
        Logger.logDebug(TAG, "Sub Start date = " + subStartDate);

        //Build the selected start date string used by the SDK
        startDate = thisYear + "-" + thisMonth + "-" + thisDay + subStartDate;
        Logger.logDebug(TAG, "Select Start date = " + startDate);

        //Set the end date to the user's selected date + 1 day
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T00:00:00'ZZZZZ");
        Date result;
        Date newMonth;
        try {
            // Parsed in the device's default time zone, so the day added below is a calendar day
            // in that zone.
            result = formatter.parse(startDate);
            formatter.format(result);

            //Get the end date a day after the selected date to get all notifications for the day
            Calendar c = Calendar.getInstance();
            c.setTime(result);
            // On the last day of December this gives the 1st of January of the next year.
            c.add(Calendar.DATE, 1);  // number of days to add
            newMonth = c.getTime();

            String endDate = formatter.format(newMonth);
            this.endDate = endDate;

            Logger.logDebug(TAG, "Select End date = " + this.endDate);

        } catch (Exception e) {
            // If parsing fails, endDate keeps its earlier value even though startDate has already
            // been replaced.
            e.printStackTrace();
        }
        return;
    }

    /**
     * buildDayList() : 현재 선택한 월에 따른 일을 이용할 수 있는 일의 범위를 나열하는 단계입니다.
     *
     * @param days 현재 선택한 월의 전체 일
     */
    private ArrayList<String> buildDayList(int days) {
        // For 30 days this gives "1" through "30". For 0 or a negative count it gives an empty
        // list.
        ArrayList<String> dayList = new ArrayList<String>();
        for (int i = 1; i <= days; ++i)
            dayList.add(String.valueOf(i));

        return dayList;
    }

    /**
     * isLeapYear() : 현재 선택한 년이 윤년인지 계산식을 이용해서 결정합니다.
     *
     * @param year 현재 선택한 년
     */
    private boolean isLeapYear(int year) {
        // A year divisible by 4 is a leap year unless it is a century year. A century year is a
        // leap year only when divisible by 400.
        return (((year % 100 == 0) && (year % 400 == 0))
                || ((year % 100 != 0) && (year % 4 == 0)));
    }

    /**
     * getDaysInMonth() : 현재 선택한 월에 속한 일수를 불러옵니다.
     *
     * @param year 현재 선택한 년
     * @param month 현재 선택한 월
     */
    /**
     * A new month or year: the day list is rebuilt for that month, and a day past its end moves
     * to its last day.
     */
    private void applyMonthOrYear() {
        // Any value parsed here must be decimal text, which the wheel listeners and initViews
        // always provide.
        int year = Integer.parseInt(selectedYear);
        int month = Integer.parseInt(selectedMonth);
        int day = Integer.parseInt(selectedDay);

        //Get the number of days in the month to setup number of days
        int daysInMonth = getDaysInMonth(year, month);
        // The day data is replaced before clamping. If the old day still fits the new month, the
        // wheel position is left unchanged.
        dayPicker.setData(buildDayList(daysInMonth));
        // Example: day 31 with the month changed to 4 gives 30 days, so the day becomes 30 at
        // position 29. With February in a non-leap year it becomes 28.
        if (day > daysInMonth) {
            day = daysInMonth;
            selectedDay = Integer.toString(day);
            dayPicker.setSelectedItemPosition(day - 1);
        }

        // The range is rebuilt from the clamped day, then a request is sent for it.
        updateSelectedDate(year, month, day);
        requestNotifications();
    }

    /**
     * Month is 1-based. February depends on the leap rule, and the seven listed months have 31
     * days. Every other value, such as 4, 6, 9 or 11, falls through to 30.
     */
    private int getDaysInMonth(int year, int month) {

        if (month == 2)
            return (isLeapYear(year)) ? 29 : 28;

        if (month == 1
                || month == 3
                || month == 5
                || month == 7
                || month == 8
                || month == 10
                || month == 12)
            return 31;

        return 30;

    }

    /**
     * buildYearList() : 현재 선택한 년도에 속한 년의 범위를 나열하는 단계입니다.
     *
     * @param year 현재 선택한 년
     */
    private ArrayList<String> buildYearList(int year) {
        ArrayList<String> yearList = new ArrayList<String>();
        // Six entries, from five years back to the given year, oldest first. The current year is
        // therefore last.
        for (int i = (year - 5); i <= year; ++i)
            yearList.add(String.valueOf(i));

        return yearList;
    }

    /**
     * getYearPosition() : 현재 선택한 년의 위치를 불러옵니다.
     *
     * @param year 현재 선택한 년
     */
    private int getYearPosition(int year) {
        // Rebuilds the same six-year list as buildYearList, so the given year is always found at
        // index 5.
        ArrayList<String> yearList = new ArrayList<String>();
        for (int i = (year - 5); i <= year; ++i)
            yearList.add(String.valueOf(i));

        for (int i = 0; i < yearList.size(); i++) {
            if (yearList.get(i).equals(Integer.toString(year)))
                return i;
        }

        return 0;
    }

    /**
     * buildMonthList() : 현재 선택한 월에 속한 월의 범위를 나열하는 단계입니다.
     *
     */
    private ArrayList<String> buildMonthList() {
        ArrayList<String> monthList = new ArrayList<String>();
        // The months resource must hold at least 12 entries, otherwise the loop below throws
        // ArrayIndexOutOfBoundsException.
        monthNames = context.getResources().getStringArray(R.array.months);
        for (int i = 0; i < 12; ++i)
            monthList.add(monthNames[i]);

        return monthList;
    }

    /**
     * requestNotifications() : 알림리스트를 요청하는 단계입니다.
     *
     */
    private void requestNotifications() {
        // Progress is opened only when none is showing and the request did not come from the
        // refresh timer path.
        if (!DialogHelper.isProgressShowing() && !autoRefreshing)
            DialogHelper.showProgress(context, true);

        // The reply arrives later through callbackHandler, as onResponseSuccess or
        // onResponseFailure.
        dataService.requestNotifications(TAG, startDate, endDate);
    }

    /**
     * fitListViewHeight() : 스크롤 뷰 안에 항목들을 리스트 할 때 스크롤 막을수 없는 단계입니다.
     * 리스트 뷰 아이템들에 대한 높이를 측정합니다.
     */
    public static void fitListViewHeight(ListView align) {
        ListAdapter alignAdapter = align.getAdapter();

        if (alignAdapter != null) {
            int totalHeight = 0;
            // Each row is measured with at most the list's current width and unlimited height, so
            // the row reports its full wrapped height.
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(align.getWidth(), View.MeasureSpec.AT_MOST);
            for (int i = 0; i < alignAdapter.getCount(); i++) {
                View listViewItem = alignAdapter.getView(i, null, align);
                listViewItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += listViewItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = align.getLayoutParams();
            // Example: three rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px. This
            // makes the list tall enough to show every row without scrolling on its own.
            params.height = totalHeight + (align.getDividerHeight() * (alignAdapter.getCount() - 1));
            align.setLayoutParams(params);
            align.requestLayout();
        }
    }

    /**
     * removeDirtyNotifications() : 서버로부터 받은 알림 문자열 없음에 대한 빈 마그 리스트를 리스트 하지 않는 과정을 합니다.
     *
     */
    private void removeDirtyNotifications() {

        // mark notifications with an empty or "null" message text
        int[] whiteList = new int[notifications.size()];
        // An entry is marked when its message text is empty or is the literal text "null".
        for (int i = 0; i < notifications.size(); i++) {
            if (StringUtils.isEmpty(notifications.get(i).getMessageText())) {
                whiteList[i] = 1;
            } else if (notifications.get(i).getMessageText().equals("null")) {
                whiteList[i] = 1;
            }
        }

        // remove marked notifications according to whiteList
        boolean first = false;
        int removeCount = 0;
        // Each earlier removal shifts later entries down by one, so index i is removed at i -
        // removeCount. Example: marks at 1 and 3 in a four-item list remove index 1, then index 2.
        for (int i = 0; i < whiteList.length; i++) {
            if (whiteList[i] == 1) {
                if (first && (i - removeCount >= 0)) {
                    notifications.remove(i - removeCount);
                    removeCount++;
                } else {
                    notifications.remove(i);
                    removeCount++;
                    first = true;
                }
            }
        }
    }

    /**
     * Schedules a single run rather than a repeating one. The next tick is scheduled only by the
     * next successful reply.
     */
    private void startAutoRefresh() {
        stopAutoRefresh();
        refreshTimer = new Timer();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                Logger.logDebug(TAG, "Auto update every 5 secs");
                // Runs on the Timer's own background thread, not on the UI thread.
                autoRefreshing = true;
                requestNotifications();
            }
        };

        // refresh 5 second after
        refreshTimer.schedule(refreshTask, 5 * 1000);
    }

    private void stopAutoRefresh() {
        // Both references are cleared, so a second call, or a call before any start, does nothing.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }
}
