/*
 * Shows the app's modal dialogs and status-bar notifications from static methods. The current
 * error, confirm, push-message and progress dialogs are kept in static fields so other code can
 * check or dismiss them. Private switch builders turn an alert code into a title and message. A
 * code a builder does not know yields false and nothing is shown, and the public wrappers also
 * catch any exception and report false. showNotification first records the message with a date and
 * time in the NotificationStore. It then posts it through NotificationHelper on Oreo and above, or
 * otherwise through a NotificationCompat builder whose tap opens an activity picked from the push
 * data.
 */
package com.ixrovik.presencepro;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixrovik.presencepro.util.Logger;
import com.ixrovik.presencepro.manager.NotificationHelper;
import com.ixrovik.presencepro.views.notifications.PPGCMUpgradeActivity;
import com.ixrovik.presencepro.views.notifications.PPNotificationConfirmListActivity;
import com.ixrovik.virtuoso.AppUtils;
import com.ixrovik.virtuoso.LoadingDialog;
import com.ixrovik.virtuoso.settings.StringUtils;
import com.ixrovik.virtuoso.settings.NotificationStore;
import com.ixrovik.virtuoso.requests.RequestManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogHelper {

    /**
     * These notification-building objects live in static fields and are overwritten by each
     * showNotification call on the pre-Oreo path.
     */
    private static NotificationCompat.Builder notificationBuilder;
    private static PendingIntent pendingIntent;
    private static NotificationManager notificationManager;
    private static Intent notificationIntent;
    private static TaskStackBuilder taskStackBuilder;

    public static AlertDialog errorDialog = null;
    public static AlertDialog confirmDialog = null;
    public static AlertDialog gcmDialog = null;
    public static LoadingDialog progressDialog = null;

    private static NotificationStore notificationStore = null;
    /**
     * Counts showNotification calls since the process started and doubles as the PendingIntent
     * request code.
     */
    public static int notificationCount = 0;

    /**
     * A new LoadingDialog is created only when none is held or the held one is hidden, so repeated
     * calls do not stack spinners.
     */
    public static void showProgress(Context context, boolean cancel) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = LoadingDialog.show(context, null, null, true, cancel, null);
        }
    }

    /**
     * The dialog is non-cancelable, so the Dismiss button is the only way out. Returns false when
     * the code is unknown or building throws, and in both cases nothing is shown.
     */
    public static boolean showAlert(Context context, int nAlertCode) {
        boolean bRet = false;

        try {
            AlertDialog.Builder dlg = new AlertDialog.Builder(context);
            dlg.setCancelable(false);
            dlg.setPositiveButton(R.string.dismiss, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            bRet = buildAlert(dlg, nAlertCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bRet;
    }

    public static boolean showMessageAlert(Context context, Message msg) {
        boolean bRet = false;
        try {
            AlertDialog.Builder dlg = new AlertDialog.Builder(context);
            dlg.setCancelable(false);
            dlg.setPositiveButton(R.string.dismiss, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // With no msg.obj nothing is shown and false is returned, because buildMessageAlert
            // may need obj as its fallback text.
            if (msg.obj != null) {
                bRet = buildMessageAlert(dlg, msg, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bRet;
    }

    /**
     * Same as showMessageAlert, except that the caller's listener is attached to the Dismiss
     * button and runs when the user closes the error.
     */
    public static boolean showMessageAlertWithListener(Context context, Message msg, DialogInterface.OnClickListener confirmDialog) {
        boolean bRet = false;

        try {
            AlertDialog.Builder dlg = new AlertDialog.Builder(context);
            dlg.setCancelable(false);
            dlg.setPositiveButton(R.string.dismiss, confirmDialog);
            if (msg.obj != null) {
                bRet = buildMessageAlert(dlg, msg, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bRet;
    }

    /**
     * Every code gets the generic error title, and codes 2 and 3 show that title with no message.
     * A code outside the listed cases returns false before create, so no dialog is built and
     * errorDialog keeps its previous value.
     */
    private static boolean buildAlert(AlertDialog.Builder dlg, int nAlertCode) {
        // 임시로 제목을 정해준다.
        dlg.setTitle(R.string.title_error);
        switch (nAlertCode) {
            case 2:
            case 3:
                // 아직 메시지 언급 없음
                break;
            case 4:
                dlg.setMessage(R.string.communication_error);
                break;
            case 5:
                dlg.setMessage(R.string.qrcode_corrupt);
                break;
            case 6:
                dlg.setMessage(R.string.err_msg_create_camera);
                break;
            case 8:
                dlg.setMessage(R.string.wrong_email_id);
                break;
            case 20:
                dlg.setMessage(R.string.err_msg_duplicate_user);
                break;
            default:
                return false;
        }
        errorDialog = dlg.create();
        errorDialog.show();

        return true;
    }

    /**
     * Always returns true: a known arg2 is shown by buildAlert, and any other code falls back to a
     * message built here. arg2 equal to RequestManager.ERROR_HTTP gets the communication error
     * text, and any other unlisted code shows msg.obj.toString().
     */
    private static boolean buildMessageAlert(AlertDialog.Builder dlg, Message msg, Context context) {
        if (!buildAlert(dlg, msg.arg2)) {
            // arg2에 해당하는 코드가 없다면은 obj에서 메시지를 끄집어 내와서 표현해준다.
            if (msg.arg2 == RequestManager.ERROR_HTTP) {
                dlg.setMessage(R.string.communication_error);
            } else {
                String sMsg = msg.obj.toString();
                dlg.setMessage(sMsg);
            }

            // show() creates and shows in one step and stores the result as errorDialog, just as
            // buildAlert does.
            errorDialog = dlg.show();
        }

        return true;
    }

    /**
     * Both buttons share one listener, which must tell them apart by its which argument.
     * m_DialogButton needs at least two labels; a shorter array throws inside the try, and the
     * method returns false with nothing shown.
     */
    public static boolean showButtonAlert(Context context, int nAlertCode, DialogInterface.OnClickListener clickOKListener, String[] m_DialogButton) {

        boolean bRet = false;

        try {
            AlertDialog.Builder dlg = new AlertDialog.Builder(context);
            dlg.setCancelable(false);
            dlg.setPositiveButton(m_DialogButton[0], clickOKListener);
            dlg.setNegativeButton(m_DialogButton[1], clickOKListener);
            bRet = buildConfirmDialog(dlg, nAlertCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bRet;
    }


    /**
     * Unlike showButtonAlert, the negative button is added only when a second label exists, so a
     * one-element array gives a single-button dialog.
     */
    public static boolean showMessageButtonAlert(Context context, int nAlertCode, String message, DialogInterface.OnClickListener clickOKListener, String[] m_DialogButton) {

        boolean bRet = false;

        try {
            AlertDialog.Builder dlg = new AlertDialog.Builder(context);
            dlg.setCancelable(false);
            dlg.setPositiveButton(m_DialogButton[0], clickOKListener);
            if (m_DialogButton.length > 1) {
                dlg.setNegativeButton(m_DialogButton[1], clickOKListener);
            }
            bRet = buildMessageDialog(dlg, nAlertCode, message);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bRet;
    }

    /**
     * Code 42 places message between the delete-gateway and paired-sensor texts with single
     * spaces, reading them from PPApp.appContext rather than the dialog's context. Code 43 shows
     * message unchanged, and any other code returns false and shows nothing.
     */
    private static boolean buildMessageDialog(AlertDialog.Builder dlg, int nAlertCode, String message) {
        switch (nAlertCode) {
            case 42:
                dlg.setMessage(PPApp.appContext.getResources().getString(R.string.delete_gateway_message) + " "
                        +message+ " " + PPApp.appContext.getResources().getString(R.string.paired_sensor_delete));
                break;
            case 43:
                dlg.setMessage(message);
                break;
            default:
                return false;
        }

        confirmDialog = dlg.create();
        confirmDialog.show();

        return true;
    }

    /**
     * Codes 30 to 32 set both a title and a message, while 40 and 41 set a message only; the
     * result replaces any earlier confirmDialog reference.
     */
    private static boolean buildConfirmDialog(AlertDialog.Builder dlg, int nAlertCode) {
        switch (nAlertCode) {
            case 30:
                dlg.setTitle(R.string.add_device);
                dlg.setMessage(R.string.add_device_msg);
                break;
            case 31:
                dlg.setTitle(R.string.rules_confirm_dialog_title);
                dlg.setMessage(R.string.rules_confirm_dialog_msg);
                break;
            case 32:
                dlg.setTitle(R.string.rules_edit_dialog_title);
                dlg.setMessage(R.string.rules_edit_dialog_msg);
                break;
            case 40:
                dlg.setMessage(R.string.delete_device);
                break;
            case 41:
                dlg.setMessage(R.string.delete_edit_rule);
                break;
            default:
                return false;
        }
        confirmDialog = dlg.create();
        confirmDialog.show();
        return true;
    }

    public static boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * The field is cleared even if dismiss throws, so the next showProgress always builds a fresh
     * dialog.
     */
    public static void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        progressDialog = null;
    }

    /**
     * Shows push text in the gcm_dialog layout with a fixed English title and the rules icon; the
     * dialog is non-cancelable and stays in gcmDialog until its OK button is pressed.
     */
    public static void showGcmDialog(final Context m_Context,String m_sNotificationMessage) {

        String m_sGcmMessage = m_sNotificationMessage;
        AlertDialog.Builder builder=new AlertDialog.Builder(m_Context);
        View m_DialogView= LayoutInflater.from(m_Context).inflate(R.layout.gcm_dialog,null);

        TextView tv_GcmMessage=(TextView)m_DialogView.findViewById(R.id.tv_message);
        tv_GcmMessage.setText(m_sGcmMessage);

        builder.setView(m_DialogView);
        builder.setIcon(R.drawable.ic_rules_big);
        builder.setTitle("Notification Alert");

        builder.setCancelable(false)
                .setPositiveButton(m_Context.getString(R.string.alert_common_okay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismisses the dialog passed in, and clears the field only if it still
                        // refers to that dialog.
                        dialog.dismiss();
                        if (gcmDialog == dialog) {
                            gcmDialog = null;
                        }
                    }
                });

        gcmDialog = builder.create();
        gcmDialog.show();

    }

    /**
     * Same as showGcmDialog without the icon and title. Both methods share the gcmDialog field, so
     * a newer dialog replaces the reference, and pressing OK on an older one leaves that reference
     * untouched.
     */
    public static void showGcmDialogNoTitle(final Context m_Context,String m_sNotificationMessage) {

        String m_sGcmMessage = m_sNotificationMessage;
        AlertDialog.Builder builder=new AlertDialog.Builder(m_Context);
        View m_DialogView= LayoutInflater.from(m_Context).inflate(R.layout.gcm_dialog, null);

        TextView tv_GcmMessage=(TextView)m_DialogView.findViewById(R.id.tv_message);
        tv_GcmMessage.setText(m_sGcmMessage);

        builder.setView(m_DialogView);

        builder.setCancelable(false)
                .setPositiveButton(m_Context.getString(R.string.alert_common_okay), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (gcmDialog == dialog) {
                            gcmDialog = null;
                        }
                    }
                });

        gcmDialog = builder.create();
        gcmDialog.show();

    }

    public static void showNotification(final Context m_Context,String m_sNotificationMessage, boolean isPowerOn, Bundle data) {

        // Incremented before anything else so that each call gets a new request code below.
        notificationCount++;
        String sGcmMessage = m_sNotificationMessage;

        long when = Calendar.getInstance().getTimeInMillis();
        // Both formatters use the default locale and time zone; the first gives a display date,
        // the second a sortable timestamp, and both are saved with the message.
        SimpleDateFormat formatter1 = new SimpleDateFormat("EEE MMM dd, yyyy");
        String dateString = formatter1.format(new Date(when));
        Logger.logDebug("PPCommonDlg", "Date Notification = " + dateString);

        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String timeString = formatter2.format(new Date(when));
        Logger.logDebug("PPCommonDlg", "Time Notification = " + timeString);

        notificationStore = AppUtils.getNotificationStore(m_Context);
        notificationStore.addNotification(sGcmMessage, dateString, timeString);

        // From Oreo on, posting goes through NotificationHelper, and the data bundle and
        // tap-target logic below are not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.showNotification(m_Context, 1, "message", m_Context.getString(R.string.app_name), sGcmMessage);
        }else {
            notificationBuilder = new NotificationCompat.Builder(m_Context);
            notificationBuilder.setWhen(when);
            notificationBuilder.setContentTitle(m_Context.getResources().getString(R.string.app_name));
            notificationBuilder.setContentText(sGcmMessage);
            notificationBuilder.setTicker(m_sNotificationMessage);
            notificationBuilder.setSmallIcon(R.drawable.app_logo_badge);

            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

            // The task stack builder adds the target activity's declared parent chain, so Back
            // from the opened screen goes to its parents instead of leaving the app.
            taskStackBuilder = TaskStackBuilder.create(m_Context);

            // type is parsed with parseInt, so it must be numeric text or parseInt throws. Type 16
            // with non-empty info JSON opens PPGCMUpgradeActivity; for example, info holding
            // deviceId A1 passes A1 plus isPush true. A missing type counts as 0 and, like any
            // other type or type 16 without info, opens PPNotificationConfirmListActivity.
            if (data != null) {
                String info = data.getString("info");
                String type = data.getString("type");
                int iType = 0;
                if (!StringUtils.isEmpty(type)) {
                    iType = Integer.parseInt(type);
                }

                if (iType == 16 && !StringUtils.isEmpty(info)) {
                    try {
                        JSONObject jsonObj = new JSONObject(info);
                        String deviceId = jsonObj.optString("deviceId");

                        taskStackBuilder.addParentStack(PPGCMUpgradeActivity.class);
                        notificationIntent = new Intent(m_Context, PPGCMUpgradeActivity.class);
                        notificationIntent.putExtra("deviceId", deviceId);
                        notificationIntent.putExtra("isPush", true);
                    } catch (JSONException e) {
                        Logger.logDebug("PPCommonDlg", "Json formar error");
                    }
                } else {
                    taskStackBuilder.addParentStack(PPNotificationConfirmListActivity.class);
                    notificationIntent = new Intent(m_Context, PPNotificationConfirmListActivity.class);
                }
            } else {
                taskStackBuilder.addParentStack(PPNotificationConfirmListActivity.class);
                notificationIntent = new Intent(m_Context, PPNotificationConfirmListActivity.class);
            }

            taskStackBuilder.addNextIntent(notificationIntent);
            // FLAG_UPDATE_CURRENT refreshes extras on a matching PendingIntent. Using the
            // ever-growing count as the request code keeps each call's intent separate, so an
            // earlier notification's extras are not overwritten.
            pendingIntent = taskStackBuilder.getPendingIntent(notificationCount, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder.setContentIntent(pendingIntent);

            notificationManager = (NotificationManager) m_Context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // A fixed id of 0 means each new notification replaces the one already shown rather
            // than adding another.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }
}
