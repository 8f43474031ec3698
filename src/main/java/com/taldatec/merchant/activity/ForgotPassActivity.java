/*
 * First step of resetting the login password. The user enters a login name and a phone number and
 * requests an SMS code. The server's sendId and the typed code are then carried to
 * NewPassActivity. requestVerifyCode records the values the code was sent for and blocks repeat
 * taps while the request runs. The next button goes on only once a code has been sent and both
 * fields still match those recorded values.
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
import com.taldatec.merchant.entity.AppResponse;
import com.taldatec.merchant.entity.VerifyCode;
import com.taldatec.merchant.http.ApiClient;
import com.taldatec.merchant.http.AppError;
import com.taldatec.merchant.http.SimpleCallback;
import com.taldatec.merchant.utils.ToastUtil;
import com.taldatec.merchant.utils.VerifyCodeTimer;

/**
 * 忘记登录密码，第1步: 登录名和手机号取短信验证码, 再到 NewPassActivity 设新密码。
 */
public class ForgotPassActivity extends BaseActivity implements View.OnClickListener {

    private EditText loginIdEdit;
    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private Button verifyCodeButton;
    private Button nextButton;
    private VerifyCodeTimer countDownTimer;

    /**
     * Values at the moment the code was requested; the next button compares the current fields
     * with these.
     */
    private String loginId;
    private String phone;
    /**
     * Set only after a successful code request; while it is empty, the next button refuses to
     * continue.
     */
    private String sendId;

    private void initViews() {
        loginIdEdit = (EditText) findViewById(R.id.et_login_id);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        verifyCodeEdit = (EditText) findViewById(R.id.et_verify_code);
        verifyCodeButton = (Button) findViewById(R.id.btn_verify_code);
        verifyCodeButton.setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
    }

    private void requestVerifyCode() {
        // 记下取码时的登录名和手机号, 下一步比对, 使验证码与二者对应
        loginId = loginIdEdit.getText().toString();
        phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(loginId)) {
            ToastUtil.show(this, "请输入登录名");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(this, "请输入手机号");
            return;
        }
        // Disabled so a second tap can't send a second request. Both failure paths turn it back
        // on, while success leaves it disabled and starts the countdown.
        verifyCodeButton.setEnabled(false);
        ApiClient.postBytes(MerchantApi.getVerifyCode(true, phone, 2, loginId), new SimpleCallback<AppResponse<VerifyCode>>() {
            @Override
            public void onSuccess(AppResponse<VerifyCode> response) {
                super.onSuccess(response);
                if (response.code == 200) {
                    ToastUtil.show(ForgotPassActivity.this, "发送短信验证码成功");
                    countDownTimer.start();
                    sendId = response.data.sendId;
                } else {
                    verifyCodeButton.setEnabled(true);
                    ToastUtil.show(ForgotPassActivity.this, response.desc);
                }
            }

            @Override
            public void onError(AppError error) {
                super.onError(error);
                verifyCodeButton.setEnabled(true);
                ToastUtil.show(ForgotPassActivity.this, error.getMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == verifyCodeButton) {
            requestVerifyCode();
        } else if (v == nextButton) {
            // Reads the fields again so that any change made after the code was sent is caught.
            String newLoginId = loginIdEdit.getText().toString();
            String newPhone = phoneEdit.getText().toString();
            String verifyCode = verifyCodeEdit.getText().toString();
            if (TextUtils.isEmpty(newLoginId)) {
                ToastUtil.show(this, "请输入登录名");
                return;
            }
            if (TextUtils.isEmpty(newPhone)) {
                ToastUtil.show(this, "请输入手机号");
                return;
            }
            if (TextUtils.isEmpty(verifyCode)) {
                ToastUtil.show(this, "请输入验证码");
                return;
            }
            // A missing code is checked first, then changed input. For example, requesting a code
            // for phone A and then typing phone B stops here until a new code is requested.
            if (TextUtils.isEmpty(sendId)) {
                ToastUtil.show(this, "未获取验证码,请先获取验证码");
            } else if (!newLoginId.equals(loginId) || !newPhone.equals(phone)) {
                ToastUtil.show(this, "输入登录名或手机号发生改变,请重新获取验证码");
            } else {
                // NewPassActivity 把 "phone" 当登录名发给 findLoginPassword
                Intent intent = new Intent(this, NewPassActivity.class);
                intent.putExtra("phone", loginId);
                intent.putExtra("sendId", sendId);
                intent.putExtra("verifyCode", verifyCode);
                startActivity(intent);
            }
        }
    }

    @Override
    protected boolean isGestureCheckEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("忘记密码(1/2)");
        setContentView(R.layout.activity_forgot_pass);
        initViews();
        // Created after initViews, so the button it drives already exists.
        countDownTimer = new VerifyCodeTimer(this, verifyCodeButton);
    }
}
