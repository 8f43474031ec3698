/*
 * Form for sending money to a bank card, in one of two modes set by the "transfer" extra: 0 lets
 * the user type the name and card number and pick every field, while 2 pre-fills and locks the
 * payee from a RecentContact. Bank, branch and area are chosen in other screens started for result
 * with request codes 11, 12 and 13. onActivityResult stores each pick and clears the branch
 * whenever the bank or area changes. validateAndSubmit checks the fields in a fixed order and
 * calls submitTransfer, which posts the request and, on success, saves the payee as a recent
 * contact and broadcasts the change.
 */
package com.taldatec.merchant.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import com.taldatec.merchant.entity.Bank;
import com.taldatec.merchant.entity.CityDatas;
import com.taldatec.merchant.entity.LoginResult;
import com.taldatec.merchant.entity.ProvinceDatas;
import com.taldatec.merchant.entity.RecentContact;
import com.taldatec.merchant.entity.TranferResult;
import com.taldatec.merchant.http.ApiClient;
import com.taldatec.merchant.http.AppError;
import com.taldatec.merchant.http.SimpleCallback;
import com.taldatec.merchant.text.GroupingTextWatcher;
import com.taldatec.merchant.utils.DateUtil;
import com.taldatec.merchant.utils.IdCardValidator;
import com.taldatec.merchant.utils.MoneyFormat;
import com.taldatec.merchant.utils.ToastUtil;

