/*
 * Reads this app's versionName from the package manager.
 */
package com.velsalor.newxunchabao_xun.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    //当前版本名
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure is printed and returned as "".
            e.printStackTrace();
            return "";
        }
    }
}
