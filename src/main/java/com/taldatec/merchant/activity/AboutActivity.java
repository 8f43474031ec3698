/*
 * Shows the static about screen by giving the base activity's toolbar a fixed title and then
 * inflating the about layout.
 */
package com.taldatec.merchant.activity;

import android.os.Bundle;

import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;

public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle("关于示例钱包");
		setContentView(R.layout.activity_about);
	}

}
