/*
 * Robolectric tests of MainHandler.onCreate_firstActivity, the hook for the host's first activity.
 * When it succeeds, the hook starts PermissionUtilsActivity, keeps the next-step callback in
 * MainHandler.gotoNext and finishes the first activity without calling the callback. When the
 * start throws, it logs the failure and calls the callback at once. The hook also copies the host
 * parameters "privacy" and "user" into the screen's static link addresses, so restore resets both
 * the properties and those statics after each test.
 */
package com.lo.Android_PFUPermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lo.sdk.DataHelper;
import com.lo.sdk.LoMainApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainHandlerTest {
	private static final String PRIVACY = PermissionUtilsActivity.privacyPolicyUrl;
	private static final String USER = PermissionUtilsActivity.userAgreementUrl;
	private int nextCalls;
	/**
	 * JUnit makes a fresh instance for each test, so nextCalls starts at 0 in every test.
	 */
	private final LoMainApplication.INextActivity next = () -> nextCalls++;

	/** An activity whose start of another fails, as when the screen is missing from the manifest. */
	public static class RefusingActivity extends Activity {
		@Override
		public void startActivity(Intent intent) {
			// Makes every start fail the way an unregistered activity does.
			throw new ActivityNotFoundException("no screen");
		}
	}

	@After
	public void restore() {
		System.clearProperty("privacy");
		System.clearProperty("user");
		PermissionUtilsActivity.privacyPolicyUrl = PRIVACY;
		PermissionUtilsActivity.userAgreementUrl = USER;
	}

	private boolean handOff(Activity first) {
		return new MainHandler().onCreate_firstActivity(first, new FrameLayout(first), new Button(first), next);
	}

	@Test
	public void firstActivityHandsOffToPermissionScreen() {
		Activity first = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(handOff(first));
		// The callback is kept, not called, so the launch chain waits for the screen.
		assertSame(next, MainHandler.gotoNext);
		assertEquals(PermissionUtilsActivity.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());
		assertEquals(0, nextCalls);
	}

	@Test
	public void failedHandOffLogsAndContinuesTheLaunch() {
		Activity first = Robolectric.buildActivity(RefusingActivity.class).setup().get();
		assertFalse(handOff(first));
		assertEquals(1, nextCalls);
		assertFalse(first.isFinishing());
		// The logged line ends with the exception's message thrown by RefusingActivity.
		assertTrue(ShadowLog.getLogsForTag(DataHelper.TAG).stream()
				.anyMatch(log -> log.msg.equals("show permission activity filed:no screen")));
	}

	@Test
	public void sdkParametersReplaceLinkAddressesUnlessEmptyOrZero() {
		Activity first = Robolectric.buildActivity(Activity.class).setup().get();
		System.setProperty("privacy", "https://example.test/privacy");
		// "0" counts as no value, so the user address keeps its default.
		System.setProperty("user", "0");
		handOff(first);
		assertEquals("https://example.test/privacy", PermissionUtilsActivity.privacyPolicyUrl);
		assertEquals(USER, PermissionUtilsActivity.userAgreementUrl);

		// A cleared property reads as "", which leaves the address set earlier in place rather
		// than restoring the default.
		System.clearProperty("privacy");
		System.setProperty("user", "https://example.test/user");
		handOff(first);
		assertEquals("https://example.test/privacy", PermissionUtilsActivity.privacyPolicyUrl);
		assertEquals("https://example.test/user", PermissionUtilsActivity.userAgreementUrl);
	}
}
