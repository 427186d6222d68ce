package com.ixrovik.presencepro.util;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * All output depends on the single static enabled flag, which is shared by every caller.
 */
public class Logger {

	//########################################
	// Class Members
	//########################################
	public static boolean enabled = true;
	
	//########################################
	// Class Method
	//########################################
	
	public static void setEnabled(boolean bflag) {
		enabled = bflag;
	}
	
	/**
	 * debug message
	 * @param strTag    tag
	 * @param strMsg    debug message 
	 */
	public static void logDebug(String strTag, String strMsg, Object... args) {
		
		try {
			if (enabled) {
				// Formats only when arguments are given, so a message containing a literal % and
				// no args is logged unchanged.
				if (strMsg != null && args.length > 0) {
					strMsg = String.format(strMsg, args);
				}
				Log.d(strTag, strMsg);
			}
		}
		catch (IllegalFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * error message
	 * @param strTag    tag
	 * @param strMsg    error message
	 */
	public static void logError(String strTag, String strMsg, Object... args) {
		
		try {
			if (enabled) {
				if (strMsg != null && args.length > 0) {
					strMsg =String.format(strMsg, args);
				}	
				Log.e(strTag, strMsg);
			}
		}
		catch (IllegalFormatException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * exception message
	 * @param strTag    tag
	 * @param strMsg    error message
	 * @param tr        exception object
	 */
	public static void logException(String strTag, String strMsg, Throwable tr) {
		// No formatting here; strMsg is logged as given.
		if (enabled) {
			Log.e(strTag, strMsg, tr);
		}
	}
	
}
