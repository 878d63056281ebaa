package com.lo.Android_PFUPermission;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import permissions.tools.CPResourceUtil;

/**
 * The start: does the lo SDK's part of a launch under Robolectric, so that the consent screen
 * stands shown. Not part of the plain test run: mvn test -Dtest=LaunchExample -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

	@Test
	public void launch() {
		Activity first = Robolectric.buildActivity(Activity.class).setup().get();
		new MainHandler().onCreate_firstActivity(first, new FrameLayout(first), new Button(first),
				() -> System.out.println("lo SDK: the launch chain goes on"));
		Activity screen = Robolectric.buildActivity(PermissionUtilsActivity.class,
				shadowOf(first).getNextStartedActivity()).setup().get();
		TextView content = screen.findViewById(CPResourceUtil.getId(screen, "contentTextView"));
		System.out.println("Consent screen shown:\n" + content.getText());
		System.out.println("User agreement: " + PermissionUtilsActivity.userAgreementUrl);
		System.out.println("Privacy policy: " + PermissionUtilsActivity.privacyPolicyUrl);
	}
}
