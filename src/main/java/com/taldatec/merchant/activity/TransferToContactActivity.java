/*
 * Lets the merchant send a transfer to a saved payee, which arrives as the serializable "contact"
 * extra. onCreate opens the recent-contact store, fills and locks the payee name, masked account
 * number and bank from that contact, and initViews loads the balances from SessionStore and wires
 * up the clicks. The confirm button runs validateAndTransfer, which checks the typed amount
 * against the stored limits before submitTransfer posts the request. A reply with code 200 saves
 * the payee as a recent contact, broadcasts the change and closes the screen.
 */
package com.taldatec.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;
import com.taldatec.merchant.api.MerchantApi;
import com.taldatec.merchant.api.SessionStore;
import com.taldatec.merchant.db.ContactDao;
import com.taldatec.merchant.entity.AppResponse;
import com.taldatec.merchant.entity.ContactListData;
import com.taldatec.merchant.entity.LoginResult;
import com.taldatec.merchant.entity.RecentContact;
import com.taldatec.merchant.entity.TranferResult;
import com.taldatec.merchant.http.ApiClient;
import com.taldatec.merchant.http.AppError;
import com.taldatec.merchant.http.SimpleCallback;
import com.taldatec.merchant.text.GroupingTextWatcher;
import com.taldatec.merchant.utils.DateUtil;
import com.taldatec.merchant.utils.MoneyFormat;
import com.taldatec.merchant.utils.ToastUtil;

