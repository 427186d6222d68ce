package com.ixrovik.presencepro.views.notifications;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ixrovik.presencepro.DialogHelper;
import com.ixrovik.presencepro.PresenceActivity;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.settings.PPSettingFirmwareJobsActivity;
import com.ixrovik.virtuoso.handlers.ResponseHandler;
import com.ixrovik.virtuoso.listeners.ResponseListener;
import com.ixrovik.virtuoso.models.PPDeviceInfoModel;
import com.ixrovik.virtuoso.session.DeviceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * GCM for Firmware Upgrade Message
 */
public class PPGCMUpgradeActivity extends AppCompatActivity implements ResponseListener {

    private View layoutUsage;
    private TextView dateView;
    private TextView timeView;

    /**
     * When true, the confirmation dialog is skipped and a finish status stamped with the current
     * time is sent at once.
     */
    private boolean isPush;
    private int year;
    private int month;
    private int dayOfMonth;
    private int hour;
    private int minute;
    /**
     * Set by isNotPastDate or showTimePicker; while true, onTimeSet rejects times not later than
     * now.
     */
    private boolean isToday = false;
    private String deviceId;
    private String message;
    /**
     * Once set, showTimePicker stops writing today's date into dateView.
     */
    private boolean dateChosen = false;

    // Device Listener
    private final ResponseHandler deviceListener = new ResponseHandler(this);
    // Device Manager Object
    private final DeviceManager deviceManager = DeviceManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ppgcm_fmupgrade);

        layoutUsage = findViewById(R.id.layout_fm_upgrade_usage);
        dateView = (TextView) findViewById(R.id.fmupgradeDateTV);
        timeView = (TextView) findViewById(R.id.fmupgradeTimeTV);

        // Set the values from intent
        deviceId = getIntent().getStringExtra("deviceId");
        message = getIntent().getStringExtra("Message");
        isPush = getIntent().getBooleanExtra("isPush", false);

        // When the device is not known locally, the list is fetched and the reply goes through
        // showMessageOrFinish.
        PPDeviceInfoModel device = deviceManager.getDevice(deviceId);

        if (isPush)
            useCurrentTime();
        else {
            // Show the message
            if (device != null) {
                showUpgradeDialog(message);
            } else {
                // Bring the device objects from cloud
                DeviceManager deviceManager = DeviceManager.getInstance();
                // Full list when the main screen is at position 2, otherwise the short list; both
                // replies are handled in onResponseSuccess.
                if (PresenceActivity.currentPosition == 2)
                    deviceManager.requestDeviceSeparateInfo("PPGCMUpgradeActivity");
                else
                    deviceManager.requestDeviceList("PPGCMUpgradeActivity");
            }
        }
    }

    /**
     * Show the alert dialog from the PPDeviceInfoModel
     */
    private void showMessageOrFinish() {
        // Looks the device up again after the refresh; if it is still missing, the activity closes
        // without a dialog.
        PPDeviceInfoModel device = deviceManager.getDevice(deviceId);
        if (device != null)
            showUpgradeDialog(message);
        else
            finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered only between onResume and onPause, under the same tag the
        // requests carry.
        deviceManager.registerHandler(deviceListener, "PPGCMUpgradeActivity");

    }

    @Override
    protected void onPause() {
        super.onPause();
        deviceManager.unregisterHandler("PPGCMUpgradeActivity");
    }

    @Override
    public void onResponseSuccess(int reqid, int arg1, int arg2, Object result,
            String tag) {
        // Every reply dismisses the progress shown by the cancel and finish handlers.
        if (DialogHelper.isProgressShowing())
            DialogHelper.dismissProgress();

        switch (reqid) {
            // Device list requests
            case 151:
            case 165:
                // Show the dialog
                showMessageOrFinish();
                break;

            // Firmware update status request
            case 168:
                Logger.logDebug("PPGCMUpgradeActivity", "REQ_PUT_FIRMWARE_UPDATE_STATUS SUCCESS");
                // After a successful status update, the firmware jobs screen replaces this one.
                Intent intent = new Intent(PPGCMUpgradeActivity.this, PPSettingFirmwareJobsActivity.class);
                startActivity(intent);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onResponseFailure(int reqid, int arg1, int arg2, Object result,
            String tag) {
        if (DialogHelper.isProgressShowing())
            DialogHelper.dismissProgress();

        switch (reqid) {
            case 151:
            case 165:
                Logger.logDebug("PPGCMUpgradeActivity", "FAILED TO REFRESH THE DEVICE LIST", result);
                break;

            case 168:
                Logger.logDebug("PPGCMUpgradeActivity",
                        "REQ_PUT_FIRMWARE_UPDATE_STATUS FAILED", result);
                break;

            default:
                break;
        }

        // Any failure, whatever the request, closes the activity after logging.
        finish();
    }

    /**
     * Sends firmware update status 3 for the device.
     *
     * @param view View
     */
    public void onFmUpgradeCancelClicked(View view) {
        // Sends status 3 with time 0; the reply is handled by the request callbacks.
        DialogHelper.showProgress(this, false);
        // Send request firmware update status method
        deviceManager.putFirmwareUpdateStatus("PPGCMUpgradeActivity", deviceId,
                3, 0L);
    }

    /**
     * Upgrade finished. Send request to firmware update status.
     */
    public void onFmUpgradeFinishClicked(View view) {
        // Use the selected time once a start date has been set
        long time = 0L;

        // Time stays 0 while the date label still shows the "not set" text; the comparison ignores
        // case.
        if (!dateView.getText().toString().equalsIgnoreCase(getString(R.string.start_date_not_set)))
            // Return selected time in milliseconds
            time = getSelectedTimeMillis();

        DialogHelper.showProgress(this, false);
        // Send request firmware update status method
        deviceManager.putFirmwareUpdateStatus("PPGCMUpgradeActivity", deviceId,
                2, time);

    }

    public void onFmUpgradeDateClicked(View view) {
        showDatePicker();
    }

    public void onFmUpgradeTimeClicked(View view) {
        showTimePicker();
    }

    /**
     * Show the firmware update dialog with the alert message
     * @param message The message to be shown in the dialog.
     */
    private void showUpgradeDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setIcon(R.drawable.ic_rules_big);
        builder.setTitle(getString(R.string.title_firmware_update));
        builder.setMessage(message);

        builder.setCancelable(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        useCurrentTime();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        builder.create().show();
    }

    private void useCurrentTime() {
        Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);

        // Calendar months start at 0, so March shows as 3; fields are unpadded, so 09:05 shows as
        // 9:5.
        dateView.setText(String.format("%d/%d/%d", year,(month + 1),dayOfMonth));
        timeView.setText(String.format("%d:%d", hour, minute));

        // The view argument is not read. The date label now holds a date, so the request carries
        // the current minute.
        onFmUpgradeFinishClicked(null);

    }

    private void showDatePicker() {
        // The picker always opens at today's date; a time already chosen (shown) stays.
        int keptHour = hour, keptMinute = minute;
        int keptYear = year, keptMonth = month, keptDay = dayOfMonth;
        resetToNow();
        int todayYear = year, todayMonth = month, todayDay = dayOfMonth;
        if (dateChosen) {
            year = keptYear;
            month = keptMonth;
            dayOfMonth = keptDay;
        }
        if (timeView.length() > 0) {
            hour = keptHour;
            minute = keptMinute;
        }
        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                // isNotPastDate also updates isToday as a side effect.
                if (isNotPastDate(view)) {
                    year = selectedYear;
                    month = selectedMonth;
                    dayOfMonth = selectedDay;
                    dateChosen = true;
                    // Set the text
                    dateView.setText(String.format("%d/%d/%d",year,(month + 1),dayOfMonth));
                } else {
                    // Show the toast message that you should not choose the past date.
                    Toast.makeText(PPGCMUpgradeActivity.this, "Please do not choose the past date.", Toast.LENGTH_SHORT).show();
                }
            }
        }, todayYear, todayMonth, todayDay);
        dialog.show();
    }

    private void showTimePicker() {
        // Picking a time before any date fixes the date to today and turns on the past-time check.
        if (!dateChosen) {
            resetToNow();
            dateChosen = true;
            isToday = true;
            dateView.setText(String.format("%d/%d/%d", year,(month + 1),dayOfMonth));
        }

        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int selectedhour, int selectedminute) {
                // The past-time check applies only when the chosen date is today.
                if (isToday && !isNotPastTime(selectedhour, selectedminute))
                    Toast.makeText(PPGCMUpgradeActivity.this, "Please do not choose the past time.", Toast.LENGTH_SHORT).show();
                else {
                    hour = selectedhour;
                    minute = selectedminute;
                    timeView.setText(String.format("%d:%d", hour, minute));
                }
            }
        }, hour, minute, true);// Yes 24 hour time
        dialog.show();
    }

    /**
     * Returns the time from the selected date
     * @return Time in Long
     */
    private long getSelectedTimeMillis() {
        // Date(int, ...) counts years from 1900 and months from 0, so 2024 is passed as 124; the
        // result uses the default time zone.
        Date datetime = new Date(year - 1900, month, dayOfMonth, hour, minute);
        // The formatted string is only printed; the return value comes from datetime directly.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        long longtime = datetime.getTime();
        Date date = new Date(longtime);
        String strDate = sdf.format(date);
        System.out.println(strDate);
        return datetime.getTime();
    }

    private boolean isNotPastDate(DatePicker tempView) {
        Calendar c = Calendar.getInstance();

        Calendar temp = Calendar.getInstance();
        // Set to midnight, so temp.after(c) holds only for a later day; today is accepted through
        // isToday.
        temp.set(tempView.getYear(), tempView.getMonth(), tempView.getDayOfMonth(), 0, 0, 0);
        // Check whether the date is the same day.
        isToday = ((c.get(Calendar.YEAR) == temp.get(Calendar.YEAR))
            && (c.get(Calendar.MONTH) == temp.get(Calendar.MONTH))
            && (c.get(Calendar.DAY_OF_MONTH) == temp.get(Calendar.DAY_OF_MONTH)));

        if (temp.after(c) || isToday)
            return true;
        return false;
    }

    /**
     * User cannot select the past time when it is the same day as today
     * @param h hour
     * @param m minute
     * @return true or false
     */
    private boolean isNotPastTime(int h, int m) {
        Calendar c = Calendar.getInstance();
        // Get current time
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // Strictly later than now: at 14:30, 14:31 passes and 14:30 fails.
        if ((h > hour) || (h == hour && m > minute))
            return true;
        return false;
    }

    /**
     * Reset the values to now date
     */
    private void resetToNow() {
        Calendar c = Calendar.getInstance();
        this.year = c.get(Calendar.YEAR);
        this.month = c.get(Calendar.MONTH);
        this.dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        this.hour = c.get(Calendar.HOUR_OF_DAY);
        this.minute = c.get(Calendar.MINUTE);
    }
}
