/*
 * Adds a new payee account or edits an existing one, depending on the contact_type extra that
 * onCreate reads. The user picks a bank, then an area, then a branch through three picker screens,
 * and also picks an account type in a dialog. The pickers return their results in onActivityResult
 * under request codes 11, 13 and 12, and all choices are held in the selected* fields and accType.
 * submit checks every field in a fixed order. It then either writes an edited recent contact
 * through the local ContactDao and broadcasts the change, or posts the account to the server and
 * finishes with RESULT_OK on code 200.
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
import android.widget.TextView;

import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;
import com.taldatec.merchant.api.MerchantApi;
import com.taldatec.merchant.api.SessionStore;
import com.taldatec.merchant.db.ContactDao;
import com.taldatec.merchant.entity.AppResponse;
import com.taldatec.merchant.entity.Bank;
import com.taldatec.merchant.entity.CityDatas;
import com.taldatec.merchant.entity.ContactListData;
import com.taldatec.merchant.entity.EmptyData;
import com.taldatec.merchant.entity.LoginResult;
import com.taldatec.merchant.entity.ProvinceDatas;
import com.taldatec.merchant.entity.RecentContact;
import com.taldatec.merchant.http.ApiClient;
import com.taldatec.merchant.http.AppError;
import com.taldatec.merchant.http.SimpleCallback;
import com.taldatec.merchant.text.GroupingTextWatcher;
import com.taldatec.merchant.utils.DateUtil;
import com.taldatec.merchant.utils.IdCardValidator;
import com.taldatec.merchant.utils.Logger;
import com.taldatec.merchant.utils.ToastUtil;

public class AddContactActivity extends BaseActivity {
	private TextView bankNameView;

	private TextView areaView;

	private TextView branchBankView;

	private TextView accTypeView;

	private EditText bankAccNameEdit;

	private EditText idNoEdit;

	private EditText summaryEdit;

	private EditText bankAccNoEdit;

	private View bankItemView;

	/**
	 * Bank, area and branch picks. In edit modes onCreate rebuilds them from the passed record, so
	 * submit's null checks pass and the old values are sent again unless re-picked.
	 */
	private Bank selectedBank;

	private ProvinceDatas.Province selectedProvince;

	private CityDatas.City selectedCity;

	private Bank selectedBranchBank;

	/**
	 * -1 means no type has been chosen and blocks submit. The dialog stores 1 for a private
	 * account and 2 for a corporate one.
	 */
	private int accType = -1;

	Button submitButton;

	/**
	 * Defaults to adding a new account; onCreate replaces it with the intent extra.
	 */
	private int contactType = 1;

	/**
	 * Set only when editing a server contact (type 2); its id is sent so that record is the one
	 * changed.
	 */
	private ContactListData.Contact contact;

	/**
	 * Set only when editing a recent contact (type 3). The DAO is opened only when that record was
	 * passed, and submit uses it to write the record back.
	 */
	private RecentContact recentContact;

	private ContactDao recentContactDao;

	/**
	 * Turns the tapped row into accType by adding one to its index, so index 0 gives 1 and index 1
	 * gives 2. The row's label is shown in the view.
	 */
	private void showAccTypeDialog() {
		final String[] items = { "对私账户", "对公账户" };
		AlertDialog.Builder builder = new AlertDialog.Builder(
				AddContactActivity.this);
		builder.setTitle("账户类型").setItems(items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 对于accType，我们用数字标识
						accType = which + 1;
						accTypeView.setText(items[which]);
					}
				});
		builder.create().show();
	}

	/**
	 * Binds the views and wires the pickers in the order they depend on each other. The area needs
	 * a bank first, and the branch needs a bank and an area because its picker is given the city
	 * code and the bank type code.
	 */
	private void initViews() {
		bankItemView = findViewById(R.id.add_contact_bank_item);
		bankNameView = (TextView) findViewById(R.id.add_contact_bank_name);
		areaView = (TextView) findViewById(R.id.add_contact_area_tv);
		branchBankView = (TextView) findViewById(R.id.add_contact_branch_bank_tv);
		accTypeView = (TextView) findViewById(R.id.add_contact_acc_type_tv);

		bankItemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddContactActivity.this,
						SettleBankActivity.class);
				intent.putExtra("isRegist",false);
				startActivityForResult(intent, 11);
			}
		});

		submitButton = (Button) findViewById(R.id.add_contact_submit_btn);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submit();
			}
		});

		findViewById(R.id.add_contact_area_item).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (selectedBank == null) {
							ToastUtil.show(AddContactActivity.this, "请先选择银行");
						} else {
							Intent intent = new Intent(AddContactActivity.this,
									DistrictActivity.class);
							intent.putExtra("isRegist",false);
							startActivityForResult(intent, 13);
						}
					}
				});

		findViewById(R.id.add_contact_branch_bank_item).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (selectedBank == null || selectedProvince == null
								|| selectedCity == null) {
							ToastUtil.show(AddContactActivity.this,
									"请先选择银行和行政区域");
						} else {
							Intent intent = new Intent(AddContactActivity.this,
									SettlDetailBankActivity.class);
							intent.putExtra("cityCode", selectedCity.cityCode);
							intent.putExtra("bankTypeCode",
									selectedBank.bankTypeCode);
							intent.putExtra("isRegist",false);
							startActivityForResult(intent, 12);
						}
					}
				});

		findViewById(R.id.add_contact_acc_type_item).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showAccTypeDialog();
					}
				});

		bankAccNameEdit = (EditText) findViewById(R.id.add_contact_bankaccname_edittext);
		idNoEdit = (EditText) findViewById(R.id.add_contact_id_no_et);
		summaryEdit = (EditText) findViewById(R.id.add_contact_summeray_et);
		bankAccNoEdit = (EditText) findViewById(R.id.add_contact_bankaccno_edittext);
		// 设置银行卡输入框输入格式
		bankAccNoEdit.addTextChangedListener(new GroupingTextWatcher(bankAccNoEdit));
		bankAccNameEdit.requestFocus();
	}

	/**
	 * Applies a picker's result only when it came back with RESULT_OK and data, so a cancelled
	 * picker keeps the previous choice.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode && data != null) {
			// A branch belongs to one bank and city, so a new bank or area drops the chosen one.
			if (requestCode == 11 || requestCode == 13) {
				selectedBranchBank = null;
				branchBankView.setText("");
			}
			if (requestCode == 11) {
				selectedBank = (Bank) data.getSerializableExtra("bank");
				bankNameView.setText(selectedBank.bankName);
			} else if (12 == requestCode) {
				selectedBranchBank = (Bank) data.getSerializableExtra("bank");
				branchBankView.setText(selectedBranchBank.bankName);
			} else if (13 == requestCode) {
				// The area picker returns province and city together, so both are replaced at
				// once.
				selectedProvince = (ProvinceDatas.Province) data
						.getSerializableExtra("province");
				selectedCity = (CityDatas.City) data
						.getSerializableExtra("city");
				areaView.setText(selectedProvince.provinceName + "-"
						+ selectedCity.cityName);
			}
		}
	}

	/**
	 * Checks run in this order and stop at the first failure with one toast. Only when all of them
	 * pass is anything saved or sent.
	 */
	private void submit() {
		String accName = bankAccNameEdit.getText().toString();
		if (TextUtils.isEmpty(accName)) {
			ToastUtil.show(this, "姓名不能为空");
			return;
		}

		String certId = idNoEdit.getText().toString();
		if (TextUtils.isEmpty(certId)) {
			ToastUtil.show(this, "身份证号不能为空");
			return;
		}
		if (!IdCardValidator.isValid(certId)) {
			ToastUtil.show(this, "身份证号不正确");
			return;
		}
		if (selectedBank == null) {
			ToastUtil.show(this, "银行不能为空");
			return;
		}
		if (selectedProvince == null) {
			ToastUtil.show(this, "请选择省份");
			return;
		}
		if (selectedCity == null) {
			ToastUtil.show(this, "请选择城市");
			return;
		}
		if (selectedBranchBank == null) {
			ToastUtil.show(this, "请选择支行");
			return;
		}
		if (accType == -1) {
			ToastUtil.show(this, "请选择账户类型");
			return;
		}
		// Removes the spaces that GroupingTextWatcher inserts for display, so the plain number is
		// checked and sent.
		String cardNo = bankAccNoEdit.getText().toString().replace(" ", "");
		if (TextUtils.isEmpty(cardNo)) {
			ToastUtil.show(this, "卡号不能为空");
			return;
		}
		String summary = summaryEdit.getText().toString();
		// The limit is 80 bytes in the default charset, which is UTF-8 on Android. That means 80
		// ASCII characters pass, while 27 Chinese characters (81 bytes) are refused.
		if (!TextUtils.isEmpty(summary) && summary.getBytes().length > 80) {
			ToastUtil.show(this, "摘要必须在40字以内");
			return;
		}
		// An edited recent contact is saved only to the local store; nothing is sent to the server
		// on this path.
		if (contactType == 3) {
			// If no record was passed, this branch does nothing and the screen stays open.
			if (recentContact != null) {
				// Uses the same field mapping that onCreate reads: bankCodeDesc holds the bank
				// name, bankName and bankNum hold the branch name and number, and time is reset to
				// today.
				recentContact.time = DateUtil.today();
				recentContact.idCardNo = certId;
				recentContact.bankNum = selectedBranchBank.bankNo;
				recentContact.provinceCode = selectedProvince.provinceCode;
				recentContact.iconUrl = selectedBank.logo;
				recentContact.cityName = selectedCity.cityName;
				recentContact.cityCode = selectedCity.cityCode;
				recentContact.provinceName = selectedProvince.provinceName;
				recentContact.bankName = selectedBranchBank.bankName;
				recentContact.bankCode = selectedBank.bankCode;
				recentContact.accType = String.valueOf(accType);
				recentContact.bankCodeDesc = selectedBank.bankName;
				recentContact.bankTypeCode = selectedBank.bankTypeCode;
				recentContact.bankAccName = accName;
				recentContact.bankAccNo = cardNo;

				recentContactDao.update(recentContact);

				// This path sets no activity result, so the broadcast is what tells any receiver
				// of this action that the record changed.
				sendBroadcast(new Intent("update.recent.contact"));
				finish();
			}
		} else {
			SessionStore sessionStore = SessionStore.getInstance();
			LoginResult loginResult = sessionStore.getLoginResult();
			// The id is empty when adding and is the contact's id when editing.
			String id = null;
			if (contactType == 2) {
				id = contact.id;
			} else {
				id = "";
			}

			byte[] contents = MerchantApi.addOrUpdateContact(
					loginResult.loginId, loginResult.accNo, accName, cardNo,
					selectedBranchBank.bankNo, selectedBranchBank.bankName,
					selectedBank.bankCode, summary, id,
					selectedBank.bankTypeCode, certId, String.valueOf(accType),
					selectedProvince.provinceCode,
					selectedProvince.provinceName, selectedCity.cityCode,
					selectedCity.cityName);

			// The dialog is dismissed on both callback paths, so it does not stay up after the
			// request ends.
			progressDialog.show();
			ApiClient.postBytes(contents, new SimpleCallback<AppResponse<EmptyData>>() {
				@Override
				public void onSuccess(AppResponse<EmptyData> result) {
					super.onSuccess(result);
					progressDialog.dismiss();
					// Only code 200 counts as success and returns RESULT_OK to the caller. Any
					// other code shows the server's desc and keeps the form open for another try.
					if (result.code == 200) {
						setResult(RESULT_OK);
						finish();
					} else {
						ToastUtil.show(AddContactActivity.this, result.desc);
					}
				}

				@Override
				public void onError(AppError error) {
					super.onError(error);
					progressDialog.dismiss();
					ToastUtil.show(AddContactActivity.this, error.getMessage());
				}
			});
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);

		initViews();
		// 接收上一个界面传来的 contact type(添加:1, 修改联系账户:2, 修改最近联系账户:3)
		Intent intent = getIntent();
		contactType = intent.getIntExtra("contact_type", 1);

		// 为修改联系账户
		if (contactType == 2) {
			setToolbarTitle("修改联系账户");
			// Rebuilds the picker state from the contact. Here selectedBank.bankNo carries the
			// account number, which is later put back into the card field.
			contact = (ContactListData.Contact) getIntent().getSerializableExtra("Contact");
			if (contact != null) {
				bankAccNameEdit.setText(contact.bankAccName);
				idNoEdit.setText(contact.idCardNo);
				selectedBank = new Bank();
				selectedBank.bankName = contact.bankCodeDesc;
				selectedBank.logo = contact.iconUrl;
				selectedBank.bankCode = contact.bankCode;
				selectedBank.bankTypeCode = contact.bankTypeCode;
				selectedBank.bankNo = contact.bankAccNo;

				selectedBranchBank = new Bank();
				selectedBranchBank.bankName = contact.bankName;
				selectedBranchBank.bankNo = contact.bankNum;

				selectedCity = new CityDatas.City();
				selectedCity.cityCode = contact.cityCode;
				selectedCity.cityName = contact.cityName;

				selectedProvince = new ProvinceDatas.Province();
				selectedProvince.provinceCode = contact.provinceCode;
				selectedProvince.provinceName = contact.provinceName;

				bankNameView.setText(selectedBank.bankName);
				if (!TextUtils.isEmpty(selectedProvince.provinceName)
						&& !TextUtils.isEmpty(selectedCity.cityName)) {
					areaView.setText(selectedProvince.provinceName + "-"
                                    + selectedCity.cityName);
				}
				branchBankView.setText(selectedBranchBank.bankName);

				// A missing or non-numeric type is logged and leaves accType at -1, so submit asks
				// the user to choose one. Any other number is kept but shows no label.
				try {
					int type = Integer.parseInt(contact.accType);
					accType = type;
					if (type == 1) {
						accTypeView.setText("对私账户");
					} else
                        if (type == 2) {
						accTypeView.setText("对公账户");
					}
				} catch (NumberFormatException e) {
					Logger.logError("contact.accType null");
				}

				bankAccNoEdit.setText(selectedBank.bankNo);
			}
			submitButton.setText("确认编辑");
		}
		// 为修改最近联系账户
		else if (contactType == 3) {
			setToolbarTitle("修改联系账户");
			// Rebuilds the same state as the type 2 branch, but from the recent contact record.
			recentContact = (RecentContact) getIntent()
					.getSerializableExtra("RecentContact");
			if (recentContact != null) {
				bankAccNameEdit.setText(recentContact.bankAccName);
				idNoEdit.setText(recentContact.idCardNo);
				selectedBank = new Bank();
				selectedBank.bankName = recentContact.bankCodeDesc;
				selectedBank.logo = recentContact.iconUrl;
				selectedBank.bankCode = recentContact.bankCode;
				selectedBank.bankTypeCode = recentContact.bankTypeCode;
				selectedBank.bankNo = recentContact.bankAccNo;

				selectedBranchBank = new Bank();
				selectedBranchBank.bankName = recentContact.bankName;
				selectedBranchBank.bankNo = recentContact.bankNum;

				selectedCity = new CityDatas.City();
				selectedCity.cityCode = recentContact.cityCode;
				selectedCity.cityName = recentContact.cityName;

				selectedProvince = new ProvinceDatas.Province();
				selectedProvince.provinceCode = recentContact.provinceCode;
				selectedProvince.provinceName = recentContact.provinceName;

				bankNameView.setText(selectedBank.bankName);
				if (!TextUtils.isEmpty(selectedProvince.provinceName)
						&& !TextUtils.isEmpty(selectedCity.cityName)) {
					areaView.setText(selectedProvince.provinceName + "-"
							+ selectedCity.cityName);
				}
				branchBankView.setText(selectedBranchBank.bankName);

				int type = Integer.parseInt(recentContact.accType);
				accType = type;
				if (type == 1) {
					accTypeView.setText("对私账户");
				} else
                    if (type == 2) {
					accTypeView.setText("对公账户");
				}

				bankAccNoEdit.setText(selectedBank.bankNo);
				// Opened only when a record was passed, which matches the null check in submit.
				recentContactDao = new ContactDao(this);
				recentContactDao.open();
			}
			submitButton.setText("确认编辑");
		} else {
			setToolbarTitle("添加联系账户");
		}
	}
}
