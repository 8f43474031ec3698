/*
 * Settings menu in which each row either opens another screen directly or first fetches data from
 * the server and opens a screen with it. Server calls go through ApiClient.postBytes with bodies
 * that MerchantApi builds from the username read from Prefs in onCreate. Each call shows the
 * shared progress dialog and dismisses it in both the success and error callbacks. A response code
 * of 200 leads to the next screen; any other code, or a transport error, is shown as a toast. The
 * exit button logs out before opening the login screen.
 */
package com.taldatec.merchant.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;
import com.taldatec.merchant.api.MerchantApi;
import com.taldatec.merchant.api.SessionStore;
import com.taldatec.merchant.entity.AccountInfo;
import com.taldatec.merchant.entity.AppResponse;
import com.taldatec.merchant.entity.AuthUri;
import com.taldatec.merchant.entity.LoginResult;
import com.taldatec.merchant.http.ApiClient;
import com.taldatec.merchant.http.AppError;
import com.taldatec.merchant.http.SimpleCallback;
import com.taldatec.merchant.utils.Prefs;
import com.taldatec.merchant.utils.ToastUtil;
import com.taldatec.merchant.view.lock.GestureLockManager;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * onClick tells these rows apart by object reference rather than by id.
     */
    RelativeLayout merchantInfoItem, aboutItem, changePwdItem, gestureItem, erweimaItem, callItem,
            pushItem, permissionItem,
            changeDeviceItem;
    private CheckBox pushCheckBox;
    private Button exitButton;

    /**
     * Read from Prefs in onCreate and used in every request body built here.
     */
    private String username;

    /**
     * The device-change row passes true and the permission row passes false; each selects its own
     * MerchantApi request. A successful response's uri is passed to AuthWebActivity as the
     * "auth_url" extra.
     */
    private void openAuthPage(final boolean devAccess) {

        byte[] body;

        if (devAccess) {
            body = MerchantApi.checkDeviceAccess(username);
        } else {
            body = MerchantApi.checkSecurityAccess(username);
        }

        // Both callbacks dismiss this, so the dialog closes on every outcome of the request.
        progressDialog.show();
        ApiClient.postBytes(body, new SimpleCallback<AppResponse<AuthUri>>() {

            @Override
            public void onSuccess(AppResponse<AuthUri> response) {
                super.onSuccess(response);

                progressDialog.dismiss();

                if (response.code == 200) {
                    Intent intent = new Intent(SettingsActivity.this, AuthWebActivity.class);
                    intent.putExtra("auth_url", response.data.uri);
                    startActivity(intent);
                } else {
                    ToastUtil.show(SettingsActivity.this, response.desc);
                }
            }

            @Override
            public void onError(AppError e) {
                super.onError(e);
                progressDialog.dismiss();
                ToastUtil.show(SettingsActivity.this, e.getMessage());
            }
        });
    }

    /**
     * Reads accNo from the session's login result, so a login must have been stored first. The
     * same AccountInfo goes as the "info" extra to ErweimaActivity when qr is true and to
     * MerchantMessageActivity otherwise.
     */
    private void openAccountInfo(final boolean qr) {
        progressDialog.show();
        LoginResult result = SessionStore.getInstance().getLoginResult();

        byte[] body = MerchantApi.getAccountInfo(username, result.accNo);
        ApiClient.postBytes(body, new SimpleCallback<AppResponse<AccountInfo>>() {

            @Override
            public void onSuccess(AppResponse<AccountInfo> response) {
                super.onSuccess(response);

                progressDialog.dismiss();

                if (response.code == 200) {
                    if (qr) {
                        Intent intent = new Intent(SettingsActivity.this, ErweimaActivity.class);
                        intent.putExtra("info", response.data);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(SettingsActivity.this, MerchantMessageActivity.class);
                        intent.putExtra("info", response.data);
                        startActivity(intent);
                    }
                } else {
                    ToastUtil.show(SettingsActivity.this, response.desc);
                }
            }

            @Override
            public void onError(AppError e) {
                super.onError(e);
                progressDialog.dismiss();
                ToastUtil.show(SettingsActivity.this, e.getMessage());
            }
        });
    }

    private void initViews() {
        merchantInfoItem = (RelativeLayout) findViewById(R.id.settings_item_merchant_info);
        aboutItem = (RelativeLayout) findViewById(R.id.settings_item_about_mo);
        changePwdItem = (RelativeLayout) findViewById(R.id.settings_item_change_pwd);
        gestureItem = (RelativeLayout) findViewById(R.id.settings_item_geasture);
        erweimaItem = (RelativeLayout) findViewById(R.id.settings_item_erweima);
        callItem = (RelativeLayout) findViewById(R.id.settings_item_call);
        pushItem = (RelativeLayout) findViewById(R.id.settings_item_push);
        permissionItem = (RelativeLayout) findViewById(R.id.settings_item_change_permission);
        changeDeviceItem = (RelativeLayout) findViewById(R.id.settings_item_change_device);
        exitButton = (Button) findViewById(R.id.settings_item_exit_btn);

        merchantInfoItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        changePwdItem.setOnClickListener(this);
        gestureItem.setOnClickListener(this);
        erweimaItem.setOnClickListener(this);
        callItem.setOnClickListener(this);
        pushItem.setOnClickListener(this);
        permissionItem.setOnClickListener(this);
        changeDeviceItem.setOnClickListener(this);
        exitButton.setOnClickListener(this);

        pushCheckBox = (CheckBox) findViewById(R.id.cb_push);
    }

    @Override
    public void onClick(View v) {
        if (v == merchantInfoItem) {
            openAccountInfo(false);
        } else if (v == aboutItem) {
            startActivity(new Intent(SettingsActivity.this, AboutActivity.class));
        } else if (v == changePwdItem) {
            startActivity(new Intent(SettingsActivity.this, ModifyPasswordActivity.class));
        } else if (v == gestureItem) {

            // If a gesture already exists, the user must confirm it first, with "resume" false;
            // otherwise gesture creation starts directly with the setting flag.
            if (GestureLockManager.getInstance().hasGesture()) {
                Intent intent = new Intent(SettingsActivity.this, GestureCheckActivity.class);
                intent.putExtra("resume", false);
                startActivity(intent);
            } else {
                Intent intent = new Intent(SettingsActivity.this, GestureActivity.class);
                intent.putExtra("gesture", "create");
                intent.putExtra("isSettingGesture", true);
                startActivity(intent);
            }


        } else if (v == erweimaItem) {
            openAccountInfo(true);
        } else if (v == callItem) {
            // ACTION_DIAL only fills the number into the dialer; the user still places the call.
            Uri uri = Uri.parse("tel:4000000000");
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(intent);
        } else if (v == pushItem) {
            // The whole row flips the checkbox, so it works as the checkbox's touch target.
            if (pushCheckBox.isChecked()) {
                pushCheckBox.setChecked(false);
            } else {
                pushCheckBox.setChecked(true);
            }
        } else if (v == changeDeviceItem) {
            openAuthPage(true);
        } else if (v == permissionItem) {
            openAuthPage(false);
        } else if (v == exitButton) {
            // Logout clears activityStack, removes the gesture pattern and overwrites the stored
            // password with an empty string before LoginActivity opens. The stored username is
            // kept.
            activityStack.dismissAllDialogs();
            GestureLockManager.getInstance().clearGesture();
            Prefs.putString(this, "password", "");
            startActivity(new Intent(SettingsActivity.this, LoginActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle("设置");
        setContentView(R.layout.activity_settings);
        initViews();
        // Read after initViews wires the listeners but within onCreate, before any click can be
        // handled, so every request sees the value.
        username = Prefs.getString(this, "username");
    }
}
