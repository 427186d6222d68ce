/*
 * Shows a notification history list where each row holds one notification's send time and message
 * text. getView reuses rows through a view holder kept in the row tag, picks a 12- or 24-hour time
 * pattern from the current user's time-format setting, and gives the last row a rounded bottom
 * background. The holder and formattedTime fields are overwritten on every getView call, so they
 * only hold values for the row bound last.
 */
package com.ixrovik.presencepro.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.models.PPNotificationsModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotificationsHistoryAdapter extends BaseAdapter {
    private static final String LOG_TAG = NotificationsHistoryAdapter.class.getSimpleName();

    private NotificationsHistoryViewHolder holder;
    private LayoutInflater inflater = null;
    private Context context = null;
    private List<PPNotificationsModel> notifications = null;
    private boolean flag = false;
    private String formattedTime;
    private String startDate;

    public NotificationsHistoryAdapter(Context context, List<PPNotificationsModel> notificationsList, String startDate) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.notifications = notificationsList;
        this.startDate = startDate;
    }

    @Override
    public int getCount() {
        return this.notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return this.notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        // A new row is inflated once and its views are stored in a holder in the row tag; a
        // recycled row reads that holder back instead of looking its views up again.
        if (v == null) {
            this.holder = new NotificationsHistoryViewHolder();
            v = this.inflater.inflate(R.layout.layout_notifications_history, null);

            this.holder.timeText = (TextView) v.findViewById(R.id.tv_time_info);
            this.holder.detailText = (TextView) v.findViewById(R.id.tv_info_detail);
            this.holder.rowLayout = (RelativeLayout) v.findViewById(R.id.rl_notifications_history_row);
            // The layout's own row background is saved so it can be put back when a recycled view
            // that was the last row is reused elsewhere.
            this.holder.defaultBackground = this.holder.rowLayout.getBackground();

            v.setTag(this.holder);
        } else {
            this.holder = (NotificationsHistoryViewHolder) v.getTag();
        }

        // The send time is a millisecond count, formatted below in the device's default time zone.
        long lms = this.notifications.get(position).getSendDateMs();
        Date date = new Date(lms);

        // Getting the correct time format to be used in the UI
        if (PPApp.appSettings.getTimeFormat(PPApp.appSettings.getUserId()) != null && PPApp.appSettings.getTimeFormat(PPApp.appSettings.getUserId()).equals("12")) {
            // A setting of "12" gives zero-padded 12-hour time with an AM/PM marker, so 13:05:09
            // shows as 01:05:09 followed by the PM marker.
            SimpleDateFormat formatted = new SimpleDateFormat("hh:mm:ss a");
            this.formattedTime = formatted.format(date);
            this.holder.timeText.setText(this.formattedTime);
        } else if (PPApp.appSettings.getTimeFormat(PPApp.appSettings.getUserId()) != null && PPApp.appSettings.getTimeFormat(PPApp.appSettings.getUserId()).equals("24")) {
            SimpleDateFormat formatted = new SimpleDateFormat("HH:mm:ss");
            this.formattedTime = formatted.format(date);
            this.holder.timeText.setText(this.formattedTime);
        } else {
            // Any setting other than "12", including none, uses the same 24-hour pattern as "24",
            // so 13:05:09 stays 13:05:09.
            SimpleDateFormat formatted = new SimpleDateFormat("HH:mm:ss");
            this.formattedTime = formatted.format(date);
            this.holder.timeText.setText(this.formattedTime);
        }

        this.holder.detailText.setText(this.notifications.get(position).getMessageText());

        // The background is set on every bind because views are recycled: only the final row gets
        // the rounded bottom shape, and every other row gets its saved default back.
        if (position == notifications.size() - 1) {
            holder.rowLayout.setBackgroundResource(R.drawable.bg_round_light_rect_bottom);
        } else {
            holder.rowLayout.setBackgroundDrawable(holder.defaultBackground);
        }

        return v;
    }

    class NotificationsHistoryViewHolder {
        public RelativeLayout rowLayout = null;
        public Drawable defaultBackground = null;
        public TextView timeText = null;
        public TextView detailText = null;
    }
}
