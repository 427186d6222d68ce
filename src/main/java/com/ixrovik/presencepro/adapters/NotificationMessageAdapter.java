/*
 * Backs a list view with notification messages, one row per message, showing the message text and
 * a display-formatted time. The caller supplies the row layout, which must contain the tv_message
 * and tv_time views. The list is held by reference, so rows show the caller's current list after
 * the adapter is told to refresh.
 */
package com.ixrovik.presencepro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrovik.presencepro.R;
import com.ixrovik.virtuoso.models.PPNotificationMessage;
import com.ixrovik.virtuoso.settings.StringUtils;

import java.util.ArrayList;

public class NotificationMessageAdapter extends BaseAdapter {

	Context context;
	ArrayList<PPNotificationMessage> messages;
	LayoutInflater inflater;
	int layoutResId;

	/**
	 * layoutResourceId is used only in getView, to inflate each new row.
	 */
	public NotificationMessageAdapter(Context context, int layoutResourceId,
                                      ArrayList<PPNotificationMessage> arraySrc) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.messages = arraySrc;
		this.layoutResId = layoutResourceId;
	}

	@Override
	public int getCount() {
		return this.messages.size();
	}

	@Override
	public Object getItem(int position) {
		return this.messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated; a recycled row is reused as it is, and both texts are
		// rewritten below so no text from its previous position remains.
		if (convertView == null) {
			convertView = inflater.inflate(layoutResId, parent, false);
		}

		TextView tvMessage = (TextView) convertView
				.findViewById(R.id.tv_message);
		tvMessage.setText(this.messages.get(position).getMessage());

		// The raw time string goes unchanged to StringUtils.formatDisplayTime, which produces the
		// displayed form.
		String sDate = this.messages.get(position).getTime();

		TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
		tvTime.setText(StringUtils.formatDisplayTime(sDate));

		return convertView;
	}
}
