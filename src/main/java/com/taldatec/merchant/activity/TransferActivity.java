/*
 * Builds the transfer hub: a list of recent contacts read from the local ContactDao, plus rows
 * that open bank-card transfer, the contacts screen and, when the login's auths include 1003, the
 * transfer review screen. The recent list is inflated from its own layout and added to the
 * container. It is read again from the DAO after a context-menu delete and whenever an
 * "update.recent.contact" broadcast arrives. The receiver is registered in onCreate and
 * unregistered in onDestroy. Tapping a contact, or choosing edit from its long-press menu, passes
 * that RecentContact to the next screen.
 */
package com.taldatec.merchant.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;
import com.taldatec.merchant.adapter.RecentContactAdapter;
import com.taldatec.merchant.api.SessionStore;
import com.taldatec.merchant.db.ContactDao;
import com.taldatec.merchant.entity.RecentContact;
import com.taldatec.merchant.utils.Logger;

import java.util.List;

public class TransferActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LinearLayout container;
    private ListView listView;
    private RecentContactAdapter adapter;
    private RelativeLayout bankCardItem;// 银行卡
    private RelativeLayout contactorItem;//联系人
    private RelativeLayout transferCheckItem;//转账审核
    private TextView headTextView;

    private ContactDao contactDao;
    /**
     * Kept in the same order as the adapter's rows, so a list position indexes it directly. The
     * null checks below cover a null result from queryAll.
     */
    private List<RecentContact> recentContacts;

    private void initViews() {
        container = (LinearLayout) findViewById(R.id.transfer_container);
        View view = getLayoutInflater().inflate(R.layout.transfer_recent_list_layout, null);
        listView = (ListView) view.findViewById(R.id.transfer_recent_listview);
        listView.setOnItemClickListener(this);
        container.addView(view);
        // With the list registered, a long press builds the menu in onCreateContextMenu and sends
        // the choice, with the pressed position, to onContextItemSelected.
        registerForContextMenu(listView);

        headTextView = (TextView) findViewById(R.id.transfer_list_head_textview);

        contactDao = new ContactDao(this);
        // The DAO is opened before the first query and kept for later queries and deletes.
        contactDao.open();
        recentContacts = contactDao.queryAll();
        if (recentContacts != null && recentContacts.size() > 0){
            headTextView.setText("最近联系人");

        } else {
            headTextView.setText("暂无最近联系人");
        }
        adapter = new RecentContactAdapter(this, recentContacts);

        listView.setAdapter(adapter);
        bankCardItem = (RelativeLayout) findViewById(R.id.transfer_item_bankcard);
        contactorItem = (RelativeLayout) findViewById(R.id.transfer_item_contactor);
        transferCheckItem = (RelativeLayout) findViewById(R.id.transfer_item_transfer_check);
        bankCardItem.setOnClickListener(this);
        contactorItem.setOnClickListener(this);
        transferCheckItem.setOnClickListener(this);
        // GONE makes the row take no space; it shows only when auth code 1003 is among the login
        // result's auths.
        transferCheckItem.setVisibility(SessionStore.getInstance().getLoginResult().auths.contains(1003) ? View.VISIBLE : View.GONE);
    }


    private void refreshRecentContacts() {
        recentContacts = contactDao.queryAll();
        // The new list goes to the adapter and the field at once, and the header is reset, so
        // rows, field and caption stay in step.
        adapter.setItems(recentContacts);
        if (recentContacts != null && recentContacts.size() > 0){
            headTextView.setText("最近联系人");
        } else {
            headTextView.setText("暂无最近联系人");
        }
    }

    private RecentContactReceiver receiver;

    private void registerRecentReceiver() {

        receiver = new RecentContactReceiver();
        registerReceiver(receiver, new IntentFilter("update.recent.contact"));
    }

    private void unregisterRecentReceiver() {
        unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {

        if (v == bankCardItem) {
            Intent intent = new Intent(this, TransferConfirmActivity.class);
            intent.putExtra("transfer", 0);
            startActivity(intent);
        } else if (v == contactorItem) {  // 联系人
            startActivity(new Intent(this, CommonContactsActivity.class));
        } else if (v == transferCheckItem) { // 转账审核
            startActivity(new Intent(this, TransferCheckedActivity.class));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // The list has no header rows, so the menu position maps straight into recentContacts.
        RecentContact contact = recentContacts.get(menuInfo.position);

        switch (item.getItemId()) {
            // Id 1 is the edit entry added in onCreateContextMenu; it opens AddContactActivity
            // with contact_type 3 and the chosen contact.
            case 1:
                Intent intent = new Intent(this, AddContactActivity.class);
                intent.putExtra("contact_type", 3);
                intent.putExtra("RecentContact", contact);
                startActivity(intent);
                break;
            case 2:

                // The row is deleted from the database first, then the list is read again so the
                // screen matches it.
                contactDao.delete(contact);
                refreshRecentContacts();
                break;
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerRecentReceiver();
        setToolbarTitle("转账");
        setContentView(R.layout.activity_transfer);

        initViews();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Item ids 1 and 2 must match the cases in onContextItemSelected.
        menu.add(0, 1, 2, "编辑");
        menu.add(0, 2, 2, "删除");

    }





    @Override
    protected void onDestroy() {
        unregisterRecentReceiver();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        RecentContact contact = recentContacts.get(position);
        Intent intent = new Intent(this, TransferConfirmActivity.class);
        intent.putExtra("recentContact", contact);
        Logger.logError("item:"+contact.bankTypeCode);
        // This path sends transfer value 2 with the contact, while the bank-card row sends 0 with
        // no contact.
        intent.putExtra("transfer", 2);
        startActivity(intent);
    }


    private class RecentContactReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshRecentContacts();
        }
    }
}
