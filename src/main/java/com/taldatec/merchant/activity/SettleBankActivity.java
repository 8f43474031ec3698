/*
 * Lists the banks available for settlement, each with its logo loaded by Glide, and returns the
 * tapped bank to the caller. onCreate wires the list and swipe refresh and calls loadBanks, which
 * posts findBankCodeWithoutLogin for the merchant number and swaps the response items into the
 * adapter. SettleInfoActivity starts it with request code 1 and keeps the returned Bank, whose
 * bankTypeCode later filters the branch list. As in the branch picker, isRegist picks between the
 * AppConfig registration account and the SessionStore login account.
 */
package com.taldatec.merchant.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;
import com.taldatec.merchant.adapter.BaseListAdapter;
import com.taldatec.merchant.adapter.BaseViewHolder;
import com.taldatec.merchant.api.MerchantApi;
import com.taldatec.merchant.api.SessionStore;
import com.taldatec.merchant.entity.AppResponse;
import com.taldatec.merchant.entity.Bank;
import com.taldatec.merchant.entity.RegistBanks;
import com.taldatec.merchant.http.ApiClient;
import com.taldatec.merchant.http.AppError;
import com.taldatec.merchant.http.SimpleCallback;
import com.taldatec.merchant.utils.AppConfig;
import com.taldatec.merchant.utils.ToastUtil;

import java.util.List;

/**
 * Settlement bank select activity
 */
public class SettleBankActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    /**
     * Filled only by loadBanks; onItemClick reads the tapped bank from it by position.
     */
    private List<Bank> banks;

    private SettleBankAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Package-private and true by default, the same default used when reading the intent extra.
     */
    boolean isRegist = true;

    /**
     * Binds each Bank to the bank_list_item row, showing its name and logo.
     */
    private class SettleBankAdapter extends BaseListAdapter<Bank, BaseViewHolder> {

        public SettleBankAdapter(Context context, List<Bank> list) {
            super(context, list);
        }

        @Override
        public View createItemView(LayoutInflater inflater) {
            return inflater.inflate(R.layout.bank_list_item, null);
        }

        /**
         * Finds the icon and name views once per row so rebinding a recycled row skips the lookup.
         */
        public SettleBankHolder createHolder(View view) {
            SettleBankHolder holder = new SettleBankHolder();
            holder.icon = (ImageView) view.findViewById(R.id.bank_list_item_icon);
            holder.bankName = (TextView) view.findViewById(R.id.bank_list_item_bankname);
            return holder;
        }

        @Override
        public void bindView(BaseViewHolder baseViewHolder, int position) {
            bindHolder((SettleBankHolder) baseViewHolder, position);
        }

        public void bindHolder(SettleBankHolder holder, int position) {
            Bank bank = items.get(position);
            holder.bankName.setText(bank.bankName);
            // Glide loads the logo asynchronously into the row's ImageView, so a recycled row gets
            // the new bank's image rather than the old one.
            Glide.with(context).load(bank.logo).into(holder.icon);

        }

        @Override
        public BaseViewHolder initViewHolder(View view) {
            return createHolder(view);
        }
    }

    private class SettleBankHolder extends BaseViewHolder {
        private ImageView icon;
        private TextView bankName;

    }

    /**
     * Called from onCreate and from every swipe refresh; both paths end the spinner.
     */
    private void loadBanks() {
        final String merchantNo;
        if (isRegist) {
            merchantNo = AppConfig.getInstance().merchAccNo;
        } else {
            merchantNo = SessionStore.getInstance().getLoginResult().accNo;
        }
        ApiClient.postBytes(MerchantApi.findBankCodeWithoutLogin(merchantNo),
                new SimpleCallback<AppResponse<RegistBanks>>() {
                    @Override
                    public void onSuccess(AppResponse<RegistBanks> appResponse) {
                        super.onSuccess(appResponse);
                        refreshLayout.setRefreshing(false);
                        // A 200 reply with no data leaves the list unchanged and shows no message,
                        // unlike the branch list, which shows desc in that case.
                        if (appResponse.code == 200) {
                            if (appResponse != null && appResponse.data != null) {
                                // Stored here as well as in the adapter so onItemClick indexes the
                                // same list that is displayed.
                                SettleBankActivity.this.banks = appResponse.data.items;
                                adapter.setItems(banks);
                            }
                        } else {
                            ToastUtil.show(SettleBankActivity.this, appResponse.desc);
                        }

                    }

                    @Override
                    public void onError(AppError error) {
                        super.onError(error);
                        // Failures only stop the refresh indicator; no toast is shown and the
                        // current list stays.
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("选择银行");
        setContentView(R.layout.activity_settle_bank);
        // Read before loadBanks runs, because it picks the merchant number sent.
        isRegist = getIntent().getBooleanExtra("isRegist", true);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.bank_list_swiprefreshlayout);
        refreshLayout.setColorSchemeResources(R.color.navigation);
        listView = (ListView) findViewById(R.id.bank_list_listview);
        // banks is null until the first successful load; setItems fills the adapter later.
        adapter = new SettleBankAdapter(this, banks);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBanks();
            }
        });
        // Initial load; later reloads come only from the swipe gesture.
        loadBanks();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent();
        // Returned under the "bank" key, which SettleInfoActivity reads for request code 1.
        intent.putExtra("bank", banks.get(position));
        setResult(RESULT_OK, intent);
        finish();
    }
}
