/*
 * Returns the installed package's versionCode as a string, or "0" when the package manager can't
 * find the app's own package.
 */
package com.taldatec.merchant.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 版本号
 */
public class AppVersionUtils {

    public static String getVersionCode(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }
}
