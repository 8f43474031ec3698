/*
 * List adapter for saved contacts: each row shows the bank name, the account holder's name with a
 * shortened account number, and an icon loaded by Glide. It plugs into BaseListAdapter's getView
 * cycle through createItemView, initViewHolder and bindView, which hand off to buildViewHolder and
 * bindContact.
 */
package com.taldatec.merchant.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.taldatec.merchant.R;
import com.taldatec.merchant.entity.ContactListData;

import java.util.List;

public class CommonContactsAdapter extends BaseListAdapter<ContactListData.Contact, CommonContactsAdapter.ContactViewHolder> {

    public CommonContactsAdapter(Context context, List<ContactListData.Contact> contacts) {
        super(context, contacts);
    }

    @Override
    public View createItemView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.common_contacts_list_item, null);
    }

    public ContactViewHolder buildViewHolder(View itemView) {
        ContactViewHolder holder = new ContactViewHolder();
        holder.icon = (ImageView) itemView.findViewById(R.id.common_contacts_list_item_icon);
        holder.bankName = (TextView) itemView.findViewById(R.id.common_contacts_list_item_bankname);
        holder.bankAccount = (TextView) itemView.findViewById(R.id.common_contacts_list_item_detailinfo);
        return holder;
    }

    @Override
    public void bindView(ContactViewHolder holder, int position) {
        bindContact(holder, position);
    }

    public void bindContact(ContactViewHolder holder, int position) {
        ContactListData.Contact contact = items.get(position);
        holder.bankName.setText(contact.bankName);
        if (!TextUtils.isEmpty(contact.bankAccNo)) {
            // Spaces are stripped before the last three characters are taken; for example "6222
            // 0210 0123" becomes "622202100123", which shows as "***123" after the holder's name
            // in full-width parentheses.
            String rep = contact.bankAccNo.replaceAll(" ", "");
            int len = rep.length();
            String sub = rep.substring(len - 3, len);
            holder.bankAccount.setText(contact.bankAccName + "（***" + sub + "）");
        } else {
            // An empty number clears the text, so a recycled row does not keep another contact's
            // number.
            holder.bankAccount.setText("");
        }
        Glide.with(context).load(contact.iconUrl).into(holder.icon);
    }

    @Override
    public ContactViewHolder initViewHolder(View itemView) {
        return buildViewHolder(itemView);
    }

    public static class ContactViewHolder extends BaseViewHolder {
        private ImageView icon;
        private TextView bankName;
        private TextView bankAccount;
    }
}
