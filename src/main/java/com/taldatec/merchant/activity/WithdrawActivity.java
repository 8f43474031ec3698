/*
 * First withdrawal step. It shows the merchant's settlement card and balance, works out the
 * maximum that can be withdrawn, and checks the typed amount before handing it to
 * WithdrawlDynamicActivity. onCreate stores the activity in the static instance, then initViews
 * fills in the card details from SessionStore and posts a business-tip request. That reply sets
 * maxAmount and the tips text. Until it arrives maxAmount is null, so the withdraw-all link does
 * nothing and onClick only checks that the amount is positive.
 */
package com.taldatec.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;
import com.taldatec.merchant.api.MerchantApi;
import com.taldatec.merchant.api.SessionStore;
import com.taldatec.merchant.entity.AppResponse;
import com.taldatec.merchant.entity.Business;
import com.taldatec.merchant.http.ApiClient;
import com.taldatec.merchant.http.AppError;
import com.taldatec.merchant.http.SimpleCallback;
import com.taldatec.merchant.text.DecimalTextWatcher;
import com.taldatec.merchant.utils.MoneyFormat;
import com.taldatec.merchant.utils.ToastUtil;

import java.math.BigDecimal;

/**
 * 提现
 */
public class WithdrawActivity extends BaseActivity implements OnClickListener {
    private EditText amountEdit;
    private Button commitButton;

    private TextView bankNameView;
    private TextView bankNoView;
    private ImageView bankIconView;
    private TextView withdrawAllView;
    private String amountText;

    /**
     * 可提现金额
     */
    private String maxAmount;
    /**
     * Usable amount from SessionStore's balance info; the tip reply compares it with the remaining
     * limit to set maxAmount.
     */
    private String usableAmount;
    private EditText keyboardEdit;
    /**
     * 小贴士
     */
    private TextView tipsView;
    private TextView usableAmountView;
    /**
     * Set in onCreate so that WithdrawlDynamicActivity can finish this screen once a withdrawal is
     * confirmed.
     */
    public static WithdrawActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setToolbarTitle("提现");
        setContentView(R.layout.activity_withdraw);
        initViews();
    }

    private void initViews() {
        tipsView = (TextView) findViewById(R.id.withdraw_tips_textview);
        bankIconView = (ImageView) findViewById(R.id.withdraw_bank_icon);
        bankNameView = (TextView) findViewById(R.id.withdraw_bank_name);
        bankNoView = (TextView) findViewById(R.id.withdraw_bank_no);
        amountEdit = (EditText) findViewById(R.id.withdraw_edittext_amt);
        commitButton = (Button) findViewById(R.id.withdraw_commit_btn);
        commitButton.setOnClickListener(this);
        amountEdit.addTextChangedListener(new DecimalTextWatcher(amountEdit));
        bankNameView.setText(SessionStore.getInstance().getLoginResult().bankName);
        String bankAccNo = SessionStore.getInstance().getLoginResult().bankAccNo;
        // Only the last four characters are shown, so the stored account number must be at least
        // four characters long.
        int length = bankAccNo.length();
        String tail = bankAccNo.substring(length - 4, length);
        bankNoView.setText("尾号" + tail + "储蓄卡");
        usableAmountView = (TextView) findViewById(R.id.withdraw_usableAmt);
        withdrawAllView = (TextView) findViewById(R.id.withdraw_all_withdraw);

        Glide.with(this).load(SessionStore.getInstance().getLoginResult().bankIcon).into(bankIconView);
        usableAmount = SessionStore.getInstance().getBalanceInfo().usableAmt;
        withdrawAllView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fills in the computed maximum; it does nothing until the tip reply has set it.
                if (!TextUtils.isEmpty(maxAmount)) {
                    amountEdit.setText(maxAmount);

                }

            }
        });

        keyboardEdit = (EditText) findViewById(R.id.withdraw_keyboard_edittext);

        // The reply to this request decides maxAmount; both callbacks dismiss the dialog shown
        // after the post.
        ApiClient.postBytes(
                MerchantApi.getBusinessTip(SessionStore.getInstance().getLoginResult().loginId,
                        SessionStore.getInstance().getLoginResult().accNo, SessionStore
                                .getInstance().getLoginResult().platformId, 1),
                new SimpleCallback<AppResponse<Business>>() {
                    @Override
                    public void onSuccess(AppResponse<Business> response) {
                        super.onSuccess(response);
                        progressDialog.dismiss();
                        if (response.code == 200) {
                            // the withdrawable amount is capped by the remaining limit, unless that is negative
                            if (Double.valueOf(usableAmount) < Double.valueOf(response.data.restAmt)) {
                                maxAmount = usableAmount;
                            } else if (Double.valueOf(response.data.restAmt) < 0) {
                                maxAmount = usableAmount;
                            } else {
                                maxAmount = response.data.restAmt;
                            }
                            usableAmountView.setText("可结算金额￥" + MoneyFormat.format2(Double.valueOf(maxAmount)) + "元，");
                            // Each tip is followed by a newline, so the text ends with one; a
                            // missing or empty list leaves tipsView unchanged.
                            if (response.data.tips != null && response.data.tips.size() > 0) {
                                String tips = "";
                                for (int i = 0; i < response.data.tips.size(); i++) {
                                    String tip = response.data.tips.get(i);
                                    tips = tips + tip + "\n";
                                }
                                tipsView.setText(tips);
                            }
                        } else
                            ToastUtil.show(WithdrawActivity.this, response.desc);
                    }

                    @Override
                    public void onError(AppError error) {
                        super.onError(error);
                        progressDialog.dismiss();
                        ToastUtil.show(WithdrawActivity.this, error.getMessage());
                    }
                });
        progressDialog.show();
    }

    /**
     * Only the commit button uses this listener. The amount is passed on as a BigDecimal extra
     * "amt", exactly as typed, since a float loses the cents of large amounts.
     */
    @Override
    public void onClick(View v) {
        amountText = amountEdit.getText().toString();
        if (TextUtils.isEmpty(amountText)) {
            ToastUtil.show(this, "请填写金额");
            return;
        }
        // BigDecimal keeps the digits exactly as typed; "0" and "0.00" both have signum 0 and are
        // rejected below.
        BigDecimal amount = new BigDecimal(amountText);
        if (amount.signum() <= 0) {
            ToastUtil.show(this, "金额必须大于0");
            return;
        }
        if (!TextUtils.isEmpty(maxAmount)) {
            BigDecimal settleMax = new BigDecimal(maxAmount);
            // compareTo ignores scale, so an amount of "100.50" against a maximum of "100.5"
            // counts as equal and is allowed.
            if (amount.compareTo(settleMax) > 0) {
                // Shown as a float would show it, "9700.0" for 9700.00, with its cents kept.
                ToastUtil.show(WithdrawActivity.this, "金额必须小于"
                        + MoneyFormat.plain(settleMax));
                return;
            }
        }

        Intent intent = new Intent(this, WithdrawlDynamicActivity.class);
        // BigDecimal is Serializable, so the next screen reads it back with getSerializableExtra.
        intent.putExtra("amt", amount);
        startActivity(intent);
    }

}
