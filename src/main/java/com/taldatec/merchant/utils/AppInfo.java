/*
 * Reads facts about the running app and the device from Android system services: the application
 * label, the version name and the telephony device id.
 */
package com.taldatec.merchant.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

/**
 * 应用信息
 * 
 * 
 */
public class AppInfo {

	public static String getAppName(Context context){
		 PackageManager packageManager = null;
	        ApplicationInfo applicationInfo = null;
	        try {
	             packageManager = context.getPackageManager();
	            // Looks up the app's own package, and the flag value 0 requests no extra metadata.
	            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
	        } catch (PackageManager.NameNotFoundException e) {
	            applicationInfo = null;
	        }
	        return (String) packageManager.getApplicationLabel(applicationInfo);
	}
	
	public static String getVersionName(Context context) {
        // This value is returned unchanged when the package lookup fails.
        String versionName = "unKnown";
        try {
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }
	
	public static String getDeviceId(Context context) {
		// Requires the READ_PHONE_STATE permission at runtime.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
}
