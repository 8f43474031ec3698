/*
 * List adapter for online banking orders, shown through BaseListAdapter's create, hold and bind
 * steps. The holder collects seven views from the row layout; bindOrder fills the order number and
 * the amount.
 */
package com.taldatec.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.merchant.R;
import com.taldatec.merchant.entity.OrderDatas;

import java.util.List;

public class OrderAdapter extends BaseListAdapter<OrderDatas.Order, OrderAdapter.OrderViewHolder> {

    public OrderAdapter(Context context, List<OrderDatas.Order> orders) {
        super(context, orders);
    }

    @Override
    public View createItemView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.online_banking_order_list_item, null);
    }

    /**
     * Runs once per newly inflated row; the holder then travels with the row as its tag, so these
     * lookups are not repeated when the row is recycled.
     */
    public OrderViewHolder buildViewHolder(View itemView) {
        OrderViewHolder holder = new OrderViewHolder();
        holder.orderNo = (TextView) itemView.findViewById(R.id.online_banking_order_list_item_orderno);
        holder.time = (TextView) itemView.findViewById(R.id.online_banking_order_list_item_time);
        holder.orderType1 = (TextView) itemView.findViewById(R.id.online_banking_order_list_item_ordertype1);
        holder.orderType2 = (TextView) itemView.findViewById(R.id.online_banking_order_list_item_ordertype2);
        holder.resultText = (TextView) itemView.findViewById(R.id.online_banking_order_list_item_result_tv);
        holder.amount = (TextView) itemView.findViewById(R.id.online_banking_order_list_item_amt);
        holder.resultIcon = (ImageView) itemView.findViewById(R.id.online_banking_order_list_item_result_ic);

        return holder;
    }

    @Override
    public void bindView(OrderViewHolder holder, int position) {
        bindOrder(holder, position);
    }

    public void bindOrder(OrderViewHolder holder, int position) {
        OrderDatas.Order order = items.get(position);
        // Both texts get a fixed prefix; for example orderNo "A100" and amt 20.5 show as
        // "订单号：A100" and "¥ 20.5".
        holder.orderNo.setText("订单号：" + order.orderNo);
        holder.amount.setText("¥ " + order.amt);
    }

    @Override
    public OrderViewHolder initViewHolder(View itemView) {
        return buildViewHolder(itemView);
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to its adapter.
     */
    public class OrderViewHolder extends BaseViewHolder {
        private TextView time;
        private TextView orderNo;
        private TextView orderType1;
        private TextView orderType2;
        private TextView resultText;
        private TextView amount;
        private ImageView resultIcon;
    }
}
