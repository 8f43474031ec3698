/*
 * RecyclerView adapter that shows one row per opened service from the list passed in, with its
 * icon loaded through Glide and its name. onCreateViewHolder and onBindViewHolder delegate to the
 * public createProductViewHolder and bindProduct, which do the inflating and binding. The list is
 * held by reference, so a caller that changes it must notify the adapter.
 */
package com.taldatec.merchant.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taldatec.merchant.R;
import com.taldatec.merchant.entity.AccountInfo;

import java.util.List;

public class AccountProductAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<AccountInfo.OpenService> services;

    public AccountProductAdapter(Context context, List<AccountInfo.OpenService> services) {
        this.context = context;
        this.services = services;
    }

    @Override
    public int getItemCount() {
        // Counts every service, enabled or not, so a disabled one still takes a row.
        return services.size();
    }

    /**
     * Inflates with the parent so the row gets the RecyclerView's layout params, but with
     * attachToRoot false because the RecyclerView attaches the row itself.
     */
    public ProductViewHolder createProductViewHolder(ViewGroup parent, int viewType) {
        return new ProductViewHolder(LayoutInflater.from(context).inflate(R.layout.item_account_product, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always returns the result of createProductViewHolder.
        bindProduct((ProductViewHolder) holder, position);
    }

    public void bindProduct(ProductViewHolder holder, int position) {
        AccountInfo.OpenService service = services.get(position);
        // Only enabled services get their icon and name bound; a disabled one's row is cleared,
        // since a recycled row still holds another service's.
        if (service.enable) {
            Glide.with(context).load(service.icon).into(holder.icon);
            holder.desc.setText(service.name);
        } else {
            Glide.clear(holder.icon);
            holder.desc.setText("");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProductViewHolder(parent, viewType);
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;

        public TextView desc;

        public ProductViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            desc = (TextView) itemView.findViewById(R.id.tv_desc);
        }
    }
}
