/*
 * Shows an agreement screen linking to the user agreement and privacy policy, then may request
 * storage and phone-state permissions before handing control back through MainHandler.gotoNext. On
 * API 23 and above the screen appears only while a permission in mPermissionList is missing;
 * agreeing stores a flag, then a 24-hour timestamp check chooses between continuing at once and
 * asking the system for the missing permissions. Below API 23 the screen always appears and
 * agreeing continues directly. MainHandler must set gotoNext, and may replace TAG and both page
 * addresses, before this activity starts, since these are static fields read here.
 */
package com.lo.Android_PFUPermission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lo.sdk.LoSdkHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import permissions.tools.CPResourceUtil;
import permissions.tools.CommonUtil;
import permissions.tools.ITipsResultCallback;
import permissions.tools.PermissionUtil;

public class PermissionUtilsActivity extends Activity
{
    /**
     * Tags the system permission request so onRequestPermissionsResult can recognise its answer.
     */
    private static final int REQUEST_PERMISSIONS_CODE       = 100;
    private static final String REQUEST_PERMISSION_TIME     = "requestPermissionTime";
    private static final int NOT_NOTICE                     = 2;
    private static final String IS_FIRST_ENTER_GAME         = "IsFirstEnterGame";
    private static final String SAVE_FILE_NAME              = "GameData";
    /**
     * Log tag; MainHandler overwrites it with DataHelper.TAG before starting this activity.
     */
    public static String TAG                                = "Android__Permission";
    /**
     * Filled by checkAndRequestPermissions with each permission from mPermissionList that is not
     * yet granted.
     */
    private List<String> mNeedRequestPMSList                = new ArrayList<>();
    private AlertDialog alertDialog;
    private AlertDialog mDialog;
    public static final  String permissionName_1                    = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String permissionName_2                     = Manifest.permission.READ_PHONE_STATE;
    /**
     * Permissions checked by isNeedShowTips and requested by checkAndRequestPermissions; the list
     * is public, static and mutable.
     */
    public static List<String> mPermissionList              = new ArrayList<String>(Arrays.asList(permissionName_1, permissionName_2));
    /**
     * Default page for the privacy-policy link; MainHandler replaces it when its "privacy"
     * parameter is neither empty nor "0".
     */
    public static String privacyPolicyUrl                   = "https://h5.gamesite.example/proto/all-privacy.html";
    /**
     * Default page for the user-agreement link; MainHandler replaces it when its "user" parameter
     * is neither empty nor "0".
     */
    public static String userAgreementUrl                   = "https://h5.gamesite.example/proto/all-agreement.html";

    private View m_tipsLayout;
    /**
     * Newest page overlay added by ShowWebPage; null until a page is opened and again after the
     * back key removes it.
     */
    private WebView m_webView;
    private Activity m_activity;
    private FrameLayout m_layout;

