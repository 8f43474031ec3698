/*
 * Wraps runtime permission requests. requestPermissions checks each permission and asks the system
 * only for the missing ones. onRequestPermissionsResult is called from the activity's own result
 * callback with the same arguments; it sorts the reply into granted and denied lists and hands
 * them to every receiver that implements PermissionCallbacks. Receivers that don't implement it
 * are skipped without notice.
 */
package com.taldatec.merchant.annotation;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限请求, 结果交给实现 PermissionCallbacks 的接收者
 */
public class PermissionRequester {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * Asks for the permissions not yet granted. When all are granted already, the activity is told
     * at once. The rationale is not shown.
     */
    public static void requestPermissions(Activity activity, String rationale, int requestCode, String... perms) {
        // Only permissions not yet granted reach the system prompt. For example, asking for camera
        // and storage when camera is already granted prompts for storage alone.
        List<String> missing = new ArrayList<>();
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                missing.add(perm);
            }
        }
        if (missing.isEmpty()) {
            // With nothing missing, no system dialog appears, so the callback is made right here
            // with the full requested list. An activity without PermissionCallbacks hears nothing.
            if (activity instanceof PermissionCallbacks) {
                ((PermissionCallbacks) activity).onPermissionsGranted(requestCode, Arrays.asList(perms));
            }
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // grantResults is read in step with permissions. An empty reply, such as a cancelled
        // request gives, produces no callbacks at all.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        for (Object receiver : receivers) {
            if (!(receiver instanceof PermissionCallbacks)) {
                continue;
            }
            // Each callback runs only when its list is non-empty, so a mixed result triggers both,
            // granted first.
            if (!granted.isEmpty()) {
                ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
            }
        }
    }
}