public class TransferConfirmActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 0 means manual entry and 2 means paying a saved contact. The account number is read from a
     * different place in each mode; any other value leaves it empty, so validation stops at the
     * card-number check.
     */
    private int transferMode = 0;  //转账方式，默认0
    // UI references.
    private EditText nameInput;
    private EditText cardNumberInput;
    private RelativeLayout bankLayout;
    private TextView bankNameText;
    private EditText amountInput;
    private RelativeLayout purposeLayout;
    private TextView branchBankText;
    private TextView areaText;
    private EditText summaryInput;  //摘要
    private TextView balanceText;
    private TextView usableText;
    private TextView accTypeText;   //账户类型
    private EditText idCardInput;
    private Button confirmButton;
    /**
     * Bank chosen in SettleBankActivity or rebuilt from the contact; its code, name and type code
     * go into the request.
     */
    private Bank payeeBank;
    /**
     * Branch chosen in SettlDetailBankActivity or rebuilt from the contact; only its bankNo and
     * name are used.
     */
    private Bank branchBank;
    private ProvinceDatas.Province province;
    private CityDatas.City city;
    private RecentContact recentContact;
    /**
     * 1 for a private account and 2 for a corporate one; -1 means nothing is chosen yet and blocks
     * submission.
     */
    private int accType = -1;
    private String balance;
    private String usableBalance;
    /**
     * Balance figures are kept as strings from the session's balance info; an empty value skips
     * the matching display or limit check.
     */
    private String minAmount;
    private ContactDao contactStore;

    /**
     * 弹框Toast
     *
     * @param message
     */
    private void showToast(String message) {
        ToastUtil.show(this, message);
    }

    /**
     * 提交转帐信息进行确认
     *
     * @param amount      金额
     * @param accountNo   账号
     * @param accountName 账户名
     * @param idCardNo    身份证号
     */
    private void submitTransfer(String amount, String accountNo, String accountName, String idCardNo, String summary) {
        LoginResult loginResult = SessionStore.getInstance().getLoginResult();

        // Spaces are removed from the account number before sending, and the last argument is
        // passed as an empty string.
        ApiClient.postBytes(MerchantApi.applyTransferDetailed(
                loginResult.loginId,
                loginResult.accNo,
                loginResult.platformId,
                amount,
                payeeBank.bankCode,
                loginResult.operId,
                branchBank.bankNo,
                payeeBank.bankName,
                accountNo.replace(" ", ""),
                accountName,
                payeeBank.bankTypeCode,
                idCardNo,
                String.valueOf(accType),
                province.provinceCode,
                province.provinceName,
                city.cityCode,
                city.cityName,
                summary,
                ""), new SimpleCallback<AppResponse<TranferResult>>() {

            @Override
            public void onSuccess(AppResponse<TranferResult> response) {
                super.onSuccess(response);
                progressDialog.dismiss();
                // On code 200 the payee is stored through the DAO so it can be reused in mode 2.
                // The fields mirror what onCreate reads back: for example, the branch name goes
                // into bankName and the bank name into bankCodeDesc, and the account number is
                // saved without spaces.
                if (response.code == 200) {
                    RecentContact contact = new RecentContact();
                    contact.time = DateUtil.today();
                    contact.idCardNo = idCardNo;
                    contact.bankNum = branchBank.bankNo;
                    contact.provinceCode = province.provinceCode;
                    contact.iconUrl = payeeBank.logo;
                    contact.cityName = city.cityName;
                    contact.cityCode = city.cityCode;
                    contact.provinceName = province.provinceName;
                    contact.bankName = branchBank.bankName;
                    contact.bankCode = payeeBank.bankCode;
                    contact.accType = String.valueOf(accType);
                    contact.bankCodeDesc = payeeBank.bankName;
                    contact.bankTypeCode = payeeBank.bankTypeCode;
                    contact.bankAccName = accountName;
                    contact.bankAccNo = accountNo.replace(" ", "");
                    contactStore.save(contact);
                    // Broadcast with the action update.recent.contact, which tells any receiver
                    // registered for that action that a contact was saved, before this screen
                    // finishes.
                    Intent intent = new Intent("update.recent.contact");
                    sendBroadcast(intent);
                    showToast("转账申请成功");
                    finish();

                } else {
                    ToastUtil.show(TransferConfirmActivity.this, response.desc);
                }

            }

            @Override
            public void onError(AppError error) {
                super.onError(error);
                progressDialog.dismiss();
                showToast(error.getMessage());
            }
        });
        progressDialog.show();
    }

    //初始化控价、赋值
    private void initViews() {
        // The balance values are read once when the views are built; the limit checks later in
        // validateAndSubmit use these copies.
        balance = SessionStore.getInstance().getBalanceInfo().amt;
        usableBalance = SessionStore.getInstance().getBalanceInfo().usableAmt;
        minAmount = SessionStore.getInstance().getBalanceInfo().minSettLimit;
        balanceText = (TextView) findViewById(R.id.tv_balance);
        usableText = (TextView) findViewById(R.id.tv_usable);
        // Each balance is shown with two-decimal formatting and a 元 suffix only when its session
        // value is non-empty; otherwise the layout's own text stays.
        if (!TextUtils.isEmpty(balance))
            balanceText.setText(MoneyFormat.format2(Double.valueOf(balance)) + "元");
        if (!TextUtils.isEmpty(usableBalance))
            usableText.setText(MoneyFormat.format2(Double.valueOf(usableBalance)) + "元");
        nameInput = (EditText) findViewById(R.id.et_transfer_name);
        summaryInput = (EditText) findViewById(R.id.et_trade_summary);
        cardNumberInput = (EditText) findViewById(R.id.et_transfer_card_number);
        cardNumberInput.addTextChangedListener(new GroupingTextWatcher(cardNumberInput));
        bankLayout = (RelativeLayout) findViewById(R.id.relative_layout_support_bank);
        bankLayout.setOnClickListener(this);
        bankNameText = (TextView) findViewById(R.id.tv_transfer_bank_name);
        amountInput = (EditText) findViewById(R.id.et_transfer_money);
        purposeLayout = (RelativeLayout) findViewById(R.id.relative_layout_purpose);
        purposeLayout.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);
        accTypeText = (TextView) findViewById(R.id.add_contact_acc_type_tv);
        branchBankText = (TextView) findViewById(R.id.add_contact_branch_bank_tv);
        areaText = (TextView) findViewById(R.id.add_contact_area_tv);
        idCardInput = (EditText) findViewById(R.id.add_contact_id_no_et);

        findViewById(R.id.add_contact_area_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The area picker opens only after a bank is chosen, and its result comes back
                // under request code 13.
                if (payeeBank == null) {
                    ToastUtil.show(TransferConfirmActivity.this, "请先选择银行");
                    return;
                }
                Intent intent = new Intent(TransferConfirmActivity.this, DistrictActivity.class);
                intent.putExtra("isRegist", false);
                startActivityForResult(intent, 13);
            }
        });

        findViewById(R.id.add_contact_branch_bank_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Branches are listed by city code and bank type code, so both a bank and an area
                // must already be picked.
                if (payeeBank != null && province != null && city != null) {
                    Intent intent = new Intent(TransferConfirmActivity.this, SettlDetailBankActivity.class);
                    intent.putExtra("cityCode", city.cityCode);
                    intent.putExtra("bankTypeCode", payeeBank.bankTypeCode);
                    intent.putExtra("isRegist", false);
                    startActivityForResult(intent, 12);
                } else {
                    ToastUtil.show(TransferConfirmActivity.this, "请先选择银行和行政区域");
                }
            }
        });

        findViewById(R.id.add_contact_acc_type_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccTypeDialog();
            }
        });
    }

    private void showAccTypeDialog() {

        final String[] items = new String[]{"对私账户", "对公账户"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("账户类型")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog index starts at zero, so picking 对私账户 (index 0) stores 1 and
                        // 对公账户 (index 1) stores 2. These match the values onCreate reads from a
                        // saved contact.
                        accType = which + 1;
                        accTypeText.setText(items[which]);
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The checks run in order, and the first failure shows a toast and returns: name, ID card
     * (present, then valid), bank, province, city, branch, account type, account number, amount,
     * then summary length.
     */
    private void validateAndSubmit() {
        String name = nameInput.getText().toString();
        if (TextUtils.isEmpty(name)) {
            showToast("姓名不能为空");
            return;
        }
        String idCardNo = idCardInput.getText().toString();
        if (TextUtils.isEmpty(idCardNo)) {
            ToastUtil.show(TransferConfirmActivity.this, "身份证号不能为空");
            return;
        }
        if (!IdCardValidator.isValid(idCardNo)) {
            ToastUtil.show(TransferConfirmActivity.this, "身份证号不正确");
            return;
        }

        if (payeeBank == null) {
            ToastUtil.show(TransferConfirmActivity.this, "银行不能为空");
            return;
        } else if (province == null) {
            ToastUtil.show(TransferConfirmActivity.this, "请选择省份");
            return;
        } else if (city == null) {
            ToastUtil.show(TransferConfirmActivity.this, "请选择城市");
            return;
        } else if (branchBank == null) {
            ToastUtil.show(TransferConfirmActivity.this, "请选择支行");
            return;
        } else if (accType == -1) {
            ToastUtil.show(TransferConfirmActivity.this, "请选择账户类型");
            return;
        }

        String accountNo = "";
        // In mode 2 the card field shows a masked number, so the real number is taken from the
        // contact instead of the input.
        if (transferMode == 0) {
            accountNo = cardNumberInput.getText().toString();
        } else if (transferMode == 2) {
            accountNo = recentContact.bankAccNo;
        }

        if (TextUtils.isEmpty(accountNo)) {
            showToast("卡号不能为空");
            return;
        }

        String amount = amountInput.getText().toString();
        if (TextUtils.isEmpty(amount)) {
            showToast("金额不能为空");
            return;
        }
        // The amount is compared as a float, so "0", "0.0" and "0.00" are all rejected here, and
        // so is a lone point, which is no number.
        if (".".equals(amount) || Float.valueOf(amount) == 0) {
            showToast("金额必须大于0");
            return;
        }

        // Both bounds are compared as floats against the session strings. With a minimum of "10",
        // an amount of "9.99" is rejected. With a usable balance of "100.00", "100.01" is rejected
        // while "100" passes.
        if (!TextUtils.isEmpty(minAmount)) {
            if(Float.valueOf(amount)<Float.valueOf(minAmount)) {
                showToast("金额不能小于" + Float.valueOf(minAmount));
                return;
            }
        }

        if (!TextUtils.isEmpty(usableBalance)) {
            if (Float.valueOf(amount) > Float.valueOf(usableBalance)) {
                showToast("金额不能大于" + usableBalance);
                return;
            }
        }

        // An empty summary stays empty. Otherwise its length is measured in bytes from getBytes,
        // which uses the platform default charset, so the limit is 80 bytes rather than 80
        // characters.
        String summary = summaryInput.getText().toString().length() > 0 ? summaryInput.getText().toString() : "";

        if (!TextUtils.isEmpty(summary) && summary.getBytes().length > 80) {
            ToastUtil.show(this, "摘要必须在40字以内");
            return;
        }

        submitTransfer(amount, accountNo, name, idCardNo, summary);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are ignored unless the picker returned OK with data, so cancelling a picker
        // keeps the earlier choices.
        if (RESULT_OK == resultCode && data != null) {
            // A branch belongs to one bank and city, so a new bank or area drops the chosen one.
            if (requestCode == 11 || requestCode == 13) {
                branchBank = null;
                branchBankText.setText("");
            }
            if (requestCode == 11) {
                payeeBank = (Bank) data.getSerializableExtra("bank");
                bankNameText.setText(payeeBank.bankName);
            } else if (12 == requestCode) {
                branchBank = (Bank) data.getSerializableExtra("bank");
                branchBankText.setText(branchBank.bankName);
            } else if (13 == requestCode) {
                province = (ProvinceDatas.Province) data.getSerializableExtra("province");
                city = (CityDatas.City) data.getSerializableExtra("city");
                areaText.setText(province.provinceName + "-" + city.cityName);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only this row starts the bank picker; in mode 2 the row is disabled, so the contact's
        // bank stays fixed.
        if (v.getId() == R.id.relative_layout_support_bank) {
            Intent intent = new Intent(TransferConfirmActivity.this, SettleBankActivity.class);
            intent.putExtra("isRegist", false);
            startActivityForResult(intent, 11);
        } else if (v.getId() == R.id.btn_confirm) {
            validateAndSubmit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contactStore = new ContactDao(this);
        contactStore.open();
        // The mode is read before the layout is inflated; a missing bundle keeps mode 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            transferMode = bundle.getInt("transfer", 0);    //默认0
        }
        setContentView(R.layout.activity_transfer_confirm);
        initViews();
        if (transferMode == 0) {
            setToolbarTitle("转账到银行卡");
            nameInput.setEnabled(true);
            cardNumberInput.setEnabled(true);
            bankLayout.setEnabled(true);
        } else if (transferMode == 2) {
            // Mode 2 rebuilds the bank, branch, province, city and account type from the contact,
            // so those checks pass without opening any picker. The area, branch and account-type
            // rows stay clickable.
            recentContact = (RecentContact) getIntent().getSerializableExtra("recentContact");
            setToolbarTitle("转账到" + recentContact.bankAccName);
            nameInput.setEnabled(false);
            cardNumberInput.setEnabled(false);
            bankLayout.setEnabled(false);
            idCardInput.setEnabled(false);

            //姓名
            nameInput.setText(recentContact.bankAccName);
            //身份证号码
            idCardInput.setText(recentContact.idCardNo);
            payeeBank = new Bank();
            payeeBank.bankName = recentContact.bankCodeDesc;
            //图片
            payeeBank.logo = recentContact.iconUrl;
            payeeBank.bankCode = recentContact.bankCode;
            payeeBank.bankTypeCode = recentContact.bankTypeCode;
            payeeBank.bankNo = recentContact.bankAccNo;
            branchBank = new Bank();
            branchBank.bankName = recentContact.bankName;
            branchBank.bankNo = recentContact.bankNum;

            city = new CityDatas.City();
            city.cityCode = recentContact.cityCode;
            city.cityName = recentContact.cityName;
            province = new ProvinceDatas.Province();
            province.provinceCode = recentContact.provinceCode;
            province.provinceName = recentContact.provinceName;
            bankNameText.setText(payeeBank.bankName);
            areaText.setText(province.provinceName + "-" + city.cityName);
            branchBankText.setText(branchBank.bankName);
            // Parses the stored string back to the 1 or 2 written on save; any other value leaves
            // the type label blank.
            accType = Integer.parseInt(recentContact.accType);
            if (accType == 1) {
                accTypeText.setText("对私账户");
            } else if (accType == 2) {
                accTypeText.setText("对公账户");
            }
            //卡号
            String displayAcc = payeeBank.bankNo;
            // Numbers longer than 10 characters are shown as the first six digits, four stars and
            // the last four: 6222021234567890 becomes 622202****7890. Shorter numbers are shown
            // whole.
            if (payeeBank.bankNo.length() > 10) {
                displayAcc = payeeBank.bankNo.substring(0, 6) + "****" + payeeBank.bankNo.substring(payeeBank.bankNo.length() - 4, payeeBank.bankNo.length());
            }
            cardNumberInput.setText(displayAcc);
        }
    }
}
