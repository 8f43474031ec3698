/*
 * Covers the transfer hub under Robolectric against a BackendStub. It tests the recent contacts
 * the hub reads from the local ContactDao database and transfers to a new card, to a recent
 * contact and to a common contact. It also covers the order of the transfer form's checks, the
 * review list with revoke and SMS confirmation, paging of that list, and the bank list. Every test
 * signs in as merchant01 first. Balances are checked through the backend's usable and frozen
 * amounts, which the assertions show start at 9700.00 and 300.00 for that account. tearDown
 * settles pending calls, closes the screens and stops that test's backend.
 */
package com.taldatec.merchant.transfer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.taldatec.merchant.R;
import com.taldatec.merchant.Screens;
import com.taldatec.merchant.activity.AddContactActivity;
import com.taldatec.merchant.activity.BankListActivity;
import com.taldatec.merchant.activity.CommonContactsActivity;
import com.taldatec.merchant.activity.DistrictActivity;
import com.taldatec.merchant.activity.ResultActivity;
import com.taldatec.merchant.activity.SettlDetailBankActivity;
import com.taldatec.merchant.activity.SettleBankActivity;
import com.taldatec.merchant.activity.TransferActivity;
import com.taldatec.merchant.activity.TransferCheckedActivity;
import com.taldatec.merchant.activity.TransferCheckedConfirmActivity;
import com.taldatec.merchant.activity.TransferCheckedDynamicActivity;
import com.taldatec.merchant.activity.TransferConfirmActivity;
import com.taldatec.merchant.activity.TransferToContactActivity;
import com.taldatec.merchant.db.ContactDao;
import com.taldatec.merchant.entity.Bank;
import com.taldatec.merchant.entity.RecentContact;
import com.taldatec.merchant.http.HttpConstant;
import com.taldatec.merchant.stub.BackendStub;
import com.taldatec.merchant.view.LoadMoreListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.taldatec.merchant.Screens.answered;
import static com.taldatec.merchant.Screens.closeScreens;
import static com.taldatec.merchant.Screens.applyTransfer;
import static com.taldatec.merchant.Screens.click;
import static com.taldatec.merchant.Screens.next;
import static com.taldatec.merchant.Screens.open;
import static com.taldatec.merchant.Screens.pick;
import static com.taldatec.merchant.Screens.resetSingletons;
import static com.taldatec.merchant.Screens.row;
import static com.taldatec.merchant.Screens.started;
import static com.taldatec.merchant.Screens.swipe;
import static com.taldatec.merchant.Screens.tapRow;
import static com.taldatec.merchant.Screens.text;
import static com.taldatec.merchant.Screens.tile;
import static com.taldatec.merchant.Screens.type;
import static com.taldatec.merchant.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: the transfer hub, transfers to a new card, to a recent and to a common contact, review. */
@RunWith(RobolectricTestRunner.class)
public class TransferJobsTest {
    /**
     * An ID number the forms accept; the same number ending in 8 is refused as incorrect.
     */
    private static final String ID_NO = "440106198512120017";
    private BackendStub backend;

    @Before
    public void signIn() {
        backend = Screens.backend();
        resetSingletons();
        // Every test starts signed in as merchant01; a test that needs another account signs in
        // again.
        Screens.signIn("merchant01", "123456");
    }

    @After
    public void stop() {
        // the screens' calls still on their way belong to this test, not to the next one
        answered();
        closeScreens();
        // The backend is stopped last, after the screens that call it are closed.
        backend.stop();
    }

    /** The user's way in: the main screen (it loads the balance into SessionStore), then its transfer row. */
    private TransferActivity hub() {
        // tile opens the main screen and taps its transfer entry, so the hub finds the balance
        // that screen loaded.
        return tile(R.id.main_item_transfer, TransferActivity.class);
    }

