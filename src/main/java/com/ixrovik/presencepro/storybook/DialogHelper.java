/*
 * Static helpers that build themed AlertDialog instances for plain messages, text entry and
 * single-choice lists, and manage one shared loading dialog. The loading dialog lives in a static
 * field, so showProgress, isProgressShowing and dismissProgress act on the same instance whichever
 * screen calls them. Calling dismissProgress when nothing is showing only resets the field.
 */
package com.ixrovik.presencepro.storybook;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixrovik.presencepro.storybook.listeners.TextInputListener;
import com.ixrovik.virtuoso.LoadingDialog;

public class DialogHelper {
    /**
     * This is null at first and again after dismissProgress. It can still point at a dialog the
     * user has cancelled, which is why every check also asks isShowing.
     */
    public static LoadingDialog progressDialog = null;

    public static void showProgress(Context context, boolean cancelable) {
        // A visible dialog is reused, so a second one is never stacked on top of it. In that case
        // the new context and cancelable flag are ignored. A cancelled or dismissed instance is
        // replaced with a new one.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = LoadingDialog.show(context, null, null, true, cancelable, null);
        }
    }

    public static boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public static void dismissProgress() {
        // Any exception from dismiss is printed and swallowed, so the field below is still
        // cleared.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        progressDialog = null;
    }

    public static void showMessage(Context context, int positiveResId, String message) {
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        // setCancelable(false) stops the back key and outside taps from closing the dialog, so the
        // positive button is the only way out.
        alt_bld.setMessage(message).setCancelable(false).setPositiveButton(positiveResId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The button only closes the dialog.
            }
        });
        alt_bld.show();
    }

    public static void showEditDialog(Context context, String title, String value, final TextInputListener listener) {
        final EditText input = new EditText(context);
        input.setText(value);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        // Done hands the edited text to the listener. Close has a null listener, so it just
        // dismisses the dialog without calling back.
        alt_bld.setTitle(title)
                .setView(input)
                .setPositiveButton(R.string.button_done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        listener.onTextEntered(input.getText().toString());
                    }
                })
                .setNegativeButton(R.string.button_close, null);
        AlertDialog dialog = alt_bld.create();
        dialog.show();
    }

    public static void showListDialogById(Context context, String[] items, int titleId, DialogInterface.OnClickListener chooiceListener) {
        AlertDialog.Builder ab = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        ab.setTitle(titleId);
        // A checked index of -1 starts with no row selected. Tapping a row passes its index to
        // chooiceListener and leaves the dialog open, so the listener has to dismiss it.
        ab.setSingleChoiceItems(items, -1, chooiceListener);
        ab.show();
    }

    public static void showListDialogByTitle(Context context, String[] items, String title, DialogInterface.OnClickListener chooiceListener) {
        AlertDialog.Builder ab = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        // Works the same as showListDialogById, but the title is given as a string instead of a
        // resource id.
        ab.setTitle(title);
        ab.setSingleChoiceItems(items, -1, chooiceListener);
        ab.show();
    }


}
