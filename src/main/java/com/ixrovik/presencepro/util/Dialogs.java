/*
 * Static helpers that build and show alert dialogs from a Context. Most use the support-library
 * AlertDialog styled with AlertDialogTheme; the last two use the framework AlertDialog. The
 * confirm and add-contact dialogs pass the button press to a ConfirmCallback and then dismiss. The
 * message dialogs hand the caller's listener straight to the button, and several are
 * non-cancelable, so only their button closes them.
 */
package com.ixrovik.presencepro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.ixrovik.presencepro.R;

public class Dialogs {

	/**
	 * onConfirm runs for the positive button and onCancel for the negative one; closing the dialog
	 * with back or an outside touch calls neither, since no cancel listener is set.
	 */
	public interface ConfirmCallback {
		void onConfirm();
		void onCancel();
	}

	/**
	 * titleId is a string resource; the dialog has no message, only the title and the confirm and
	 * cancel buttons.
	 */
	public static void showConfirmDialog(Context context, int titleId, final ConfirmCallback listener) {
		android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(context,R.style.AlertDialogTheme)
				.setTitle(titleId)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onConfirm();
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	public static void showAddContactDialog(Context context, boolean isPro, final ConfirmCallback listener) {
		// isPro only picks which message resource is shown; the buttons and callback are the same
		// either way.
		android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(context,R.style.AlertDialogTheme)
				.setTitle(R.string.place_contact_dialog_add_title)
				.setMessage(isPro ? R.string.place_contact_dialog_add_pro_message : R.string.place_contact_dialog_add_message)
				.setPositiveButton(R.string.rate_app_default_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onConfirm();
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.rate_app_not_now_reject, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
						dialog.dismiss();
					}
				})
				.create();
		dialog.show();
	}

	public static void showTitledMessageDialog(final Context context, int titleResourceId,int message, DialogInterface.OnClickListener actionListener) {
		android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(context, R.style.AlertDialogTheme);

		// message is a string resource id, not text; setCancelable(false) leaves the okay button
		// as the only way out, and the button still closes the dialog if actionListener is null.
		alertDialog.setMessage(message).setTitle(titleResourceId).setCancelable(false).setPositiveButton(R.string.alert_common_okay, actionListener);
		alertDialog.show();
	}

	public static void showMessageDialog(final Context context, String message, DialogInterface.OnClickListener actionListener) {
		android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(context, R.style.AlertDialogTheme);

		alertDialog.setMessage(message).setCancelable(false).setPositiveButton(R.string.dismiss, actionListener);
		alertDialog.show();
	}

	public static void showInfoDialog(final Context context, String title, String message) {

		android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(context, R.style.AlertDialogTheme);

		// The empty listener does nothing; the dialog still closes because AlertDialog dismisses
		// itself after a button click.
		alertDialog.setMessage(message).setTitle(title).setCancelable(false).setPositiveButton(R.string.alert_common_okay, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		alertDialog.show();
	}

	public static void showYesNoDialog(final Context context, String title, String message, DialogInterface.OnClickListener onYesListener, DialogInterface.OnClickListener onNoListener) {
		// Unlike the message dialogs, this one stays cancelable, so back or an outside touch can
		// close it without either listener running.
		android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(context, R.style.AlertDialogTheme)
				.setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.yes, onYesListener)
				.setNegativeButton(android.R.string.no, onNoListener);
		alertDialog.show();
	}

	public static void showResourceMessageDialog(final Context context, int messageId) {

		// Framework AlertDialog with no theme argument, so it takes the context's default dialog
		// theme rather than AlertDialogTheme.
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);
		alt_bld.setMessage(messageId).setCancelable(false).setPositiveButton(context.getString(R.string.dismiss), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		AlertDialog alert = alt_bld.create();
		alert.show();
	}

	public static void showAnotherLocationDialog(final Activity context, String message, String title) {
		// Needs an Activity for its layout inflater; the title and message go into the custom
		// layout's own text views, not the dialog's title and message.
		View view = context.getLayoutInflater().inflate(R.layout.dialog_another_location_device, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.title);
		tvTitle.setText(title);

		TextView tvMessage = (TextView) view.findViewById(R.id.message);
		tvMessage.setText(message);
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);
		alt_bld.setView(view).setCancelable(false).setPositiveButton(context.getString(R.string.dismiss), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		AlertDialog alert = alt_bld.create();
		alert.show();
	}
}