    private static void toast(String expected) {
        // Only the latest toast is compared, so an expected message that a later toast replaced
        // fails.
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    /** Long-presses the row showing the label and picks the context menu entry. */
    private static void menu(Activity a, int listId, String label, String entry) {
        // A ListView has no children until it is measured and laid out; a 1080x1920 pass lets
        // getChildAt reach the row that row() finds, whose child index equals its adapter position
        // because the list sits at its top.
        ListView list = (ListView) a.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(row(list, label)).performLongClick();
        // The long press opens an AlertDialog listing the menu entries; the entry whose text
        // equals entry is clicked, and the test fails if there is none.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(entry)) {
                items.performItemClick(null, i, 0);
                return;
            }
        }
        fail("no menu entry " + entry);
    }

    private static void pickAccType(Activity form) {
        // The account-type picker is a support-library AlertDialog, not the platform one menu()
        // reads; item 0 is picked.
        click(form, R.id.add_contact_acc_type_item);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    }

    /** Bank, area, branch and account type, as TransferConfirmActivity and AddContactActivity ask for them. */
    private static void pickAll(Activity form, int bankRowId) {
        // The order matters: the area picker needs a bank, and the branch picker needs both bank
        // and area, as newCardChecksRunInOrder shows.
        pick(form, bankRowId, SettleBankActivity.class, "中国农业银行");
        pick(form, R.id.add_contact_area_item, DistrictActivity.class, "广东省", "广州市");
        pick(form, R.id.add_contact_branch_bank_item, SettlDetailBankActivity.class, "中国农业银行广州中心支行");
        pickAccType(form);
    }

    private static RecentContact saveRecent(String card, String name) {
        RecentContact c = new RecentContact();
        c.bankAccNo = card;
        c.bankAccName = name;
        c.idCardNo = ID_NO;
        c.bankCode = "ABC";
        c.bankTypeCode = "103";
        c.bankCodeDesc = "中国农业银行";
        c.bankName = "中国农业银行广州中心支行";
        c.bankNum = "103440100025";
        c.provinceCode = "440000";
        c.provinceName = "广东省";
        c.cityCode = "440100";
        c.cityName = "广州市";
        c.accType = "1";
        // Saved straight into the app's ContactDao database, so the hub lists it as a recent
        // contact without any earlier transfer.
        ContactDao dao = new ContactDao(RuntimeEnvironment.getApplication());
        dao.open();
        dao.save(c);
        return c;
    }

    @Test
    public void hubListsEditsAndDeletesRecentContacts() {
        saveRecent("6222000011112222", "张三");
        TransferActivity hub = hub();
        assertEquals(View.VISIBLE, hub.findViewById(R.id.transfer_item_transfer_check).getVisibility());
        assertEquals("最近联系人", text(hub, R.id.transfer_list_head_textview));
        // The hub keeps the first six and last four digits: 6222000011112222 shows as
        // 622200****2222, in row 0.
        assertEquals(0, row((ListView) hub.findViewById(R.id.transfer_recent_listview), "622200****2222"));

        menu(hub, R.id.transfer_recent_listview, "张三", "编辑");
        // Editing opens AddContactActivity; on submit it finishes at once, and the hub then shows
        // the new name in row 0.
        AddContactActivity edit = next(hub, AddContactActivity.class);
        type(edit, R.id.add_contact_bankaccname_edittext, "张三丰");
        click(edit, R.id.add_contact_submit_btn);
        assertTrue(edit.isFinishing());
        waitFor(() -> row((ListView) hub.findViewById(R.id.transfer_recent_listview), "张三丰") == 0);

        menu(hub, R.id.transfer_recent_listview, "张三丰", "删除");
        // Deleting empties the adapter, and the header switches to its empty-list text.
        assertEquals(0, ((ListView) hub.findViewById(R.id.transfer_recent_listview)).getAdapter().getCount());
        assertEquals("暂无最近联系人", text(hub, R.id.transfer_list_head_textview));
    }

    @Test
    public void hubHidesReviewWithoutItsAuth() {
        Screens.signIn("merchant02", "123456");
        // After signing in as merchant02, the review row is gone.
        assertEquals(View.GONE, hub().findViewById(R.id.transfer_item_transfer_check).getVisibility());
    }

    /** Fills TransferConfirmActivity in mode 0 and submits it. */
    private void transferToNewCard(TransferActivity hub, String name, String amount) {
        click(hub, R.id.transfer_item_bankcard);
        TransferConfirmActivity form = next(hub, TransferConfirmActivity.class);
        // The usable 9700 is shown with a thousands separator and two decimals.
        assertEquals("9,700.00元", text(form, R.id.tv_usable));
        type(form, R.id.et_transfer_name, name);
        type(form, R.id.add_contact_id_no_et, ID_NO);
        pickAll(form, R.id.relative_layout_support_bank);
        type(form, R.id.et_transfer_card_number, "6222000011112222");
        type(form, R.id.et_transfer_money, amount);
        click(form, R.id.btn_confirm);
        // The form finishes only after the application succeeds, and the success toast must be the
        // latest.
        waitFor(form::isFinishing);
        toast("转账申请成功");
    }

    @Test
    public void transferToNewCardSavesTheContactAndASecondUpdatesIt() {
        TransferActivity hub = hub();
        transferToNewCard(hub, "赵六", "100");
        // A 100 transfer moves 100 from usable to frozen: 9700 - 100 = 9600 usable and 300 + 100 =
        // 400 frozen.
        assertEquals("9600.00", backend.usableAmt("merchant01"));
        assertEquals("400.00", backend.freezeAmt("merchant01"));
        waitFor(() -> row((ListView) hub.findViewById(R.id.transfer_recent_listview), "赵六") == 0);

        transferToNewCard(hub, "赵六六", "50");
        assertEquals("9550.00", backend.usableAmt("merchant01"));
        waitFor(() -> row((ListView) hub.findViewById(R.id.transfer_recent_listview), "赵六六") == 0);
        // A second transfer to the same card updates the saved contact instead of adding one, so
        // the list still holds one row, now under the new name.
        assertEquals(1, ((ListView) hub.findViewById(R.id.transfer_recent_listview)).getAdapter().getCount());
    }

    @Test
    public void newCardChecksRunInOrder() {
        TransferActivity hub = hub();
        click(hub, R.id.transfer_item_bankcard);
        TransferConfirmActivity form = next(hub, TransferConfirmActivity.class);
        click(form, R.id.add_contact_area_item);
        // The area row refuses to open before a bank is chosen.
        toast("请先选择银行");
        // Each confirm reports only the first check that fails, so the toasts that follow show the
        // order of the checks.
        click(form, R.id.btn_confirm);
        toast("姓名不能为空");
        type(form, R.id.et_transfer_name, "赵六");
        click(form, R.id.btn_confirm);
        toast("身份证号不能为空");
        type(form, R.id.add_contact_id_no_et, "440106198512120018");
        click(form, R.id.btn_confirm);
        toast("身份证号不正确");
        type(form, R.id.add_contact_id_no_et, ID_NO);
        click(form, R.id.btn_confirm);
        toast("银行不能为空");
        pick(form, R.id.relative_layout_support_bank, SettleBankActivity.class, "中国农业银行");
        click(form, R.id.btn_confirm);
        toast("请选择省份");
        click(form, R.id.add_contact_branch_bank_item);
        toast("请先选择银行和行政区域");
        pick(form, R.id.add_contact_area_item, DistrictActivity.class, "广东省", "广州市");
        click(form, R.id.btn_confirm);
        toast("请选择支行");
        pick(form, R.id.add_contact_branch_bank_item, SettlDetailBankActivity.class, "中国农业银行广州中心支行");
        click(form, R.id.btn_confirm);
        toast("请选择账户类型");
        pickAccType(form);
        click(form, R.id.btn_confirm);
        toast("卡号不能为空");
        // a branch is of one bank and one city: another bank, or another area, drops it
        pick(form, R.id.relative_layout_support_bank, SettleBankActivity.class, "招商银行");
        click(form, R.id.btn_confirm);
        toast("请选择支行");
        pick(form, R.id.add_contact_branch_bank_item, SettlDetailBankActivity.class, "招商银行广州中心支行");
        pick(form, R.id.add_contact_area_item, DistrictActivity.class, "广东省", "深圳市");
        click(form, R.id.btn_confirm);
        toast("请选择支行");
        pick(form, R.id.add_contact_branch_bank_item, SettlDetailBankActivity.class, "招商银行深圳中心支行");
        type(form, R.id.et_transfer_card_number, "6222000011112222");
        // In order: empty, a lone dot, zero, below 1.0, and one cent above the usable 9700.00;
        // each amount is typed over the last and gives its own toast.
        String[][] amounts = {{"", "金额不能为空"}, {".", "金额必须大于0"}, {"0.00", "金额必须大于0"}, {"0.5", "金额不能小于1.0"},
                {"9700.01", "金额不能大于9700.00"}};
        for (String[] a : amounts) {
            type(form, R.id.et_transfer_money, a[0]);
            click(form, R.id.btn_confirm);
            toast(a[1]);
        }
        type(form, R.id.et_transfer_money, "9700");
        // The amount is now valid, so the summary check is the one reached.
        type(form, R.id.et_trade_summary, "一二三四五六七八九十一二三四五六七八九十一二三四五六七");
        click(form, R.id.btn_confirm);
        toast("摘要必须在40字以内");
        // Nothing was sent: the form stays open and the usable balance is unchanged.
        assertFalse(form.isFinishing());
        assertEquals("9700.00", backend.usableAmt("merchant01"));
    }

    @Test
    public void transferToRecentContactUsesItsLockedFields() {
        saveRecent("6222000011112222", "张三");
        TransferActivity hub = hub();
        tapRow(hub, R.id.transfer_recent_listview, "张三");
        TransferConfirmActivity form = next(hub, TransferConfirmActivity.class);
        // A recent contact opens the form with name and card locked, the card in groups of four
        // with its middle masked, and area and account type filled from the saved contact.
        assertEquals("转账到张三", form.getSupportActionBar().getTitle().toString());
        assertFalse(form.findViewById(R.id.et_transfer_name).isEnabled());
        assertFalse(form.findViewById(R.id.et_transfer_card_number).isEnabled());
        assertEquals("6222 00** **22 22", text(form, R.id.et_transfer_card_number));
        assertEquals("广东省-广州市", text(form, R.id.add_contact_area_tv));
        assertEquals("对私账户", text(form, R.id.add_contact_acc_type_tv));
        type(form, R.id.et_transfer_money, "200");
        click(form, R.id.btn_confirm);
        waitFor(form::isFinishing);
        toast("转账申请成功");
        // 9700 - 200 = 9500.
        assertEquals("9500.00", backend.usableAmt("merchant01"));
        // Still one row, because the transfer went to the contact already saved.
        assertEquals(1, ((ListView) hub.findViewById(R.id.transfer_recent_listview)).getAdapter().getCount());
    }

    @Test
    public void commonContactsAddEditDeleteAndTransfer() {
        TransferActivity hub = hub();
        click(hub, R.id.transfer_item_contactor);
        CommonContactsActivity contacts = next(hub, CommonContactsActivity.class);
        int list = R.id.common_contacts_listview;
        // Rows show the name and the card's last three digits after ***; the backend's list starts
        // with this one contact in row 0.
        waitFor(() -> row((ListView) contacts.findViewById(list), "张伟（***901）") == 0);

        click(contacts, R.id.common_contacts_add_btn);
        // Robolectric does not route results between activities, so the test opens the started
        // Intent itself and later passes the form's result code back through receiveResult.
        Intent asked = started(contacts);
        AddContactActivity add = open(AddContactActivity.class, asked);
        type(add, R.id.add_contact_bankaccname_edittext, "孙七");
        type(add, R.id.add_contact_id_no_et, ID_NO);
        pickAll(add, R.id.add_contact_bank_item);
        type(add, R.id.add_contact_bankaccno_edittext, "6222000033334444");
        click(add, R.id.add_contact_submit_btn);
        waitFor(add::isFinishing);
        shadowOf(contacts).receiveResult(asked, shadowOf(add).getResultCode(), null);
        waitFor(() -> row((ListView) contacts.findViewById(list), "孙七（***444）") == 0);

        menu(contacts, list, "张伟", "编辑");
        asked = started(contacts);
        AddContactActivity edit = open(AddContactActivity.class, asked);
        // The edit Intent must carry contact_type 2; the default 0 makes a missing extra fail.
        assertEquals(2, asked.getIntExtra("contact_type", 0));
        type(edit, R.id.add_contact_bankaccname_edittext, "张伟伟");
        pick(edit, R.id.add_contact_area_item, DistrictActivity.class, "广东省", "深圳市");
        click(edit, R.id.add_contact_submit_btn);
        // Changing the area dropped the branch, so submit asks for one again.
        toast("请选择支行");
        pick(edit, R.id.add_contact_branch_bank_item, SettlDetailBankActivity.class, "中国农业银行深圳中心支行");
        click(edit, R.id.add_contact_submit_btn);
        waitFor(edit::isFinishing);
        shadowOf(contacts).receiveResult(asked, shadowOf(edit).getResultCode(), null);
        // After the edit the renamed contact is in row 1, below the contact added before it.
        waitFor(() -> row((ListView) contacts.findViewById(list), "张伟伟（***901）") == 1);

        menu(contacts, list, "孙七", "删除");
        // Deleting the added contact leaves one row.
        waitFor(() -> ((ListView) contacts.findViewById(list)).getAdapter().getCount() == 1);

        tapRow(contacts, list, "张伟伟");
        TransferToContactActivity pay = next(contacts, TransferToContactActivity.class);
        // The card is shown in groups of four with its middle masked.
        assertEquals("6228 48** **89 01", text(pay, R.id.et_transfer_card_number));
        type(pay, R.id.et_transfer_money, ".");
        click(pay, R.id.btn_confirm);
        toast("金额必须大于0");
        type(pay, R.id.et_transfer_money, "20");
        click(pay, R.id.btn_confirm);
        waitFor(pay::isFinishing);
        toast("转账申请成功");
        // 9700 - 20 = 9680.
        assertEquals("9680.00", backend.usableAmt("merchant01"));
        // A transfer to a common contact also puts it first in the hub's recent list.
        waitFor(() -> row((ListView) hub.findViewById(R.id.transfer_recent_listview), "张伟伟") == 0);
    }

    /** Opens the review list from the hub; returns its controller so the test can come back to it. */
    private ActivityController<TransferCheckedActivity> reviewList() {
        TransferActivity hub = hub();
        click(hub, R.id.transfer_item_transfer_check);
        // The review screen is built from the Intent the hub started, with a controller the test
        // keeps, so it can later pause and resume the screen.
        return Robolectric.buildActivity(TransferCheckedActivity.class, started(hub)).setup();
    }

    @Test
    public void reviewRevokesOneApplicationAndConfirmsAnotherBySms() {
        // Adds a pending 50.00 application next to the 300.00 one the backend already holds, so
        // the review reports two.
        applyTransfer("50.00");
        ActivityController<TransferCheckedActivity> list = reviewList();
        tapRow(list.get(), R.id.transfer_checked_listview, "50.00");
        TransferCheckedConfirmActivity revoke = next(list.get(), TransferCheckedConfirmActivity.class);
        waitFor(() -> text(revoke, R.id.transfer_checked_confirm_tips).contains("待审核转账2笔"));
        click(revoke, R.id.transfer_checked_confirm_cancel_btn);
        waitFor(revoke::isFinishing);
        toast("撤销成功");
        // Revoking returns the 50 to usable and unfreezes it, back to 9700 and 300.
        assertEquals("9700.00", backend.usableAmt("merchant01"));
        assertEquals("300.00", backend.freezeAmt("merchant01"));

        // The pause and resume make the list load again, so the revoked row disappears and row()
        // returns a negative index.
        list.pause().resume();
        waitFor(() -> row((ListView) list.get().findViewById(R.id.transfer_checked_listview), "50.00") < 0);
        tapRow(list.get(), R.id.transfer_checked_listview, "300.00");
        TransferCheckedConfirmActivity confirm = next(list.get(), TransferCheckedConfirmActivity.class);
        // This screen keeps the first four and last four digits with six stars between them.
        assertEquals("6228******8901", text(confirm, R.id.transfer_checked_confirm_bankaccno));
        click(confirm, R.id.transfer_checked_confirm_submit_btn);
        TransferCheckedDynamicActivity sms = next(confirm, TransferCheckedDynamicActivity.class);
        click(sms, R.id.transfer_check_dynamic_code_btn);
        // The backend keeps the last code it sent; the test types it as a user would from the SMS.
        waitFor(() -> backend.lastCode() != null);
        type(sms, R.id.transfer_check_dynamic_edittext, backend.lastCode());
        // the code button's answer shows nothing; until it is in, confirm asks to get a code first
        waitFor(() -> {
            // Taps confirm until a tap shows no new toast, which means the code was accepted and
            // the confirmation has gone out.
            int shown = ShadowToast.shownToastCount();
            click(sms, R.id.transfer_check_dynamic_sure_btn);
            return ShadowToast.shownToastCount() == shown;
        });
        // the blocking dialog keeps a second tap from sending the confirmation again
        assertTrue(sms.progressDialog.isShowing());
        ResultActivity result = next(sms, ResultActivity.class);
        toast("审核成功");
        // The result screen masks the card with five stars and shows only the last character of
        // the name.
        assertEquals("6228*****8901", text(result, R.id.result_bank_no));
        assertEquals("*伟", text(result, R.id.result_bank_acc_name));
        assertEquals("300.00", text(result, R.id.result_amt_value));
        // Confirming releases the frozen 300 to 0 and leaves usable at 9700.
        assertEquals("0.00", backend.freezeAmt("merchant01"));
        assertEquals("9700.00", backend.usableAmt("merchant01"));
    }

    @Test
    public void reviewListLoadsTheNextPageAtTheBottom() {
        // Ten applications from 1.00 to 10.00 next to the 300.00 already pending; 300.00 is
        // missing from the first page.
        for (int i = 1; i <= 10; i++) {
            applyTransfer(i + ".00");
        }
        LoadMoreListView list = (LoadMoreListView) reviewList().get().findViewById(R.id.transfer_checked_listview);
        // Newest first, so 10.00 is in row 0.
        waitFor(() -> row(list, "10.00") == 0);
        assertEquals(-1, row(list, "300.00"));
        // a load at the bottom that fails (no network) is asked again the next time
        HttpConstant.apiUrl = "http://127.0.0.1:1/api";
        // At most five swipes, stopping as soon as the list cannot scroll further down, to reach
        // the bottom and start a load that fails.
        for (int i = 0; i < 5 && list.canScrollVertically(1); i++) {
            swipe(list, 400, 100);
        }
        // The failed calls are settled and the app is pointed back at the backend, then one more
        // swipe repeats the load.
        answered();
        backend.pointApp();
        swipe(list, 400, 100);
        // 300.00 appears in row 10, right after the ten new ones, and row 0 is unchanged, so the
        // next page was appended to the list.
        waitFor(() -> row(list, "300.00") == 10);
        assertEquals(0, row(list, "10.00"));
    }

    @Test
    public void bankListReturnsThePickedBank() {
        BankListActivity banks = open(BankListActivity.class, null);
        // A tap finishes the screen with RESULT_OK and the picked Bank serialized under the "bank"
        // extra.
        tapRow(banks, R.id.bank_list_listview, "招商银行");
        assertTrue(banks.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(banks).getResultCode());
        Bank bank = (Bank) shadowOf(banks).getResultIntent().getSerializableExtra("bank");
        assertEquals("308", bank.bankTypeCode);
    }
}
