/*
 * Base screen that wraps each subclass's layout inside a shared container with a toolbar, asks for
 * the permissions a subclass opts into, and pushes itself onto the activity stack in onCreate.
 * Subclass content goes into baseContainer through the setContentView overrides, and findViewById
 * searches that wrapper tree. onStop and onResume work together through gestureCheckSkipped: a
 * stop while no process of the app is in the foreground arms the flag, and the next resume opens
 * GestureCheckActivity if a gesture is set. Hook methods with default results let subclasses
 * switch on permissions and switch off the gesture check.
 */
package com.taldatec.merchant;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.taldatec.merchant.activity.GestureCheckActivity;
import com.taldatec.merchant.annotation.PermissionRequester;
import com.taldatec.merchant.utils.ActivityStack;
import com.taldatec.merchant.view.LoadingDialog;
import com.taldatec.merchant.view.lock.GestureLockManager;

import java.util.List;

public class BaseActivity extends AppCompatActivity implements PermissionRequester.PermissionCallbacks {

    private View rootView;
    protected FrameLayout baseContainer;
    public LoadingDialog progressDialog;
    protected Toolbar toolbar;
    protected View toolbarProgress;
    protected ActivityStack activityStack;
    protected View contentView;
    /**
     * Starts true, so the first resume after creation never opens the gesture check; only onStop
     * clears it, and onResume sets it back once it has acted on it.
     */
    private boolean gestureCheckSkipped = true;

    private void initViews() {
        // Inflated with no parent so it can later be handed whole to super.setContentView; until
        // this runs, rootView is null and the findViewById override cannot be used.
        rootView = getLayoutInflater().inflate(R.layout.base_container, null);
        baseContainer = rootView.findViewById(R.id.base_activity_container);
        toolbar = rootView.findViewById(R.id.base_toolbar);
        toolbarProgress = rootView.findViewById(R.id.base_toolbar_center_progress);
        // The toolbar is made the action bar here so the getSupportActionBar calls on the next
        // lines act on it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    protected void setToolbarTitle(CharSequence title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Any refused request closes the screen, whatever its request code.
        finish();
    }

    @Override
    public View findViewById(int id) {
        // Searches only the wrapper tree built in initViews, which holds the toolbar and any
        // content added by setContentView; a call before onCreate reaches initViews fails because
        // rootView is still null.
        return rootView.findViewById(id);
    }

    protected boolean needsLocationPermission() {
        return false;
    }

    protected boolean needsPhoneStatePermission() {
        return false;
    }

    protected boolean needsStoragePermission() {
        return false;
    }

    /**
     * Each opted-in group goes to PermissionRequester with its own request code: 124 for location,
     * 126 for phone state and 129 for storage. The two location permissions are requested in
     * separate calls that share code 124.
     */
    public void requestRequiredPermissions() {
        if (needsLocationPermission()) {
            PermissionRequester.requestPermissions(this, "", 124, Manifest.permission.ACCESS_COARSE_LOCATION);
            PermissionRequester.requestPermissions(this, "", 124, Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (needsPhoneStatePermission()) {
            PermissionRequester.requestPermissions(this, "", 126, Manifest.permission.READ_PHONE_STATE);
        }
        if (needsStoragePermission()) {
            PermissionRequester.requestPermissions(this, "", 129, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    protected void resetToolbar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestRequiredPermissions();
        progressDialog = new LoadingDialog(this);
        // setCancelable(false) keeps the user from cancelling the loading dialog, so it has to be
        // dismissed from code.
        progressDialog.setCancelable(false);
        // This must run before a subclass's own setContentView call, which comes after this super
        // call returns, because setContentView adds to baseContainer.
        initViews();
        activityStack = ActivityStack.getInstance();
        // Each created screen is pushed onto the shared ActivityStack instance.
        activityStack.push(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                // The toolbar's up arrow closes this screen; the event still goes on to the
                // superclass afterwards.
                finish();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system's result to PermissionRequester, with this activity as the callback
        // receiver.
        PermissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        // The check runs at most once per arming: the flag is set back to true whether or not a
        // gesture exists, so later resumes skip it until onStop clears it again.
        if (isGestureCheckEnabled() && !gestureCheckSkipped) {
            Log.e("Merchant", "isResumeByGesture():" + isGestureCheckEnabled());
            if (GestureLockManager.getInstance().hasGesture()) {
                Log.e("Merchant", "hasGesture():" + GestureLockManager.getInstance().hasGesture());
                Intent intent = new Intent(this, GestureCheckActivity.class);
                // The extra marks the check screen as opened from a resume.
                intent.putExtra("resume", true);
                startActivity(intent);
            }
            gestureCheckSkipped = true;
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // The check is armed only when isAppInForeground reports false at stop time; a stop seen
        // while the package is still foreground leaves the flag as it is.
        if (isGestureCheckEnabled() && !isAppInForeground()) {
            gestureCheckSkipped = false;
        }
        super.onStop();
    }

    protected boolean isGestureCheckEnabled() {
        return true;
    }

    public boolean isAppInForeground() {
        // Scans the running processes for one named after this package with IMPORTANCE_FOREGROUND;
        // a null list or no such entry gives false.
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, then added to baseContainer; each call adds another child and
        // does not remove views added earlier.
        contentView = getLayoutInflater().inflate(layoutResID, null);
        baseContainer.addView(contentView);
        // The wrapper, not the subclass layout, becomes the window content, so the toolbar stays
        // above every screen's content.
        super.setContentView(rootView);
    }

    @Override
    public void setContentView(View view) {
        this.contentView = view;
        baseContainer.addView(contentView);
        super.setContentView(rootView);
    }
}
