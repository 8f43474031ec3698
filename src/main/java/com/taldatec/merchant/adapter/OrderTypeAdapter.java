/*
 * Grid adapter that shows each order type as an icon with its name in a cell of fixed size. The
 * constructor works out the cell width and height once, createItemView applies them to every new
 * cell, and bindOrderType sets the icon from a resource id and the title.
 */
package com.taldatec.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatec.merchant.R;
import com.taldatec.merchant.entity.OrderType;
import com.taldatec.merchant.utils.DensityUtils;
import com.taldatec.merchant.utils.ScreenUtils;

import java.util.List;

public class OrderTypeAdapter extends BaseListAdapter<OrderType, OrderTypeAdapter.OrderTypeViewHolder> {

    private float itemWidth;

    private float itemHeight;

    public OrderTypeAdapter(Context context, List<OrderType> products) {
        super(context, products);
        // Each cell is half the screen width less 2.5 dp; if dp2px gives 8 px on a 1080 px screen,
        // the width is 540 - 8 = 532 and the height is 532 * 2 / 5 = 212.8, truncated to 212 when
        // applied.
        itemWidth = ScreenUtils.getScreenWidth(context) / 2.0f - DensityUtils.dp2px(context, 2.5f);
        itemHeight = itemWidth * 2 / 5;
    }

    @Override
    public View createItemView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.order_type_item, null);
        view.setLayoutParams(new AbsListView.LayoutParams((int) itemWidth, (int) itemHeight));
        return view;
    }

    public OrderTypeViewHolder buildViewHolder(View itemView) {
        OrderTypeViewHolder holder = new OrderTypeViewHolder();
        holder.icon = (ImageView) itemView.findViewById(R.id.order_type_item_icon);
        holder.title = (TextView) itemView.findViewById(R.id.order_type_item_title);
        return holder;
    }

    @Override
    public void bindView(OrderTypeViewHolder holder, int position) {
        bindOrderType(holder, position);
    }

    public void bindOrderType(OrderTypeViewHolder holder, int position) {
        OrderType type = items.get(position);
        holder.icon.setImageResource(type.icon);
        holder.title.setText(type.name);
    }

    @Override
    public OrderTypeViewHolder initViewHolder(View itemView) {
        return buildViewHolder(itemView);
    }

    public static class OrderTypeViewHolder extends BaseViewHolder {
        ImageView icon;
        TextView title;
    }
}
