/*
 * Keeps one process-wide AppController that holds the Context it was first created with and an
 * AppSettings built from it, plus user agent, unique id and model strings kept in static fields.
 * getInstance(Context) creates the instance once under a class lock. The no-argument getInstance
 * only returns what already exists. Construction runs init, which applies the logging flag and
 * chooses the settings name.
 */
package com.ixrovik.virtuoso;

import android.content.Context;

import com.ixrovik.virtuoso.settings.AppSettings;
import com.ixrovik.virtuoso.settings.Logger;

public class AppController {

	private static final String TAG = AppController.class.getSimpleName();
	private static AppController instance = null;

	public static boolean logEnabled = true;

	private static String userAgent = null;

	private static String uniqueId = null;
	private static String model = null;

	private AppSettings settings;
	private Context context;

	private AppController(Context context) {
		this.context = context;
		init();
	}

	public static AppController getInstance(Context context) {
		synchronized (AppController.class) {
			// A null context never creates the instance, so until a call with a non-null context
			// both getInstance methods return null.
			if (context != null)
				if (instance == null) {
					instance = new AppController(context);
				}
		}
		return instance;
	}

	public static AppController getInstance() {
		return instance;
	}

	private void init() {
		Logger.setEnabled(logEnabled);
        String nameSacredPref = "com.ixrovik.virtuoso";
        // When IconFonts.appName is "myplace", AppSettings is built with a different name from the
        // default one.
        if(IconFonts.appName.equals("myplace")){
            nameSacredPref = "com.ixrovik.virtuoso:myplace";
        }
		settings = new AppSettings(context, nameSacredPref);
	}

	public Context getContext() {
		return context;
	}

	public AppSettings getSettings() {
		return settings;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		AppController.userAgent = userAgent;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		AppController.uniqueId = uniqueId;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		AppController.model = model;
	}


}
