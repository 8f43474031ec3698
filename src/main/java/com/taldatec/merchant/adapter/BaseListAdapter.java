/*
 * Generic ListView and GridView adapter that holds a list and leaves subclasses three steps:
 * inflate a row, build its holder and bind a position. getView creates a row and holder only when
 * no recycled view is offered, stores the holder as the view's tag and reuses it later.
 */
package com.taldatec.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T, VH extends BaseViewHolder> extends BaseAdapter {

    protected List<T> items;
    protected LayoutInflater inflater;
    protected Context context;

    public BaseListAdapter(Context context, List<T> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public abstract View createItemView(LayoutInflater inflater);

    public abstract VH initViewHolder(View itemView);

    public abstract void bindView(VH holder, int position);

    /**
     * Swaps the list reference and redraws; a null list is allowed and shows no rows.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items != null && items.size() > 0) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        if (convertView == null) {
            convertView = createItemView(inflater);
            holder = initViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // The tag was set when this view was created, so the unchecked cast holds as long as
            // convertView came from this adapter.
            holder = (VH) convertView.getTag();
        }
        bindView(holder, position);
        return convertView;
    }
}
