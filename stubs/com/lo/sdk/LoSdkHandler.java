// Stand-in for the lo SDK (com.lo.sdk), the host program that loads this plug-in and can't be had here.
// Only the members that the plug-in calls.
package com.lo.sdk;

import android.app.Activity;
import android.util.Log;
import android.widget.Button;
import android.widget.FrameLayout;

public abstract class LoSdkHandler {

	public abstract boolean onCreate_firstActivity(Activity activity, FrameLayout layout, Button button,
			LoMainApplication.INextActivity nextHandler);

	public abstract void onCreate_activity();

	public abstract void onCreate_application();

	public static void DebugLog(String msg) {
		Log.d(DataHelper.TAG, msg);
	}

	public static void DebugLogError(String msg) {
		Log.e(DataHelper.TAG, msg);
	}

	/**
	 * The value that the host gives this handler for name, "" when it gives none. In this stand-in
	 * the host's values are the Java system properties of the same name.
	 */
	public String getParame(String name) {
		return System.getProperty(name, "");
	}
}
