/*
 * Grid adapter for picking a day: each cell shows a weekday and a day, and its colors and
 * background change when its OrderTime is selected. The constructor works out one square cell size
 * from the screen width and dimension resources and looks up the three colors once. createItemView
 * applies the size to every new cell, and bindTime picks the look for each position.
 */
package com.taldatec.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.taldatec.merchant.R;
import com.taldatec.merchant.entity.OrderTime;
import com.taldatec.merchant.utils.ScreenUtils;

import java.util.List;

public class OrderTimeAdapter extends BaseListAdapter<OrderTime, OrderTimeAdapter.OrderTimeViewHolder> {

    /**
     * Pixel width shared by every cell, fixed at construction and not worked out again later.
     */
    private float itemWidth;

    private float itemHeight;

    private int selectedColor;

    private int darkTextColor;

    private int lightTextColor;

    public OrderTimeAdapter(Context context, List<OrderTime> times) {
        super(context, times);
        float paddingLeftRight = context.getResources().getDimension(R.dimen.order_select_time_gridview_padding_left_and_right);
        float horizontalPadding = context.getResources().getDimension(R.dimen.order_select_time_gridview_horizental_padding);
        // Four columns share the screen width minus both side paddings and the three gaps between
        // columns, all already in pixels. For example, with width 1080, side padding 30 px and
        // gaps of 12: (1080 - 60 - 36) / 4 = 246 px.
        itemWidth = (ScreenUtils.getScreenWidth(context) - paddingLeftRight * 2 - horizontalPadding * 3) / 4;
        // Cells are square; with the 246 px width from the example above, each cell is 246 by 246.
        itemHeight = itemWidth;
        selectedColor = context.getResources().getColor(R.color.navigation);
        darkTextColor = context.getResources().getColor(R.color.common_text_color_dark);
        lightTextColor = context.getResources().getColor(R.color.common_text_color_light);

    }

    @Override
    public View createItemView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.order_time_select_grid_item, null);
        // AbsListView params fix each cell at the computed size; the float values are truncated,
        // so 246.75 becomes 246.
        view.setLayoutParams(new AbsListView.LayoutParams((int) itemWidth, (int) itemHeight));
        return view;
    }

    public OrderTimeViewHolder buildViewHolder(View itemView) {
        OrderTimeViewHolder holder = new OrderTimeViewHolder();
        holder.weekText = (TextView) itemView.findViewById(R.id.order_time_select_grid_item_week);
        holder.dayText = (TextView) itemView.findViewById(R.id.order_time_select_grid_item_day);
        holder.container = itemView.findViewById(R.id.order_time_select_grid_item);
        return holder;
    }

    @Override
    public void bindView(OrderTimeViewHolder holder, int position) {
        bindTime(holder, position);
    }

    public void bindTime(OrderTimeViewHolder holder, int position) {
        OrderTime time = items.get(position);
        // Both branches set the text colors and the background, so a recycled cell never keeps
        // another day's selected look; unselected cells use dark text for the weekday and light
        // text for the day.
        if (time.selected) {
            holder.weekText.setTextColor(selectedColor);
            holder.dayText.setTextColor(selectedColor);
            holder.container.setBackgroundResource(R.drawable.shape_order_time_grid_item_selected);
        } else {
            holder.weekText.setTextColor(darkTextColor);
            holder.dayText.setTextColor(lightTextColor);
            holder.container.setBackgroundResource(R.drawable.shape_order_time_grid_item_normal);
        }
        holder.weekText.setText(time.week);
        holder.dayText.setText(time.day);
    }

    @Override
    public OrderTimeViewHolder initViewHolder(View itemView) {
        return buildViewHolder(itemView);
    }

    public class OrderTimeViewHolder extends BaseViewHolder {
        private View container;
        private TextView weekText;
        private TextView dayText;
    }
}
