// Stand-in for the lo SDK (com.lo.sdk), the host program that loads this plug-in and can't be had here.
// Only the members that the plug-in calls.
package com.lo.sdk;

public class DataHelper {

	public static String TAG = "LoSdk";
}
