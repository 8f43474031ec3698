/*
 * Lists transfer applications waiting for review for the logged-in account, ten per page, and
 * opens the confirm screen for a tapped row. Each resume and each swipe-down reloads page 1 and
 * replaces the rows; a load-more appends the next page. settlList is the list both the adapter and
 * onItemClick read. currentPage holds the last page the server reported, so a failed or rejected
 * request leaves paging where it was.
 */
package com.taldatec.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;
import com.taldatec.merchant.adapter.TransferCheckAdapter;
import com.taldatec.merchant.api.MerchantApi;
import com.taldatec.merchant.api.SessionStore;
import com.taldatec.merchant.entity.AppResponse;
import com.taldatec.merchant.entity.LoginResult;
import com.taldatec.merchant.entity.TransferCheckData;
import com.taldatec.merchant.http.ApiClient;
import com.taldatec.merchant.http.AppError;
import com.taldatec.merchant.http.SimpleCallback;
import com.taldatec.merchant.utils.Logger;
import com.taldatec.merchant.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class TransferCheckedActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView listView;
    private TransferCheckAdapter adapter;

    /**
     * Starts empty so the adapter built in initViews has a list before the first response; a
     * refresh may swap in the response's own list.
     */
    private List<TransferCheckData.Settl> settlList = new ArrayList<>();
    /**
     * The last page shown; 0 means nothing has been loaded yet. It moves on only when a page
     * arrives, so a failed load asks for the same page again.
     */
    private int currentPage = 0;

    private void loadData(final boolean isRefresh) {
        LoginResult result = SessionStore.getInstance().getLoginResult();

        // A refresh requests page 1, a load-more the page after the last shown. Each page holds
        // 10 rows.
        ApiClient.postBytes(MerchantApi.getTransferApplyList(result.loginId, result.accNo, isRefresh ? 1 : currentPage + 1, 10),
                new SimpleCallback<AppResponse<TransferCheckData>>() {
                    @Override
                    public void onSuccess(AppResponse<TransferCheckData> response) {
                        super.onSuccess(response);
                        // Both indicators stop on any success, even one whose code is not 200;
                        // such a response changes no rows and no page.
                        refreshLayout.setRefreshing(false);
                        listView.finishLoading();
                        if (response.code == 200) {
                            if (response.data.settList != null && response.data.settList.size() > 0) {
                                if (isRefresh) {
                                    settlList = response.data.settList;
                                } else {
                                    settlList.addAll(response.data.settList);
                                }
                                Logger.logError("mSettlList.size():"+settlList.size());
                                adapter.setItems(settlList);
                            } else {
                                // An empty page clears the rows only on a refresh; an empty
                                // load-more keeps what is shown.
                                if (isRefresh) {
                                    settlList = new ArrayList<>();
                                }
                                adapter.setItems(settlList);
                            }
                            currentPage = response.data.currentPage;
                            // The returned currentPage is compared with the response's totalNum:
                            // with 2 and 5 the footer keeps offering more, with 5 and 5 it stops.
                            // A later refresh can turn it back on.
                            if (currentPage >= response.data.totalNum) {
                                listView.setHasMoreData(false);
                            } else {
                                listView.setHasMoreData(true);
                            }
                        }
                    }

                    @Override
                    public void onError(AppError e) {
                        super.onError(e);
                        // A failed request only stops the indicators; rows and currentPage stay as
                        // they were.
                        refreshLayout.setRefreshing(false);
                        listView.finishLoading();
                    }
                });
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.transfer_checked_swiperefreshlayout);
        refreshLayout.setColorSchemeResources(R.color.navigation);

        listView = (LoadMoreListView) findViewById(R.id.transfer_checked_listview);
        listView.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });
        listView.setLoadListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(false);
            }
        });
        adapter = new TransferCheckAdapter(this, settlList);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("转账审核");
        setContentView(R.layout.activity_transfer_checked);

        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // settlList is the list last given to the adapter, so the tapped position indexes it
        // directly.
        TransferCheckData.Settl settl = settlList.get(position);
        Intent intent = new Intent(this, TransferCheckedConfirmActivity.class);
        intent.putExtra("Settl", settl);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading on every resume, the first one after onCreate included, means the list is
        // fetched again when the user returns from the confirm screen.
        loadData(true);
    }
}
