/*
 * Second step of a transfer review: the user requests an SMS code, waits out a 60-second resend
 * countdown, then submits the typed code for confirmation. onCreate fills the payee fields in one
 * of two ways: from separate extras for a direct transfer, or from a passed settlement record that
 * is turned into a Bank plus account name, amount, number and summary. The code button calls
 * requestCode, which stores the server's dynamicNo and starts the countdown. The confirm button is
 * refused until dynamicNo is set, then calls submitVerify, which on success opens ResultActivity
 * and closes this screen.
 */
package com.taldatec.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;
import com.taldatec.merchant.api.MerchantApi;
import com.taldatec.merchant.api.SessionStore;
import com.taldatec.merchant.db.ContactDao;
import com.taldatec.merchant.entity.AppResponse;
import com.taldatec.merchant.entity.Bank;
import com.taldatec.merchant.entity.Dynamic;
import com.taldatec.merchant.entity.EmptyData;
import com.taldatec.merchant.entity.LoginResult;
import com.taldatec.merchant.entity.TransferCheckData;
import com.taldatec.merchant.http.ApiClient;
import com.taldatec.merchant.http.AppError;
import com.taldatec.merchant.http.SimpleCallback;
import com.taldatec.merchant.utils.ClickThrottle;
import com.taldatec.merchant.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class TransferCheckedDynamicActivity extends BaseActivity implements View.OnClickListener {
    private EditText codeInput;
    private Button codeButton;
    private Button sureButton;
    /**
     * Review kind taken from the "type" extra. A value of 0 requests codes with flag 1 and 1
     * requests them with flag 2; any other value makes the code button do nothing.
     */
    private int type = 0;
    /**
     * Token returned by the code request; it stays null until a request succeeds, and confirmation
     * needs it.
     */
    private String dynamicNo;
    private TransferCheckData.Settl settlement;
    private Bank bank;
    private String accountName;
    private String amount;
    private String accountNo;
    private String summary;
    private ContactDao contactDao;
    /**
     * Seconds left before another code can be requested; the timer thread counts it down and
     * resets it to 60 when it reaches zero.
     */
    private int countdown = 60;
    /**
     * True when the "dir_transfer" extra is set; it decides which extras onCreate reads the payee
     * details from.
     */
    private boolean directTransfer = false;
    //验证码倒计时
    Timer timer;


    /**
     * 提交转帐信息进行确认
     *
     * @param dynamicNo 动态码
     * @param inputCode 输入验证码
     */
    private void submitVerify(String dynamicNo, String inputCode) {
        // Sends the server's dynamicNo together with the typed code and the session's login,
        // account and operator ids.
        LoginResult loginResult = SessionStore.getInstance().getLoginResult();

        String loginId = loginResult.loginId;
        String accNo = loginResult.accNo;
        String operId = loginResult.operId;
        ApiClient.postBytes(MerchantApi.smsConfirm(loginId, dynamicNo, inputCode, accNo, operId), new SimpleCallback<AppResponse<EmptyData>>() {
            @Override
            public void onSuccess(AppResponse<EmptyData> response) {
                super.onSuccess(response);
                progressDialog.dismiss();
                // Only code 200 counts as success. ResultActivity gets type 1 plus the amount,
                // bank name, account name and account number kept from onCreate, and this screen
                // finishes so Back does not return to it. Any other code shows the server's
                // description and leaves the user here to try again.
                if (response.code == 200) {
                    ToastUtil.show(TransferCheckedDynamicActivity.this, "审核成功");
                    Intent intent = new Intent(TransferCheckedDynamicActivity.this, ResultActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("amt", amount);
                    intent.putExtra("bankName", bank.bankName);
                    intent.putExtra("bankAccName", accountName);
                    intent.putExtra("bankAccNo", accountNo);
                    startActivity(intent);
                    finish();
                } else {
                    ToastUtil.show(TransferCheckedDynamicActivity.this, response.desc);
                }

            }

            @Override
            public void onError(AppError error) {
                super.onError(error);
                progressDialog.dismiss();
                ToastUtil.show(TransferCheckedDynamicActivity.this, error.getMessage());

            }
        });
        // Shown after the request is issued, so the confirmation can't be sent twice; both
        // callbacks dismiss it.
        progressDialog.show();
    }


    /**
     * 获取转帐动态码并开始倒计时
     *
     * @param flag 请求类型
     */
    private void requestCode(int flag) {
        LoginResult loginResult = SessionStore.getInstance().getLoginResult();

        String loginId = loginResult.loginId;
        String operId = loginResult.operId;
        // The settlement id and the flag derived from type tell the server which pending transfer
        // the code is for.
        ApiClient.postBytes(MerchantApi.reviewTransfer(loginId, settlement.id, operId, flag), new SimpleCallback<AppResponse<Dynamic>>() {
            @Override
            public void onSuccess(AppResponse<Dynamic> response) {
                super.onSuccess(response);
                progressDialog.dismiss();
                if (response.code == 200) {
                    // Only a 200 reply stores the token; on any other reply dynamicNo keeps its
                    // earlier value.
                    dynamicNo = response.data.dymNo;

                } else {
                    ToastUtil.show(TransferCheckedDynamicActivity.this, response.desc);

                }

            }

            @Override
            public void onError(AppError error) {
                super.onError(error);
                progressDialog.dismiss();
                ToastUtil.show(TransferCheckedDynamicActivity.this, error.getMessage());
            }
        });
        // The countdown starts as soon as the request is issued, without waiting for the reply, so
        // a failed request still locks the button for 60 seconds.
        startCountdown();
    }

    private void initViews() {
        codeInput = (EditText) findViewById(R.id.transfer_check_dynamic_edittext);
        codeButton = (Button) findViewById(R.id.transfer_check_dynamic_code_btn);
        sureButton = (Button) findViewById(R.id.transfer_check_dynamic_sure_btn);

        sureButton.setOnClickListener(this);

        codeButton.setOnClickListener(this);
    }


    private void startCountdown() {
        timer = new Timer();
        // Fires first after one second, then every second, on the Timer's own thread, so each view
        // change is posted with runOnUiThread. Starting from 60, the first tick shows 还剩59秒. The
        // sixtieth tick resets the counter, restores the button text, re-enables the button and
        // cancels this timer.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // 定时操作
                countdown--;
                if (countdown <= 0) {
                    countdown = 60;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            codeButton.setText("获取短信验证码");
                            codeButton.setEnabled(true);
                        }
                    });
                    timer.cancel();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            codeButton.setText("还剩" + countdown + "秒");
                        }
                    });
                }

            }
        }, 1000, 1000);
        // Disabled at once, so the button cannot be tapped again to start a second timer while
        // this one runs.
        codeButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.transfer_check_dynamic_code_btn:
                // ClickThrottle filters out rapid repeat taps before any request is sent.
                if (!ClickThrottle.isFastClick()) {
                    if (type == 0) {
                        requestCode(1);
                    } else if (type == 1) {
                        requestCode(2);
                    }
                }
                break;
            case R.id.transfer_check_dynamic_sure_btn:
                // Confirmation is refused until a code request has returned a token, and refused
                // again if the typed code is empty.
                if (TextUtils.isEmpty(dynamicNo)) {
                    ToastUtil.show(TransferCheckedDynamicActivity.this, "请先获取短信验证码");
                } else {
                    final String inputCode = codeInput.getText().toString();
                    if (TextUtils.isEmpty(inputCode)) {
                        ToastUtil.show(TransferCheckedDynamicActivity.this, "验证码不能为空");
                    } else {
                        submitVerify(dynamicNo, inputCode);
                    }
                }

                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("输入短信验证码");
        setContentView(R.layout.activity_transfer_checked_dynamic);
        contactDao = new ContactDao(this);
        contactDao.open();
        directTransfer = getIntent().getBooleanExtra("dir_transfer", false);
        initViews();
        // Direct transfers carry the payee as separate extras. Otherwise the record from the
        // "Settl" extra is unpacked, and a Bank is built from its icon, bank code and bank name,
        // so both paths leave the same fields filled.
        if (directTransfer) {
            bank = (Bank) getIntent().getSerializableExtra("bank");
            accountNo = getIntent().getStringExtra("cardNo");
            amount = getIntent().getStringExtra("amt");
            accountName = getIntent().getStringExtra("bankAccName");
            summary = getIntent().getStringExtra("tradeSummary");
        } else {
            type = getIntent().getIntExtra("type", 0);
            settlement = (TransferCheckData.Settl) getIntent().getSerializableExtra("Settl");
            bank = new Bank();
            bank.logo = settlement.icon;
            bank.bankCode = settlement.bankCode;
            bank.bankName = settlement.bankName;
            accountName = settlement.bankAccName;
            amount = settlement.settAmt;
            accountNo = settlement.bankAccNo;
            summary = settlement.reason;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running countdown would go on ticking for a screen that is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

}
