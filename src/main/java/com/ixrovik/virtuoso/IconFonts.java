package com.ixrovik.virtuoso;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixrovik.virtuoso.icons.IconFontLoader;
import com.ixrovik.virtuoso.listener.PresenceRestartListener;
import com.ixrovik.virtuoso.settings.AppSettings;
import com.ixrovik.virtuoso.settings.Logger;

/**
 * Process-wide state shared by the library and the app: the app name, the application context,
 * the icon font loader and the listener that restarts the app. initialize must run once at
 * startup, before any screen or manager reads these fields.
 */
public class IconFonts {

    private static final String TAG = IconFonts.class.getSimpleName();

    /**
     * "myplace" selects the MyPlace variant (its own preferences file and device list). Set by the
     * app before AppController is created; the default keeps AppController safe if it runs first.
     */
    public static String appName = "presence";
    public static String productName = null;

    /**
     * Set while the app restarts after a rejected API key. ResponseHandler drops every reply while
     * it is true.
     */
    public static boolean restarting = false;

    public static Context context = null;

    // Glyph maps and typefaces of the four icon fonts in assets/font
    public static IconFontLoader fontLoader = null;

    private static AppSettings settings = null;
    private static PresenceRestartListener restartListener = null;

    /**
     * Keeps the application context and the settings, and loads the icon fonts from assets.
     */
    public static void initialize(Context ctx, AppSettings appSettings) {
        context = ctx.getApplicationContext();
        settings = appSettings;
        fontLoader = new IconFontLoader(context);
    }

    public static void register(PresenceRestartListener listener) {
        restartListener = listener;
    }

    /**
     * Hands the restart to the registered listener. The restarting flag is cleared by a message
     * posted behind the replies already queued on the main thread, so those are still dropped but
     * the restarted screens get their replies again.
     */
    public static void restart(String className) {
        Logger.logDebug(TAG, "restart: " + className);
        if (restartListener != null) {
            restartListener.restartPresence(className);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                restarting = false;
            }
        });
    }

    /**
     * The saved login no longer works (refused or no answer): the user is signed out and the app
     * restarts, so the launcher goes on to the sign-in screen instead of trying the same login again.
     */
    public static void onLoginFailed(String className) {
        Logger.logError(TAG, "Login failed in " + className);
        settings.setLoggedIn(false);
        restart(className);
    }

    /**
     * The location and local camera values the library and the storybook screens read, kept in
     * the app settings.
     */
    public static class LocationPrefs {

        // Latitude, longitude and the local camera id are kept per user
        public static String getLocationKey() {
            return settings.getUserId();
        }

        public static void saveLatitude(String key, double latitude) {
            settings.setLatitude(key, latitude);
        }

        public static void saveLongitude(String key, double longitude) {
            settings.setLongitude(key, longitude);
        }

        public static String getLocationId() {
            return settings.getLocationId();
        }

        public static void setLocalCameraName(String name) {
            settings.setLocalCameraName(name);
        }

        // This phone's own camera device id for the user
        public static String getCameraDeviceId(String key) {
            return settings.getDeviceId(key);
        }

        public static String getBaseUrl() {
            return settings.getServerUrl();
        }

        // -1 when no scenario was picked for the device
        public static int getScenarioIndex(String deviceId) {
            return settings.getScenarioIndex(deviceId);
        }

        public static void setScenarioIndex(String deviceId, int index) {
            settings.setScenarioIndex(deviceId, index);
        }

        /**
         * True once a device scanned in the storybook flow has been registered, so that further
         * decodes of the same code do not register it again; the scanner clears it when it opens.
         */
        public static boolean isRegistrationDisabled() {
            return settings.isFlagSet("ppc.storybookDeviceRegistered");
        }

        public static void setDeviceRegistered(boolean registered) {
            settings.setFlag(registered, "ppc.storybookDeviceRegistered");
        }
    }
}
