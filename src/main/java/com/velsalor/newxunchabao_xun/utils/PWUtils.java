/*
 * Stateless helpers used across the screens: string checks that treat the text "null" as empty,
 * phone-number validation, toasts, window dimming, WebView defaults, unit conversion, the top
 * activity and a barcode scanner started by intent action. The methods are independent, and none
 * keeps state between calls.
 */
package com.velsalor.newxunchabao_xun.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.Toast;

import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens.
 */
public class PWUtils {
    /**
     * Eleven digits that start with 1, with a second digit from 3 to 9: "13912345678" matches,
     * while "12345678901" and "1391234567" do not.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    //扫码界面的 action，结果放在 "codedContent"
    private static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
    private static final int REQUEST_CODE_SCAN = 1;

    public static String getUUID() {
        // 32 lowercase hex characters: a random UUID with its four hyphens removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    //服务器返回的 null 也按空处理
    public static boolean isEmpty(String str) {
        // Only the exact lowercase "null" counts; "NULL" and " " count as content.
        return str == null || str.length() == 0 || "null".equals(str);
    }

    public static String getString(String str) {
        return isEmpty(str) ? "" : str;
    }

    public static boolean isMobile(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    public static void makeToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    //设置窗口背景透明度，弹窗时变暗
    public static void backgroundAlpha(float bgAlpha, Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The alpha applies to the whole window: 1.0 is opaque and 0.5 dims it, and the value
        // stays until it is set back.
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    public static void initWebSetting(WebSettings webSettings, Context context) {
        // JavaScript, DOM storage and database storage are on; file URLs may not read other files
        // or other origins, and HTTP content inside HTTPS pages is blocked.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        // LOAD_NO_CACHE fetches each page from the network, so server changes show at once but
        // nothing loads offline.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String calculateTime(int time) {
        return DateUtils.calculateTime(time);
    }

    public static int dip2px(Context context, int dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5,
        // truncated to 28 rather than 27.
        return (int) (dpValue * scale + 0.5f);
    }

    //当前在最上面的界面
    public static String getTopActivity(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for one task, the foreground one; an empty answer gives "".
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return "";
        }
        ComponentName top = tasks.get(0).topActivity;
        String name = top == null ? "" : top.getClassName();
        LogUtil.i("topActivity:" + name);
        return name;
    }

    //打开扫码，结果在 onActivityResult(1) 的 "codedContent" 里
    public static void Zxing(Activity activity, Context context, Intent intent) {
        // Replaces any action already on intent but keeps its extras, so callers can pass scanner
        // options through it.
        intent.setAction(SCAN_ACTION);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_SCAN);
        } catch (ActivityNotFoundException e) {
            // When no app handles the scan action, the user gets a toast instead of a crash.
            makeToast(context, "未找到扫码程序");
        }
    }
}
