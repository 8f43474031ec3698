/*
 * Hosts the region picker in one container. onCreate adds ProvinceFragment with an "isRegist"
 * flag, and openDistrict swaps in ProvinceCityFragment with the bundle the province page builds.
 * The swap goes on the back stack, so Back on the city page returns to the province list instead
 * of closing the activity.
 */
package com.taldatec.merchant.activity;

import android.os.Bundle;

import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;

/**
 * 选择行政区域: 先省份 (ProvinceFragment), 再城市 (ProvinceCityFragment), 城市页设置结果
 * ("province", "city") 并关闭本页。
 */
public class DistrictActivity extends BaseActivity {

    /**
     * Called by ProvinceFragment with the chosen province and "isRegist".
     */
    public void openDistrict(Bundle bundle) {
        ProvinceCityFragment fragment = new ProvinceCityFragment();
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.district_container, fragment).addToBackStack(null).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("选择地区");
        setContentView(R.layout.activity_district);
        // 注册流程 (SettleInfoActivity) 不传 isRegist, 缺省为 true
        Bundle bundle = new Bundle();
        bundle.putBoolean("isRegist", getIntent().getBooleanExtra("isRegist", true));
        ProvinceFragment fragment = new ProvinceFragment();
        fragment.setArguments(bundle);
        // Uses add, not replace, because the container is still empty at this point.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.district_container, fragment).commit();
    }
}
