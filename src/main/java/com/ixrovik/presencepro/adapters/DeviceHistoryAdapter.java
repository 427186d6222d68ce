/*
 * Shows one row per device measurement history entry. Each row holds the entry's time in the
 * user's 12- or 24-hour format, the values of the chosen parameters in the status field, and, in
 * the detail field, either the parameter display names or a first-measurement or start-date note.
 * getView reads the entry list, parameter names, start date and degree code given to the
 * constructor. It also shares the holder and hideDetail fields across calls, so hideDetail carries
 * state from the call that binds row 0 to the call that binds the last row.
 */
package com.ixrovik.presencepro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.virtuoso.models.devices.PPDeviceMeasurmentHistoryModel;
import com.ixrovik.virtuoso.models.devices.PPDeviceParameterModel;
import com.ixrovik.virtuoso.models.devices.PPDeviceParameterStringModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 센서의 히스토리를 출력하는 Adapter 클래스
 */
public class DeviceHistoryAdapter extends BaseAdapter {

    private static final String TAG = DeviceHistoryAdapter.class.getSimpleName();

    private LayoutInflater inflater = null;
    private Context context = null;
    private List<PPDeviceMeasurmentHistoryModel> historyList = null;
    /**
     * Reassigned on every getView call, so it refers only to the row being bound during that call.
     */
    private HistoryViewHolder holder;
    private String paramName;
    private List<String> paramNames;
    private String formattedTime, deviceType;

    /**
     * Compared with "F" to show temperatures in Fahrenheit; any other value shows the value as
     * given, with a Celsius sign.
     */
    private String degreeCode;

