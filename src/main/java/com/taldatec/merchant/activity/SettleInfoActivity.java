/*
 * Collects the settlement account for merchant registration: account name, card number, bank,
 * province and city, and branch. Bank, area and branch are chosen in three picker activities
 * started with request codes 1, 2 and 3, and onActivityResult stores each result in a field and
 * shows its name. Choosing a new bank or area clears the branch, because the branch list depends
 * on both, and the branch picker opens only once bank and city are set. submit checks the fields
 * in order, copies them into the AppConfig singleton and moves on to YinYeZiZhiActivity.
 */
package com.taldatec.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;
import com.taldatec.merchant.entity.Bank;
import com.taldatec.merchant.entity.CityDatas;
import com.taldatec.merchant.entity.ProvinceDatas;
import com.taldatec.merchant.text.GroupingTextWatcher;
import com.taldatec.merchant.utils.AppConfig;
import com.taldatec.merchant.utils.ToastUtil;

/**
 * Settlement bank information activity
 */
public class SettleInfoActivity extends BaseActivity implements View.OnClickListener {
    private EditText accountNameEdit;
    private EditText bankNoEdit;
    private TextView bankView;
    private TextView areaView;
    private TextView branchView;

    /**
     * Set only from picker results; branchBank is cleared whenever bank, province or city change.
     */
    private Bank bank;
    private ProvinceDatas.Province province;
    private CityDatas.City city;
    private Bank branchBank;

    private void submit() {
        String accountName = accountNameEdit.getText().toString();
        // The name field is disabled and prefilled from AppConfig.merchantName, so this fails only
        // when that value gave no text.
        if (TextUtils.isEmpty(accountName)) {
            ToastUtil.show(this, "请填写账户名");
            return;
        }

        // Spaces are stripped before checking and storing, so a grouped entry such as "6222 0000
        // 1111" is saved as "622200001111".
        String bankNo = bankNoEdit.getText().toString().replace(" ", "");
        if (TextUtils.isEmpty(bankNo)) {
            ToastUtil.show(this, "请填写结算卡号");
            return;
        }

        // Checks run in form order and stop at the first missing value, so only one toast appears
        // per tap.
        if (bank == null) {
            ToastUtil.show(this, "请选择开户行");
            return;
        }

        if (province == null || city == null) {
            ToastUtil.show(this, "请选择开户行地址");
            return;
        }

        if (branchBank == null) {
            ToastUtil.show(this, "请选择开户行支行");
            return;
        }

        // The values go into the AppConfig singleton instead of onto the next intent, so later
        // screens must read them from there.
        AppConfig.getInstance().bank = bank;
        AppConfig.getInstance().branchBank = branchBank;
        AppConfig.getInstance().province = province;
        AppConfig.getInstance().city = city;
        AppConfig.getInstance().accountName = accountName;
        AppConfig.getInstance().bankNo = bankNo;

        startActivity(new Intent(this, YinYeZiZhiActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns without RESULT_OK and leaves every field as it was.
        if (RESULT_OK == resultCode) {
            // These codes must match the literals 1, 2 and 3 passed to startActivityForResult in
            // onClick.
            final int BANK_REQUEST = 1;
            final int AREA_REQUEST = 2;
            final int DETAIL_BANK_REQUEST = 3;

            if (BANK_REQUEST == requestCode) {
                bank = (Bank) data.getSerializableExtra("bank");
                bankView.setText(bank.bankName);
                // A new bank makes the chosen branch stale, since branches were filtered by the
                // old bank's bankTypeCode.
                branchBank = null;
                branchView.setText(null);
            } else if (AREA_REQUEST == requestCode) {
                province = (ProvinceDatas.Province) data.getSerializableExtra("province");
                city = (CityDatas.City) data.getSerializableExtra("city");
                areaView.setText(province.provinceName + "-" + city.cityName);
                // A new area also clears the branch, since branches were filtered by the old
                // cityCode.
                branchBank = null;
                branchView.setText(null);
            } else if (DETAIL_BANK_REQUEST == requestCode) {
                // Comes from SettlDetailBankActivity under the same "bank" key as the head-office
                // bank, told apart only by request code.
                branchBank = (Bank) data.getSerializableExtra("bank");
                branchView.setText(branchBank.bankName);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_bank:
                startActivityForResult(new Intent(this, SettleBankActivity.class), 1);
                break;
            case R.id.item_area:
                // The area may only be chosen after a bank, keeping the selection order bank,
                // area, branch.
                if (bank == null) {
                    ToastUtil.show(this, "请先选择银行");
                    break;
                }
                startActivityForResult(new Intent(this, DistrictActivity.class), 2);
                break;
            case R.id.item_detail_bank:
                // Both codes that SettlDetailBankActivity sends must exist before it can be
                // opened.
                if (bank == null || province == null || city == null) {
                    ToastUtil.show(this, "请先选择银行和行政区域");
                } else {
                    // isRegist is not passed, so the branch picker uses its default of true and
                    // the registration account number.
                    Intent intent = new Intent(this, SettlDetailBankActivity.class);
                    intent.putExtra("cityCode", city.cityCode);
                    intent.putExtra("bankTypeCode", bank.bankTypeCode);
                    startActivityForResult(intent, 3);
                }
                break;
            case R.id.btn_next:
                submit();
                break;
        }
    }

    @Override
    protected boolean isGestureCheckEnabled() {
        return false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settle_info);
        setToolbarTitle("结算信息");
        accountNameEdit = (EditText) findViewById(R.id.et_acc_name);
        // The account name is fixed to AppConfig.merchantName and cannot be edited.
        accountNameEdit.setEnabled(false);
        accountNameEdit.setText(AppConfig.getInstance().merchantName);
        bankNoEdit = (EditText) findViewById(R.id.et_bank_no);
        // Formats the card number as it is typed; submit removes the spaces again.
        bankNoEdit.addTextChangedListener(new GroupingTextWatcher(bankNoEdit));
        bankView = (TextView) findViewById(R.id.item_bank);
        areaView = (TextView) findViewById(R.id.item_area);
        branchView = (TextView) findViewById(R.id.item_detail_bank);
        bankView.setOnClickListener(this);
        areaView.setOnClickListener(this);
        branchView.setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
    }

}
