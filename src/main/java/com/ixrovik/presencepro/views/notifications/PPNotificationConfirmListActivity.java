/*
 * Loads every stored notification row that has a non-empty message, sorts the rows by
 * PPNotificationMessage's own ordering, reverses them, and shows them in a list. Tapping an item
 * opens its full text; confirming deletes that row from the store by its time value and drops it
 * from the list, while the clear button wipes the store and the list together. Whenever the list
 * becomes empty, the app's system notifications are cancelled and an empty-state label replaces
 * the list. The screen finishes itself on pause, so each visit rereads the database.
 */
package com.ixrovik.presencepro.views.notifications;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.adapters.NotificationMessageAdapter;
import com.ixrovik.presencepro.util.IntentExtras;
import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.views.PPIntroActivity;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.models.PPNotificationMessage;
import com.ixrovik.virtuoso.settings.NotificationStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * This activity is to show the notifications and has a controller.
 * User can see all stored notifications and see the each notification content when the user clicks an item.
 */
public class PPNotificationConfirmListActivity extends Activity implements Comparator{
	private ArrayList<PPNotificationMessage> notifications = null;
	private ListView listView = null;
	private Button clearButton = null;
	private Button finishButton = null;
	private Button backButton = null;
	private View headerView = null;
	private Context context = null;
	private TextView emptyView = null;
	private NotificationMessageAdapter adapter = null;
	private SQLiteDatabase database = null;
	/**
	 * Static so the click handlers reach the same store; it is set afresh in each onCreate.
	 */
	private static NotificationStore notificationDb = null;
	NotificationManager notificationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notification_list);
		context = this;

		String sPrev = IntentExtras.getStringExtra(getIntent(), "previous");

		headerView = findViewById(R.id.notificationHeader);
		finishButton = (Button)headerView.findViewById(R.id.btn_finish);
		clearButton = (Button)headerView.findViewById(R.id.btn_clear);
		backButton = (Button)headerView.findViewById(R.id.btn_back);
		emptyView = (TextView)findViewById(R.id.tv_no_notifications);

		clearButton.setOnClickListener(clickListener);
		finishButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);

		// Opened from settings, the header shows Back, which just closes, instead of Finish, which
		// closes and starts the intro screen.
		if(sPrev != null && sPrev.equals("settings")){
			finishButton.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
		}

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		notifications = new ArrayList<PPNotificationMessage>();
		notificationDb = AppUtils.getNotificationStore(context);
		database = notificationDb.getDatabase();

		// Columns are read by index: 1 message, 2 date, 3 time; column 0 is not used.
		Cursor cursor = database.rawQuery("SELECT * FROM notification",null);
		while (cursor.moveToNext()) {
			PPNotificationMessage notificationMessage = new PPNotificationMessage();
			notificationMessage.setMessage(cursor.getString(1));
			notificationMessage.setDate(cursor.getString(2));
			notificationMessage.setTime(cursor.getString(3));

			Logger.logDebug("NotificationDB","Message = "+cursor.getString(1));
			Logger.logDebug("NotificationDB","Date = "+cursor.getString(2));
			Logger.logDebug("NotificationDB","Time = "+cursor.getString(3));

			if(notificationMessage.getMessage() != null && !notificationMessage.getMessage().isEmpty()){
				notifications.add(notificationMessage);
			}
		}
		cursor.close();
		// Collections.sort uses the elements' natural ordering, not this class's compare method;
		// reversing then flips that order.
		Collections.sort(notifications);
		Collections.reverse(notifications);

		adapter = new NotificationMessageAdapter(this, R.layout.notification_list_row, notifications);
		listView = (ListView)findViewById(R.id.list_notification);
		listView.setOnItemClickListener(itemClickListener);
		listView.setAdapter(adapter);

		// With nothing stored, leftover system notifications are cancelled so the tray matches the
		// empty list.
		if(notifications.size() == 0){
			notificationManager.cancelAll();
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		// Finishing here means a returning user gets a new instance that reloads the list from the
		// database.
		finish();
	}

	@Override
	public void onResume(){
		super.onResume();
		// Replaces the adapter set in onCreate with a new one over the same list.
		adapter = new NotificationMessageAdapter(this, R.layout.notification_list_row, notifications);
		listView.setAdapter(adapter);
	}

	/*
	 * Listener for on Item Click
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		// position is final so the okay handler can use it after the dialog has been shown.
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			String message = notifications.get(position).getMessage();

			AlertDialog.Builder builder = new AlertDialog.Builder(PPNotificationConfirmListActivity.this);
			LayoutInflater inflater = getLayoutInflater();
			View dialoglayout = inflater.inflate(R.layout.gcm_dialog, null);

			TextView tv = (TextView) dialoglayout.findViewById(R.id.tv_message);
			tv.setText(message);

			builder.setView(dialoglayout);
			builder.setIcon(R.drawable.ic_rules_big);
			builder.setTitle("Notification Alert");
			builder.setCancelable(false)
			.setPositiveButton(getString(R.string.alert_common_okay), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The delete reads the item's time before remove(position) discards it;
					// reversing these two lines would delete by the next item's time.
					notificationDb.deleteByTime(notifications.get(position).getTime());
					notifications.remove(position);

					if(notifications.size() == 0){
						notificationManager.cancelAll();
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
					// Refreshes the list after the removal so the rows shift up.
					adapter.notifyDataSetChanged();

					dialog.dismiss();
				}
			});


			AlertDialog alert = builder.create();
			alert.show();
		}
	};

	/*
	 * Method for clear, finish, back
	 */	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@SuppressLint("NewApi")
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_finish:
				finish();
				// finish() only marks this screen to close, so the intro screen still starts.
				Intent intent = new Intent(PPNotificationConfirmListActivity.this, PPIntroActivity.class);				
				startActivity(intent);
				break;

			case R.id.btn_clear:
				// The store is wiped first, then the in-memory list, then every system
				// notification.
				notificationDb.deleteAll();
				notifications.removeAll(notifications);

				notifications.clear();
				adapter.notifyDataSetChanged();

				notificationManager.cancelAll();
				if(notifications.size() == 0){
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.btn_back:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/*
	 * Method to compare two string 
	 * 
	 */
	@Override
	public int compare(Object lhs, Object rhs) {
		// Casts both arguments to String, so any other type throws ClassCastException.
		return compareReversed((String) lhs, (String) rhs);
	}

	/*
	 * Method to reverse the order of compared strings
	 */
	public int compareReversed(String lhs, String rhs) {
		// Operands are swapped to give descending order: for "a" and "b" it returns
		// "b".compareTo("a"), a positive value, so "b" sorts first.
		return rhs.compareTo(lhs);
	}
}
