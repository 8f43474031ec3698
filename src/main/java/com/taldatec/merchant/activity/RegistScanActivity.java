package com.taldatec.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;

public class RegistScanActivity extends BaseActivity {

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_regist_scan);
        setToolbarTitle("扫码二维码");

        // Opens RegistActivity 2000 ms after creation with no user input, unless the screen is
        // destroyed first. This activity never finishes itself, so back returns here.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                startActivity(new Intent(RegistScanActivity.this, RegistActivity.class));
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected boolean isGestureCheckEnabled() {
        return false;
    }
}
