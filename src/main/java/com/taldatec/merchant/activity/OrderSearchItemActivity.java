/*
 * Shows a grid of order types and opens the activity each type names when its cell is tapped.
 * buildOrderTypes sets the order of the eight entries. The same list backs both the adapter and
 * onItemClick, so a grid position maps directly to its type.
 */
package com.taldatec.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;
import com.taldatec.merchant.adapter.OrderTypeAdapter;
import com.taldatec.merchant.entity.OrderType;

import java.util.ArrayList;
import java.util.List;

public class OrderSearchItemActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private GridView gridView;
    private List<OrderType> orderTypes;

    private void initViews() {
        gridView = (GridView) findViewById(R.id.order_search_item_gridview);
        gridView.setOnItemClickListener(this);
        orderTypes = buildOrderTypes();
        OrderTypeAdapter adapter = new OrderTypeAdapter(this, orderTypes);
        gridView.setAdapter(adapter);
    }

    /**
     * Insertion order is grid order, so moving an entry here changes which cell opens which
     * screen.
     */
    private List<OrderType> buildOrderTypes() {
        List<OrderType> types = new ArrayList<OrderType>();
        types.add(OrderType.OnlineBanking);
        types.add(OrderType.NonOnlineBanking);
        types.add(OrderType.OnekeyPay);
        types.add(OrderType.Refund);
        types.add(OrderType.WeChatScanCode);
        types.add(OrderType.AlipayScanCode);
        types.add(OrderType.WeChatPay);
        types.add(OrderType.Alipay);
        return types;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("订单查询");
        setContentView(R.layout.activity_order_search_item);
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OrderType orderType = orderTypes.get(position);
        // Each OrderType carries the activity class to open in its cls field.
        startActivity(new Intent(this, orderType.cls));
    }
}
