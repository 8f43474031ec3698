/*
 * Shows the merchant's saved contacts in a list loaded from the server with the session's login id
 * and account number. Tapping a row opens TransferToContactActivity with that contact. The add
 * button and the edit menu item open AddContactActivity under request code 1, and a RESULT_OK
 * reply reloads the list. The delete item posts a request and reloads when it gets code 200. The
 * contacts field holds the last list loaded, and the click and menu handlers index it by list
 * position, so it has to stay the same list the adapter shows.
 */
package com.taldatec.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;
import com.taldatec.merchant.adapter.CommonContactsAdapter;
import com.taldatec.merchant.api.MerchantApi;
import com.taldatec.merchant.api.SessionStore;
import com.taldatec.merchant.entity.AppResponse;
import com.taldatec.merchant.entity.ContactListData;
import com.taldatec.merchant.entity.EmptyData;
import com.taldatec.merchant.entity.LoginResult;
import com.taldatec.merchant.http.ApiClient;
import com.taldatec.merchant.http.AppError;
import com.taldatec.merchant.http.SimpleCallback;
import com.taldatec.merchant.utils.ToastUtil;

import java.util.List;

/**
 * 常用联系人: 点一行转账给他; 长按编辑或删除; 添加按钮新增联系人。
 */
public class CommonContactsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private CommonContactsAdapter adapter;
    /**
     * Replaced as a whole by each successful load and then handed to the adapter, so row positions
     * and indexes in this list match.
     */
    private List<ContactListData.Contact> contacts;

    /**
     * Shows the progress dialog until either callback runs. Only code 200 with non-null data
     * replaces the list; any other reply toasts its desc and keeps the old list on screen.
     */
    private void loadContacts() {
        LoginResult result = SessionStore.getInstance().getLoginResult();
        progressDialog.show();
        ApiClient.postBytes(MerchantApi.getContacts(result.loginId, result.accNo), new SimpleCallback<AppResponse<ContactListData>>() {
            @Override
            public void onSuccess(AppResponse<ContactListData> response) {
                super.onSuccess(response);
                progressDialog.dismiss();
                if (response.code == 200 && response.data != null) {
                    contacts = response.data.contacts;
                    adapter.setItems(contacts);
                } else {
                    ToastUtil.show(CommonContactsActivity.this, response.desc);
                }
            }

            @Override
            public void onError(AppError error) {
                super.onError(error);
                progressDialog.dismiss();
                ToastUtil.show(CommonContactsActivity.this, error.getMessage());
            }
        });
    }

    /**
     * Deletes by contact id and, on code 200, reloads from the server instead of dropping the row
     * locally, so the list shown always matches the server.
     */
    private void deleteContact(ContactListData.Contact contact) {
        progressDialog.show();
        LoginResult result = SessionStore.getInstance().getLoginResult();
        ApiClient.postBytes(MerchantApi.deleteContact(result.loginId, contact.id), new SimpleCallback<AppResponse<EmptyData>>() {
            @Override
            public void onSuccess(AppResponse<EmptyData> response) {
                super.onSuccess(response);
                // Dismissed before loadContacts shows the dialog again for the reload.
                progressDialog.dismiss();
                if (response.code == 200) {
                    loadContacts();
                } else {
                    ToastUtil.show(CommonContactsActivity.this, response.desc);
                }
            }

            @Override
            public void onError(AppError error) {
                super.onError(error);
                progressDialog.dismiss();
                ToastUtil.show(CommonContactsActivity.this, error.getMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, AddContactActivity.class);
        // contact_type 1 opens the screen for a new contact; the edit item passes 2 together with
        // the chosen contact.
        intent.putExtra("contact_type", 1);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, TransferToContactActivity.class);
        intent.putExtra("contact", contacts.get(position));
        startActivity(intent);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item ids 1 and 2 are the values onContextItemSelected switches on.
        menu.add(0, 1, 2, "编辑");
        menu.add(0, 2, 2, "删除");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu is registered on the ListView, so its info carries the position of the row that
        // was long-pressed.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        ContactListData.Contact contact = contacts.get(menuInfo.position);
        if (item.getItemId() == 1) {
            Intent intent = new Intent(this, AddContactActivity.class);
            intent.putExtra("contact_type", 2);
            intent.putExtra("Contact", contact);
            startActivityForResult(intent, 1);
        } else if (item.getItemId() == 2) {
            deleteContact(contact);
        }
        // Returns true for every item, which marks the selection as handled.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AddContactActivity 保存成功才返回 RESULT_OK
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loadContacts();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("常用联系人");
        setContentView(R.layout.activity_common_contacts);
        listView = (ListView) findViewById(R.id.common_contacts_listview);
        // The adapter gets the field as it stands before any load; loadContacts later passes it
        // the fetched list through setItems.
        adapter = new CommonContactsAdapter(this, contacts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Lets a long press on a row open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        findViewById(R.id.common_contacts_add_btn).setOnClickListener(this);
        loadContacts();
    }
}