    /**
     * Milliseconds since the epoch, used by checkTime: prevTime holds the stored timestamp and
     * curTime the time of the current check.
     */
    private static long prevTime = 0;
    private static long curTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Any exception while building the screen skips it entirely and continues the launch
        // chain.
        try {
             // Layout and view ids are looked up by resource name at run time through
             // CPResourceUtil.
             setContentView(CPResourceUtil.getLayoutId(this, "permissions_tips_activity"));
            m_activity = this;
            // The decor view is the container that ShowWebPage adds its full-size WebView to.
            m_layout = (FrameLayout)getWindow().getDecorView();
            m_tipsLayout = m_activity.findViewById(CPResourceUtil.getId(m_activity, "tip_all"));
            initDialogs();

            Log.d(TAG, "onCreate--- Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
            // 大于22Android6.0(API = 23)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // Runtime permission requests exist only from API 23, so only this branch checks
                // and requests permissions.
                showTips();
            }
            else
            {
                showTips_lowVersion();
            }
        }
        catch (Exception e)
        {
           jumpToMainActivity();
        }
    }

    /**
     * Returns true when the stored timestamp lies less than limitTime seconds in the past;
     * otherwise it records now as the new timestamp and returns false. Example with limitTime
     * 86400: the limit is 86,400,000 ms, which fits in an int; a stored value one hour old gives a
     * difference of 3,600,000, which is smaller, so the result is true.
     */
    public boolean checkTime(int limitTime)
    {
        curTime = System.currentTimeMillis();

        // Reads the value under IS_FIRST_ENTER_GAME, the key setIsFirstEnterGame writes "1" to;
        // after that write prevTime is 1, the difference exceeds any limit, and the method returns
        // false and overwrites the key with the current time.
        prevTime = Long.parseLong(getRequestPermissionTime(m_activity, IS_FIRST_ENTER_GAME));
        Log.d(TAG, "checkTime--- limitTime = " + limitTime);
        Log.d(TAG, "checkTime--- curTime = " + curTime);
        Log.d(TAG, "checkTime--- prevTime = " + prevTime);
        // A stored value of zero or less counts as no earlier record and never returns true.
        if (prevTime > 0 && curTime - prevTime < limitTime * 1000)
        {
            return true;
        }

        // Starts a new window: the stored time becomes now, so a later call within limitTime
        // seconds returns true.
        prevTime = curTime;
        setRequestPermissionTime(this, IS_FIRST_ENTER_GAME, String.valueOf(prevTime));

        return false;
    }

    /**
     * If every permission is already granted, the agreement screen is skipped and only the 24-hour
     * check decides what happens; otherwise the decision waits for a button press in
     * showTipsContent.
     */
    private void showTips()
    {
        Log.d(TAG, "showTips");
        if (isNeedShowTips(this))
        {
            showTipsContent(new ITipsResultCallback() {
                @Override
                public void onResult(boolean isAgreed)
                {
                    Log.d(TAG, "showTips--- isAgreed = " + isAgreed);
                    if (isAgreed)
                    {
                        // The tips view may be absent from the layout, so it is hidden only when
                        // it was found.
                        if (m_tipsLayout != null)
                        {
                            m_tipsLayout.setVisibility(View.GONE);
                        }

                        // 缓存已经进入过游戏
                        setIsFirstEnterGame(PermissionUtilsActivity.this, IS_FIRST_ENTER_GAME, "1");
                        // 小于1天时间间隔，直接进入游戏
                        if (checkTime(24 * 60 * 60))
                        {
                            jumpToMainActivity();
                        }
                        else
                        {
                            // Outside the window the missing permissions are requested, and the
                            // chain continues from onRequestPermissionsResult.
                            checkAndRequestPermissions();
                        }                        
                    }
                        // 不同意
                    else
                    {
                        // Declining ends the activity and kills the process, so gotoNext is never
                        // called and the launch does not continue.
                        finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            });
        }
        else
        {
            // 小于1天时间间隔，直接进入游戏
            if (checkTime(24 * 60 * 60))
            {
                jumpToMainActivity();
            }
            else
            {
                checkAndRequestPermissions();
            }
        }
    }

    /**
     * Before API 23 permissions are granted at install time, so agreeing continues straight away
     * with no permission or time check, and declining only finishes this activity without killing
     * the process.
     */
    private void showTips_lowVersion()
    {
        Log.d(TAG, "showTips_lowVersion");
        showTipsContent(new ITipsResultCallback() {
            // Android 6以下版本
            @Override
            public void onResult(boolean isAgreed)
            {
                Log.d(TAG, "showTips_lowVersion--- isAgreed = " + isAgreed);
                if (isAgreed)
                {
                    // 缓存已经进入过游戏
                    setIsFirstEnterGame(PermissionUtilsActivity.this, IS_FIRST_ENTER_GAME, "1");
                    jumpToMainActivity();
                }
                    // 不同意
                else
                {
                    finish();
                }
            }
        });
    }

    /**
     * True exactly when PermissionUtil.hasPermissions returns false for mPermissionList.
     */
    public static boolean isNeedShowTips(Context context){
		boolean needShow = !PermissionUtil.hasPermissions(context, mPermissionList);
        MainHandler.DebugLog("get is needShow tips:"+needShow);
		return needShow;
    }

    /**
     * Continues the launch chain through the callback MainHandler stored, then closes this screen,
     * so MainHandler must have set gotoNext first.
     */
    private void jumpToMainActivity(){
        Log.d(TAG, "jumpToMainActivity");
        MainHandler.gotoNext.Next();
        finish();
    }

    private void checkAndRequestPermissions() {
        Log.d(TAG, "checkAndRequestPermissions");
        // A null list leaves nothing to ask for, so the chain continues.
        if (mPermissionList == null)
        {
            jumpToMainActivity();
        }
        else
        {
            // Collects only the ungranted permissions so the system dialog asks for nothing
            // already held.
            for (String permission : mPermissionList) {
                if (!PermissionUtil.hasPermission(this, permission)) {
                    mNeedRequestPMSList.add(permission);
                }
            }
            if (mNeedRequestPMSList.size() == 0) {
                jumpToMainActivity();
            } else {
                // Asynchronous: the answer arrives in onRequestPermissionsResult tagged with
                // REQUEST_PERMISSIONS_CODE.
                ActivityCompat.requestPermissions(this, mNeedRequestPMSList.toArray(new String[0]), REQUEST_PERMISSIONS_CODE);
            }
        }
    }

    /**
     * Continues the launch chain for any answer to this activity's request, granted or denied;
     * grantResults is not inspected.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LoSdkHandler.DebugLog("result code: "+requestCode);
        if (requestCode == REQUEST_PERMISSIONS_CODE) {
            jumpToMainActivity();
        }
    }

    /**
     * Hides the status and navigation bars. From API 28 the work goes to openFullScreenModel;
     * earlier versions set a fixed flag set on the decor view, and versions before API 19 also add
     * the low-profile flag.
     */
    public void setHideVirtualKey() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            openFullScreenModel();
        } else {
            int uiOption;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else {
                uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }
            getWindow().getDecorView().setSystemUiVisibility(uiOption);
        }
    }

    /**
     * Extends the window into the display cutout on API 28 and above, then ORs the fullscreen and
     * immersive flags into the current system UI flags so those already set are kept.
     */
    public void openFullScreenModel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        int uiOption = getWindow().getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(uiOption);
    }

    /**
     * Persists one key-value pair in the "GameData" settings store through CommonUtil;
     * setRequestPermissionTime writes to the same store, and both callers here pass
     * IS_FIRST_ENTER_GAME as the key.
     */
    public static void setIsFirstEnterGame(Context context, String key, String value) {
        Log.d(TAG, "setIsFirstEnterGame --- key = " + key + " --- value = " + value);
        Map<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        CommonUtil.saveSettingNote(context, SAVE_FILE_NAME, map);
    }

    /**
     * Reads back a value written by setIsFirstEnterGame or setRequestPermissionTime from the same
     * store.
     */
    public static String getIsFirstEnterGame(Context context, String key) {
        String isFirstEnterGame = CommonUtil.getSettingNote(context, SAVE_FILE_NAME, key);
        Log.d(TAG, "getIsFirstEnterGame --- key = " + key + " --- isFirstEnterGame = " + isFirstEnterGame);
        return isFirstEnterGame;
    }

    /**
     * Instance counterpart of setIsFirstEnterGame; checkTime uses it to store the current time in
     * milliseconds as a decimal string.
     */
    public void setRequestPermissionTime(Context context, String key, String value) {
        Log.d(TAG, "setGetPermissionTime --- key = " + key + " --- value = " + value);
        Map<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        CommonUtil.saveSettingNote(context, SAVE_FILE_NAME, map);
    }

    /**
     * Returns the string checkTime parses with Long.parseLong, so a stored value that is not a
     * decimal number makes that parse throw NumberFormatException.
     */
    public String getRequestPermissionTime(Context context, String key) {
        String requestPermissionTime = CommonUtil.getSettingNote(context, SAVE_FILE_NAME, key);
        Log.d(TAG, "getGetPermissionTime --- key = " + key + " --- isFirstEnterGame = " + requestPermissionTime);
        return requestPermissionTime;
    }

    /**
     * Makes the tips view visible and assembles its text from string resources in a fixed order,
     * with the user-agreement and privacy-policy strings as clickable spans; the two buttons
     * report the choice to resultCallback, which decides what happens next.
     */
    private void showTipsContent(final ITipsResultCallback resultCallback)
    {
        Log.d(TAG, "showTipsContent");
        if (m_tipsLayout != null)
        {
            m_tipsLayout.setVisibility(View.VISIBLE);
        }

        SpannableString userAgreement = new SpannableString(getString(CPResourceUtil.getStringId(PermissionUtilsActivity.this, "tips_content_2")));
        // The span covers the whole string, so any tap on it opens the user-agreement page.
        userAgreement.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                ShowWebPage(userAgreementUrl);
            }
            @Override
            public void updateDrawState(TextPaint ds)
            {
                // Draws the link blue and without the default underline.
                ds.setColor(Color.BLUE);
                ds.setUnderlineText(false);
            }
        }, 0, userAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        SpannableString privacyPolicy = new SpannableString(getString(CPResourceUtil.getStringId(PermissionUtilsActivity.this, "tips_content_10")));
        privacyPolicy.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View view) {
			    ShowWebPage(privacyPolicyUrl);
			}

			@Override
			public void updateDrawState(TextPaint ds){
				ds.setColor(Color.BLUE);
				ds.setUnderlineText(false);
			}
		}, 0, privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        final TextView contentTextView = findViewById(CPResourceUtil.getId(this, "contentTextView"));
        contentTextView.setText(getString(CPResourceUtil.getStringId(PermissionUtilsActivity.this, "tips_content_4")));
        // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists from API 24; older versions
        // use the one-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            contentTextView.append(Html.fromHtml(getString(CPResourceUtil.getStringId(PermissionUtilsActivity.this, "tips_content_5")), Html.FROM_HTML_MODE_LEGACY));
            contentTextView.append(Html.fromHtml(getString(CPResourceUtil.getStringId(PermissionUtilsActivity.this, "tips_content_6")), Html.FROM_HTML_MODE_LEGACY));
            contentTextView.append(Html.fromHtml(getString(CPResourceUtil.getStringId(PermissionUtilsActivity.this, "tips_content_7")), Html.FROM_HTML_MODE_LEGACY));
        }else{
            contentTextView.append(Html.fromHtml(getString(CPResourceUtil.getStringId(PermissionUtilsActivity.this, "tips_content_5"))));
            contentTextView.append(Html.fromHtml(getString(CPResourceUtil.getStringId(PermissionUtilsActivity.this, "tips_content_6"))));
            contentTextView.append(Html.fromHtml(getString(CPResourceUtil.getStringId(PermissionUtilsActivity.this, "tips_content_7"))));
        }
        // The resulting order is parts 4, 5, 6, 7 and 8, then 1, the user-agreement link, 9, the
        // privacy-policy link and 3.
        contentTextView.append(getString(CPResourceUtil.getStringId(PermissionUtilsActivity.this, "tips_content_8")));
        contentTextView.append(getString(CPResourceUtil.getStringId(PermissionUtilsActivity.this, "tips_content_1")));
        contentTextView.append(userAgreement);
        contentTextView.append(getString(CPResourceUtil.getStringId(PermissionUtilsActivity.this, "tips_content_9")));
        contentTextView.append(privacyPolicy);
        contentTextView.append(getString(CPResourceUtil.getStringId(PermissionUtilsActivity.this, "tips_content_3")));
        // Without LinkMovementMethod the clickable spans would not receive taps.
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());

        Button disagreeBtn = findViewById(CPResourceUtil.getId(this, "disagreeBtn"));
        Button agreeBtn = findViewById(CPResourceUtil.getId(this, "agreeBtn"));

        disagreeBtn.setClickable(true);
        disagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "disagreeBtn");
                // With a null callback both buttons do nothing beyond logging.
                if (resultCallback != null)
                {
                    resultCallback.onResult(false);
                }
            }
        });

        agreeBtn.setClickable(true);
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "agreeBtn");
                if (resultCallback != null)
                {
                    resultCallback.onResult(true);
                }
            }
        });
    }



    /**
     * Posts to the UI thread a task that builds a new WebView with JavaScript, wide viewport and
     * zoom enabled, loads webUrl and adds it full size over the decor view; m_webView keeps only
     * the newest one, so onKeyDown can unwind only that overlay.
     */
    public void ShowWebPage(final String webUrl)
    {
        Log.d(TAG, "ShowWebPage --- webUrl = " + webUrl);

        m_activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                m_webView = new WebView(m_activity);
                WebSettings settings = m_webView.getSettings();
                settings.setJavaScriptEnabled(true); // 支持JavaScript
                settings.setDefaultTextEncodingName("UTF-8");
                settings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
                settings.setUseWideViewPort(true); // 支持任意比例缩放
                settings.setLoadWithOverviewMode(true); // 支持缩放至屏幕大小
                settings.setDefaultFontSize(40);
                settings.setBuiltInZoomControls(true);
                m_webView.setWebChromeClient(new WebChromeClient());
                m_webView.loadUrl(webUrl);
                Log.d(TAG, "setWebViewClient");
                m_webView.setWebViewClient(new WebViewClient()
                {
                    @Override
                       public void onPageStarted(WebView view, String url, Bitmap favicon)
                    {
                        Log.d(TAG, "onPageStarted --- url = " + url);
                        super.onPageStarted(view, url, favicon);
                    }

                    // Links followed inside the page reload in the same WebView through
                    // showLoadUrl; returning true tells the WebView the load was handled here.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url)
                    {
                        Log.d(TAG, "shouldOverrideUrlLoading--- url = " + url);
                        showLoadUrl(view, url);
                        return true;
                    }
                });

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                m_layout.addView(m_webView, params);
            }
        });
    }

    private void showLoadUrl(WebView view, String url) {
        Log.d(TAG, "showLoadUrl --- url = " + url);
        // Loads with an empty header map, adding no extra request headers.
        Map<String, String> extraHeaders = new HashMap<String, String>();
        view.loadUrl(url, extraHeaders);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is always consumed: it steps back in the overlay's history, removes the
        // overlay when no history is left, and does nothing when no overlay is open, so it never
        // closes this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (m_webView != null)
            {
                if (m_webView.canGoBack())
                {
                    m_webView.goBack();
                }
                else
                {
                    if (m_layout != null)
                    {
                        m_layout.removeView(m_webView);
                        m_webView = null;
                    }
                }
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds two dialogs: pressing the first one's button continues the launch chain, pressing the
     * second's asks for the permissions again through checkAndRequestPermissions.
     */
    public void initDialogs(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("申请权限")
                .setMessage("没有写入权限无法进入游戏")
                .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        jumpToMainActivity();
                    }
                });
        mDialog = builder.create();
        // A touch outside the dialog does not close it.
        mDialog.setCanceledOnTouchOutside(false);

        //弹窗
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("申请权限")
                .setMessage("没有写入权限无法进入游戏")
                .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (alertDialog != null && alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                        checkAndRequestPermissions();
                    }
                });
        alertDialog = builder1.create();
        alertDialog.setCanceledOnTouchOutside(false);
    }
}
