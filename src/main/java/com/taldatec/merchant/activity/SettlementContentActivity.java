/*
 * Shows the detail of one settlement record passed in the intent as "settle", with queryType
 * choosing between two layouts of the same screen. For type 1 the bank icon, name, account holder
 * and number come from the record, while other types use the logged-in merchant's bank from
 * SessionStore. Several record fields fall back to placeholder text when null, the account number
 * is masked to its first and last four characters, and the audit and purpose rows are hidden for
 * type 2. The finish label is visible only when the record's status is 1.
 */
package com.taldatec.merchant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;
import com.taldatec.merchant.api.SessionStore;
import com.taldatec.merchant.entity.LoginResult;
import com.taldatec.merchant.entity.SettlementData;

/**
 * Settlement information activity
 */
public class SettlementContentActivity extends BaseActivity {
    private SettlementData.Settlement settlement;
    /**
     * Uses the same 1 and 2 values as SettlementActivity's settlement type.
     */
    private int queryType = 1;

    private TextView finishView;
    private TextView beifubaoView;
    private TextView holidayView;

    private void initViews() {
        ImageView bankIconView = (ImageView) findViewById(R.id.iv_icon);
        LoginResult loginResult = SessionStore.getInstance().getLoginResult();
        TextView bankNameView = (TextView) findViewById(R.id.tv_bank_name);
        TextView bankAccNameView = (TextView) findViewById(R.id.tv_bank_acc_name);
        TextView bankAccNoView = (TextView) findViewById(R.id.tv_bank_acc_no);

        String bankAccountNumber;
        // Type 1 shows the record's own bank; other types show the bank stored with the login.
        // Both fall back to the ic_union image if the icon fails to load.
        if (queryType == 1) {
            Glide.with(this).load(settlement.icon).error(R.mipmap.ic_union).into(bankIconView);
            bankNameView.setText(settlement.bankName);
            bankAccNameView.setText(settlement.bankAccName);
            bankAccountNumber = settlement.bankAccNo;
        } else {
            Glide.with(this).load(loginResult.bankIcon).error(R.mipmap.ic_union).into(bankIconView);
            bankNameView.setText(loginResult.bankName);
            bankAccNameView.setText(loginResult.bankAccName);
            bankAccountNumber = loginResult.bankAccNo;
        }

        StringBuffer buffer = new StringBuffer();
        if (bankAccountNumber != null) {
            int length = bankAccountNumber.length();
            // Keeps the first and last four characters and masks the rest, so "6222000011112222"
            // is shown as "6222**** **** *** 2222".
            String start = bankAccountNumber.substring(0, 4);
            String end = bankAccountNumber.substring(length - 4, length);
            buffer.append(start).append("**** **** *** ").append(end);
            bankAccNoView.setText(buffer);
        } else {
            bankAccNoView.setText("未知银行卡");
        }

        TextView batchNoView = (TextView) findViewById(R.id.tv_batch_no);
        // Type 1 records show tradeNo and the others show batchNo, both under the same label.
        if (queryType == 1) {
            batchNoView.setText(settlement.tradeNo == null ? "未知流水号" : settlement.tradeNo);
        } else {
            batchNoView.setText(settlement.batchNo == null ? "未知流水号" : settlement.batchNo);
        }

        TextView amtView = (TextView) findViewById(R.id.tv_sett_amt);
        // The amount follows a yuan sign, so a settAmt of 100.00 shows as "￥100.00".
        amtView.setText(new StringBuilder().append("￥").append(settlement.settAmt == null ? "未知提现金额" : settlement.settAmt).toString());

        TextView feeView = (TextView) findViewById(R.id.tv_merch_fee);
        // The fee is wrapped in parentheses after the amount, so a fee of 2.00 reads "(手续费￥2.00)".
        feeView.setText(new StringBuilder().append("(手续费￥")
                .append(settlement.merchFee == null ? "未知" : settlement.merchFee).append(")").toString());

        TextView purposeView = (TextView) findViewById(R.id.tv_purpose);
        purposeView.setText(settlement.purpose);

        TextView requestTimeView = (TextView) findViewById(R.id.tv_desc);
        // Type 1 shows applyTime and the others reqTime in the same view.
        if (queryType == 1) {
            requestTimeView.setText(settlement.applyTime == null ? "未知时间" : settlement.applyTime);
        } else {
            requestTimeView.setText(settlement.reqTime == null ? "未知时间" : settlement.reqTime);
        }

        TextView auditTimeView = (TextView) findViewById(R.id.tv_audit_time);
        auditTimeView.setText(settlement.auditTime == null ? "未知" : settlement.auditTime);

        TextView auditNameView = (TextView) findViewById(R.id.tv_audit_name);
        auditNameView.setText(settlement.auditName == null ? "未知" : settlement.auditName);
        beifubaoView = (TextView)findViewById(R.id.beifubao_value);
        holidayView = (TextView)findViewById(R.id.jiejiari_value);
        beifubaoView.setText(settlement.isBakPay);
        holidayView.setText(settlement.isHolidayPay);
        int visibility;
        // Only type 2 hides the audit and purpose rows; any other value, including 0, keeps them.
        if (queryType == 2)
            visibility = View.GONE;
        else
            visibility = View.VISIBLE;

        findViewById(R.id.item_audit_time).setVisibility(visibility);
        findViewById(R.id.item_audit_name).setVisibility(visibility);
        findViewById(R.id.item_purpose).setVisibility(visibility);

        finishView = (TextView) findViewById(R.id.finish);
        // INVISIBLE rather than GONE keeps the label's space in the layout when the status is not
        // 1.
        finishView.setVisibility(settlement.status == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("详情");
        setContentView(R.layout.activity_settlement_content);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            settlement = (SettlementData.Settlement) bundle.getSerializable("settle");
            // Bundle.getInt returns 0 when the key is absent, which takes the non-type-1 branches
            // but keeps the audit rows visible.
            queryType = bundle.getInt("query_type");
        }
        initViews();
    }
}
