package com.taldatec.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;
import com.taldatec.merchant.adapter.SettlementAdapter;
import com.taldatec.merchant.api.MerchantApi;
import com.taldatec.merchant.entity.AppResponse;
import com.taldatec.merchant.entity.SettlementData;
import com.taldatec.merchant.http.ApiClient;
import com.taldatec.merchant.http.AppError;
import com.taldatec.merchant.http.SimpleCallback;
import com.taldatec.merchant.utils.Prefs;
import com.taldatec.merchant.utils.ToastUtil;
import com.taldatec.merchant.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class SettlementQueryActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener {
	private SettlementAdapter adapter;
	private List<SettlementData.Settlement> settlements;
	private LoadMoreListView listView;
	private SwipeRefreshLayout refreshLayout;
	private SwipeRefreshLayout emptyRefreshLayout;
	/** 查询开始时间 */
	private String startDate;
	/** 查询结束时间 */
	private String endDate;
	/** 查询类型 */
	private int queryType;

	/** 当前页号 */
	private int currentPage = 1;
	/** 列表总个数 */
	private int totalNum;
	/** 每页个数 */
	private int pageSize;
	private int totalPages;
	/** 记录是否是下拉刷新或加载更多 */
	private boolean loadingMore = false;

	private void loadData(int page) {
		ApiClient.postBytes(MerchantApi.querySettlement(
				Prefs.getString(this, "username"),startDate,endDate,String.valueOf(queryType),String.valueOf(page)),
				new SimpleCallback<AppResponse<SettlementData>>() {

					@Override
					public void onSuccess(AppResponse<SettlementData> response) {
						super.onSuccess(response);
						hideLoading();
						if (response.code == 200) {
							// Totals are taken only from the first load that succeeds, with the
							// dialog or after a failed one by a refresh. Later loads keep them.
							if (adapter == null) {
								totalNum = response.data.totalNum;
								pageSize = response.data.pageSize;
								// Page count is rounded up. 25 rows at 10 per page give 3 pages;
								// 20 rows give 2. A pageSize of 0 throws ArithmeticException here.
								if (totalNum % pageSize == 0) {
									totalPages = totalNum / pageSize;
								} else {
									totalPages = totalNum / pageSize + 1;
								}
							}
							// The page number reported by the server replaces the one that was
							// requested.
							currentPage = response.data.currentPage;
							if (currentPage >= totalPages) {
								listView.setHasMoreData(false);
							}
							List<SettlementData.Settlement> settList = response.data.settList;

							settlements.addAll(settList);
							// The empty layout is also a SwipeRefreshLayout, so the user can still
							// pull to retry when no rows have been collected.
							if (settlements.size() == 0) {
								refreshLayout.setVisibility(View.GONE);
								emptyRefreshLayout.setVisibility(View.VISIBLE);
							} else {
								refreshLayout.setVisibility(View.VISIBLE);
								emptyRefreshLayout.setVisibility(View.GONE);
							}
							// The first load that succeeds builds the adapter. Later loads hand
							// over the list again because onRefresh swaps settlements for a new
							// instance.
							if (adapter == null) {
								adapter = new SettlementAdapter(SettlementQueryActivity.this,settlements,queryType);
								listView.setAdapter(adapter);
							} else {
								adapter.setItems(settlements);
							}
						} else {
							ToastUtil.show(SettlementQueryActivity.this, response.desc);
						}

					}

					@Override
					public void onError(AppError e) {
						super.onError(e);
						hideLoading();
					}
				});
		// The blocking dialog is only for the first load. Refresh and load-more use their own
		// spinners, which hideLoading stops.
		if (!loadingMore)
			progressDialog.show();
	}

	private void initViews() {
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
		refreshLayout.setColorSchemeResources(R.color.navigation);
		emptyRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout_empty);
		emptyRefreshLayout.setColorSchemeResources(R.color.navigation);

		refreshLayout.setOnRefreshListener(this);
		emptyRefreshLayout.setOnRefreshListener(this);

		listView = (LoadMoreListView) findViewById(R.id.list_view);
		listView.setLoadListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {

				// This must be set before loadData so it shows no dialog and the callback stops
				// the footer.
				loadingMore = true;
				if (currentPage <= totalPages) {
					// currentPage moves on only when the page arrives, so a failed load is asked
					// again.
					loadData(currentPage + 1);
				} else {
					listView.finishLoading();
					listView.setHasMoreData(false);
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The adapter's rows, which a refresh replaces only once its page arrives.
				SettlementData.Settlement settle = (SettlementData.Settlement) adapter.getItem(position);

		Bundle bundle = new Bundle();
		bundle.putSerializable("settle", settle);
		bundle.putInt("query_type",queryType);
		Intent intent = new Intent(SettlementQueryActivity.this,SettlementContentActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
			}
		});
	}

	/**
	 * This mirrors the loadingMore branch in loadData: dismiss the dialog, or stop both refresh
	 * spinners and the footer.
	 */
	private void hideLoading() {
		if (!loadingMore) {
			progressDialog.dismiss();
		} else {
			refreshLayout.setRefreshing(false);
			emptyRefreshLayout.setRefreshing(false);
			listView.finishLoading();
		}
	}

	@Override
	public void onRefresh() {
		// Dropping the list clears old rows. Page 1 is fetched again without the dialog and
		// without recomputing totalPages once a load has set them.
		loadingMore = true;
		settlements = new ArrayList<SettlementData.Settlement>();
		listView.setHasMoreData(true);
		listView.finishLoading();
		currentPage = 1;
		loadData(currentPage);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle("结算明细");
		setContentView(R.layout.activity_settlement_query);
		Bundle bundle = getIntent().getExtras();
		// Without extras nothing is loaded and the views are never set up.
		if (bundle != null) {
			queryType = bundle.getInt("query_type");
			startDate = bundle.getString("start_date");
			endDate = bundle.getString("end_date");

			// The list must exist before the callback's addAll. The callback also touches the
			// views, so it has to arrive after initViews has run.
			settlements = new ArrayList<>();
			loadData(currentPage);
			initViews();
		}

	}
}
