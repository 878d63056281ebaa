/*
 * Robolectric tests that launch PermissionUtilsActivity the way the host does, through
 * MainHandler. They check the consent text and its links, the web page overlay and the back key,
 * the agree and disagree paths, the permission request and its result, the stored request time and
 * the window flags. launch() replays the Intent that MainHandler started, so the screen always
 * gets exactly that Intent, and nextCalls counts how often the launch chain goes on. Settings are
 * read back through the screen's own static helpers against the GameData preferences file.
 */
package com.lo.Android_PFUPermission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import permissions.tools.CPResourceUtil;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsActivityTest {
    /**
     * The two permissions in the order the screen requests them; the request test compares arrays
     * in this order.
     */
    private static final String[] PERMISSIONS = {PermissionUtilsActivity.permissionName_1, PermissionUtilsActivity.permissionName_2};
    /** checkTime keeps its time under the same key as the first-enter flag. */
    private static final String FIRST_ENTER_KEY = "IsFirstEnterGame";
    private int nextCalls;

    /** Launches the way the lo SDK does: its first activity hands off through MainHandler. */
    private PermissionUtilsActivity launch() {
        // getNextStartedActivity on this activity returns the Intent MainHandler started, and the
        // screen is built from that Intent.
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        new MainHandler().onCreate_firstActivity(first, new FrameLayout(first), new Button(first), () -> nextCalls++);
        return Robolectric.buildActivity(PermissionUtilsActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
    }

    /**
     * Finds a view by its id name; if the name is unknown, getId gives 0 and findViewById returns
     * null.
     */
    private static <T extends View> T view(Activity activity, String name) {
        return activity.findViewById(CPResourceUtil.getId(activity, name));
    }

    private static String text(Activity activity, String name) {
        return activity.getString(CPResourceUtil.getStringId(activity, name));
    }

    /**
     * After this, ContextCompat checks in the screen report both permissions as granted.
     */
    private static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    @Test
    public void consentScreenShowsTextInReadingOrderWithTwoLinks() {
        PermissionUtilsActivity screen = launch();
        assertEquals(View.VISIBLE, view(screen, "tip_all").getVisibility());
        TextView content = view(screen, "contentTextView");
        // The expected text follows the screen's reading order, not the resource numbering: 4 as
        // plain text, then 5 to 7 parsed as HTML, then the rest as plain text.
        StringBuilder expected = new StringBuilder(text(screen, "tips_content_4"));
        for (String html : new String[] {"tips_content_5", "tips_content_6", "tips_content_7"}) {
            expected.append(Html.fromHtml(text(screen, html), Html.FROM_HTML_MODE_LEGACY));
        }
        for (String plain : new String[] {"tips_content_8", "tips_content_1", "tips_content_2", "tips_content_9", "tips_content_10", "tips_content_3"}) {
            expected.append(text(screen, plain));
        }
        assertEquals(expected.toString(), content.getText().toString());
        // No raw tag may remain, which shows the HTML parts were parsed, not appended as source.
        assertFalse(content.getText().toString().contains("<"));
        // Exactly two clickable spans; the next test shows that the second one opens the privacy
        // policy.
        assertEquals(2, ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class).length);
        // Without LinkMovementMethod a TextView doesn't pass taps on to its spans.
        assertTrue(content.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void linkOpensPageOverScreenAndBackClosesIt() {
        PermissionUtilsActivity screen = launch();
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        // The page a link opens is added at this index, and removing it brings the count back.
        int children = decor.getChildCount();
        // With no page open, back is consumed and the screen stays open; only a button answers the
        // consent.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertFalse(screen.isFinishing());

        TextView content = view(screen, "contentTextView");
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        links[1].onClick(content);
        WebView page = (WebView) decor.getChildAt(children);
        assertEquals(PermissionUtilsActivity.privacyPolicyUrl, shadowOf(page).getLastLoadedUrl());

        // The page's WebViewClient keeps navigation in the same WebView: it returns true and loads
        // the address itself.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.test/inner"));
        assertEquals("https://example.test/inner", shadowOf(page).getLastLoadedUrl());
        // While the page has history, back steps back in it and the page stays attached.
        shadowOf(page).setCanGoBack(true);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertEquals(children + 1, decor.getChildCount());

        // With no history left, back removes the page and still leaves the screen open.
        shadowOf(page).setCanGoBack(false);
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(children, decor.getChildCount());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void agreeingRequestsTheMissingPermissions() {
        PermissionUtilsActivity screen = launch();
        // Agreeing hides the tips layout, stores a value other than "0" under the first-enter key,
        // and requests both permissions with code 100, without yet continuing the launch.
        view(screen, "agreeBtn").performClick();
        assertEquals(View.GONE, view(screen, "tip_all").getVisibility());
        assertNotEquals("0", PermissionUtilsActivity.getIsFirstEnterGame(screen, FIRST_ENTER_KEY));
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        assertEquals(0, nextCalls);
    }

    @Test
    public void permissionResultContinuesOnlyForItsRequestCode() {
        PermissionUtilsActivity screen = launch();
        // A result with any other request code is ignored, even when everything is granted.
        screen.onRequestPermissionsResult(99, PERMISSIONS, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(0, nextCalls);
        assertFalse(screen.isFinishing());
        // Code 100 continues the launch and finishes the screen even when both permissions are
        // denied.
        screen.onRequestPermissionsResult(100, PERMISSIONS, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(1, nextCalls);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void disagreeingEndsTheProcess() {
        PermissionUtilsActivity screen = launch();
        // At the default SDK level, disagreeing finishes the screen and kills the process;
        // ShadowProcess records the kill instead of ending the test run.
        view(screen, "disagreeBtn").performClick();
        assertTrue(screen.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(0, nextCalls);
    }

    @Test
    public void grantedPermissionsSkipConsentAndTheDayWindowIsNotExtended() {
        // With both permissions granted, the screen skips consent: it stores a request time,
        // requests nothing, continues the launch once and finishes.
        grantAll();
        PermissionUtilsActivity screen = launch();
        String stored = screen.getRequestPermissionTime(screen, FIRST_ENTER_KEY);
        assertNotEquals("0", stored);
        assertNull(shadowOf(screen).getLastRequestedPermission());
        assertEquals(1, nextCalls);
        assertTrue(screen.isFinishing());

        // A time one second old lies within the day window, so the second launch leaves it
        // unchanged.
        String withinDay = String.valueOf(System.currentTimeMillis() - 1000);
        screen.setRequestPermissionTime(screen, FIRST_ENTER_KEY, withinDay);
        launch();
        assertEquals(2, nextCalls);
        assertEquals(withinDay, screen.getRequestPermissionTime(screen, FIRST_ENTER_KEY));

        // A time 25 hours old (90,000,000 ms back) lies outside the day window, so the next launch
        // stores a newer time, later than withinDay.
        screen.setRequestPermissionTime(screen, FIRST_ENTER_KEY, String.valueOf(System.currentTimeMillis() - 25 * 60 * 60 * 1000L));
        launch();
        assertTrue(Long.parseLong(screen.getRequestPermissionTime(screen, FIRST_ENTER_KEY)) > Long.parseLong(withinDay));
    }

    @Test
    public void belowApi23AgreeContinuesAndDisagreeOnlyFinishes() {
        // Forces SDK_INT to 22, below runtime permissions, so the screen takes its older path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        grantAll();
        PermissionUtilsActivity screen = launch();
        // Below API 23 the consent screen shows even though both permissions are granted.
        assertEquals(View.VISIBLE, view(screen, "tip_all").getVisibility());
        view(screen, "agreeBtn").performClick();
        // Agreeing stores "1" under the first-enter key and continues the launch at once, with no
        // request.
        assertEquals("1", PermissionUtilsActivity.getIsFirstEnterGame(screen, FIRST_ENTER_KEY));
        assertEquals(1, nextCalls);
        assertTrue(screen.isFinishing());

        screen = launch();
        // Here disagreeing only finishes the screen: the process lives and the chain doesn't go
        // on, so nextCalls stays 1 from the first launch.
        view(screen, "disagreeBtn").performClick();
        assertTrue(screen.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(1, nextCalls);
    }

    @Test
    public void hideVirtualKeyGoesFullScreenIntoTheCutout() {
        PermissionUtilsActivity screen = launch();
        // Expected: FLAG_FULLSCREEN, a layout that reaches into the cutout on the short edges, and
        // the four immersive system UI flags.
        screen.setHideVirtualKey();
        WindowManager.LayoutParams attributes = screen.getWindow().getAttributes();
        assertTrue((attributes.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, attributes.layoutInDisplayCutoutMode);
        int immersive = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // Masking with immersive checks only these four bits, so other flags on the decor can't
        // fail the test.
        assertEquals(immersive, screen.getWindow().getDecorView().getSystemUiVisibility() & immersive);
    }

    @Test
    public void storedSettingsRoundTripAndTipsFollowPermissions() {
        PermissionUtilsActivity screen = launch();
        // A key that was never saved reads back as "0".
        assertEquals("0", PermissionUtilsActivity.getIsFirstEnterGame(screen, "never"));
        PermissionUtilsActivity.setIsFirstEnterGame(screen, "key", "value");
        assertEquals("value", screen.getSharedPreferences("GameData", Context.MODE_PRIVATE).getString("key", null));
        assertEquals("value", PermissionUtilsActivity.getIsFirstEnterGame(screen, "key"));
        // isNeedShowTips stays true while either permission is missing; granting one of the two is
        // not enough.
        assertTrue(PermissionUtilsActivity.isNeedShowTips(screen));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS[0]);
        assertTrue(PermissionUtilsActivity.isNeedShowTips(screen));
        grantAll();
        assertFalse(PermissionUtilsActivity.isNeedShowTips(screen));
    }
}
