/*
 * Shows the files chosen for recovery as rows with a device description, creation time and file
 * size. Each creation time string is parsed in one of two forms and rewritten in 12- or 24-hour
 * style, depending on the current user's time-format setting. Tapping a row clears the file's
 * selected flag, reports the file to the RecoverVideoListCallback, removes it from the list and
 * passes the shortened list back through the callback. The list is the caller's own instance, so
 * removals change it as well.
 */
package com.ixrovik.presencepro.adapters;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class RecoverFileAdapter extends BaseAdapter {
    private com.ixrovik.presencepro.alarms.RecoverVideoListCallback callback;
    private LayoutInflater inflater = null;
    private ArrayList<RecoverVideoListAdapter.SelectedItem> recoverFiles = new ArrayList<>();
    private Context context;

    public RecoverFileAdapter(Context m_Context, ArrayList<RecoverVideoListAdapter.SelectedItem> recoverData,
                              com.ixrovik.presencepro.alarms.RecoverVideoListCallback ippRecoverVideoListCallback) {
        this.context = m_Context;
        this.recoverFiles = recoverData;
        this.inflater = LayoutInflater.from(m_Context);
        this.callback = ippRecoverVideoListCallback;
    }

    @Override
    public int getCount() {
        return this.recoverFiles.size();
    }

    @Override
    public Object getItem(int position) {
        return recoverFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View v, ViewGroup viewGroup) {
        RecoverFileViewHolder viewHolder = null;

        if (v == null) {
            viewHolder = new RecoverFileViewHolder();
            v = this.inflater.inflate(R.layout.recover_file_info_row, null);

            viewHolder.titleText = (TextView) v.findViewById(R.id.tv_file_title);
            viewHolder.dateText = (TextView) v.findViewById(R.id.tv_file_date);
            viewHolder.sizeText = (TextView) v.findViewById(R.id.tv_file_size);
            viewHolder.rowLayout = (RelativeLayout) v.findViewById(R.id.rl_row_layout);

            v.setTag(viewHolder);
        } else {
            viewHolder = (RecoverFileViewHolder) v.getTag();
        }

        // Strings containing "Z" are matched against a literal Z and parsed as UTC; all others
        // must end with time zone text matched by the z letter and are parsed with the device's
        // default zone.
        String pattern;
        String formatTime = null;
        TimeZone parseZone = TimeZone.getDefault();
        if (this.recoverFiles.get(position).file.sCreationDate.contains("Z")) {
            pattern = "yyyy-MM-dd'T'HH:mm:ss'Z'";
            parseZone = TimeZone.getTimeZone("UTC");
        } else {
            pattern = "yyyy-MM-dd'T'HH:mm:ssz";
        }

        try {
            // Without a time format setting the 12-hour form is used
            if (PPApp.appSettings.getTimeFormat(PPApp.appSettings.getUserId()) == null || PPApp.appSettings.getTimeFormat(PPApp.appSettings.getUserId()).equals("12")) {
                // With no setting or "12", the output uses unpadded 12-hour time, the zone name
                // and an AM/PM marker. The output formatter keeps the default zone, so a UTC input
                // is shown in device-local time.
                SimpleDateFormat DateFormat = new SimpleDateFormat(pattern);
                DateFormat.setTimeZone(parseZone);
                SimpleDateFormat DateOutputFormat = new SimpleDateFormat("yyyy-MM-dd h:mm:ss z a");

                Date date12 = DateFormat.parse(this.recoverFiles.get(position).file.sCreationDate);

                formatTime = DateOutputFormat.format(date12);
            } else {
                // Any other setting gives zero-padded 24-hour output followed by the zone name, so
                // 13:05:09 stays 13:05:09.
                SimpleDateFormat DateFormat = new SimpleDateFormat(pattern);
                DateFormat.setTimeZone(parseZone);
                SimpleDateFormat DateOutputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");

                Date date24 = DateFormat.parse(this.recoverFiles.get(position).file.sCreationDate);

                formatTime = DateOutputFormat.format(date24);
            }
        } catch (ParseException e) {
            // If parsing fails, formatTime stays null, so the date field is set to empty text.
            e.printStackTrace();
        }

        // get(0) means each file must carry at least one deviceInfoList entry.
        viewHolder.titleText.setText(this.recoverFiles.get(position).file.deviceInfoList.get(0).sDescription);
        viewHolder.dateText.setText(formatTime);
        // Formatter.formatFileSize turns the byte count into a short text with a unit suffix.
        String kilobyte = Formatter.formatFileSize(this.context, this.recoverFiles.get(position).file.size);
        viewHolder.sizeText.setText(kilobyte);

        // Set on every bind because views are recycled: the last row gets the bottom-edge
        // background and all others get the plain one.
        if (position == getCount() - 1) {
            viewHolder.rowLayout.setBackgroundResource(R.drawable.list_bg_bottom);
        } else {
            viewHolder.rowLayout.setBackgroundResource(R.drawable.list_bg);
        }

        // position is captured when the row is bound; after a removal, later rows keep their old
        // positions until the list is rebound.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logDebug("PPRecoverVideoListAdapter", "Click = " + position);
                // onRecoverFileSelected receives the item's own stored position field, not the
                // adapter row position.
                RecoverVideoListAdapter.SelectedItem recoverData = (RecoverVideoListAdapter.SelectedItem)RecoverFileAdapter.this.recoverFiles.get(position);
                recoverData.file.isSelected = false;
                RecoverFileAdapter.this.callback.onRecoverFileSelected(((RecoverVideoListAdapter.SelectedItem)RecoverFileAdapter.this.recoverFiles.get(position)).position, recoverData);
                // Removal happens after onRecoverFileSelected, so that call still sees the item in
                // the list. The adapter does not call notifyDataSetChanged itself.
                RecoverFileAdapter.this.recoverFiles.remove(position);
                RecoverFileAdapter.this.callback.onRecoverFilesChanged(RecoverFileAdapter.this.recoverFiles);
            }
        });

        return v;
    }

    class RecoverFileViewHolder {
        public TextView titleText = null;
        public TextView dateText = null;
        public TextView sizeText = null;
        public RelativeLayout rowLayout = null;
    }
}
