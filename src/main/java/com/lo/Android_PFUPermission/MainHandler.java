/*
 * Replaces the first activity with the permission and agreement screen, passing it optional
 * privacy and user-agreement page addresses from SDK parameters, and keeps the next-step callback
 * in a static field for that screen to call when it finishes.
 */
package com.lo.Android_PFUPermission;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lo.sdk.DataHelper;
import com.lo.sdk.LoMainApplication;
import com.lo.sdk.LoSdkHandler;

public class MainHandler extends LoSdkHandler {

	static public LoMainApplication.INextActivity gotoNext;

	/*
	 * first activity
	 */
	@Override
	public boolean onCreate_firstActivity(Activity activity, FrameLayout layout, Button button,
				LoMainApplication.INextActivity nextHandler)
	{
		// Stored first, because PermissionUtilsActivity continues the launch chain by calling
		// gotoNext.Next().
		gotoNext = nextHandler;

		try {
			PermissionUtilsActivity.TAG = DataHelper.TAG;

			DebugLog("begin show permmision activety");

			// An empty value or "0" leaves the screen's default page address in place.
			String privacy = getParame("privacy");
			if(!privacy.isEmpty() && !privacy.equals("0"))
				PermissionUtilsActivity.privacyPolicyUrl = privacy;

			String user = getParame("user");
			if(!user.isEmpty() && !user.equals("0"))
				PermissionUtilsActivity.userAgreementUrl = user;

			Intent intent = new Intent(activity, PermissionUtilsActivity.class);
			activity.startActivity(intent);
			activity.finish();
			return true;
		} catch (Exception e) {
			DebugLogError("show permission activity filed:"+e.getMessage());
		}

		// Reached only after an exception, so the launch continues without the permission screen.
		nextHandler.Next();
		return false;
	}

	@Override
	public void onCreate_activity() {
	}

	@Override
	public void onCreate_application() {
	}

}
