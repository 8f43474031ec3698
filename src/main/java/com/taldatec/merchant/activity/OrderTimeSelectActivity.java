/*
 * Lets the user pick one of the last seven days plus a start and end time of day, then opens
 * OnlineBankingOrderListActivity for that range. buildTimeList must run before initViews, because
 * the adapter and the finish button read times. Start and end are kept as four-digit HHmm strings
 * in amTime and pmTime; the picker changes them and refreshTimeLabels shows them with a colon. The
 * finish button joins the chosen day's compact date with each of them to form startTime and
 * endTime.
 */
package com.taldatec.merchant.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;
import com.taldatec.merchant.adapter.OrderTimeAdapter;
import com.taldatec.merchant.entity.OrderTime;
import com.taldatec.merchant.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OrderTimeSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private GridView gridView;
    private List<OrderTime> times;
    private OrderTimeAdapter adapter;

    /**
     * Index in times of the selected day. It starts at 0, today, which matches the flag set in
     * buildTimeList.
     */
    private int selectedIndex = 0;
    /**
     * Default HHmm values: the range runs from 0900 to 1600 until the user picks other times.
     * refreshTimeLabels needs at least two characters to insert the colon.
     */
    private String pmTime = "1600";
    private String amTime = "0900";

    private TextView pmTimeView;
    private TextView amTimeView;

    /**
     * Adds one leading zero to any value whose text is not two characters long. For example, 7
     * becomes "7" and then "07", while 45 stays "45". The picker's hour and minute are always 0 to
     * 59.
     */
    private String formatTwoDigits(int digits) {
        String s = String.valueOf(digits);
        if (s.length() != 2) {
            return "0" + String.valueOf(digits);
        } else {
            return s;
        }
    }

    /**
     * Opens a 24-hour picker set to the current time, not to the stored value. isAm decides
     * whether the result replaces amTime, the start, or pmTime, the end.
     */
    private void showTimePicker(final boolean isAm) {
        Calendar calendar = Calendar.getInstance();
        TimePickerDialog pickerDialog = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        if (isAm) {
                            // For example, 8:05 gives "08" + "05" = "0805".
                            amTime = formatTwoDigits(hourOfDay) + formatTwoDigits(minute);
                        } else {
                            pmTime = formatTwoDigits(hourOfDay) + formatTwoDigits(minute);
                        }
                        refreshTimeLabels();
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true
        );
        pickerDialog.show();
    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.order_time_select_gridview);
        adapter = new OrderTimeAdapter(this, times);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        findViewById(R.id.order_time_select_pm_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(false);
            }
        });

        findViewById(R.id.order_time_select_am_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(true);
            }
        });

        findViewById(R.id.order_time_select_finish_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderTime orderTime = times.get(selectedIndex);
                // With the defaults and a day whose compact date is D, this gives D + "0900" and D
                // + "1600".
                String startTime= orderTime.time + amTime;
                String endTime = orderTime.time + pmTime;
                Intent intent = new Intent(OrderTimeSelectActivity.this,OnlineBankingOrderListActivity.class);
                intent.putExtra("startTime",startTime);
                intent.putExtra("endTime",endTime);
                startActivity(intent);
            }
        });
        pmTimeView = (TextView) findViewById(R.id.order_time_select_pm_time);
        amTimeView = (TextView) findViewById(R.id.order_time_select_am_time);
        refreshTimeLabels();
    }

    private void refreshTimeLabels() {
        // Inserts a colon after the hour digits, so "1600" becomes "16:00". The locals shadow the
        // fields, which keeps the stored HHmm values without the colon.
        StringBuilder pmBuilder = new StringBuilder(pmTime);
        pmBuilder.insert(2, ":");
        String pmTime = pmBuilder.toString();

        StringBuilder amBuilder = new StringBuilder(amTime);
        amBuilder.insert(2, ":");
        String amTime = amBuilder.toString();

        pmTimeView.setText(pmTime);
        amTimeView.setText(amTime);
    }

    private void buildTimeList() {
        times = new ArrayList<OrderTime>();
        // i runs 0, -1, ..., -6, giving seven entries from today back six days, with today at
        // index 0.
        for (int i = 0; i > -7; i--) {
            OrderTime time = new OrderTime();
            // A fresh Calendar on each pass, shifted i days from now, so each entry gets its own
            // day.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, i);
            time.week = DateUtil.weekday(calendar.getTime());
            // The three most recent days get fixed labels; older days show the month and day from
            // DateUtil.
            if (i == 0) {
                time.day = "今天";
                time.selected = true;
            } else if (i == -1) {
                time.day = "昨天";
            } else if (i == -2) {
                time.day = "前天";
            } else {
                time.day = DateUtil.formatMonthDay(calendar.getTime());
            }
            // This compact date string is what the finish button puts in front of the HHmm times.
            time.time = DateUtil.format(DateUtil.compactDateFormat, calendar.getTime());
            times.add(time);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("选择时间范围");
        setContentView(R.layout.activity_order_time_select);
        buildTimeList();
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Tapping the day that is already selected does nothing. Otherwise the flag moves from the
        // old index to the new one, so exactly one day stays selected, and the list is handed back
        // to the adapter to redraw.
        if (position != selectedIndex) {
            times.get(selectedIndex).selected = false;
            times.get(position).selected = true;
            selectedIndex = position;
            adapter.setItems(times);
        }
    }
}
