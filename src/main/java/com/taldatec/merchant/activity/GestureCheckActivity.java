/*
 * Asks for the stored gesture before a protected step. With the "resume" extra it acts as an
 * unlock screen that back cannot leave; without it, a correct pattern opens GestureActivity in
 * "modify" mode. onPatternDetected checks each drawing through GestureLockManager and counts
 * failures of at least 4 cells; the third clears the stored gesture and sends the user to
 * LoginActivity.
 */
package com.taldatec.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;
import com.taldatec.merchant.utils.ToastUtil;
import com.taldatec.merchant.view.lock.GestureLockManager;
import com.taldatec.merchant.view.lock.LockPatternView;

import java.util.List;

public class GestureCheckActivity extends BaseActivity implements LockPatternView.OnPatternListener {
    private TextView titleText;
    private LockPatternView lockPatternView;

    private int errorCount = 0;
    /**
     * Set from the "resume" extra; chooses the title, whether success opens modify mode, and
     * whether back is allowed.
     */
    private boolean isResume = false;

    /**
     * Clears the drawn pattern after a 2 second delay so the Correct or Wrong display is seen
     * first.
     */
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            lockPatternView.clearPattern();
        }
    };

    @Override
    protected boolean isGestureCheckEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    public void initViews() {
        resetToolbar();
        setContentView(R.layout.activity_gesture_check);
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            isResume = extras.getBoolean("resume");
        }
        titleText = (TextView) findViewById(R.id.tv_gesture_title);
        if (isResume)
            titleText.setText("手势密码解锁");
        else
            titleText.setText("原手势");
        lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern_view);
        lockPatternView.setOnPatternListener(this);
        lockPatternView.setTactileFeedbackEnabled(true);
    }

    @Override
    public void onPatternStarted() {

    }

    @Override
    public void onPatternCleared() {

    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return;
        }

        // Without a stored gesture every drawing is ignored.
        if (GestureLockManager.getInstance().hasGesture()) {
            if (GestureLockManager.getInstance().checkPattern(pattern)) {
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);

                scheduleReset();

                // Finishing before starting the modify screen keeps this check screen off the back
                // stack.
                finish();
                if (!isResume) {
                    Intent intent = new Intent(this, GestureActivity.class);
                    intent.putExtra("gesture", "modify");
                    startActivity(intent);
                }
            } else {
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);

                // Only patterns of at least 4 cells count as a failed attempt
                if (pattern.size() >= 4) {
                    // Trace: the third long failure gives leftTimes 0, clears the gesture, opens
                    // LoginActivity and finishes every other activity except LoginActivity;
                    // shorter patterns only show a retry message.
                    errorCount++;
                    int leftTimes = 3 - errorCount;
                    if (leftTimes >= 0) {
                        if (leftTimes == 0) {
                            ToastUtil.show(this, "您已3次输入错误，请用户名密码重新登录");
                            GestureLockManager.getInstance().clearGesture();

                            Intent intent = new Intent(this, LoginActivity.class);
                            startActivity(intent);

                            activityStack.finishAllExcept(LoginActivity.class);
                        } else {
                            ToastUtil.show(this, "手势密码输入错误，还剩" + leftTimes + "次机会");
                        }
                    }
                } else {
                    ToastUtil.show(this, "输入长度不够，请重试");
                }

                // Past three failures the pattern stays shown and no clear is scheduled.
                if (errorCount < 3) {
                    lockPatternView.postDelayed(resetRunnable, 2000);
                }
            }
        }
    }

    private void scheduleReset() {
        lockPatternView.removeCallbacks(resetRunnable);
        lockPatternView.postDelayed(resetRunnable, 2000);
    }

    @Override
    public void onBackPressed() {
        // In resume mode back is swallowed, so the lock can be left only by a correct pattern or a
        // fresh login.
        if (!isResume)
            super.onBackPressed();
    }
}
