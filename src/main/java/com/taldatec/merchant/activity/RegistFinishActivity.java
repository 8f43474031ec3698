/*
 * Shows the last registration step; its one button calls dismissAllDialogs on activityStack and
 * then opens LoginActivity.
 */
package com.taldatec.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;

public class RegistFinishActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle("完成");
        setContentView(R.layout.activity_regist_finish);

        findViewById(R.id.btn_regist_submit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // activityStack is cleared before returning to login, the same step SettingsActivity
                // takes on exit.
                activityStack.dismissAllDialogs();
                // Nothing here calls finish, so whether this screen stays under LoginActivity
                // depends on the activityStack call above.
                startActivity(new Intent(RegistFinishActivity.this, LoginActivity.class));
            }
        });
    }

    @Override
    protected boolean isGestureCheckEnabled() {
        return false;
    }
}
