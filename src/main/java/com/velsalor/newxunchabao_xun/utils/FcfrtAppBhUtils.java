/*
 * Helps the app keep running in the background in two ways: it asks the system to exempt the app
 * from battery optimisation, and it opens the brand-specific auto-start or background management
 * screen. checkPhoneFirm maps Build.BRAND to a tag that the caller uses to pick one of the
 * go…Setting methods. Each of those tries known settings screens in order through showActivity and
 * falls back to the app's own system details page when none resolves. The brand and details
 * screens all open through start, which adds FLAG_ACTIVITY_NEW_TASK when the context is not an
 * Activity.
 */
package com.velsalor.newxunchabao_xun.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import java.util.Locale;

/**
 * Keeps the app running in the background: the battery optimisation exemption and each phone
 * maker's own auto-start / background settings page.
 */
public class FcfrtAppBhUtils {
    //请求忽略电池优化的 requestCode，宿主在 onActivityResult 里处理
    private static final int REQUEST_IGNORE_BATTERY_CODE = 3828;

    /**
     * Below API 23 there is no battery optimisation, so the app is reported as already exempt.
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static void requestIgnoreBatteryOptimizations(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // The package: URI limits the system request to this app.
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // From an Activity, the outcome returns to its onActivityResult with
        // REQUEST_IGNORE_BATTERY_CODE; from any other context no result comes back and the
        // new-task flag is required.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_IGNORE_BATTERY_CODE);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    //手机厂商
    public static String checkPhoneFirm() {
        // Lower-cased with Locale.ROOT so the match does not change with the device language;
        // sub-brands share their parent's tag, and any other brand gives "".
        switch (Build.BRAND.toLowerCase(Locale.ROOT)) {
            case "huawei":
            case "honor":
                return "isHuawei";
            case "xiaomi":
            case "redmi":
                return "isXiaomi";
            case "oppo":
                return "isOppo";
            case "vivo":
                return "isVivo";
            case "meizu":
                return "isMeizu";
            case "samsung":
                return "isSamsung";
            case "letv":
                return "isLetv";
            case "smartisan":
                return "isSmartisan";
            default:
                return "";
        }
    }

    //华为 启动管理
    public static void goHuaweiSetting(Context context) {
        // && short-circuits, so the second component is tried only if the first does not resolve,
        // and the details page only if neither resolves.
        if (!showActivity(context, "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")
                && !showActivity(context, "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity")) {
            showAppDetails(context);
        }
    }

    //小米 自启动管理
    public static void goXiaomiSetting(Context context) {
        if (!showActivity(context, "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")) {
            showAppDetails(context);
        }
    }

    public static void goOPPOSetting(Context context) {
        // Launches the first of these packages that is installed, through its launcher entry
        // rather than a specific screen.
        if (!showActivity(context, "com.coloros.phonemanager")
                && !showActivity(context, "com.oppo.safe")
                && !showActivity(context, "com.coloros.oppoguardelf")
                && !showActivity(context, "com.coloros.safecenter")) {
            showAppDetails(context);
        }
    }

    public static void goVIVOSetting(Context context) {
        if (!showActivity(context, "com.iqoo.secure")) {
            showAppDetails(context);
        }
    }

    public static void goMeizuSetting(Context context) {
        if (!showActivity(context, "com.meizu.safe")) {
            showAppDetails(context);
        }
    }

    public static void goSamsungSetting(Context context) {
        if (!showActivity(context, "com.samsung.android.sm_cn") && !showActivity(context, "com.samsung.android.sm")) {
            showAppDetails(context);
        }
    }

    public static void goLetvSetting(Context context) {
        if (!showActivity(context, "com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")) {
            showAppDetails(context);
        }
    }

    public static void goSmartisanSetting(Context context) {
        if (!showActivity(context, "com.smartisanos.security")) {
            showAppDetails(context);
        }
    }

    //打开某个应用的启动页，没有该应用时返回 false
    private static boolean showActivity(Context context, String packageName) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, which is how a missing brand tool is detected.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        start(context, intent);
        return true;
    }

    private static boolean showActivity(Context context, String packageName, String activityName) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, activityName));
        // Checks that the explicit component exists before starting it, so a missing screen
        // returns false instead of throwing ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        start(context, intent);
        return true;
    }

    //本应用的系统详情页
    private static void showAppDetails(Context context) {
        // The standard settings screen for this package, used when no brand screen resolves.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
