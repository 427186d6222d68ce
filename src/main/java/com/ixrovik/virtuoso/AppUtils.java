package com.ixrovik.virtuoso;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.ixrovik.virtuoso.settings.AppSettings;
import com.ixrovik.virtuoso.settings.Logger;
import com.ixrovik.virtuoso.settings.NotificationStore;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers about this device, the network, permissions and formatting. initialize must run
 * after IconFonts.initialize, whose application context the no-argument helpers use.
 */
public class AppUtils {

    private static final String TAG = AppUtils.class.getSimpleName();

    // Bundle of the monitoring app instance, matched by substring against the instances' bundles
    public static String bundleId = "com.ixrovik.myplacepro";

    public static String supportEmail = "support@homeapp.example";

    // Set while the app closes: screens then keep their handlers and skip the background check
    public static boolean appClosing = false;

    // Set to keep RemoteControlFragment.onPause from stopping its work
    public static boolean suppressPause = false;

    // Permissions the camera screens need
    private static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    // Least time between two retries of a failed request, and between two silent refreshes
    private static final long RETRY_INTERVAL_MS = 10000;
    private static final long SILENT_REFRESH_INTERVAL_MS = 10000;

    private static Context context = null;

    // The user's currency; null means the currency of the device's locale
    private static String currencyCode = null;

    private static long lastRetryTime = 0;

    private static NotificationStore notificationStore = null;

    public static void initialize() {
        context = IconFonts.context;
    }

    private static AppSettings getSettings() {
        return AppController.getInstance().getSettings();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * The name this phone's camera gets when it is registered, e.g. "Google Pixel 7".
     */
    public static String getDefaultDeviceName() {
        if (Build.MODEL.toLowerCase(Locale.US).startsWith(Build.MANUFACTURER.toLowerCase(Locale.US))) {
            return Build.MODEL;
        }
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAppId() {
        return context.getPackageName();
    }

    public static String getAppVersion(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * For example "presence/1.0 (Android 14; Google Pixel 7)".
     */
    public static String getUserAgent(Context ctx) {
        return IconFonts.appName + "/" + getAppVersion(ctx) + " (Android " + Build.VERSION.RELEASE + "; "
                + getDefaultDeviceName() + ")";
    }

    /**
     * This phone's own id: a UUID derived from Settings.Secure.ANDROID_ID, or from the build
     * information where the device has no ANDROID_ID. The same phone always gets the same id.
     */
    public static String getDeviceUuid(Context ctx) {
        String seed = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (seed == null || seed.isEmpty()) {
            seed = Build.MANUFACTURER + Build.MODEL + Build.FINGERPRINT;
        }
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * The id this phone is registered under as a camera of the signed-in user: "<uuid>::<userId>".
     */
    public static String getDeviceId(Context ctx) {
        return getDeviceUuid(ctx) + "::" + getSettings().getUserId();
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * A device that cannot place calls (a tablet without telephony) serves as a monitor only.
     */
    public static boolean isMonitorDevice(Context ctx) {
        return !ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean isTablet(Context ctx) {
        int size = ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isAppInstalled(Context ctx, String packageName) {
        try {
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True unless the process of the package runs in the foreground.
     */
    public static boolean isAppInBackground(Context ctx, String packageName) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(packageName)) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return true;
    }

    /**
     * Class name of the activity on top of the current task, or null.
     */
    public static String getTopActivity(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return null;
        }
        return tasks.get(0).topActivity.getClassName();
    }

    /**
     * Called on sign-out: drops the API key, so no later request runs in the old session, and
     * the user's currency.
     */
    public static void clearUserData() {
        getSettings().setApiKey(null);
        currencyCode = null;
        Logger.logDebug(TAG, "User data cleared");
    }

    /**
     * Text for an error code of a failed request (Message.arg2).
     */
    public static String getErrorMessage(int errorCode) {
        int textId;
        if (errorCode < 0) {
            textId = AppResources.StringIds.error_network;
        } else {
            switch (errorCode) {
                case 2:
                    textId = AppResources.StringIds.error_bad_api_key;
                    break;
                case 12:
                    textId = AppResources.StringIds.error_bad_credentials;
                    break;
                case 16:
                    textId = AppResources.StringIds.error_account_locked;
                    break;
                case 20:
                    textId = AppResources.StringIds.error_duplicate_user;
                    break;
                case 29:
                    textId = AppResources.StringIds.error_not_available;
                    break;
                default:
                    textId = AppResources.StringIds.error_unknown;
                    break;
            }
        }
        return context.getString(textId);
    }

    /**
     * A web page failed to load: tells the user that the server cannot be reached.
     */
    public static void handleWebViewError(Activity activity) {
        Toast.makeText(activity, getErrorMessage(-1), Toast.LENGTH_LONG).show();
    }

    public static int dpToPx(Context ctx, double dp) {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5);
    }

    /**
     * The store of the notifications received, one per process.
     */
    public static synchronized NotificationStore getNotificationStore(Context ctx) {
        if (notificationStore == null) {
            notificationStore = new NotificationStore(ctx.getApplicationContext());
        }
        return notificationStore;
    }

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * The camera permissions not yet granted; empty when all are.
     */
    public static String[] getMissingPermissions(Context ctx) {
        List<String> missing = new ArrayList<String>();
        for (String permission : CAMERA_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[missing.size()]);
    }

    /**
     * Date and time in the device's format, e.g. "Jan 5, 2024 3:04 PM".
     */
    public static String formatDate(Date date, Context ctx) {
        return DateFormat.getMediumDateFormat(ctx).format(date) + " " + DateFormat.getTimeFormat(ctx).format(date);
    }

    /**
     * For example "5 minutes ago"; empty for a null date.
     */
    public static String getTimeAgo(Date date, Context ctx) {
        if (date == null) {
            return "";
        }
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static String getRegionCode() {
        return Locale.getDefault().getCountry();
    }

    /**
     * The user's currency if one was set, else the currency of the device's locale, else null.
     */
    public static String getCurrencyCode() {
        if (currencyCode != null && !currencyCode.isEmpty()) {
            return currencyCode;
        }
        try {
            return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static void setCurrencyCode(String code) {
        currencyCode = code;
    }

    /**
     * Symbol of getCurrencyCode(), e.g. "$"; empty for an unknown code.
     */
    public static String getCurrencySymbol() {
        String code = getCurrencyCode();
        if (code == null) {
            return "";
        }
        try {
            return Currency.getInstance(code).getSymbol();
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /**
     * A failed request is retried only with a network, and at most once per RETRY_INTERVAL_MS, so
     * a server that keeps failing is not called in a loop.
     */
    public static boolean shouldRetryRequest() {
        long now = System.currentTimeMillis();
        if (!isNetworkAvailable() || now - lastRetryTime < RETRY_INTERVAL_MS) {
            return false;
        }
        lastRetryTime = now;
        return true;
    }

    public static boolean shouldSilentRefresh(long lastRefreshTime) {
        return System.currentTimeMillis() - lastRefreshTime >= SILENT_REFRESH_INTERVAL_MS;
    }

    /**
     * Adds the parameters every device web page gets: the user's language.
     */
    public static void appendUrlParams(StringBuilder url) {
        url.append(url.indexOf("?") < 0 ? "?" : "&");
        url.append("lang=");
        url.append(Locale.getDefault().getLanguage());
    }
}
