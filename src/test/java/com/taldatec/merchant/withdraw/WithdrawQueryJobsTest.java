package com.taldatec.merchant.withdraw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatec.merchant.R;
import com.taldatec.merchant.activity.OnlineBankingOrderListActivity;
import com.taldatec.merchant.activity.OrderSearchItemActivity;
import com.taldatec.merchant.activity.OrderTimeSelectActivity;
import com.taldatec.merchant.activity.SearchActivity;
import com.taldatec.merchant.activity.SettlementActivity;
import com.taldatec.merchant.activity.SettlementContentActivity;
import com.taldatec.merchant.activity.SettlementQueryActivity;
import com.taldatec.merchant.activity.WithdrawActivity;
import com.taldatec.merchant.activity.WithdrawlDynamicActivity;
import com.taldatec.merchant.api.MerchantApi;
import com.taldatec.merchant.entity.AppResponse;
import com.taldatec.merchant.entity.Dynamic;
import com.taldatec.merchant.entity.LoginResult;
import com.taldatec.merchant.http.ApiClient;
import com.taldatec.merchant.http.HttpConstant;
import com.taldatec.merchant.http.SimpleCallback;
import com.taldatec.merchant.stub.BackendStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static com.taldatec.merchant.Screens.answered;
import static com.taldatec.merchant.Screens.closeScreens;
import static com.taldatec.merchant.Screens.applyTransfer;
import static com.taldatec.merchant.Screens.backend;
import static com.taldatec.merchant.Screens.click;
import static com.taldatec.merchant.Screens.next;
import static com.taldatec.merchant.Screens.pull;
import static com.taldatec.merchant.Screens.resetSingletons;
import static com.taldatec.merchant.Screens.signIn;
import static com.taldatec.merchant.Screens.started;
import static com.taldatec.merchant.Screens.swipe;
import static com.taldatec.merchant.Screens.text;
import static com.taldatec.merchant.Screens.tile;
import static com.taldatec.merchant.Screens.toast;
import static com.taldatec.merchant.Screens.type;
import static com.taldatec.merchant.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Withdrawal, settlement query and order query, from the home tiles. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawQueryJobsTest {
    private static final String NO_NETWORK = "http://127.0.0.1:1/api";
    private BackendStub backend;
    private LoginResult login;

    @Before
    public void setUp() {
        backend = backend();
        resetSingletons();
        login = signIn("merchant01", "123456");
    }

    @After
    public void tearDown() {
        // the screens' calls still on their way belong to this test, not to the next one
        answered();
        closeScreens();
        backend.stop();
    }

    @Test
    public void withdrawAllWithTheTextedCode() throws Exception {
        WithdrawActivity w = tile(R.id.main_item_withdraw, WithdrawActivity.class);
        waitFor(() -> text(w, R.id.withdraw_tips_textview).contains("单日提现限额50000.00元"));
        assertEquals("中国工商银行", text(w, R.id.withdraw_bank_name));
        assertEquals("尾号2233储蓄卡", text(w, R.id.withdraw_bank_no));
        assertEquals("可结算金额￥9,700.00元，", text(w, R.id.withdraw_usableAmt));
        click(w, R.id.withdraw_all_withdraw);
        assertEquals("9700.00", text(w, R.id.withdraw_edittext_amt));
        click(w, R.id.withdraw_commit_btn);

        WithdrawlDynamicActivity d = next(w, WithdrawlDynamicActivity.class);
        click(d, R.id.transfer_check_dynamic_code_btn);
        answered();
        type(d, R.id.transfer_check_dynamic_edittext, backend.lastCode());
        click(d, R.id.transfer_check_dynamic_sure_btn);
        // the blocking dialog keeps a second tap from sending the confirmation again
        assertTrue(d.progressDialog.isShowing());
        waitFor(d::isFinishing);
        assertEquals("提现成功", toast());
        assertTrue(w.isFinishing());
        assertEquals("0.00", backend.usableAmt("merchant01"));
    }

    @Test
    public void withdrawRefusesTooMuchAndAWrongCode() throws Exception {
        WithdrawActivity w = tile(R.id.main_item_withdraw, WithdrawActivity.class);
        waitFor(() -> !text(w, R.id.withdraw_usableAmt).isEmpty());
        type(w, R.id.withdraw_edittext_amt, "9700.01");
        click(w, R.id.withdraw_commit_btn);
        assertEquals("金额必须小于9700.0", toast());
        assertNull(shadowOf(w).getNextStartedActivity());

        type(w, R.id.withdraw_edittext_amt, "100");
        click(w, R.id.withdraw_commit_btn);
        WithdrawlDynamicActivity d = next(w, WithdrawlDynamicActivity.class);
        click(d, R.id.transfer_check_dynamic_code_btn);
        answered();
        String wrong = backend.lastCode().equals("000000") ? "111111" : "000000";
        type(d, R.id.transfer_check_dynamic_edittext, wrong);
        click(d, R.id.transfer_check_dynamic_sure_btn);
        waitFor(() -> "短信验证码错误".equals(toast()));
        assertTrue(!d.isFinishing() && !w.isFinishing());
        assertEquals("9700.00", backend.usableAmt("merchant01"));
    }

    @Test
    public void settlementQueryListsWithdrawalsAndOpensOne() throws Exception {
        withdraw("25.50");
        SettlementActivity s = tile(R.id.main_item_clear, SettlementActivity.class);
        click(s, R.id.relative_layout_settle_type);
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        types.getListView().performItemClick(null, 1, 1);
        assertEquals("提现", text(s, R.id.tv_settle_type));
        pickDate(s, R.id.relative_layout_begin_time, -7);
        click(s, R.id.btn_query);

        SettlementQueryActivity q = next(s, SettlementQueryActivity.class);
        ListView list = (ListView) q.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, rows(list));
        assertEquals("25.50", rowText(list, 0, R.id.tv_cash));
        assertEquals("提现", rowText(list, 1, R.id.tv_cash_desc));
        assertEquals("500.00", rowText(list, 1, R.id.tv_cash));
        shadowOf(list).performItemClick(1);

        SettlementContentActivity c = next(q, SettlementContentActivity.class);
        assertEquals("￥500.00", text(c, R.id.tv_sett_amt));
        assertEquals("6222**** **** *** 2233", text(c, R.id.tv_bank_acc_no));
        assertEquals(View.GONE, c.findViewById(R.id.item_audit_name).getVisibility());
    }

    @Test
    public void settlementQueryRefusesAnEndBeforeTheBeginAndShowsAnEmptyRange() {
        SettlementActivity s = tile(R.id.main_item_clear, SettlementActivity.class);
        pickDate(s, R.id.relative_layout_end_time, -1);
        click(s, R.id.btn_query);
        assertEquals(s.getString(R.string.search_settle_err_date), toast());
        assertNull(shadowOf(s).getNextStartedActivity());

        pickDate(s, R.id.relative_layout_end_time, -30);
        pickDate(s, R.id.relative_layout_begin_time, -30);
        click(s, R.id.btn_query);
        SettlementQueryActivity q = next(s, SettlementQueryActivity.class);
        waitFor(() -> q.findViewById(R.id.refresh_layout_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, q.findViewById(R.id.refresh_layout).getVisibility());
    }

    @Test
    public void settlementListLoadsMoreOnScrollAndRefreshesOnPull() throws Exception {
        for (int i = 1; i <= 11; i++) {
            applyTransfer(i + ".00");
        }
        SettlementActivity s = tile(R.id.main_item_clear, SettlementActivity.class);
        click(s, R.id.btn_query);
        // the first load fails (no network); a pull brings the list and its page count
        HttpConstant.apiUrl = NO_NETWORK;
        SettlementQueryActivity q = next(s, SettlementQueryActivity.class);
        answered();
        backend.pointApp();
        ListView list = (ListView) q.findViewById(R.id.list_view);
        pull((SwipeRefreshLayout) q.findViewById(R.id.refresh_layout));
        waitFor(() -> list.getAdapter() != null);
        assertEquals(10, rows(list));
        assertEquals("11.00", rowText(list, 0, R.id.tv_cash));

        // a scroll that stops mid-list asks for no more
        swipe(list, 400, 100);
        answered();
        assertEquals(10, rows(list));
        // at the bottom a load-more that fails is asked again on the next scroll
        HttpConstant.apiUrl = NO_NETWORK;
        for (int i = 0; i < 5 && list.canScrollVertically(1); i++) {
            swipe(list, 400, 100);
        }
        answered();
        backend.pointApp();
        swipe(list, 400, 100);
        waitFor(() -> rows(list) == 11);
        assertEquals("1.00", rowText(list, 10, R.id.tv_cash));

        applyTransfer("12.00");
        for (int i = 0; i < 5 && list.canScrollVertically(-1); i++) {
            swipe(list, 100, 400);
        }
        pull((SwipeRefreshLayout) q.findViewById(R.id.refresh_layout));
        // a row tapped while the new page is on its way opens the row shown
        shadowOf(list).performItemClick(10);
        waitFor(() -> "12.00".equals(rowText(list, 0, R.id.tv_cash)));
        assertEquals(10, rows(list));
        assertEquals("￥1.00", text(next(q, SettlementContentActivity.class), R.id.tv_sett_amt));
    }

    @Test
    public void ordersUpToTheChosenTimeRefreshAndSearch() throws Exception {
        OrderSearchItemActivity types = tile(R.id.main_item_order, OrderSearchItemActivity.class);
        GridView grid = (GridView) types.findViewById(R.id.order_search_item_gridview);
        assertEquals(8, grid.getAdapter().getCount());
        shadowOf(grid).performItemClick(0);

        OrderTimeSelectActivity t = next(types, OrderTimeSelectActivity.class);
        pickTime(t, R.id.order_time_select_am_item, 0);
        pickTime(t, R.id.order_time_select_pm_item, 23);
        assertEquals("23:59", text(t, R.id.order_time_select_pm_time));
        click(t, R.id.order_time_select_finish_btn);

        // today's: the two seeded orders, then the withdrawal
        OnlineBankingOrderListActivity o = next(t, OnlineBankingOrderListActivity.class);
        ListView list = (ListView) o.findViewById(R.id.online_banking_order_list_listview);
        waitFor(() -> rows(list) == 2);
        withdraw("33.00");
        pull((SwipeRefreshLayout) o.findViewById(R.id.online_banking_order_list_swiperefreshlayout));
        waitFor(() -> rows(list) == 3);
        assertEquals("¥ 33.00", rowText(list, 0, R.id.online_banking_order_list_item_amt));

        click(o, R.id.menu_online_banking_search);
        SearchActivity search = next(o, SearchActivity.class);
        click(search, R.id.search_view_cancel_btn);
        assertTrue(search.isFinishing());
    }

    @Test
    public void ordersOfAnEarlierDayStopAtThatDay() {
        OrderSearchItemActivity types = tile(R.id.main_item_order, OrderSearchItemActivity.class);
        shadowOf((GridView) types.findViewById(R.id.order_search_item_gridview)).performItemClick(3);
        OrderTimeSelectActivity t = next(types, OrderTimeSelectActivity.class);
        shadowOf((GridView) t.findViewById(R.id.order_time_select_gridview)).performItemClick(2);
        pickTime(t, R.id.order_time_select_am_item, 0);
        pickTime(t, R.id.order_time_select_pm_item, 23);
        click(t, R.id.order_time_select_finish_btn);
        OnlineBankingOrderListActivity o = next(t, OnlineBankingOrderListActivity.class);
        ListView list = (ListView) o.findViewById(R.id.online_banking_order_list_listview);
        // 前天 00:00 to 23:59: the two seeded orders of 2 days back and the transfer of 2 days
        // back; not those of the days before or after
        waitFor(() -> rows(list) == 3);
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void dayCellsFillTheRowOnADenseScreen() {
        OrderSearchItemActivity types = tile(R.id.main_item_order, OrderSearchItemActivity.class);
        shadowOf((GridView) types.findViewById(R.id.order_search_item_gridview)).performItemClick(0);
        OrderTimeSelectActivity t = next(types, OrderTimeSelectActivity.class);
        GridView days = (GridView) t.findViewById(R.id.order_time_select_gridview);
        // the fourth cell is as wide as its column, so it ends at the grid's right padding
        assertEquals(days.getWidth() - days.getPaddingRight(), days.getChildAt(3).getRight(), 1);
    }

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static String rowText(ListView list, int row, int id) {
        View v = list.getAdapter().getView(row, null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps a date row and sets the picker to that many days from today. */
    private static void pickDate(Activity a, int row, int days) {
        click(a, row);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the morning or afternoon time through its picker: hour 0 gives 00:00, 23 gives 23:59. */
    private static void pickTime(Activity a, int row, int hour) {
        click(a, row);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, hour == 0 ? 0 : 59);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Sends a request as the screens do and waits for a 200 answer. */
    private static Dynamic api(byte[] request) {
        AppResponse<?>[] r = new AppResponse[1];
        ApiClient.postBytes(request, new SimpleCallback<AppResponse<Dynamic>>() {
            @Override
            public void onSuccess(AppResponse<Dynamic> o) {
                r[0] = o;
            }
        });
        waitFor(() -> r[0] != null);
        assertEquals(r[0].desc, 200, r[0].code);
        return (Dynamic) r[0].data;
    }

    private void withdraw(String amt) {
        Dynamic d = api(MerchantApi.applyDeposit(login.loginId, login.accNo, amt, login.operId, login.platformId));
        api(MerchantApi.smsConfirm(login.loginId, d.dymNo, backend.lastCode(), login.accNo, login.operId));
    }
}
