/*
 * Lists online-banking orders for the time range given in the startTime and endTime extras. The
 * list refreshes on pull-down, and the menu opens a search screen. onCreate reads the range before
 * initViews and the first loadOrders, and every refresh reuses that same range. loadOrders builds
 * a queryOrder request from the session login result and, on a 200 reply, replaces the adapter's
 * items with the returned orderList.
 */
package com.taldatec.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;

import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;
import com.taldatec.merchant.adapter.OrderAdapter;
import com.taldatec.merchant.api.MerchantApi;
import com.taldatec.merchant.api.SessionStore;
import com.taldatec.merchant.entity.AppResponse;
import com.taldatec.merchant.entity.LoginResult;
import com.taldatec.merchant.entity.OrderDatas;
import com.taldatec.merchant.http.ApiClient;
import com.taldatec.merchant.http.AppError;
import com.taldatec.merchant.http.SimpleCallback;
import com.taldatec.merchant.view.LoadMoreListView;

public class OnlineBankingOrderListActivity extends BaseActivity {

    private LoadMoreListView listView;
    private OrderAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Set once from the extras. OrderTimeSelectActivity builds each one as the chosen day's
     * compact date followed by an HHmm time.
     */
    private String startTime;
    private String endTime;

    private void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.online_banking_order_list_listview);
        // Starts with no items; the first successful load fills it.
        adapter = new OrderAdapter(this, null);
        listView.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.online_banking_order_list_swiperefreshlayout);
        refreshLayout.setColorSchemeResources(R.color.navigation);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOrders();
            }
        });
    }

    private void loadOrders() {
        LoginResult result = SessionStore.getInstance().getLoginResult();
        // The trailing "0", "100" and "1" are fixed, so every refresh sends the same request for
        // the same range.
        ApiClient.postBytes(MerchantApi.queryOrder(result.loginId, result.accNo, result.platformId,
                startTime, endTime,
                "0", "100", "1"), new SimpleCallback<AppResponse<OrderDatas>>() {
            @Override
            public void onSuccess(AppResponse<OrderDatas> response) {
                super.onSuccess(response);
                refreshLayout.setRefreshing(false);
                // A 200 reply replaces the list. Other codes and failures only stop the spinner
                // and keep the current items.
                if (response.code == 200) {
                    adapter.setItems(response.data.orderList);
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
        setToolbarTitle("网上银行");
        setContentView(R.layout.activity_online_banking_order_list);
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        initViews();
        loadOrders();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.online_bankding, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens SearchActivity, then still passes the item on to the base class.
        if (item.getItemId() == R.id.menu_online_banking_search) {
            startActivity(new Intent(this, SearchActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }

}
