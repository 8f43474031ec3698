/*
 * List adapter for recent transfer contacts: each row shows an icon loaded by Glide, the account
 * name, a time text and the account number, which is masked when long. It follows
 * BaseListAdapter's inflate, hold and bind steps through buildViewHolder and bindRecent.
 */
package com.taldatec.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taldatec.merchant.R;
import com.taldatec.merchant.entity.RecentContact;

import java.util.List;

public class RecentContactAdapter extends BaseListAdapter<RecentContact, RecentContactAdapter.RecentContactViewHolder> {

    public RecentContactAdapter(Context context, List<RecentContact> recentContacts) {
        super(context, recentContacts);
    }

    @Override
    public View createItemView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.tranfser_recent_list_contactor_item, null);
    }

    /**
     * Called once per inflated row; after that the holder is reused through the row's tag.
     */
    public RecentContactViewHolder buildViewHolder(View itemView) {
        RecentContactViewHolder holder = new RecentContactViewHolder();
        holder.icon = (ImageView) itemView.findViewById(R.id.transfer_recent_list_contactor_icon);
        holder.accountName = (TextView) itemView.findViewById(R.id.transfer_recent_list_contactor_bankaccname);
        holder.accountNo = (TextView) itemView.findViewById(R.id.transfer_recent_list_contactor_bankaccno);
        holder.time = (TextView) itemView.findViewById(R.id.transfer_recent_list_contactor_time);
        return holder;
    }

    @Override
    public void bindView(RecentContactViewHolder holder, int position) {
        bindRecent(holder, position);
    }

    public void bindRecent(RecentContactViewHolder holder, int position) {
        RecentContact recent = items.get(position);
        // Glide is started on every bind, so a recycled row's image is replaced by this contact's.
        Glide.with(context).load(recent.iconUrl).into(holder.icon);
        holder.accountName.setText(recent.bankAccName);
        holder.time.setText(recent.time);
        String accNo = recent.bankAccNo;
        // Numbers longer than ten characters keep the first six and last four characters around
        // four asterisks; for example "6222021234567890" becomes "622202****7890", while a
        // ten-character number shows in full.
        if (recent.bankAccNo.length() > 10) {
            accNo = recent.bankAccNo.substring(0, 6) + "****" + recent.bankAccNo.substring(recent.bankAccNo.length() - 4, recent.bankAccNo.length());
        }
        holder.accountNo.setText(accNo);
    }

    @Override
    public RecentContactViewHolder initViewHolder(View itemView) {
        return buildViewHolder(itemView);
    }

    public static class RecentContactViewHolder extends BaseViewHolder {
        private ImageView icon;
        private TextView accountName;
        private TextView accountNo;
        private TextView time;
    }
}
