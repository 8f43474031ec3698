/*
 * The send-code button posts the amount and starts a 60-second countdown that keeps the button
 * disabled, and a code reply with status 200 stores its dymNo. The confirm button is refused until
 * that number is set and a code has been typed. A confirmed withdrawal closes both this screen and
 * WithdrawActivity, the latter through its static instance. onDestroy cancels any countdown still
 * running.
 */
package com.taldatec.merchant.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;
import com.taldatec.merchant.api.MerchantApi;
import com.taldatec.merchant.api.SessionStore;
import com.taldatec.merchant.entity.AppResponse;
import com.taldatec.merchant.entity.Dynamic;
import com.taldatec.merchant.entity.EmptyData;
import com.taldatec.merchant.entity.LoginResult;
import com.taldatec.merchant.http.ApiClient;
import com.taldatec.merchant.http.AppError;
import com.taldatec.merchant.http.SimpleCallback;
import com.taldatec.merchant.utils.Logger;
import com.taldatec.merchant.utils.MoneyFormat;
import com.taldatec.merchant.utils.ToastUtil;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Second withdrawal step. It reads the BigDecimal "amt", requests an SMS code whose reply carries
 * dymNo, then confirms using dymNo plus the typed code.
 */
public class WithdrawlDynamicActivity extends BaseActivity implements OnClickListener {

    private EditText codeEdit;
    private Button sendCodeButton;
    private Button confirmButton;

    /**
     * Created afresh by each startCountdown; cancelled when the count reaches zero or the screen
     * is destroyed.
     */
    Timer countdownTimer;
    /**
     * Counted down on the timer thread and reset to 60 when it reaches zero, so the next countdown
     * starts full.
     */
    private int secondsLeft = 60;
    private BigDecimal amount;
    /**
     * Stays null until a code request succeeds; onClick refuses to confirm while it is empty.
     */
    private String dynamicNo;

    /**
     * 确认提现
     *
     * @param dynamicNo
     * @param dynamicCode
     */
    private void confirmWithdraw(String dynamicNo, String dynamicCode) {
        LoginResult result = SessionStore.getInstance().getLoginResult();
        // Sends the session's login id, account number and operator id together with the dynamic
        // number and the typed code.
        ApiClient.postBytes(MerchantApi.smsConfirm(result.loginId, dynamicNo, dynamicCode, result.accNo, result.operId),
                new SimpleCallback<AppResponse<EmptyData>>() {
                    @Override
                    public void onSuccess(AppResponse<EmptyData> response) {
                        super.onSuccess(response);
                        progressDialog.dismiss();
                        if (response.code == 200) {
                            ToastUtil.show(WithdrawlDynamicActivity.this, "提现成功");
                            // Closes the amount screen too, through the instance it stored in
                            // onCreate, so both withdrawal steps close.
                            WithdrawActivity.instance.finish();
                            finish();

                        } else
                            ToastUtil.show(WithdrawlDynamicActivity.this, response.desc);
                    }

                    @Override
                    public void onError(AppError error) {
                        super.onError(error);
                        progressDialog.dismiss();
                        ToastUtil.show(WithdrawlDynamicActivity.this, error.getMessage());
                    }
                });
        // Shown after the request is issued, so the confirmation can't be sent twice; both
        // callbacks dismiss it.
        progressDialog.show();
    }

    private void initViews() {
        codeEdit = (EditText) findViewById(R.id.transfer_check_dynamic_edittext);
        sendCodeButton = (Button) findViewById(R.id.transfer_check_dynamic_code_btn);
        confirmButton = (Button) findViewById(R.id.transfer_check_dynamic_sure_btn);
        confirmButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
    }

    private void startCountdown() {
        countdownTimer = new Timer();
        // java.util.Timer runs this task on its own background thread, so every view change is
        // posted with runOnUiThread. The first tick comes after one second and then one comes each
        // second: starting from 60, the button reads 还剩59秒 at 1 s. At 60 s the count reaches 0,
        // the button is restored and the timer is cancelled.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                secondsLeft--;
                if (secondsLeft <= 0) {
                    secondsLeft = 60;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendCodeButton.setText("获取短信验证码");
                            sendCodeButton.setEnabled(true);
                        }
                    });
                    countdownTimer.cancel();
                } else {

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            sendCodeButton.setText("还剩" + secondsLeft + "秒");
                        }
                    });
                }
            }
        }, 1000, 1000);
        // Disabled as soon as the countdown is scheduled, so a new code can't be requested until
        // the countdown ends.
        sendCodeButton.setEnabled(false);
    }

    /**
     * Posts the amount from the intent and starts the countdown at once, whether or not the reply
     * succeeds; only a 200 reply sets dynamicNo.
     */
    private void requestDynamicCode() {
        LoginResult result = SessionStore.getInstance().getLoginResult();
        // Plain digits with at least one decimal, e.g. "100.0" for 100 and "100.5" for 100.50.
        ApiClient.postBytes(MerchantApi.applyDeposit(result.loginId, result.accNo,
                MoneyFormat.plain(amount),
                result.operId, result.platformId),
                new SimpleCallback<AppResponse<Dynamic>>() {
                    @Override
                    public void onSuccess(AppResponse<Dynamic> response) {
                        super.onSuccess(response);
                        if (response.code == 200) {
                            Logger.logError("getDynamic:" + response.data.dymNo);
                            dynamicNo = response.data.dymNo;

                        } else
                            ToastUtil.show(WithdrawlDynamicActivity.this, response.desc);
                    }

                    @Override
                    public void onError(AppError error) {
                        super.onError(error);
                        ToastUtil.show(WithdrawlDynamicActivity.this, error.getMessage());
                    }
                });
        startCountdown();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.transfer_check_dynamic_code_btn:
                requestDynamicCode();
                break;
            case R.id.transfer_check_dynamic_sure_btn:
                // Checked before the typed code, so the user is first told to request a code.
                if (TextUtils.isEmpty(dynamicNo)) {
                    ToastUtil.show(this, "请先获取验证码");
                    return;
                }
                String code = codeEdit.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show(this, "验证码不能为空");
                    return;
                }
                confirmWithdraw(dynamicNo, code);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("输入短信验证码");
        setContentView(R.layout.activity_transfer_checked_dynamic);
        // The BigDecimal that WithdrawActivity put under "amt"; requestDynamicCode formats it with
        // MoneyFormat.plain.
        amount = (BigDecimal) getIntent().getSerializableExtra("amt");
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running countdown would go on ticking for a screen that is gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }
}
