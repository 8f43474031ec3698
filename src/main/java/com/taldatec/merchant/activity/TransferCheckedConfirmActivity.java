/*
 * Shows one transfer application, received as the "Settl" extra, for review: bank icon, names, a
 * masked account number, amount and purpose, plus business tips fetched from the server. The
 * submit button hands the same application to TransferCheckedDynamicActivity and closes this
 * screen. The cancel button sends a review request with isPass 2 and closes the screen only when
 * the server answers 200. The extra is read in onCreate before initViews, which uses settl at
 * once. Both requests dismiss the shared progressDialog in each of their callbacks.
 */
package com.taldatec.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;
import com.taldatec.merchant.api.MerchantApi;
import com.taldatec.merchant.api.SessionStore;
import com.taldatec.merchant.entity.AppResponse;
import com.taldatec.merchant.entity.Business;
import com.taldatec.merchant.entity.Dynamic;
import com.taldatec.merchant.entity.LoginResult;
import com.taldatec.merchant.entity.TransferCheckData;
import com.taldatec.merchant.http.ApiClient;
import com.taldatec.merchant.http.AppError;
import com.taldatec.merchant.http.SimpleCallback;
import com.taldatec.merchant.utils.ToastUtil;

public class TransferCheckedConfirmActivity extends BaseActivity implements View.OnClickListener{

    private Button submitBtn;
    private Button cancelBtn;

    private TransferCheckData.Settl settl;
    private ImageView bankIcon;
    private TextView bankNameView;
    private TextView bankAccNameView;
    private TextView bankAccNoView;
    private TextView amountView;
    private TextView useView;
    private TextView tipsView;

    /**
     * Login id and operator id come from the stored login result. On a non-200 code the server's
     * desc is shown, on failure the error message, and in both cases the screen stays open.
     */
    private void cancelTransfer(int isPass) {
        LoginResult result = SessionStore.getInstance().getLoginResult();
        String loginId = result.loginId;
        String operId = result.operId;


        ApiClient.postBytes(MerchantApi.reviewTransfer(loginId, settl.id, operId, isPass),
                new SimpleCallback<AppResponse<Dynamic>>() {
                    @Override
                    public void onSuccess(AppResponse<Dynamic> response) {
                        super.onSuccess(response);
                        progressDialog.dismiss();
                        if (response.code == 200) {
                            ToastUtil.show(TransferCheckedConfirmActivity.this, "撤销成功");
                            finish();
                        } else {
                            ToastUtil.show(TransferCheckedConfirmActivity.this, response.desc);
                        }

                    }

                    @Override
                    public void onError(AppError e) {
                        super.onError(e);
                        progressDialog.dismiss();
                        ToastUtil.show(TransferCheckedConfirmActivity.this, e.getMessage());
                    }
                });
    }

    private void initViews() {
        bankIcon = (ImageView) findViewById(R.id.transfer_checked_confirm_bank_icon);
        bankNameView = (TextView) findViewById(R.id.transfer_checked_confirm_bankname);
        bankAccNameView = (TextView) findViewById(R.id.transfer_checked_confirm_bankaccname);
        bankAccNoView = (TextView) findViewById(R.id.transfer_checked_confirm_bankaccno);
        amountView = (TextView) findViewById(R.id.transfer_checked_confirm_amt);
        useView = (TextView) findViewById(R.id.transfer_checked_confirm_use);
        tipsView= (TextView) findViewById(R.id.transfer_checked_confirm_tips);

        submitBtn = (Button) findViewById(R.id.transfer_checked_confirm_submit_btn);
        cancelBtn = (Button) findViewById(R.id.transfer_checked_confirm_cancel_btn);
        submitBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        // Glide loads the icon from settl.icon into the ImageView asynchronously, bound to this
        // activity's lifecycle.
        Glide.with(this).load(settl.icon).into(bankIcon);
        bankNameView.setText(settl.bankName);
        bankAccNameView.setText(settl.bankAccName);
        String bankAccNo = settl.bankAccNo;
        // A null account number counts as length 0, so the check below skips it.
        int length = bankAccNo == null ? 0 : bankAccNo.length();
        /**
         * 卡号只显示前四位和后四位，中间以星号隐藏
         */
        if (!TextUtils.isEmpty(bankAccNo) && length > 0) {
            // Only numbers longer than eight characters are masked, which keeps both substrings in
            // range and hides at least one character; for example "1234567890" becomes
            // "1234******7890". Shorter numbers leave the view's text as the layout set it.
            if (bankAccNo.length() > 8) {
                bankAccNoView.setText(bankAccNo.substring(0, 4) +
                        "******" + bankAccNo.substring(length - 4, length));
            }
        }
        // The amount string is shown as received, with the currency character appended.
        amountView.setText(settl.settAmt + "元");
        useView.setText(settl.tradeSummary);

        // The tip request sends the session's login id, account number and platform id, with type
        // 0.
        ApiClient.postBytes(MerchantApi.getBusinessTip(SessionStore.getInstance().getLoginResult().loginId,SessionStore.getInstance().getLoginResult().accNo, SessionStore.getInstance().getLoginResult().platformId, 0),
                new SimpleCallback<AppResponse<Business>>() {
                    @Override
                    public void onSuccess(AppResponse<Business> response) {
                        super.onSuccess(response);
                        progressDialog.dismiss();
                        if (response.code == 200) {
                            // Each tip is followed by a newline, so tips "a" and "b" give
                            // "a\nb\n"; a null or empty list leaves the tips view untouched.
                            if (response.data.tips != null && response.data.tips.size() > 0) {
                                String tipsText = "";
                                for (int j = 0; j < response.data.tips.size(); j++) {
                                    String text = response.data.tips.get(j) + "\n";
                                    tipsText = tipsText + text;
                                }
                                tipsView.setText(tipsText);
                            }
                        } else {
                            ToastUtil.show(TransferCheckedConfirmActivity.this, response.desc);
                        }
                    }

                    @Override
                    public void onError(AppError e) {
                        super.onError(e);
                        progressDialog.dismiss();
                        ToastUtil.show(TransferCheckedConfirmActivity.this, e.getMessage());
                    }
                });
        // Shown after the request is queued; both callbacks dismiss it.
        progressDialog.show();
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        Intent intent = new Intent(this, TransferCheckedDynamicActivity.class);

        // Buttons are told apart by view id, and the intent built above is used only by the submit
        // branch.
        if (viewId == R.id.transfer_checked_confirm_submit_btn) {
            // The next screen gets type 0, the application and dir_transfer false. Finishing here
            // means Back from it skips this confirm screen.
            intent.putExtra("type", 0);
            intent.putExtra("Settl", settl);
            intent.putExtra("dir_transfer", false);
            startActivity(intent);
            finish();
        } else if (viewId == R.id.transfer_checked_confirm_cancel_btn) {
            cancelTransfer(2);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("转账确认");
        setContentView(R.layout.activity_transfer_checked_confirm);
        settl = (TransferCheckData.Settl) getIntent().getSerializableExtra("Settl");

        initViews();
    }

}
