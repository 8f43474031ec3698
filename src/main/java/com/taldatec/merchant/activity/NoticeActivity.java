/*
 * Shows the notice list in a pull-to-refresh ListView and opens a notice's detail page when a row
 * is tapped. loadNotices fetches the list for the username saved in Prefs, keeps it in notices,
 * and passes it to the adapter. onItemClick reads the tapped notice from that same field, and
 * loadNoticeDetail fetches its detail url for NoticeDetailActivity. onCreate binds the views
 * before the first load so the callbacks can reach refreshLayout and adapter.
 */
package com.taldatec.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;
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
import com.taldatec.merchant.utils.Prefs;
import com.taldatec.merchant.utils.ToastUtil;

import java.util.List;

public class NoticeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private NoticeAdapter adapter;
    /**
     * Null until the first successful load, and replaced wholesale on each refresh. It is the list
     * passed to adapter.setItems, so row positions index into it.
     */
    private List<NoticeListData.Notice> notices;

    /**
     * Sends the notice id as a string, together with the session login id and account number. On
     * 200 it opens NoticeDetailActivity with the returned url; otherwise it shows the server's
     * desc.
     */
    private void loadNoticeDetail(long id) {
        progressDialog.show();
        LoginResult result = SessionStore.getInstance().getLoginResult();
        ApiClient.postBytes(MerchantApi.getNoticeDetail(result.loginId, result.accNo, String.valueOf(id)),
                new SimpleCallback<AppResponse<NoticeDetail>>() {
                    @Override
                    public void onSuccess(AppResponse<NoticeDetail> response) {
                        super.onSuccess(response);
                        progressDialog.dismiss();
                        if (response.code == 200) {
                            Intent intent = new Intent(NoticeActivity.this, NoticeDetailActivity.class);
                            intent.putExtra("url", response.data.url);
                            startActivity(intent);
                        } else {
                            ToastUtil.show(NoticeActivity.this, response.desc);
                        }
                    }

                    @Override
                    public void onError(AppError error) {
                        super.onError(error);
                        ToastUtil.show(NoticeActivity.this, error.getMessage());
                        progressDialog.dismiss();
                    }
                });
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.navigation);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNotices();
            }
        });
        listView = (ListView) findViewById(R.id.notice_listview);
        listView.setOnItemClickListener(this);
        // notices is still null at this point; the real list reaches the adapter later through
        // setItems.
        adapter = new NoticeAdapter(this, notices);
        listView.setAdapter(adapter);
    }

    private void loadNotices() {
        ApiClient.postBytes(MerchantApi.getNoticeList(Prefs.getString(this, "username"), "1"),
                new SimpleCallback<AppResponse<NoticeListData>>() {
                    @Override
                    public void onSuccess(AppResponse<NoticeListData> response) {
                        super.onSuccess(response);
                        // Stopped on every reply and on failure, so a pull-to-refresh always ends.
                        refreshLayout.setRefreshing(false);
                        if (response.code == 200) {
                            // A 200 reply with no data or no list keeps the previous notices and
                            // adapter contents. Non-200 replies and failures show no message.
                            if (response.data != null && response.data.noticeList != null) {
                                notices = response.data.noticeList;
                                adapter.setItems(notices);
                            }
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
        setToolbarTitle("公告");
        setContentView(R.layout.activity_notice);
        initViews();
        loadNotices();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The notice id comes from notices rather than the id argument, so notices must hold the
        // same list the adapter is showing.
        loadNoticeDetail(notices.get(position).id);
    }
}
