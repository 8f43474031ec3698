/*
 * Lists notices of one type and opens a tapped notice's detail page. onAttach reads the type and
 * builds the loading dialog, and onCreateView wires the swipe refresh, load-more footer and item
 * clicks around a shared notices list that the adapter displays. loadPage fills that list from the
 * server, and loadNoticeDetail fetches a detail URL and starts PushDetailActivity with it. Both
 * requests use the login stored in SessionStore, so a login result must exist before this fragment
 * loads.
 */
package com.taldatec.merchant.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.taldatec.merchant.R;
import com.taldatec.merchant.activity.PushDetailActivity;
import com.taldatec.merchant.adapter.NoticeAdapter;
import com.taldatec.merchant.api.MerchantApi;
import com.taldatec.merchant.api.SessionStore;
import com.taldatec.merchant.entity.AppResponse;
import com.taldatec.merchant.entity.LoginResult;
import com.taldatec.merchant.entity.NoticeDetail;
import com.taldatec.merchant.entity.NoticeListData;
import com.taldatec.merchant.http.ApiClient;
import com.taldatec.merchant.http.AppError;
import com.taldatec.merchant.http.SimpleCallback;
import com.taldatec.merchant.utils.ToastUtil;
import com.taldatec.merchant.view.LoadMoreListView;
import com.taldatec.merchant.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知公告页
 */

public class NoticeFragment extends Fragment {

    /**
     * Read from the "type" argument in onAttach and sent with every list request.
     */
    private int noticeType;
    private Context context;
    private int page = 1;
    private int maxPage;
    private LoadingDialog loader;
    private boolean loading;
    private SwipeRefreshLayout refreshLayout;
    private LoadMoreListView listView;
    private NoticeAdapter adapter;
    /**
     * The list the adapter currently shows; item clicks index into it, so it must be replaced
     * together with adapter.setItems.
     */
    private List<NoticeListData.Notice> notices;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Requires arguments to be set, and getInt returns 0 when "type" is absent. The loading dialog
     * is built here from the attaching context, so it exists before any detail request.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        Bundle bundle = getArguments();
        noticeType = bundle.getInt("type");

        loader = new LoadingDialog(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root layout params from the XML are not applied; the
        // container attaches the returned view.
        View view = inflater.inflate(R.layout.fragment_push_list, null);

        notices = new ArrayList<>();
        // The request starts before adapter, refreshLayout and listView are assigned, and its
        // callbacks use those fields, so they must only run after this method has returned.
        loadPage(page);
        adapter = new NoticeAdapter(getContext(), notices);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.navigation);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from page 1 with an empty list, which the adapter shows too,
                // and turns load-more back on, since reaching the last page turns it off.
                loading = true;
                notices = new ArrayList<>();
                adapter.setItems(notices);
                listView.setHasMoreData(true);
                listView.finishLoading();
                page = 1;
                loadPage(page);
            }
        });

        listView = (LoadMoreListView) view.findViewById(R.id.list_view);
        listView.setLoadListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loading = true;
                // Loads the next page while page is below maxPage. Otherwise it stops the footer
                // and marks that no more data exists.
                if (page < maxPage) {
                    page++;
                    loadPage(page);
                } else {
                    listView.finishLoading();
                    listView.setHasMoreData(false);
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the tapped row's notice id to fetch that notice's detail page URL.
                loadNoticeDetail(notices.get(position).id);
            }
        });


        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Requests the full notice list of noticeType for the logged-in merchant; the page argument is
     * not sent. On success the refresh spinner stops, and the shown list is replaced only for code
     * 200 with a non-null list. Any other outcome keeps the current items.
     */
    private void loadPage(int page) {
        // 消息列表接口不分页, 一次返回该类型的全部消息
        ApiClient.postBytes(MerchantApi.getNoticeList(SessionStore.getInstance().getLoginResult().loginId, String.valueOf(noticeType)),
                new SimpleCallback<AppResponse<NoticeListData>>() {
                    @Override
                    public void onSuccess(AppResponse<NoticeListData> response) {
                        super.onSuccess(response);
                        refreshLayout.setRefreshing(false);
                        if (response.code == 200 && response.data != null && response.data.noticeList != null) {
                            notices = response.data.noticeList;
                            adapter.setItems(notices);
                        }
                    }

                    @Override
                    public void onError(AppError error) {
                        super.onError(error);
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Shows the loading dialog and asks for the detail using the login id, settlement account and
     * notice id. A 200 answer opens PushDetailActivity with the returned url as the "url" extra,
     * while other answers and errors show a toast. Both onSuccess and onError dismiss the dialog
     * first.
     */
    private void loadNoticeDetail(long id) {
        loader.show();
        LoginResult result = SessionStore.getInstance().getLoginResult();
        ApiClient.postBytes(MerchantApi.getNoticeDetail(result.loginId, result.accNo, String.valueOf(id)),
                new SimpleCallback<AppResponse<NoticeDetail>>() {
                    @Override
                    public void onSuccess(AppResponse<NoticeDetail> response) {
                        super.onSuccess(response);
                        loader.dismiss();
                        if (response.code == 200) {
                            Intent intent = new Intent(context, PushDetailActivity.class);
                            intent.putExtra("url", response.data.url);
                            startActivity(intent);
                        } else {
                            ToastUtil.show(context, response.desc);
                        }
                    }

                    @Override
                    public void onError(AppError error) {
                        super.onError(error);
                        loader.dismiss();
                        ToastUtil.show(context, error.getMessage());
                    }
                });
    }
}
