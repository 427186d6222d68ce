/*
 * Each instance shows one alert dialog built from the Message and Type intent extras, then
 * finishes when a button is pressed. A static list of live instances lets the dialog offer one
 * button that finishes every open alert once more than one is stacked. The static alertDialog
 * field points at the most recently shown dialog so isAlertShowing can be queried from elsewhere.
 * Type 7 alerts carrying a FieldID get a View button that opens the main screen at a media item.
 */
package com.ixrovik.presencepro.views.notifications;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.ixrovik.presencepro.PPApp;
import com.ixrovik.presencepro.PresenceActivity;
import com.ixrovik.presencepro.R;
import com.ixrovik.presencepro.fragments.PresenceNavigation;
import com.ixrovik.presencepro.util.IntentExtras;
import com.ixrovik.virtuoso.settings.StringUtils;

import java.util.ArrayList;

/**
 * GCM Alert: This class manages the alert messages; several open alerts can be dismissed together.
 *
 */
public class PPGCMAlertActivity extends Activity {
	private String message;
	private int type = 0;
	private String fieldId = null;

	/**
	 * Shared across instances and overwritten by each new alert; every button handler and
	 * onDestroy clear it only when it still points at their own dialog, so a newer alert's
	 * reference is not lost.
	 */
	public static AlertDialog alertDialog = null;
	private Context context;
	private AlertDialog ownDialog = null;
	private static ArrayList<Activity> activityStack = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ppgcmalert);

		Intent intent = getIntent();
		message = IntentExtras.getStringExtra(intent, "Message");
		type = IntentExtras.getIntExtra(intent, "Type", 0);
		// fieldId stays null for other types, which sends showAlert past the type 7 branch.
		if(type == 7)
			fieldId = IntentExtras.getStringExtra(intent, "FieldID");

		if(activityStack == null)
			activityStack = new ArrayList<Activity>();

		// Added before showAlert because its stack size check must count this instance: with one
		// earlier alert open the size is 2 and the dismiss-all variant is shown.
		activityStack.add(this);

		showAlert(message, type);
		// Kept per instance since the static field is replaced by the next alert; onDestroy needs
		// this reference to dismiss its own window.
		ownDialog = alertDialog;
		context = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(ownDialog != null && ownDialog.isShowing())
			ownDialog.dismiss();
		if(alertDialog == ownDialog)
			alertDialog = null;
		ownDialog = null;
		if(activityStack != null){
			activityStack.remove(this);
			// Dropping the empty list lets the next onCreate start a fresh one.
			if(activityStack.isEmpty())
				activityStack = null;
		}
	}

	/**
	 * Method which shows the alert dialog.
	 * @param message The message to be shown in the dialog. 
	 */
	private void showAlert(String message, int type){
		String btnSetup = getString(R.string.alert_common_okay);
		String btnDismiss = getString(R.string.dismiss_all);
		String btnView = getString(R.string.view_text);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_rules_big);
		builder.setTitle(PPApp.appContext.getString(R.string.presence_alert));
		builder.setMessage(message);
		// Type 7 with a FieldID wins over the stacking check, so such an alert keeps its View and
		// okay buttons even when other alerts are open.
		if(type == 7 && !StringUtils.isEmpty(fieldId)){
			builder.setCancelable(false)
			.setNegativeButton(btnView, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			        	   dialog.dismiss();
			                openPresenceActivity();
							if(alertDialog == dialog)
								alertDialog = null;
							finish();
			           }
			       })
			.setPositiveButton(btnSetup, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
					   dialog.dismiss();
					   if(alertDialog == dialog)
						   alertDialog = null;
					   finish();
		           }
		       });
			alertDialog = builder.create();
			alertDialog.show();
		}
		else if(activityStack.size() > 1){
			builder.setCancelable(false)
			.setNegativeButton(btnDismiss, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							if(alertDialog == dialog)
								alertDialog = null;
							// finish() only schedules destruction; each activity's onDestroy later
							// dismisses its own dialog and removes itself from the list.
							if(activityStack != null && !activityStack.isEmpty()){
								for (Activity act:activityStack)
									act.finish();
							}
			           }
			       });
			alertDialog = builder.create();
			alertDialog.show();
		}
		else{
			builder.setCancelable(false)
			.setPositiveButton(btnSetup, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
					   dialog.dismiss();
					   if(alertDialog == dialog)
						   alertDialog = null;
					   // Only the lone-alert okay button clears the pending-alert setting.
					   PPApp.appSettings.setAlertPending(false);
					   finish();
		           }
		       });
			alertDialog = builder.create();
			alertDialog.show();
		}
	}

	/**
	 * Method to indicate whether an alert is showing or not
	 * @return status of dialog showing or not
	 */
	public static boolean isAlertShowing(){
		if(alertDialog != null && alertDialog.isShowing())
			return true;
		else
			return false;
	}

	private void openPresenceActivity(){
		PresenceNavigation.openedFromVideoLink = true;
		Intent intent = new Intent(this, PresenceActivity.class);
		intent.putExtra("position", 3);
		intent.putExtra("mediaID", fieldId);
		startActivity(intent);
	}

}
