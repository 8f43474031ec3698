/*
 * Lets the user pick a bank from a list fetched from the server and returns it to the caller.
 * loadBanks posts a bank code query for the logged-in user. On code 200 with data, it stores the
 * list in bankList and gives the same list to the adapter. onCreate loads once, each
 * pull-to-refresh loads again, and tapping a row returns that Bank and finishes.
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
import com.taldatec.merchant.entity.BankListData;
import com.taldatec.merchant.entity.LoginResult;
import com.taldatec.merchant.http.ApiClient;
import com.taldatec.merchant.http.AppError;
import com.taldatec.merchant.http.SimpleCallback;
import com.taldatec.merchant.utils.ToastUtil;

import java.util.List;

public class BankListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private SwipeRefreshLayout refreshLayout;

    private ListView listView;

    private BankAdapter adapter;

    /**
     * Shared by the adapter and onItemClick, so a row position indexes the same list. It is null
     * until the first successful load.
     */
    private List<Bank> bankList;

    private void loadBanks() {
        SessionStore sessionStore = SessionStore.getInstance();
        LoginResult loginResult = sessionStore.getLoginResult();
        // Needs a logged-in session, because the login id is put into the request.
        byte[] bytes = MerchantApi.findBankCode(loginResult.loginId);

        ApiClient.postBytes(bytes, new SimpleCallback<AppResponse<BankListData>>() {
            @Override
            public void onSuccess(AppResponse<BankListData> result) {
                super.onSuccess(result);
                // The spinner is stopped on both success and error, so a pull never leaves it
                // spinning.
                refreshLayout.setRefreshing(false);
                // A non-200 code keeps the current list and shows the server's desc. An error only
                // stops the spinner and shows nothing.
                if(result.code==200) {
                    if(result!=null&&result.data!=null) {
                        bankList = result.data.bankList;
                        adapter.setItems(bankList);
                    }
                } else {
                    ToastUtil.show(BankListActivity.this,result.desc);
                }
            }

            @Override
            public void onError(AppError error) {
                super.onError(error);
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("选择银行");
        setContentView(R.layout.activity_bank_list);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.bank_list_swiprefreshlayout);
        refreshLayout.setColorSchemeResources(R.color.navigation);
        listView = (ListView) findViewById(R.id.bank_list_listview);
        // bankList is still null here; the adapter receives the real list through setItems once
        // loadBanks succeeds.
        adapter =new BankAdapter(this,bankList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBanks();
            }
        });

        loadBanks();
    }

    /**
     * Returns the tapped Bank under the bank extra with RESULT_OK.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("bank",bankList.get(position));
        setResult(RESULT_OK,intent);
        finish();
    }

    private class BankViewHolder extends BaseViewHolder {
        private ImageView iconView;

        private TextView nameView;
    }

    /**
     * BaseListAdapter drives three steps for each row: inflate the row, build a holder that caches
     * the icon and name views, then bind a Bank to it by position.
     */
    private class BankAdapter extends BaseListAdapter {

        public BankAdapter(Context context, List<Bank> list) {
            super(context, list);
        }

        @Override
        public View createItemView(LayoutInflater inflater) {
            return inflater.inflate(R.layout.bank_list_item, null);
        }

        @Override
        public BaseViewHolder initViewHolder(View view) {
            return initHolder(view);
        }

        @Override
        public void bindView(BaseViewHolder viewHolder, int position) {
            bindItem((BankViewHolder)viewHolder,position);
        }

        public BankViewHolder initHolder(View view) {
            BankViewHolder holder = new BankViewHolder();
            holder.iconView = (ImageView) view.findViewById(R.id.bank_list_item_icon);
            holder.nameView = (TextView) view.findViewById(R.id.bank_list_item_bankname);
            return holder;
        }

        public void bindItem(BankViewHolder holder, int position) {
            Bank bank = (Bank) items.get(position);
            holder.nameView.setText(bank.bankName);
            // Glide loads the bank's logo into the row's icon view.
            Glide.with(context).load(bank.logo).into(holder.iconView);
        }
    }
}
