/*
 * Tracks open activities in one shared stack so the app can close screens in bulk. The stack is
 * created only in push, so push must run before any other method. The bulk methods work from the
 * most recently pushed activity downward until the stack is empty.
 */
package com.taldatec.merchant.utils;

import android.app.Activity;

import com.taldatec.merchant.BaseActivity;

import java.util.Stack;

public class ActivityStack {
    private static Stack<Activity> activities = null;
    private static ActivityStack instance = null;

    private ActivityStack() {}

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void remove(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
        }
    }

    /**
     * Takes every activity off the stack, but finishes only those whose exact class differs from
     * clazz. For the stack Main, Detail, Pay with clazz Main, Pay and Detail are finished, while
     * Main stays open and is no longer tracked.
     */
    public void finishAllExcept(Class<? extends Activity> clazz) {
        while(!activities.empty()) {
            Activity ac = top();
            if (ac.getClass().equals(clazz)) {
                remove(ac);
            } else {
                finish(ac);
            }
        }
    }

    public Activity top() {
        return !activities.empty() ? activities.lastElement() : null;
    }

    public void finish(Activity activity) {
        if (activity != null) {
            activity.finish();
            activities.remove(activity);
        }
    }

    /**
     * Dismisses any showing progress dialog on each BaseActivity and skips other activities
     * through the caught cast failure. It then finishes every activity, leaving the stack empty.
     */
    public void dismissAllDialogs() {
        while (!activities.empty()) {
            Activity activity = top();
            try {
                BaseActivity correctActivity = (BaseActivity) activity;
                if (correctActivity.progressDialog != null && correctActivity.progressDialog.isShowing()) {
                    correctActivity.progressDialog.dismiss();
                }
            } catch (ClassCastException e) {
                // NOOP
            }
            finish(activity);
        }
    }

    public void push(Activity activity) {
        if (activities == null) {
            activities = new Stack<Activity>();
        }
        activities.add(activity);
    }
}
