/*
 * First step of a password change: it shows the session's mobile number in a locked field,
 * requests an SMS verification code for it, and passes phone, code and sendId to
 * ModifyNewPasswordActivity. requestVerifyCode fills phone and sendId, and onClick reads them
 * later, so a code must be requested before the next step opens. The VerifyCodeTimer is built in
 * onCreate after initViews because it takes the verify button. It starts only once the server
 * accepts a send.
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
import com.taldatec.merchant.entity.AppResponse;
import com.taldatec.merchant.entity.LoginResult;
import com.taldatec.merchant.entity.VerifyCode;
import com.taldatec.merchant.http.ApiClient;
import com.taldatec.merchant.http.AppError;
import com.taldatec.merchant.http.SimpleCallback;
import com.taldatec.merchant.utils.ToastUtil;
import com.taldatec.merchant.utils.VerifyCodeTimer;

public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private Button verifyCodeButton;
    private Button nextButton;
    /**
     * Created in onCreate after initViews, because it needs verifyCodeButton. It is started only
     * on a 200 reply to a code request.
     */
    private VerifyCodeTimer countDownTimer;

    /**
     * phone is the number the last code was requested for, and sendId is the id that send
     * returned. onClick uses both to decide whether step two may open.
     */
    private String phone;
    private String verifyCode;
    private String sendId;

    private boolean isFirstLogin = false;

    private void initViews() {
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        verifyCodeEdit = (EditText) findViewById(R.id.et_verify_code);
        verifyCodeButton = (Button) findViewById(R.id.btn_verify_code);
        verifyCodeButton.setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        // The number comes from the session and the field is disabled, so the user cannot enter a
        // different one here.
        LoginResult result = SessionStore.getInstance().getLoginResult();
        phoneEdit.setText(result.mobile);
        phoneEdit.setEnabled(false);
    }

    private void requestVerifyCode() {
        // Saved at request time so onClick can refuse to go on if the field no longer matches.
        phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(this, "请输入手机号");
            return;
        }
        // Disabled to stop repeat sends. It is re-enabled here on a non-200 reply or a failed
        // request; after a success the count-down timer drives the button.
        verifyCodeButton.setEnabled(false);
        LoginResult result = SessionStore.getInstance().getLoginResult();
        ApiClient.postBytes(MerchantApi.getVerifyCode(false, phone, 2, result.loginId), new SimpleCallback<AppResponse<VerifyCode>>() {
            @Override
            public void onSuccess(AppResponse<VerifyCode> response) {
                super.onSuccess(response);
                if (response.code == 200) {
                    ToastUtil.show(ModifyPasswordActivity.this, "发送短信验证码成功");
                    countDownTimer.start();
                    // Assumes data is present on a 200 reply. Until sendId is set, the next button
                    // refuses to open step two.
                    sendId = response.data.sendId;
                } else {
                    verifyCodeButton.setEnabled(true);
                    ToastUtil.show(ModifyPasswordActivity.this, response.desc);
                }
            }

            @Override
            public void onError(AppError error) {
                super.onError(error);
                verifyCodeButton.setEnabled(true);
                ToastUtil.show(ModifyPasswordActivity.this, error.getMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == verifyCodeButton) {
            requestVerifyCode();
        } else if (v == nextButton) {
            String newPhone = phoneEdit.getText().toString();
            verifyCode = verifyCodeEdit.getText().toString();
            if (TextUtils.isEmpty(newPhone)) {
                ToastUtil.show(this, "请输入手机号");
                return;
            }
            if (TextUtils.isEmpty(verifyCode)) {
                ToastUtil.show(this, "请输入验证码");
                return;
            }
            // After the empty-field checks, a missing sendId means no code request has succeeded
            // yet. A changed number means a fresh code is needed. Only when both checks pass is
            // step two started.
            if (TextUtils.isEmpty(sendId)) {
                ToastUtil.show(this, "未获取验证码,请先获取验证码");
            } else if (!newPhone.equals(phone)) {
                ToastUtil.show(this, "输入手机号发生改变,请重新获取验证码");
            } else {
                Intent intent = new Intent(ModifyPasswordActivity.this, ModifyNewPasswordActivity.class);
                // isFirstLogin is always sent as true, whatever value this activity received.
                intent.putExtra("isFirstLogin",true);
                intent.putExtra("sendId", sendId);
                intent.putExtra("verifyCode",verifyCode);
                intent.putExtra("phone",phone);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("修改密码(1/2)");
        setContentView(R.layout.activity_modify_pass);
        isFirstLogin =getIntent().getBooleanExtra("isFirstLogin",false);
        initViews();
        countDownTimer = new VerifyCodeTimer(this, verifyCodeButton);
    }
}