    /**
     * param holds the parameter names whose values appear in each row: exactly one name selects
     * the single-value layout, and more than one selects the slash-joined layout.
     */
    public DeviceHistoryAdapter(Context context, List<PPDeviceMeasurmentHistoryModel> historyList,
                                String startDate, List<String> param, String deviceType, String degreeCode) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.historyList = historyList;
        this.paramNames = param;
        this.deviceType = deviceType;
        this.startDate = startDate;
        this.degreeCode = degreeCode;
    }

    @Override
    public int getCount() {
        return historyList.size();
    }

    @Override
    public Object getItem(int i) {
        return historyList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            holder = new HistoryViewHolder();
            view = inflater.inflate(R.layout.layout_device_history_row, null);
            holder.timeView = (TextView) view.findViewById(R.id.tv_time_info);
            holder.statusView = (TextView) view.findViewById(R.id.tv_sensor_status);
            holder.detailView = (TextView) view.findViewById(R.id.tv_info_detail);
            holder.row = (RelativeLayout) view.findViewById(R.id.rl_device_history_row);
            view.setTag(holder);
        } else {
            holder = (HistoryViewHolder) view.getTag();
        }

        // The millisecond time drives the displayed time, while the string timestamp drives the
        // start-date check below.
        long lms = historyList.get(i).getlTimeMs();
        String sTimeStamp = historyList.get(i).getsTimeStamp();
        Date date = new Date(lms);

        // Only the stored setting "12" gives the 12-hour pattern; "24", null or anything else give
        // 24-hour, so 13:05:09 shows as 01:05:09 PM or as 13:05:09.
        if (PPApp.appSettings.getTimeFormat(PPApp.appSettings.getUserId()) != null && PPApp.appSettings.getTimeFormat(PPApp.appSettings.getUserId()).equals("12")) {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss a");
            formattedTime = sdf.format(date);
            holder.timeView.setText(formattedTime);

        } else if (PPApp.appSettings.getTimeFormat(PPApp.appSettings.getUserId()) != null && PPApp.appSettings.getTimeFormat(PPApp.appSettings.getUserId()).equals("24")) {

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            formattedTime = sdf.format(date);
            holder.timeView.setText(formattedTime);

        } else {

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            formattedTime = sdf.format(date);
            holder.timeView.setText(formattedTime);

        }

        // With two or more entries, the first two timestamps reveal the list order, which decides
        // whether the first-measurement note goes on the last row (newest first) or on row 0.
        if (historyList.size() > 1) {

            long lHistoryCompareMs = historyList.get(0).getlTimeMs();
            long lHistoryCompareMsNext = historyList.get(1).getlTimeMs();
            Date dateParsed;
            String formattedDate = null;
            String DateInputFromServerFormat;

            //타임스탬프에 밀리세컨드가 있는지에 따라 포맷 설정
            if (sTimeStamp.contains(".")) {
                DateInputFromServerFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS";
            } else {
                DateInputFromServerFormat = "yyyy-MM-dd'T'HH:mm:ss";
            }

            // The same pattern both parses and formats, so formattedDate is the server timestamp
            // rewritten in that pattern and can equal startDate only if startDate uses that exact
            // pattern. A parse failure leaves it null and skips the start-date note.
            SimpleDateFormat DateFormat = new SimpleDateFormat(DateInputFromServerFormat);
            SimpleDateFormat DateOutputFormat = new SimpleDateFormat(DateInputFromServerFormat);

            try {

                dateParsed = DateFormat.parse(sTimeStamp);
                formattedDate = DateOutputFormat.format(dateParsed);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (formattedDate != null && formattedDate.equals(startDate)) {

                holder.detailView.setText(context.getString(R.string.measurement_sent_before_selected));

            } else if (lHistoryCompareMs > lHistoryCompareMsNext) {

                // Entries run newest first here, so the oldest measurement is the last row.
                if (i == historyList.size() - 1) {

                    holder.detailView.setText(context.getString(R.string.first_measurement));

                }

            } else {
                // Entries run oldest first, or the first two share a time, so row 0 gets the note
                // and hideDetail is set for the last row's binding.
                if (i == 0) {
                    holder.detailView.setText(context.getString(R.string.first_measurement));
                    hideDetail = true;
                }
            }

            // The flag is cleared once the last row is drawn, so it covers one pass through the
            // list. Every other row shows its detail, also in a view recycled from that last row.
            if (hideDetail && i == historyList.size() - 1) {
                holder.detailView.setVisibility(View.GONE);
                hideDetail = false;
            } else {
                holder.detailView.setVisibility(View.VISIBLE);
            }

        } else {

            Date dateParsed;
            // The time part is the literal text T00:00:00, so only a timestamp carrying exactly
            // that time followed by a zone parses; any other prints the exception and leaves
            // formattedDate null.
            String DateInputFromServerFormat = "yyyy-MM-dd'T00:00:00'ZZZZZ";
            String formattedDate = null;

            SimpleDateFormat DateFormat = new SimpleDateFormat(DateInputFromServerFormat);
            SimpleDateFormat DateOutputFormat = new SimpleDateFormat(DateInputFromServerFormat);

            try {

                dateParsed = DateFormat.parse(sTimeStamp);
                formattedDate = DateOutputFormat.format(dateParsed);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (formattedDate != null && formattedDate.equals(startDate)) {

                holder.detailView.setText(context.getString(R.string.measurement_sent_before_selected));

            } else if (i == 0) {
                holder.detailView.setText(context.getString(R.string.first_measurement));
            }
        }


        // One instance renders values, given a "value" option, and the other renders parameter
        // display names, given no option.
        PPDeviceParameterStringModel paramStringModel = new PPDeviceParameterStringModel(context);
        PPDeviceParameterStringModel parameterStringModel = new PPDeviceParameterStringModel(context);

        //Parameter - Detail Field 찍기 - temperature, relativehumidity
        StringBuilder sbDeviceStatus = new StringBuilder();
        StringBuilder sbParamNames = new StringBuilder();
        int matchCount = 0;

        // Entry parameters drive the outer loop, so in the multi-name layout values appear in the
        // entry's parameter order, not in the order of paramNames.
        for (PPDeviceParameterModel paramModel : historyList.get(i).getDeviceParameterModelList()) {
            //Detail Field에 하나의 파라미터 데이터만 찍어주기
            if (paramNames.size() == 1) {

                // With one name, the status shows just that value and the detail shows its display
                // name, replacing any note set above.
                paramName = paramNames.get(0);

                if (paramName.equals(paramModel.getName())) {
                    HashMap<String, String> option = new HashMap<String, String>();
                    option.put("value", paramModel.getValue());
                    String sDeviceStatus = parameterStringModel.stringForDeviceParameter(paramName, option);

                    if (paramName.equals("degC") || paramName.equals("coolingSetpoint") || paramName.equals("heatingSetpoint")) {
                        try {

                            // Celsius to Fahrenheit: 21.5 becomes 21.5 * 9 / 5 + 32 = 70.7, shown
                            // as 70.7°F. A value that does not parse as a float is printed and
                            // leaves the status text as the view last had it.
                            if (degreeCode.equals("F")) {

                                float deviceStatus = (float) (Float.parseFloat(sDeviceStatus) * 9.0 / 5.0 + 32.0);
                                String degree = String.format("%.1f", deviceStatus);
                                holder.statusView.setText(degree + "\u00B0" + "F");

                            } else {
                                holder.statusView.setText(sDeviceStatus + "\u00B0" + "C");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        holder.statusView.setText(sDeviceStatus);
                    }
                    //Parameter Name 데이터
                    holder.detailView.setText(paramStringModel.stringForDeviceParameter(paramName, null));
                }

            } else {
                // Detail Field에 여러 파라미터 데이터 같이 찍어주기
                for (String params : paramNames) {

                    // Each name that matches this parameter adds to matchCount, so a name listed
                    // twice in paramNames appends its value twice.
                    if (params.equals(paramModel.getName())) {
                        matchCount++;
                        HashMap<String, String> option = new HashMap<String, String>();
                        option.put("value", paramModel.getValue());
                        String deviceStatus = parameterStringModel.stringForDeviceParameter(params, option);
                        //Parameter Name 데이터 ( temperature, relativehumidity )
                        sbParamNames.append(paramStringModel.stringForDeviceParameter(params, null));

                        //온도 센서일 경우에는 온도
                        if (params.equals("degC") || params.equals("coolingSetpoint") || params.equals("heatingSetpoint")) {

                            try {

                                if (degreeCode.equals("F")) {

                                    float fDeviceStatus = 0;

                                    // A missing value, or the text "null", is taken as 0 and so
                                    // shows as 32.0°F.
                                    if (deviceStatus != null && !deviceStatus.equals("null")) {
                                        fDeviceStatus = Float.parseFloat(deviceStatus);
                                    }

                                    fDeviceStatus = (float) (fDeviceStatus * 9.0 / 5.0 + 32.0);
                                    String degree = String.format("%.1f", fDeviceStatus);
                                    sbDeviceStatus.append(degree + "\u00B0" + "F");
                                    holder.statusView.setText(sbDeviceStatus.toString());

                                } else {

                                    if (deviceStatus != null && !deviceStatus.equals("null")) {
                                        sbDeviceStatus.append(deviceStatus + "\u00B0" + "C");
                                    } else {
                                        // The same missing-value rule in Celsius shows 0.0°C.
                                        sbDeviceStatus.append(0.0 + "\u00B0" + "C");
                                    }
                                    holder.statusView.setText(sbDeviceStatus.toString());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (params.equals("relativeHumidity")) {
                            //습도 센서일 경우에는 습도
                            sbDeviceStatus.append(deviceStatus + "%");
                            holder.statusView.setText(sbDeviceStatus.toString());

                        } else {

                            sbDeviceStatus.append(deviceStatus);
                            holder.statusView.setText(sbDeviceStatus.toString());
                        }

                        //마지막이 아니면 슬래쉬를 넣는다.
                        if (countMatchingParams(historyList.get(i).getDeviceParameterModelList(), paramNames) != matchCount) {
                            sbDeviceStatus.append("/");
                            sbParamNames.append("/");
                        }

                        Logger.logDebug(TAG, "deviceStatus = " + sbDeviceStatus.toString());
                        Logger.logDebug(TAG, "ParamNames = " + sbParamNames.toString());
                    }
                }
                // These are rewritten after each entry parameter, so when no name matches, the
                // status and detail end up empty, which replaces any first-measurement note.
                holder.statusView.setText(sbDeviceStatus.toString());
                holder.detailView.setText(sbParamNames.toString());
            }
        }

        // Both branches set a background because views are recycled; only the last row gets the
        // rounded bottom.
        if (i == historyList.size() -1){
            holder.row.setBackgroundResource(R.drawable.bg_round_light_rect_bottom);
        } else {
            holder.row.setBackgroundResource(android.R.color.white);
        }

        return view;
    }


    /**
     * Caches a row's views in the row's tag, so a recycled row skips findViewById.
     */
    class HistoryViewHolder {
        public RelativeLayout row = null;
        public TextView timeView = null;
        public TextView statusView = null;
        public TextView detailView = null;
    }

    /**
     * Compared with each entry's timestamp after it is reparsed and reformatted; it is set only in
     * the constructor.
     */
    private String startDate;

    /**
     * Set when row 0 is bound in oldest-first order, and cleared when the last row is bound and
     * its detail hidden.
     */
    private boolean hideDetail = false;

    /**
     * Counts every pair of a name in paramNames and an entry parameter with that name. For
     * example, names degC and relativeHumidity against parameters degC, relativeHumidity and
     * battery give 2; a duplicate name counts again.
     */
    private int countMatchingParams(List<PPDeviceParameterModel> paramModelList, List<String> paramNames) {
        int returnValue = 0;

        for (String paramName : paramNames) {
            for (PPDeviceParameterModel paramModel : paramModelList) {
                if (paramModel.getName().equals(paramName)) {
                    returnValue++;
                    Logger.logDebug(TAG, "Number of Param = " + returnValue);
                }
            }
        }
        return returnValue;
    }
}
