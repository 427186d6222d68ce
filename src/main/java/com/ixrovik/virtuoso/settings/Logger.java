package com.ixrovik.virtuoso.settings;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Class which encapsulates the standard Android log facilities and secures it behind a
 * convenient switch which can be turned off globally to avoid the log pollution caused by
 * debug logs in Production environments. <p/>
 * NOTE: Embraces the logging framework available on Android. If you plan to use this
 * use the default verbosity levels available in the Log class, otherwise this wrapper
 * won't make much sense.
 */
public class Logger {


    /**
     * Switch that controls if the logging should take place at all.
     */
    public static boolean enabled = true;


    /**
     * Sets if deactivated or activated.
     *
     * @param bFlag true to enable
     */
    public static void setEnabled(boolean bFlag) {
        // Sets the Logger to enabled or disabled
        enabled = bFlag;
    }


    /**
     * Debug logging wrapper.
     *
     * @param strTag The log tag to include in the entry
     * @param strMsg The message to include with the entry
     * @param args   Arguments to format the message
     */
    public static void logDebug(String strTag, String strMsg, Object... args) {
        // Formatting runs only when arguments are passed, so a message holding a literal % and no
        // arguments is logged unchanged.
        if (enabled) {
            try {
                Log.d(strTag, strMsg != null && args.length > 0 ? String.format(strMsg, args) : strMsg);
            } catch (IllegalFormatException e) {
                // A pattern that does not match its arguments drops the entry and prints the stack
                // trace instead of throwing to the caller.
                e.printStackTrace();
            }
        }
    }


    /**
     * Error logging wrapper.
     *
     * @param strTag The log tag to include in the entry
     * @param strMsg The message to include with the entry
     * @param args   Arguments to format the message
     */
    public static void logError(String strTag, String strMsg, Object... args) {
        if (enabled) {
            try {
                // Same rule as logDebug: format only with arguments, and drop the entry on a bad
                // pattern.
                Log.e(strTag, strMsg != null && args.length > 0 ? String.format(strMsg, args) : strMsg);
            } catch (IllegalFormatException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Throwable Error logging wrapper.
     *
     * @param strTag The log tag to include in the entry
     * @param strMsg The message to include with the entry
     * @param thr    The corresponding Throwable that needs to be dumped as an Error in the logs
     */
    public static void logThrowable(String strTag, String strMsg, Throwable thr) {
        if (enabled) {
            // No formatting here. Log.e appends the throwable's stack trace to the message.
            Log.e(strTag, strMsg, thr);
        }
    }
}
