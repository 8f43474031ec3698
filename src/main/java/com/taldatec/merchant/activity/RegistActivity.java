/*
 * Shows the basic-information registration screen, whose submit button opens SettleInfoActivity;
 * nothing is read or checked here before moving on.
 */
package com.taldatec.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;

public class RegistActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        setToolbarTitle("基本信息");
        findViewById(R.id.btn_regist_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so Back returns to it.
                startActivity(new Intent(RegistActivity.this, SettleInfoActivity.class));
            }
        });
    }
}
