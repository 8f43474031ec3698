/*
 * Search screen that replaces the toolbar title with an inflated search bar and lists results
 * through SearchOrderAdapter, which is created with no data. The bar's cancel button closes the
 * screen.
 */
package com.taldatec.merchant.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;
import com.taldatec.merchant.adapter.SearchOrderAdapter;

public class SearchActivity extends BaseActivity {

    private ListView resultList;
    private SearchOrderAdapter adapter;

    private View searchBarView;

    private EditText searchEdit;
    private Button cancelButton;

    private void initViews() {
        resultList = (ListView) findViewById(R.id.search_listview);
        adapter = new SearchOrderAdapter(this, null);
        resultList.setAdapter(adapter);
    }

    /**
     * Turns off the up arrow and the title so the bar, sized to match its parent, fills the
     * toolbar. It uses getSupportActionBar and the toolbar field, so both must already be set when
     * this runs.
     */
    private void setupSearchBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        searchBarView = getLayoutInflater().inflate(R.layout.search_view, null);
        Toolbar.LayoutParams p = new Toolbar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        searchBarView.setLayoutParams(p);

        searchEdit = (EditText) searchBarView.findViewById(R.id.search_view_edittext);
        cancelButton = (Button) searchBarView.findViewById(R.id.search_view_cancel_btn);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbar.addView(searchBarView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so this order needs the action bar and toolbar to exist once
        // super.onCreate returns.
        setupSearchBar();

        setContentView(R.layout.activity_search);
        initViews();


    }

}
