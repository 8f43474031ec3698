/*
 * Second step of recovering a forgotten login password: it takes phone, sendId and verification
 * code from the Intent extras, asks for the new password twice, and posts all four to
 * findLoginPassword. onClick stores the entered password in newPass and calls resetPassword only
 * after every check passes; resetPassword then reads that field. On a 200 reply every activity
 * except LoginActivity is finished.
 */
package com.taldatec.merchant.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;
import com.taldatec.merchant.api.MerchantApi;
import com.taldatec.merchant.entity.AppResponse;
import com.taldatec.merchant.entity.Null;
import com.taldatec.merchant.http.ApiClient;
import com.taldatec.merchant.http.AppError;
import com.taldatec.merchant.http.SimpleCallback;
import com.taldatec.merchant.utils.ToastUtil;

/**
 * 忘记登录密码，第2步
 */
public class NewPassActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled from the Intent extras in onCreate and forwarded unchanged to findLoginPassword.
     */
    private String verifyCode;
    private String sendId;
    private String phone;


    private EditText newPassEdit;
    private EditText confirmPassEdit;
    private Button changeButton;

    /**
     * Written by onClick before validation; resetPassword reads it only after the checks succeed.
     */
    private String newPass;

    private void initViews() {
        newPassEdit = (EditText) findViewById(R.id.et_new_pass);
        confirmPassEdit = (EditText) findViewById(R.id.et_new_pass_confirm);
        changeButton = (Button) findViewById(R.id.btn_change);
        changeButton.setOnClickListener(this);
    }

    private void resetPassword() {
        // Shown before the request and dismissed in both callbacks, so the dialog always closes.
        progressDialog.show();
        ApiClient.postBytes(MerchantApi.findLoginPassword(phone, sendId, verifyCode, newPass), new SimpleCallback<AppResponse<Null>>() {
            @Override
            public void onSuccess(AppResponse<Null> response) {
                super.onSuccess(response);
                progressDialog.dismiss();
                if (response.code == 200) {
                    ToastUtil.show(NewPassActivity.this, "找回密码成功，请登录");
                    // Finishes every other activity on the stack, which leaves the user on
                    // LoginActivity.
                    activityStack.finishAllExcept(LoginActivity.class);
                } else {
                    ToastUtil.show(NewPassActivity.this, response.desc);
                }
            }

            @Override
            public void onError(AppError error) {
                super.onError(error);
                ToastUtil.show(NewPassActivity.this, error.getMessage());
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == changeButton) {
            newPass = newPassEdit.getText().toString();
            if (TextUtils.isEmpty(newPass)) {
                ToastUtil.show(this, "新密码为空，请输入");
                return;
            }
            String newPass2 = confirmPassEdit.getText().toString();
            if (TextUtils.isEmpty(newPass2)) {
                ToastUtil.show(this, "请再次输入密码");
                return;
            }
            // Both values are non-empty at this point, so only an exact character match passes.
            if (!TextUtils.equals(newPass, newPass2)) {
                ToastUtil.show(this, "两次密码输入不一致");
                return;
            }
            resetPassword();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("忘记密码(2/2)");
        setContentView(R.layout.activity_new_pass);
        Bundle bundle = getIntent().getExtras();
        // Views and the click listener are set up only when extras exist; without them the button
        // does nothing.
        if (bundle != null) {
            initViews();
            sendId = bundle.getString("sendId");
            verifyCode = bundle.getString("verifyCode");
            phone = bundle.getString("phone");
        }
    }
}
