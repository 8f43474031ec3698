/*
 * Lets the user pick a date range and a settlement type, then opens SettlementQueryActivity with
 * them. One DatePickerDialog serves both ends of the range, and isBeginPicker tells the shared
 * listener which date to update. Each date is kept twice: as month/day/year text on screen and as
 * a yyyy-MM-dd string in beginDate or endDate, which is what the query button parses and sends.
 * onCreate must create dateFormat before initDates, which formats today into both dates, and
 * initDates must run before initViews, which displays year, month and day.
 */
package com.taldatec.merchant.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;
import com.taldatec.merchant.utils.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Settlement query activity
 */
public class SettlementActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The last picked (or today's) date; month is zero-based as in Calendar and DatePicker, so
     * every display adds 1.
     */
    private int year;
    private int month;
    private int day;
    private SimpleDateFormat dateFormat;
    private DatePickerDialog datePickerDialog;
    /**
     * Set by onClick just before the shared picker is shown, telling the listener whether to
     * update the begin date or the end date.
     */
    private boolean isBeginPicker;
    /**
     * Both strings use dateFormat's yyyy-MM-dd pattern so the query button can parse them back.
     */
    private String beginDate;
    private String endDate;
    /**
     * 1 for the first type "转账" and 2 for "提现"; set from the dialog index as which + 1.
     */
    private int queryType = 1;

    private RelativeLayout beginTimeLayout;
    private RelativeLayout endTimeLayout;
    private RelativeLayout settleTypeLayout;

    private AlertDialog typeDialog;
    private Button queryButton;

    private TextView beginTimeView;
    private TextView endTimeView;
    private TextView settleTypeView;

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int pickedYear, int pickedMonth, int pickedDay) {
            year = pickedYear;
            month = pickedMonth;
            day = pickedDay;

            String monthText;
            // Pads the month to two digits to match yyyy-MM-dd; picking March gives pickedMonth 2,
            // so monthText is "03".
            if (month + 1 >= 10) {
                monthText = "" + (month + 1);
            } else
                monthText = "0" + (month + 1);

            String dayText;
            // Pads the day the same way, so day 5 becomes "05".
            if (day >= 10)
                dayText = "" + day;
            else
                dayText = "0" + day;


            // The label shows an unpadded month/day/year while the stored value is padded; picking
            // March 5 shows "3/5/<year>" and stores "<year>-03-05".
            if (isBeginPicker) {
                beginTimeView.setText((month + 1) + "/" + day + "/" + year);
                beginDate = year + "-" + monthText + "-" + dayText;
            } else {
                endTimeView.setText((month + 1) + "/" + day + "/" + year);
                endDate = year + "-" + monthText + "-" + dayText;
            }
        }
    };

    private void initViews() {
        queryButton = (Button) findViewById(R.id.btn_query);
        beginTimeLayout = (RelativeLayout) findViewById(R.id.relative_layout_begin_time);
        endTimeLayout = (RelativeLayout) findViewById(R.id.relative_layout_end_time);
        settleTypeLayout = (RelativeLayout) findViewById(R.id.relative_layout_settle_type);

        queryButton.setOnClickListener(this);
        beginTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        settleTypeLayout.setOnClickListener(this);

        // Both labels start at today; beginDate and endDate already hold the same day from
        // initDates.
        String time = (month + 1) + "/" + day + "/" + year;

        beginTimeView = (TextView) findViewById(R.id.tv_begin_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        settleTypeView = (TextView) findViewById(R.id.tv_settle_type);
        beginTimeView.setText(time);
        endTimeView.setText(time);
    }

    private void initDates() {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        Date date = new Date();
        calendar.setTime(date);
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is 0, matching what DatePickerDialog expects.
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Starts the range as today to today, which passes the order check in onClick.
        endDate = beginDate = dateFormat.format(date);
        // Created once and reused for both ends of the range; it opens on today the first time.
        datePickerDialog = new DatePickerDialog(this, dateSetListener, year, month, day);
    }

    private void initTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String[] types = {"转账", "提现"};
        // Item index 0 or 1 becomes queryType 1 or 2.
        builder.setItems(types, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                settleTypeView.setText(types[which]);
                queryType = which + 1;
            }
        }).setTitle("结算类型");
        typeDialog = builder.create();
    }

    @Override
    public void onClick(View view) {
        // Views are compared by reference to the fields saved in initViews rather than by id.
        if (view == beginTimeLayout) {
            isBeginPicker = true;
            datePickerDialog.show();
        } else if (view == endTimeLayout) {
            datePickerDialog.show();
            isBeginPicker = false;
        } else if (view == settleTypeLayout) {
            typeDialog.show();
        } else if (view == queryButton) {
            Date end = null, begin = null;
            try {
                // The strings are parsed back because only Date values can be compared for order.
                end = dateFormat.parse(endDate);
                begin = dateFormat.parse(beginDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A begin date after the end date is rejected; equal dates give 0 and pass, so a
            // one-day range is allowed.
            if (end.getTime() - begin.getTime() < 0) {
                ToastUtil.show(this, R.string.search_settle_err_date);
                return;
            }
            Intent intent = new Intent(this, SettlementQueryActivity.class);
            // SettlementQueryActivity receives the type and both yyyy-MM-dd strings under these
            // keys.
            intent.putExtra("query_type", queryType);
            intent.putExtra("start_date", beginDate);
            intent.putExtra("end_date", endDate);
            startActivity(intent);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("结算明细");
        setContentView(R.layout.activity_settlement);
        // Must exist before initDates, which uses it to format today.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        initDates();
        initViews();
        initTypeDialog();
    }
}
