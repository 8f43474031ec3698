/*
 * Shows one merchant's account details, passed in as the Serializable extra "info". The screen has
 * a contact block, a settlement block built from config rows and bank fields, and a horizontal
 * list of open services. Without extras nothing is filled in.
 */
package com.taldatec.merchant.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;
import com.taldatec.merchant.adapter.AccountProductAdapter;
import com.taldatec.merchant.entity.AccountInfo;

import java.util.List;

/**
 * 商户信息
 */
public class MerchantMessageActivity extends BaseActivity {

	private AccountInfo accountInfo;
	private RecyclerView servicesList;

	/**
	 * Requires accountInfo and its configs list to be set; text lines are joined with CRLF.
	 */
	private void initViews() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("商户号:").append(accountInfo.accNo).append("\r\n")
				.append("商户名称:").append(accountInfo.name).append("\r\n")
				.append("联系人:").append(accountInfo.bankAccName).append("\r\n")
				.append("电话:").append(accountInfo.mobileNo);
		((TextView) findViewById(R.id.tv_merchant_mess))
				.setText(buffer);

		buffer = new StringBuffer();

		List<AccountInfo.Config> services = accountInfo.configs;

		// Each config becomes paramName:paramValue followed directly by remark, with no separator
		// between value and remark.
		for (int i = 0; i < services.size(); i++) {
			AccountInfo.Config service = services.get(i);
			buffer.append(service.paramName).append(":")
					.append(service.paramValue).append(service.remark)
					.append("\r\n");
		}
		// The two flags read 开通 when true and 未开通 when false.
		buffer.append("结算银行:").append(accountInfo.bankName).append("\r\n")
				.append("结算银行账号:").append(accountInfo.bankAccNo).append("\r\n")
				.append("备付宝:")
				.append(((accountInfo.isOpenT0) ? "开通" : "未开通")).append("\r\n")
				.append("节假日:")
				.append(((accountInfo.isHolidaySett) ? "开通" : "未开通"));

		((TextView) findViewById(R.id.tv_merchant_settle))
				.setText(buffer);

		servicesList = (RecyclerView) findViewById(R.id.recycler_view);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		// The horizontal orientation lays the open services out in a single scrolling row.
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		servicesList.setLayoutManager(linearLayoutManager);

		AccountProductAdapter adapter = new AccountProductAdapter(this,
				accountInfo.openServices);

		servicesList.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setToolbarTitle("商户信息");

		setContentView(R.layout.activity_merchant_message);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// initViews runs only when extras exist, because it reads accountInfo.
			accountInfo = (AccountInfo) extras.getSerializable("info");
			initViews();
		}
	}
}
