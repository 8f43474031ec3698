/*
 * Adapter for the search order list that inflates its row layout through BaseListAdapter and
 * builds a holder with no views. Binding writes nothing, and the row count comes from the getCount
 * override, not from the list.
 */
package com.taldatec.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.taldatec.merchant.R;

import java.util.List;

public class SearchOrderAdapter extends BaseListAdapter<Object, SearchOrderAdapter.SearchOrderViewHolder> {

    public SearchOrderAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    public View createItemView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.search_order_list_item, null);
    }

    @Override
    public SearchOrderViewHolder initViewHolder(View itemView) {
        return buildViewHolder(itemView);
    }

    public SearchOrderViewHolder buildViewHolder(View itemView) {
        SearchOrderViewHolder holder = new SearchOrderViewHolder();
        return holder;
    }

    @Override
    public void bindView(SearchOrderViewHolder holder, int position) {
        bindSearchOrder(holder, position);
    }

    public void bindSearchOrder(SearchOrderViewHolder holder, int position) {}

    @Override
    public int getCount() {
        // The count ignores the list passed to the constructor.
        return 5;
    }

    public class SearchOrderViewHolder extends BaseViewHolder {}
}
