package com.ixrovik.presencepro.util;

import android.content.Intent;
import android.os.Bundle;

/**
 * Each getter catches any exception, including the one from a null intent, prints it and falls
 * back to its default.
 */
public class IntentExtras
{
	private static final String TAG = IntentExtras.class.getSimpleName();

	/**
	 * Safe retrieval of Strings from a given Intent Bundle.<br>
	 * If the bundle is NULL, or if the requested <code>key</code> is not found, a default empty String <code>""</code>
	 * will be returned<br> instead of <code>NULL</code>, thus preventing null bundle and potential null pointer exceptions.
	 *
	 * @param intent    The intent to extract the content from. Cannot be <code>NULL</code>
	 * @param key       The key of the requested String value
	 *
	 * @return The retrieved String (via a <code>get</code> method of a valid Bundle returned by the given Intent),
	 *         or an empty String literal: <code>""</code>
	 */
	public static String getStringExtra(Intent intent, final String key) {
		try{
			Bundle bundle = intent.getExtras();
			// A key that is present but maps to null, or to a value that is not a String, returns
			// null here, not "".
			if (bundle != null && bundle.containsKey(key)) {
				return bundle.getString(key);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// The empty string covers a missing bundle, a missing key and any thrown exception.
		return "";
	}


	/**
	 * Safe retrieval of Integers from a given Intent Bundle.<br>
	 * If the bundle is NULL, or if the requested <code>key</code> is not found, the given default value is returned
	 * instead of <code>NULL</code>, thus preventing null bundle and potential null pointer exceptions.
	 *
	 * @param intent    The intent to extract the content from. Cannot be <code>NULL</code>
	 * @param key       The key of the requested Integer value
	 * @param default_value Optional default value, to return if/when key is not found or bundle is NULL
	 *
	 * @return The retrieved Integer (via a <code>get</code> method of a valid Bundle returned by the given Intent),
	 *         or the given {@code default_value} param.
	 */
	public static int getIntExtra(Intent intent, final String key, final int default_value) {

		int value = default_value;
		try {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Bundle.getInt returns default_value both for a missing key and for a value of
				// another type.
				value = bundle.getInt(key, default_value);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return value;
	}

	/**
	 * Safe retrieval of Booleans from a given Intent Bundle.<br>
	 * If the bundle is NULL, or if the requested <code>key</code> is not found, the given default value is returned
	 * instead of <code>NULL</code>, thus preventing null bundle and potential null pointer exceptions.
	 *
	 * @param intent    The intent to extract the content from. Cannot be <code>NULL</code>
	 * @param key       The key of the requested Boolean value
	 * @param default_value Optional default value, to return if/when key is not found or bundle is NULL
	 *
	 * @return The retrieved Boolean (via a <code>get</code> method of a valid Bundle returned by the given Intent),
	 *         or the given {@code default_value} param.
	 */
	public static boolean getBooleanExtra(Intent intent, final String key, final boolean default_value) {

		boolean value = default_value;
		try {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// As with getInt, a missing key or a value of another type yields default_value.
				value = bundle.getBoolean(key, default_value);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return value;
	}

	/**
	 * Safe check if a given Intent Bundle has a valid key.<br>
	 * If the bundle is NULL, or if the requested <code>key</code> is not found, <code>false</code> is returned
	 * instead of <code>NULL</code>, thus preventing null bundle and potential null pointer exceptions.
	 *
	 * @param intent    The intent to extract the content from. Cannot be <code>NULL</code>
	 * @param key       The key of the requested value
	 *
	 * @return <code>true</code> if the item was found<br> in the bundle.
	 *         <code>false</code> is returned when the Bundle or Key are invalid.
	 */
	public static boolean hasExtra(Intent intent, final String key){

		boolean hasKey = false;
		try {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// True even when the key maps to null.
				hasKey = bundle.containsKey(key);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return hasKey;
	}
}
