/*
 * Shows messages in three tabs (transaction, system, activity), each a NoticeFragment in a
 * ViewPager. Each fragment is told its message type through the "type" argument. Two listeners
 * keep the radio tabs and the pager in step: checking a tab moves the pager, and swiping to a page
 * checks its tab. Pager position i, tabTypes[i] and the i-th radio button always refer to the same
 * tab, so all three orders must change together.
 */
package com.taldatec.merchant.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;
import com.taldatec.merchant.fragment.NoticeFragment;

import java.util.ArrayList;
import java.util.List;

public class PushListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle("我的消息");
        
        setContentView(R.layout.activity_push);
        // Must run after setContentView, since it looks up views from that layout.
        initViews();
    }

    private RadioGroup tabGroup;
    private RadioButton transactionTab;
    private RadioButton systemTab;
    private RadioButton activityTab;
    private ViewPager viewPager;

    /**
     * Index is the pager position; the value becomes the fragment's "type" argument, so page 1
     * lists type 1.
     */
    private int[] tabTypes = { 0, 1, 2 };
    private List<Fragment> fragments;

    private void initViews() {
        tabGroup = (RadioGroup) findViewById(R.id.rg_tab);
        transactionTab = (RadioButton) findViewById(R.id.rb_transaction);
        systemTab = (RadioButton) findViewById(R.id.rb_system);
        activityTab = (RadioButton) findViewById(R.id.rb_activity);
        viewPager = (ViewPager) findViewById(R.id.vp_container);

        // All three fragments are created up front and kept in this list, which the pager adapter
        // serves.
        fragments = new ArrayList<Fragment>();
        for (int i = 0; i < tabTypes.length; i++) {
            NoticeFragment fragment = new NoticeFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", tabTypes[i]);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        // Maps the checked radio id to its hard-coded page index; ids that match no tab are
        // ignored.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == transactionTab.getId()) {
                    viewPager.setCurrentItem(0);
                } else if (checkedId == systemTab.getId()) {
                    viewPager.setCurrentItem(1);
                } else if (checkedId == activityTab.getId()) {
                    viewPager.setCurrentItem(2);
                }
            }
        });

        PushPagerAdapter adapter = new PushPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Opens on the transaction page.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Checking a radio here also fires the group listener above, which then asks for the
            // page already shown.
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                case 0:
                    transactionTab.setChecked(true);
                    systemTab.setChecked(false);
                    activityTab.setChecked(false);
                    break;
                case 1:
                    transactionTab.setChecked(false);
                    systemTab.setChecked(true);
                    activityTab.setChecked(false);
                    break;
                case 2:
                    transactionTab.setChecked(false);
                    systemTab.setChecked(false);
                    activityTab.setChecked(true);
                    break;
                // Unreachable while there are three pages; falls back to the first tab.
                default:
                    transactionTab.setChecked(true);
                    systemTab.setChecked(false);
                    activityTab.setChecked(false);
                    break;
                }
            }
        });
    }

    /**
     * Serves the prebuilt fragments by position; the count follows the list size, three here.
     */
    class PushPagerAdapter extends FragmentPagerAdapter {
        public PushPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
