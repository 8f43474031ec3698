/*
 * Second step of changing the logged-in user's password. onCreate stores the phone, SMS sendId and
 * verification code from the launching Intent and binds the views. onClick then checks the old and
 * new password fields and posts everything, with the session login id, to modifyLoginPassword. On
 * a 200 reply it calls the activity stack's dismissAllDialogs and opens the login screen;
 * otherwise it shows the server's desc or the error message.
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
import com.taldatec.merchant.entity.Null;
import com.taldatec.merchant.http.ApiClient;
import com.taldatec.merchant.http.AppError;
import com.taldatec.merchant.http.SimpleCallback;
import com.taldatec.merchant.utils.ToastUtil;

public class ModifyNewPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText oldPassInput;
    private EditText newPassInput;
    private EditText confirmPassInput;
    private Button changeButton;

    /**
     * Copied from the Intent extras in onCreate and passed unchanged to modifyLoginPassword along
     * with the passwords.
     */
    private String phone;
    private String verifyCode;
    private String sendId;
    private boolean isFirstLogin = false;

    /**
     * Looks up the inputs and button in activity_modify_new_pass, so it must run after
     * setContentView.
     */
    private void initViews() {
        oldPassInput = (EditText) findViewById(R.id.et_old_pass);
        newPassInput = (EditText) findViewById(R.id.et_new_pass);
        confirmPassInput = (EditText) findViewById(R.id.et_new_pass_confirm);
        changeButton = (Button) findViewById(R.id.btn_change);
        changeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Checks run top to bottom, and the first one that fails shows a toast and returns before
        // any request is made. The two new entries must match exactly under String.equals, so case
        // and spaces count.
        if (v == changeButton) {
            String oldPass = oldPassInput.getText().toString();
            if (TextUtils.isEmpty(oldPass)) {
                ToastUtil.show(this, "请输入原密码");
                return;
            }
            String newPass = newPassInput.getText().toString();
            if (TextUtils.isEmpty(newPass)) {
                ToastUtil.show(this, "请输入新密码");
                return;
            }
            String newPass2 = confirmPassInput.getText().toString();
            if (TextUtils.isEmpty(newPass)) {
                ToastUtil.show(this, "请输入新密码");
                return;
            }
            if (TextUtils.isEmpty(newPass2)) {
                ToastUtil.show(this, "再次输入新密码");
                return;
            }
            if (!(newPass2.equals(newPass))) {
                ToastUtil.show(this, "两次输入密码不一致");
                return;
            }
            // The dialog is dismissed in both callbacks, so every outcome of the request closes
            // it.
            progressDialog.show();
            // Expects a login result to be present in SessionStore. Its loginId is passed twice,
            // as the user id and as the last argument.
            LoginResult result = SessionStore.getInstance().getLoginResult();
            String userId = result.loginId;
            ApiClient.postBytes(
                    MerchantApi.modifyLoginPassword(userId, phone, oldPass, newPass, sendId, verifyCode,
                            result.loginId), new SimpleCallback<AppResponse<Null>>() {
                        @Override
                        public void onSuccess(AppResponse<Null> response) {
                            super.onSuccess(response);
                            progressDialog.dismiss();
                            // Only code 200 counts as success. Any other code shows the server's
                            // desc and leaves the user on this screen to try again.
                            if (response.code == 200) {
                                ToastUtil.show(ModifyNewPasswordActivity.this, "密码修改成功，请重新登录");
                                activityStack.dismissAllDialogs();
                                // Starts the login screen on top of the stack; this activity is
                                // not finished here.
                                startActivity(new Intent(ModifyNewPasswordActivity.this, LoginActivity.class));
                            } else {
                                ToastUtil.show(ModifyNewPasswordActivity.this, response.desc);
                            }
                        }

                        @Override
                        public void onError(AppError error) {
                            super.onError(error);
                            progressDialog.dismiss();
                            ToastUtil.show(ModifyNewPasswordActivity.this, error.getMessage());
                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("修改密码(2/2)");
        setContentView(R.layout.activity_modify_new_pass);
        Bundle bundle = getIntent().getExtras();
        // Without extras no views are bound and the button has no listener, so the screen cannot
        // submit.
        if (bundle != null) {
            this.isFirstLogin = bundle.getBoolean("isFirstLogin", false);
            this.phone = bundle.getString("phone");
            this.sendId = bundle.getString("sendId");
            this.verifyCode = bundle.getString("verifyCode");
            initViews();
        }
    }
}
