/*
 * Lists all provinces for an account and passes the tapped one on to DistrictActivity, which opens
 * the next step. onCreate reads the "isRegist" flag from the arguments. onCreateView sets up the
 * list and pull-to-refresh and starts loading. loadProvinces stores the server's list in the
 * provinces field and gives it to the adapter. onItemClick reads that same field by position and
 * puts the province and flag into a Bundle. It then calls openDistrict on the host, so the
 * fragment must be hosted by a DistrictActivity.
 */
package com.taldatec.merchant.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatec.merchant.R;
import com.taldatec.merchant.adapter.BaseListAdapter;
import com.taldatec.merchant.adapter.BaseViewHolder;
import com.taldatec.merchant.api.MerchantApi;
import com.taldatec.merchant.api.SessionStore;
import com.taldatec.merchant.entity.AppResponse;
import com.taldatec.merchant.entity.ProvinceDatas;
import com.taldatec.merchant.http.ApiClient;
import com.taldatec.merchant.http.AppError;
import com.taldatec.merchant.http.SimpleCallback;
import com.taldatec.merchant.utils.AppConfig;
import com.taldatec.merchant.utils.ToastUtil;

import java.util.List;

/**
 * 省份列表
 */
public class ProvinceFragment extends Fragment implements
        AdapterView.OnItemClickListener {

    /**
     * Picks which account number is sent; the argument read in onCreate overrides the default.
     */
    private boolean isRegist = true;
    private ListView listView;
    private ProvinceAdapter adapter;
    /**
     * Null until the first successful load; onItemClick indexes it, so it must match the adapter's
     * rows.
     */
    private List<ProvinceDatas.Province> provinces;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Requests the province list; both callbacks turn off the refresh spinner before anything
     * else.
     */
    private void loadProvinces() {
        // With isRegist true the merchant account number from AppConfig is used, otherwise the
        // logged-in session's account number.
        ApiClient.postBytes(MerchantApi.getDistrictList(isRegist ? AppConfig
                .getInstance().merchAccNo : SessionStore.getInstance().getLoginResult().accNo),
                new SimpleCallback<AppResponse<ProvinceDatas>>() {
            @Override
            public void onSuccess(AppResponse<ProvinceDatas> result) {
                super.onSuccess(result);
                refreshLayout.setRefreshing(false);
                // Only code 200 with non-null data replaces the list; other responses show the
                // server's desc and leave the old rows.
                if (result.code == 200) {
                    if (result != null && result.data != null) {
                        // The field and the adapter are updated together so tap positions stay
                        // aligned with the rows.
                        provinces = result.data.items;
                        adapter.setItems(provinces);
                       
                    } else {
                        ToastUtil.show(getActivity(), result.desc);
                    }
                } else {
                    ToastUtil.show(getActivity(), result.desc);
                }
            }

            @Override
            public void onError(AppError error) {
                super.onError(error);
                refreshLayout.setRefreshing(false);
                // Failures only show the error message; no retry is scheduled, but pulling down
                // retries.
                ToastUtil.show(getActivity(), error.getMessage());
            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present; a missing key yields false.
        isRegist = getArguments().getBoolean("isRegist");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmen_province, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.bank_list_swiprefreshlayout);
        refreshLayout.setColorSchemeResources(R.color.navigation);

        listView = (ListView) view.findViewById(R.id.bank_list_listview);
        // provinces is null on the first creation, so the list is empty until the load returns.
        adapter = new ProvinceAdapter(getActivity(), provinces);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh simply repeats the full load.
                loadProvinces();
            }
        });

        // Runs on every view creation, including when the view is rebuilt.
        loadProvinces();
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes provinces directly.
        ProvinceDatas.Province province = provinces.get(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("province", province);
        // The keys "province" and "isRegist" are the ones ProvinceCityFragment reads; the flag
        // goes in as a boxed Boolean.
        bundle.putSerializable("isRegist", isRegist);
        ((DistrictActivity) getActivity()).openDistrict(bundle);
    }

    /**
     * Caches the row's icon and name views.
     */
    private class ProvinceViewHolder extends BaseViewHolder {
        private ImageView icon;
        private TextView name;
    }

    private class ProvinceAdapter extends BaseListAdapter {
        public ProvinceAdapter(Context context, List<ProvinceDatas.Province> items) {
            super(context, items);
        }

        @Override
        public View createItemView(LayoutInflater inflater) {
            // Uses the same row layout as the city list.
            return inflater.inflate(R.layout.bank_list_item, null);
        }

        @Override
        public ProvinceViewHolder initViewHolder(View view) {
            ProvinceViewHolder viewHolder = new ProvinceViewHolder();
            viewHolder.icon = (ImageView) view.findViewById(R.id.bank_list_item_icon);
            viewHolder.name = (TextView) view.findViewById(R.id.bank_list_item_bankname);
            return viewHolder;
        }

        @Override
        public void bindView(BaseViewHolder holder, int position) {
            ProvinceViewHolder viewHolder = (ProvinceViewHolder) holder;
            bindProvince(viewHolder, position);
        }

        public void bindProvince(ProvinceViewHolder viewHolder, int position) {
            // The untyped base list is cast back to a province.
            ProvinceDatas.Province item = (ProvinceDatas.Province) items.get(position);
           viewHolder.name.setText(item.provinceName);
           // The icon is hidden; rows show only the province name.
           viewHolder.icon.setVisibility(View.GONE);
        }
    }
}
