/*
 * Shows the outcome of a withdrawal or a transfer, chosen by the int extra "type": 0 for
 * withdrawal, 1 for transfer. A withdrawal takes bank details from the logged-in session and only
 * the amount from the intent. A transfer takes the bank name, account number, account name and
 * amount from intent extras. Both branches mask the account number the same way but mask the
 * account name differently, and the button only closes the screen.
 */
package com.taldatec.merchant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;
import com.taldatec.merchant.api.SessionStore;
import com.taldatec.merchant.entity.LoginResult;

public class ResultActivity extends BaseActivity {

    private TextView bankNameView, bankNoView, bankAccNameView, amountTitleView, amountView;
    private Button sureButton;

    private String bankName, amount, bankAccName, bankAccNo;

    /**
     * 0: 提现
     * 1：转账
     */
    private int resultType;

    private String amountValue;

    private void initViews() {

        bankNameView = (TextView) findViewById(R.id.result_bank_name);
        bankNoView = (TextView) findViewById(R.id.result_bank_no);
        bankAccNameView = (TextView) findViewById(R.id.result_bank_acc_name);

        amountTitleView = (TextView) findViewById(R.id.result_amt_title);
        amountView = (TextView) findViewById(R.id.result_amt_value);

        sureButton = (Button) findViewById(R.id.result_sure_btn);
        sureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ResultActivity.this.finish();
            }
        });

        if (resultType == 0) {
            LoginResult login = SessionStore.getInstance().getLoginResult();
            bankNameView.setText(login.bankName);
            String bankNo = login.bankAccNo;
            int noLen = bankNo.length();
            // Keeps the first and last four characters around five asterisks, so 1234567890123456
            // becomes 1234*****3456. Numbers shorter than four characters make substring throw.
            String bankNoPrefix = bankNo.substring(0, 4);
            String bankNoSuffix = bankNo.substring(noLen - 4, noLen);
            bankNoView.setText(bankNoPrefix + "*****" + bankNoSuffix);

            String accName = login.bankAccName;
            // "物".length() is 1, so only the last character survives, after one asterisk: "ABC"
            // shows "*C".
            int len = "物".length();
            String name = "*" + accName.substring(accName.length() - len, accName.length());
            bankAccNameView.setText(name);

            amountTitleView.setText("提现金额");
            amountView.setText(amountValue);
        } else if (resultType == 1) {
            bankNameView.setText(bankName);
            int noLen = bankAccNo.length();
            String bankNoPrefix = bankAccNo.substring(0, 4);
            String bankNoSuffix = bankAccNo.substring(noLen - 4, noLen);
            bankNoView.setText(bankNoPrefix + "*****" + bankNoSuffix);

            int len = "物".length();
            // Here the first character is dropped and the rest is kept: "ABC" shows "*BC".
            String name = "*" + bankAccName.substring(len, bankAccName.length());
            bankAccNameView.setText(name);

            amountTitleView.setText("转账金额");
            amountView.setText(amount);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_result);

        // A missing extra gives -1. In that case neither branch runs, no title is set, and the
        // views keep their layout text.
        resultType = getIntent().getIntExtra("type", -1);
        if (resultType == 0) {
            setToolbarTitle("提现完成");
            amountValue = getIntent().getStringExtra("amt");
        } else if (resultType == 1) {
            setToolbarTitle("转账完成");
            bankName = getIntent().getStringExtra("bankName");
            amount = getIntent().getStringExtra("amt");
            bankAccName = getIntent().getStringExtra("bankAccName");
            bankAccNo = getIntent().getStringExtra("bankAccNo");
        }

        // Must follow the extra parsing, because initViews reads resultType and the fields filled
        // above.
        initViews();
    }
}
