/*
 * Shows a pull-to-refresh list of branch banks for the city and bank type passed in the launching
 * intent, and returns the tapped branch to the caller. onCreate reads the extras, wires the list
 * and the swipe gesture, then calls loadBranches, which posts a findCityBank request and hands the
 * returned items to the adapter. The banks field backs both the adapter and onItemClick, so a
 * tapped position maps straight into the last loaded response. The merchant number sent depends on
 * isRegist: the registration account from AppConfig by default, or the logged-in account from
 * SessionStore.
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
 * Settlement detail bank select activity
 */
public class SettlDetailBankActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView bankListView;
    /**
     * Replaced as a whole by each successful load; onItemClick indexes into it by row position, so
     * it must stay the same list the adapter was given.
     */
    private List<Bank> banks;

    private SettlDetailBankAdapter adapter;

    /**
     * Both codes come from intent extras and are sent unchanged in every request, refreshes
     * included.
     */
    private String cityCode;
    private String bankTypeCode;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Defaults to true, like the intent extra's default, so a launch without the extra uses the
     * registration account number.
     */
    private boolean isRegist = true;

    /**
     * Binds each Bank to the bank_list_item row layout, showing the name only.
     */
    private class SettlDetailBankAdapter extends BaseListAdapter<Bank, BaseViewHolder> {

        public SettlDetailBankAdapter(Context context, List<Bank> list) {
            super(context, list);
        }

        @Override
        public View createItemView(LayoutInflater inflater) {
            return inflater.inflate(R.layout.bank_list_item, null);
        }

        /**
         * Looks up the icon and name views once per inflated row, so later binds reuse them
         * instead of searching the row again.
         */
        public SettlDetailBankHolder createHolder(View view) {
            SettlDetailBankHolder holder = new SettlDetailBankHolder();
            holder.icon = (ImageView) view.findViewById(R.id.bank_list_item_icon);
            holder.bankName = (TextView) view.findViewById(R.id.bank_list_item_bankname);
            return holder;
        }

        @Override
        public void bindView(BaseViewHolder baseViewHolder, int position) {
            bindHolder((SettlDetailBankHolder) baseViewHolder, position);
        }

        public void bindHolder(SettlDetailBankHolder holder, int position) {
            Bank bank = items.get(position);
            holder.bankName.setText(bank.bankName);
            // The icon that the same row layout shows in the bank picker is hidden for branch
            // rows.
            holder.icon.setVisibility(View.GONE);

        }

        @Override
        public BaseViewHolder initViewHolder(View view) {
            // Delegates to createHolder so the base adapter stores the concrete holder type that
            // bindView later casts back to.
            return createHolder(view);
        }
    }

    private class SettlDetailBankHolder extends BaseViewHolder {
        private ImageView icon;
        private TextView bankName;

    }

    /**
     * Used both for the first load and for every swipe refresh, so it must end the refresh spinner
     * on every path.
     */
    private void loadBranches() {
        final String merchantNo;
        if (isRegist) {
            merchantNo = AppConfig.getInstance().merchAccNo;
        } else {
            merchantNo = SessionStore.getInstance().getLoginResult().accNo;
        }
        ApiClient.postBytes(MerchantApi.findCityBank(merchantNo, cityCode, bankTypeCode), new SimpleCallback<AppResponse<RegistBanks>>() {
            @Override
            public void onSuccess(AppResponse<RegistBanks> appResponse) {
                super.onSuccess(appResponse);
                // Stops the spinner whether the request came from onCreate or from a swipe.
                refreshLayout.setRefreshing(false);
                // Only code 200 counts as success; any other code shows the server's desc as a
                // toast and keeps the current list.
                if (appResponse.code == 200) {
                    if (appResponse == null || appResponse.data == null ) {
                        ToastUtil.show(SettlDetailBankActivity.this, appResponse.desc);
                    } else {
                        // Keeps the activity's reference in step with the adapter so onItemClick
                        // reads the same items that are on screen.
                        SettlDetailBankActivity.this.banks = appResponse.data.items;
                        adapter.setItems(banks);
                    }
                } else {
                    ToastUtil.show(SettlDetailBankActivity.this, appResponse.desc);
                }
            }

            @Override
            public void onError(AppError error) {
                super.onError(error);
                // A failed request also ends the refresh and shows the error message, leaving the
                // previous list in place.
                refreshLayout.setRefreshing(false);
                ToastUtil.show(SettlDetailBankActivity.this, error.getMessage());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("选择银行");
        setContentView(R.layout.activity_settle_bank);
        // The extras are read before the first load because loadBranches sends them.
        isRegist = getIntent().getBooleanExtra("isRegist", true);
        cityCode = getIntent().getStringExtra("cityCode");
        bankTypeCode = getIntent().getStringExtra("bankTypeCode");
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.bank_list_swiprefreshlayout);
        refreshLayout.setColorSchemeResources(R.color.navigation);
        bankListView = (ListView) findViewById(R.id.bank_list_listview);
        // banks is still null at this point; rows only arrive later through setItems.
        adapter = new SettlDetailBankAdapter(this, banks);
        bankListView.setAdapter(adapter);
        bankListView.setOnItemClickListener(this);
        // A swipe reloads with the same city and bank type codes.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBranches();
            }
        });
        loadBranches();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent();
        // The Bank goes back as a Serializable extra under "bank", the key SettleInfoActivity
        // reads with getSerializableExtra.
        intent.putExtra("bank", banks.get(position));
        // The caller in SettleInfoActivity receives this under request code 3 and stores it as the
        // branch.
        setResult(RESULT_OK, intent);
        finish();
    }
}
