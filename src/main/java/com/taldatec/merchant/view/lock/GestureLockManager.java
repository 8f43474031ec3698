/*
 * Process-wide store of the gesture password, created lazily with MerchantApp's context. A pattern
 * is saved as comma-joined cell indexes. Checking compares that same string form, so the order of
 * cells matters.
 */
package com.taldatec.merchant.view.lock;

import android.content.Context;
import android.text.TextUtils;

import com.taldatec.merchant.MerchantApp;
import com.taldatec.merchant.utils.Prefs;

import java.util.List;

/**
 * 手势密码, kept in Prefs as the cell indexes (row * 3 + column), e.g. "0,4,8"
 */
public class GestureLockManager {
    private static final String KEY_GESTURE = "gesture_pattern";
    private static GestureLockManager instance;
    private Context context;

    private GestureLockManager(Context context) {
        this.context = context;
    }

    /**
     * synchronized so that two threads can't each create an instance.
     */
    public static synchronized GestureLockManager getInstance() {
        if (instance == null) {
            instance = new GestureLockManager(MerchantApp.getInstance());
        }
        return instance;
    }

    public boolean hasGesture() {
        return !TextUtils.isEmpty(Prefs.getString(context, KEY_GESTURE));
    }

    public boolean checkPattern(List<LockPatternView.Cell> pattern) {
        // Calls hasGesture first so that an unset gesture never matches, not even an empty
        // pattern, which would also turn into an empty string.
        return hasGesture() && Prefs.getString(context, KEY_GESTURE).equals(toString(pattern));
    }

    public void saveGesture(List<LockPatternView.Cell> pattern) {
        Prefs.putString(context, KEY_GESTURE, toString(pattern));
    }

    public void clearGesture() {
        Prefs.putString(context, KEY_GESTURE, null);
    }

    private static String toString(List<LockPatternView.Cell> pattern) {
        StringBuilder sb = new StringBuilder();
        for (LockPatternView.Cell cell : pattern) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            // For example, row 2, column 1 becomes 7, and the full pattern 0,4,8 is the diagonal.
            sb.append(cell.getRow() * 3 + cell.getColumn());
        }
        return sb.toString();
    }
}
