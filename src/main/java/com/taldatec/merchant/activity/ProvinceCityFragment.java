/*
 * Lists the cities of one province, fetched from the server, and hands the chosen city back to the
 * hosting activity as its result. onCreate reads the "isRegist" flag and the province from the
 * fragment arguments, so both must be set before the fragment is created. onCreateView builds the
 * list and pull-to-refresh views and starts the first load. loadCities fills the shared cities
 * field and the adapter together, and onItemClick indexes that field. A tap puts the province and
 * city into a RESULT_OK intent and finishes the activity.
 */
package com.taldatec.merchant.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.taldatec.merchant.entity.CityDatas;
import com.taldatec.merchant.entity.ProvinceDatas;
import com.taldatec.merchant.http.ApiClient;
import com.taldatec.merchant.http.AppError;
import com.taldatec.merchant.http.SimpleCallback;
import com.taldatec.merchant.utils.AppConfig;
import com.taldatec.merchant.utils.ToastUtil;

import java.util.List;

/**
 * 城市信息列表
 */
public class ProvinceCityFragment extends Fragment implements
        AdapterView.OnItemClickListener {
    
    /**
     * Chooses which account number goes into the request; the default true is always replaced in
     * onCreate by the argument.
     */
    private boolean isRegist = true;
    /**
     * Its provinceCode scopes the city request, and the whole object is returned with the chosen
     * city.
     */
    private ProvinceDatas.Province province;
    private ListView cityListView;
    private CityAdapter cityAdapter;
    /**
     * Null until the first successful load and replaced by each later one; it must hold the same
     * list the adapter shows, or tap positions would point at the wrong city.
     */
    private List<CityDatas.City> cities;
    private SwipeRefreshLayout refreshLayout;
    
    
    
    /**
     * Posts the province-scoped city request; both callbacks stop the refresh spinner, so neither
     * a failure nor a server error leaves it running.
     */
    private void loadCities() {
        // When isRegist is true the merchant account number from AppConfig is sent, otherwise the
        // account number of the logged-in session, which needs a login result to exist.
        ApiClient.postBytes(MerchantApi.findDistrictInfoByProvince(
                isRegist ? AppConfig.getInstance().merchAccNo : SessionStore.getInstance().getLoginResult().accNo, 
                province.provinceCode), new SimpleCallback<AppResponse<CityDatas>>() {
            @Override
            public void onSuccess(AppResponse<CityDatas> result) {
                super.onSuccess(result);
                // The spinner is stopped before the code is checked, so it also stops for non-200
                // responses.
                refreshLayout.setRefreshing(false);
                // Only a 200 response with data replaces the list; anything else shows the
                // server's desc text and keeps the rows already shown.
                if (result.code == 200) {
                    if (result != null && result.data != null) {
                        // The field and the adapter get the same list so that onItemClick's
                        // position maps to the row that was tapped.
                        cities = result.data.items;
                        cityAdapter.setItems(cities);
                       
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
                // A transport or parsing failure only shows its message; the current list stays.
                ToastUtil.show(getActivity(), error.getMessage());
            }

        });
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null here; a missing "isRegist" key reads as false.
        isRegist = getArguments().getBoolean("isRegist");
        province = (ProvinceDatas.Province) getArguments().getSerializable("province");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragmen_city, container, false);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.bank_list_swiprefreshlayout);
        refreshLayout.setColorSchemeResources(R.color.navigation);

        cityListView = (ListView) view.findViewById(R.id.bank_list_listview);
        // On a first creation cities is still null and the list starts empty; if the view is
        // rebuilt later, the last loaded list is shown at once.
        cityAdapter = new CityAdapter(getActivity(), cities);
        cityListView.setAdapter(cityAdapter);
        cityListView.setOnItemClickListener(this);

        // Pulling down reloads the whole list from the server.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCities();
            }
        });
        // A load runs every time the view is created, not only once per fragment.
        loadCities();
        return view;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is used directly as the index into cities.
        CityDatas.City city = cities.get(position);
        Intent intent = new Intent();
        intent.putExtra("province", province);
        intent.putExtra("city", city);
        // The result is set before finish() so the calling activity receives RESULT_OK with the
        // province and city extras.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
    
    /**
     * Holds the row's views, which are looked up once per inflated row.
     */
    private class CityViewHolder extends BaseViewHolder {
        private ImageView icon;
        private TextView name;
    }
    
    private class CityAdapter extends BaseListAdapter {
        public CityAdapter(Context context, List<CityDatas.City> items) {
            super(context, items);
        }

        @Override
        public View createItemView(LayoutInflater inflater) {
            // Reuses the shared list-row layout, inflated without a parent.
            return inflater.inflate(R.layout.bank_list_item, null);
        }

        @Override
        public CityViewHolder initViewHolder(View view) {
            CityViewHolder viewHolder = new CityViewHolder();
            viewHolder.icon = (ImageView) view.findViewById(R.id.bank_list_item_icon);
            viewHolder.name = (TextView) view.findViewById(R.id.bank_list_item_bankname);
            return viewHolder;
        }

        @Override
        public void bindView(BaseViewHolder holder, int position) {
            CityViewHolder viewHolder = (CityViewHolder) holder;
            bindCity(viewHolder, position);
        }

        public void bindCity(CityViewHolder viewHolder, int position) {
            // The base adapter's items list is untyped, so each element is cast back to a city.
            CityDatas.City item = (CityDatas.City) items.get(position);
           viewHolder.name.setText(item.cityName);
           // The row layout's icon is hidden, so only the city name shows.
           viewHolder.icon.setVisibility(View.GONE);
        }
    }
    
}