public class TransferToContactActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Balance strings copied from SessionStore's balance info in initViews; an empty usable amount
     * or minimum limit turns off the matching check in validateAndTransfer.
     */
    private String balance;
    private String usableAmount;
    private String minSettleLimit;
    private EditText nameEdit, summaryEdit;
    private EditText cardNumberEdit;
    private RelativeLayout supportBankLayout;
    private TextView bankNameView;
    private EditText amountEdit;
    private RelativeLayout purposeLayout;
    private Button confirmButton;
    private TextView balanceView, usableView;

    /**
     * Opened in onCreate before the views are built, and used by submitTransfer to save the payee
     * after a successful transfer.
     */
    private ContactDao recentContactDao;
    /**
     * Payee read from the "contact" intent extra; onCreate and both transfer methods dereference
     * it, so callers must supply that extra.
     */
    private ContactListData.Contact contact;
    private int status = 0;

    private void showMessage(String message) {
        ToastUtil.show(this, message);
    }

    /**
     * Posts the transfer for the logged-in merchant, whose own accNo goes in as shopID, with the
     * payee's bank code and name from contact and the payee account number stripped of spaces.
     */
    private void submitTransfer(String money, String accNo,String name,String accType,String summary) {
        LoginResult result = SessionStore.getInstance().getLoginResult();

        String loginId = result.loginId;
        String shopID = result.accNo;
        String platformId = result.platformId;
        String operId = result.operId;
        ApiClient.postBytes(MerchantApi.applyTransfer(loginId, shopID, platformId, money, contact.bankCode, operId,contact.bankName,accNo.replace(" ",""),name,accType,summary,""),
                new SimpleCallback<AppResponse<TranferResult>>() {
                    @Override
                    public void onSuccess(AppResponse<TranferResult> response) {
                        super.onSuccess(response);
                        progressDialog.dismiss();
                        if (response.code == 200) {
                            // remember the payee as a recent contact
                            RecentContact recentContact = new RecentContact();
                            // The saved copy is stamped with today's date and keeps the full
                            // account number without spaces, not the masked text shown on screen.
                            recentContact.time = DateUtil.today();
                            recentContact.idCardNo = contact.idCardNo;
                            recentContact.bankNum = contact.bankNum;
                            recentContact.provinceCode = contact.provinceCode;
                            recentContact.iconUrl = contact.iconUrl;
                            recentContact.cityName = contact.cityName;
                            recentContact.cityCode = contact.cityCode;
                            recentContact.provinceName = contact.provinceName;
                            recentContact.bankName = contact.bankName;
                            recentContact.bankCode = contact.bankCode;
                            recentContact.accType = contact.accType;
                            recentContact.bankCodeDesc = contact.bankCodeDesc;
                            recentContact.bankTypeCode = contact.bankTypeCode;
                            recentContact.bankAccName = contact.bankAccName;
                            recentContact.bankAccNo = contact.bankAccNo.replace(" ","");
                            recentContactDao.save(recentContact);
                            // Receivers of the "update.recent.contact" action can refresh their
                            // lists before this screen finishes.
                            Intent intent = new Intent("update.recent.contact");
                            sendBroadcast(intent);
                            showMessage("转账申请成功");
                            finish();

                        } else
                            ToastUtil.show(TransferToContactActivity.this, response.desc);
                    }

                    @Override
                    public void onError(AppError error) {
                        super.onError(error);
                        progressDialog.dismiss();
                        showMessage(error.getMessage());
                    }
                });

        // Shown once the request is posted; onSuccess and onError each dismiss it, and a reply
        // other than 200 keeps the screen open with the server's desc so the user can try again.
        progressDialog.show();
    }


    private void initViews() {
        // When the balance or usable amount is empty, its text view keeps the layout's text, so
        // Double.valueOf only ever sees non-empty strings here.
        balance = SessionStore.getInstance().getBalanceInfo().amt;
        usableAmount = SessionStore.getInstance().getBalanceInfo().usableAmt;
        minSettleLimit = SessionStore.getInstance().getBalanceInfo().minSettLimit;
        balanceView = (TextView) findViewById(R.id.tv_balance);
        usableView = (TextView) findViewById(R.id.tv_usable);
        if (!TextUtils.isEmpty(balance)) {
            balanceView.setText(
                            MoneyFormat.format2(Double.valueOf(balance)) + "元");

        }
        if (!TextUtils.isEmpty(usableAmount)) {

            usableView.setText(MoneyFormat.format2(Double.valueOf(usableAmount)) + "元");
        }
        nameEdit = (EditText) findViewById(R.id.et_transfer_name);
        summaryEdit = (EditText) findViewById(R.id.et_trade_summary);
        cardNumberEdit = (EditText) findViewById(R.id.et_transfer_card_number);
        cardNumberEdit.addTextChangedListener(new GroupingTextWatcher(cardNumberEdit));
        supportBankLayout = (RelativeLayout) findViewById(R.id.relative_layout_support_bank);
        // onCreate later disables this row, because the bank is fixed by the contact.
        supportBankLayout.setOnClickListener(this);
        bankNameView = (TextView) findViewById(R.id.tv_transfer_bank_name);
        amountEdit = (EditText) findViewById(R.id.et_transfer_money);
        purposeLayout = (RelativeLayout) findViewById(R.id.relative_layout_purpose);
        purposeLayout.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
    }

    private void validateAndTransfer() {
        String name = nameEdit.getText().toString();
        // The name field is disabled and filled from contact.bankAccName, so this check fails only
        // when the contact has no account name.
        if (TextUtils.isEmpty(name)) {
            showMessage("姓名不能为空");
            return;
        }

        String money = amountEdit.getText().toString();
        if (TextUtils.isEmpty(money)) {
            showMessage("金额不能为空");
            return;
        } else if (".".equals(money) || Float.valueOf(money) == 0) {
            // A lone point is no number; like zero it is no amount.
            showMessage("金额必须大于0");
            return;
        } else if (!TextUtils.isEmpty(minSettleLimit) && Float.valueOf(money) < Float.valueOf(minSettleLimit)) {
            showMessage("金额不能小于" + Float.valueOf(minSettleLimit));
            return;
        } else if ( !TextUtils.isEmpty(usableAmount) && Float.valueOf(money) > Float.valueOf(usableAmount)) {
            showMessage("金额不能大于" + usableAmount);
            return;
        }
        String summary = summaryEdit.getText().toString();
        // The unmasked contact.bankAccNo is sent, not the masked text shown in cardNumberEdit.
        submitTransfer(money,contact.bankAccNo,name,contact.accType,summary);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.relative_layout_support_bank) {
            Intent intent = new Intent(this, SettleBankActivity.class);
            intent.putExtra("isRegist", false);
            // Request code 12; onActivityResult only passes results on to the superclass.
            startActivityForResult(intent, 12);

        } else if (v.getId() == R.id.btn_confirm) {
            validateAndTransfer();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recentContactDao = new ContactDao(this);
        recentContactDao.open();
        contact = (ContactListData.Contact) getIntent().getSerializableExtra("contact");
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_transfer_to_contact);
        setToolbarTitle("转账到" + contact.bankAccName);
        initViews();
        nameEdit.setEnabled(false);
        cardNumberEdit.setEnabled(false);
        nameEdit.setText(contact.bankAccName);
        // mask the middle digits of long account numbers
        String bankAccNo = contact.bankAccNo;
        // For example, a 19-character number shows its first 6 characters, four asterisks and its
        // last 4; a number of 10 characters or fewer is shown in full.
        if (contact.bankAccNo.length() > 10) {
            bankAccNo = contact.bankAccNo.substring(0, 6) + "****" + contact.bankAccNo.substring(contact.bankAccNo.length() - 4, contact.bankAccNo.length());
        }
        cardNumberEdit.setText(bankAccNo);
        // The bank row is disabled and just shows contact.bankName.
        supportBankLayout.setEnabled(false);
        bankNameView.setText(contact.bankName);
    }

}
