/*
 * Drives the home screen, and the screens its tiles and Settings rows open, through Robolectric
 * against a BackendStub, checking what they show and what they start. setUp starts a backend,
 * signs in and stores the login id in Prefs before any screen opens, so every test begins with a
 * live session. tearDown waits for outstanding calls, closes the screens and only then stops the
 * backend, so late answers cannot land in the next test. Most tests open a screen, wait for its
 * data to arrive, then assert on views, dialogs, notifications or the next started intent.
 */
package com.taldatec.merchant.home;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.taldatec.merchant.R;
import com.taldatec.merchant.Screens;
import com.taldatec.merchant.activity.AboutActivity;
import com.taldatec.merchant.activity.AuthWebActivity;
import com.taldatec.merchant.activity.ErweimaActivity;
import com.taldatec.merchant.activity.MainActivity;
import com.taldatec.merchant.activity.MerchantMessageActivity;
import com.taldatec.merchant.activity.NoticeActivity;
import com.taldatec.merchant.activity.NoticeDetailActivity;
import com.taldatec.merchant.activity.OrderSearchItemActivity;
import com.taldatec.merchant.activity.SettingsActivity;
import com.taldatec.merchant.activity.SettlementActivity;
import com.taldatec.merchant.activity.TransferActivity;
import com.taldatec.merchant.activity.WithdrawActivity;
import com.taldatec.merchant.api.SessionStore;
import com.taldatec.merchant.entity.LoginResult;
import com.taldatec.merchant.stub.BackendStub;
import com.taldatec.merchant.utils.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;

import static com.taldatec.merchant.Screens.answered;
import static com.taldatec.merchant.Screens.closeScreens;
import static com.taldatec.merchant.Screens.applyTransfer;
import static com.taldatec.merchant.Screens.click;
import static com.taldatec.merchant.Screens.home;
import static com.taldatec.merchant.Screens.next;
import static com.taldatec.merchant.Screens.pull;
import static com.taldatec.merchant.Screens.started;
import static com.taldatec.merchant.Screens.text;
import static com.taldatec.merchant.Screens.tile;
import static com.taldatec.merchant.Screens.toast;
import static com.taldatec.merchant.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen, the update, the notices and the settings rows, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * A new backend for each test; tests change its data (latest version, services) before opening
     * the screen that reads it, and its url() builds the addresses the pages are expected to load.
     */
    private BackendStub backend;
    /**
     * The session from signing in; its token ends the authorization page URLs checked in
     * deviceAndPermissionPagesLoadTheGivenUri.
     */
    private LoginResult login;

    @Before
    public void setUp() {
        backend = Screens.backend();
        // Sign-in runs against the backend just started, so every screen opened later uses this
        // session.
        login = Screens.signIn("merchant01", "123456");
        // GestureActivity keeps the login id when the user sets a gesture after login
        Prefs.putString(RuntimeEnvironment.getApplication(), "username", "merchant01");
    }

    @After
    public void tearDown() {
        // the screens' calls still on their way belong to this test, not to the next one
        answered();
        // The backend stops last, so no call still in flight reaches a stopped server while the
        // screens close.
        closeScreens();
        backend.stop();
    }

    /**
     * Opens Settings through its home tile, the same path a user takes; several tests start from
     * it.
     */
    private SettingsActivity settings() {
        return tile(R.id.main_item_settings, SettingsActivity.class);
    }

    @Test
    public void balanceShowsAmountsAndRefreshesOnPull() throws Exception {
        MainActivity main = home();
        // The balance arrives asynchronously, so the amounts are read only once the total is
        // filled.
        waitFor(() -> !text(main, R.id.main_total_amt_value).isEmpty());
        // The total is shown without a unit and the other two with 元, and 10,000.00 = 9,700.00
        // usable + 300.00 frozen. SessionStore keeps the raw value without grouping.
        assertEquals("10,000.00", text(main, R.id.main_total_amt_value));
        assertEquals("9,700.00元", text(main, R.id.main_userble_amt_value));
        assertEquals("300.00元", text(main, R.id.main_unuserble_amt_value));
        assertEquals("9700.00", SessionStore.getInstance().getBalanceInfo().usableAmt);

        // a transfer of 250.00 waits for review: usable down, frozen up
        applyTransfer("250.00");
        // The pull reloads the balance: usable 9,700.00 - 250.00 = 9,450.00, frozen 300.00 +
        // 250.00 = 550.00, and the total stays 10,000.00 because the money is only held.
        pull((SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout));
        waitFor(() -> text(main, R.id.main_userble_amt_value).equals("9,450.00元"));
        assertEquals("550.00元", text(main, R.id.main_unuserble_amt_value));
        assertEquals("10,000.00", text(main, R.id.main_total_amt_value));
        assertEquals("550.00", SessionStore.getInstance().getBalanceInfo().freezeAmt);
    }

    @Test
    public void updateDownloadsTheFileAndStartsItsInstallOnce() throws Exception {
        // Version 2, not forced; the dialog only appears after home opens, so the test waits for
        // it.
        backend.setLatestVersion(2, false);
        MainActivity main = home();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本 2，请升级后使用。", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button is visible here because the update is not forced; in the forced test
        // it is GONE.
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the download and its callbacks before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = main.getSystemService(NotificationManager.class);

        Intent install = started(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data URI points at the downloaded file; its directory must be named apk, and its
        // content must begin with the backend's header for version 2.
        File apk = new File(install.getData().getPath());
        assertEquals("apk", apk.getParentFile().getName());
        assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8)
                .startsWith("stand-in update package, version 2\n"));
        // Notification 1000 holds the finished state: progress 100, and a content intent opening
        // the same file as the install intent.
        Notification done = shadowOf(nm).getNotification(1000);
        assertEquals("下载完成，点击安装", shadowOf(done).getContentText().toString());
        assertEquals(100, done.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(install.getData(), shadowOf(done.contentIntent).getSavedIntent().getData());
        // Waits half a second and idles again; a second install start would show up here, so a
        // null next activity proves the install starts once.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void forcedUpdateCannotBeCancelledOrClosedByUpgrade() {
        // Version 5 with the forced flag set.
        backend.setLatestVersion(5, true);
        home();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A forced dialog cannot be cancelled and hides its negative button; pressing upgrade
        // still leaves it attached to its window.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        MainActivity main = home();
        waitFor(() -> !text(main, R.id.main_total_amt_value).isEmpty());
        // Waiting for every call, the version check included, is what gives the null dialog
        // meaning; asserting earlier could pass before the check answered.
        answered();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noticesListAndOpenTheirPage() throws Exception {
        NoticeActivity notices = tile(R.id.main_item_notice, NoticeActivity.class);
        ListView list = (ListView) notices.findViewById(R.id.notice_listview);
        // The backend holds three notices; the rows exist as views only after populateItems.
        waitFor(() -> list.getAdapter().getCount() == 3);
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        Calendar day = Calendar.getInstance();
        // The first notice is dated ten days back; Calendar.MONTH counts from zero, so one is
        // added before the 月 suffix.
        day.add(Calendar.DAY_OF_MONTH, -10);
        assertEquals("节假日结算安排", ((TextView) row.findViewById(R.id.notice_item_layout_title)).getText().toString());
        assertEquals((day.get(Calendar.MONTH) + 1) + "月", ((TextView) row.findViewById(R.id.notice_item_layout_month)).getText().toString());
        assertEquals(day.get(Calendar.DAY_OF_MONTH) + "", ((TextView) row.findViewById(R.id.notice_item_layout_day)).getText().toString());

        // Clicking position 1 opens the second notice, whose page is /notice/2 on the backend.
        shadowOf(list).performItemClick(1);
        NoticeDetailActivity detail = next(notices, NoticeDetailActivity.class);
        WebView web = (WebView) detail.findViewById(R.id.notice_detail_webview);
        assertEquals(backend.url() + "/notice/2", shadowOf(web).getLastLoadedUrl());

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) notices.findViewById(R.id.refresh_layout);
        pull(refresh);
        // The indicator shows right after the pull and clears when the reload answers, and the
        // count stays at three, with no rows added twice.
        assertTrue(refresh.isRefreshing());
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void merchantInfoShowsMerchantConfigsAndServices() {
        SettingsActivity settings = settings();
        click(settings, R.id.settings_item_merchant_info);
        MerchantMessageActivity info = next(settings, MerchantMessageActivity.class);
        // Each text view holds several labelled fields, so only each field's presence is checked;
        // on failure the whole text is the message.
        String merchant = text(info, R.id.tv_merchant_mess);
        assertTrue(merchant, merchant.contains("商户号:88000001") && merchant.contains("商户名称:明记便利店")
                && merchant.contains("电话:13800000001"));
        String settle = text(info, R.id.tv_merchant_settle);
        assertTrue(settle, settle.contains("结算费率:0.60%") && settle.contains("结算周期:T+1")
                && settle.contains("结算银行账号:6222020200112233") && settle.contains("节假日:开通"));
        RecyclerView services = (RecyclerView) info.findViewById(R.id.recycler_view);
        // Four services exist by default, and the first row shows the first one's description.
        assertEquals(4, services.getAdapter().getItemCount());
        View first = services.getLayoutManager().findViewByPosition(0);
        assertEquals("网银支付", ((TextView) first.findViewById(R.id.tv_desc)).getText().toString());
    }

    @Test
    public void merchantServicesNotOpenShowNoOtherServiceWhenScrolled() {
        // Adds ten services that are not open, codes 201 to 2010, giving 4 + 10 = 14 items.
        for (int i = 1; i <= 10; i++) {
            backend.addService("20" + i, "未开通" + i, false);
        }
        SettingsActivity settings = settings();
        click(settings, R.id.settings_item_merchant_info);
        MerchantMessageActivity info = next(settings, MerchantMessageActivity.class);
        RecyclerView services = (RecyclerView) info.findViewById(R.id.recycler_view);
        assertEquals(14, services.getAdapter().getItemCount());
        // Scrolls right in 30-pixel steps until the end, capped at 40 steps so the loop always
        // stops.
        for (int i = 0; i < 40 && services.canScrollHorizontally(1); i++) {
            services.scrollBy(30, 0);
        }
        // the rows at the end, reused from the open services' rows, name none of those
        for (int i = 0; i < services.getChildCount(); i++) {
            View row = services.getChildAt(i);
            // Positions 0 to 3 are the open services, so only rows from position 4 on are checked.
            if (services.getChildAdapterPosition(row) >= 4) {
                assertEquals("", ((TextView) row.findViewById(R.id.tv_desc)).getText().toString());
            }
        }
    }

    @Test
    public void merchantQrCodeDecodesToPayUrl() throws Exception {
        SettingsActivity settings = settings();
        click(settings, R.id.settings_item_erweima);
        ErweimaActivity qr = next(settings, ErweimaActivity.class);
        // The image is read from the ImageView's drawable, so the screen must set a
        // BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.erweima_img)).getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // getPixels fills w * h ARGB ints row by row with stride w, the layout RGBLuminanceSource
        // takes.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // the image is the code alone; found by its finder patterns, some ports' codes are missed
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The code holds the backend's pay URL for the merchant number.
        assertEquals(backend.url() + "/pay/88000001", decoded);
        assertEquals("明记便利店", text(qr, R.id.erweima_name));
    }

    @Test
    public void deviceAndPermissionPagesLoadTheGivenUri() {
        SettingsActivity settings = settings();
        click(settings, R.id.settings_item_change_device);
        // Both pages start from the same Settings screen one after the other, and next returns
        // each in turn.
        AuthWebActivity device = next(settings, AuthWebActivity.class);
        click(settings, R.id.settings_item_change_permission);
        AuthWebActivity security = next(settings, AuthWebActivity.class);
        // Each page loads its own path with the session token appended.
        assertEquals(backend.url() + "/auth/device/" + login.token, shadowOf(web(device)).getLastLoadedUrl());
        assertEquals(backend.url() + "/auth/security/" + login.token, shadowOf(web(security)).getLastLoadedUrl());
    }

    /**
     * The page's WebView is taken as the first child of the base container, not found by an id of
     * its own.
     */
    private static WebView web(Activity a) {
        return (WebView) ((android.view.ViewGroup) a.findViewById(R.id.base_activity_container)).getChildAt(0);
    }

    @Test
    public void aboutDialAndPushRows() {
        SettingsActivity settings = settings();
        click(settings, R.id.settings_item_about_mo);
        // About is checked only as the started intent; the call row opens the dialer with the
        // number and does not place a call.
        assertEquals(AboutActivity.class.getName(), started(settings).getComponent().getClassName());
        click(settings, R.id.settings_item_call);
        Intent dial = started(settings);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        CheckBox push = (CheckBox) settings.findViewById(R.id.cb_push);
        // The row toggles the checkbox whatever its starting state, so the test compares against
        // the state before the clicks, and two clicks restore it.
        boolean before = push.isChecked();
        click(settings, R.id.settings_item_push);
        assertEquals(!before, push.isChecked());
        click(settings, R.id.settings_item_push);
        assertEquals(before, push.isChecked());
    }

    @Test
    public void tilesOpenTheirScreensAndBackTwiceLeaves() {
        MainActivity main = home();
        // tiles and screens are parallel arrays: entry i of one must match entry i of the other.
        int[] tiles = {R.id.main_item_clear, R.id.main_item_transfer, R.id.main_item_withdraw, R.id.main_item_order,
                R.id.main_item_notice, R.id.main_item_settings};
        Class<?>[] screens = {SettlementActivity.class, TransferActivity.class, WithdrawActivity.class,
                OrderSearchItemActivity.class, NoticeActivity.class, SettingsActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            click(main, tiles[i]);
            // Each click is checked through the next started intent, so the target screens are
            // never created.
            assertEquals(screens[i].getName(), started(main).getComponent().getClassName());
        }
        main.onBackPressed();
        assertEquals("再次点击返回退出", toast());
        // Back twice exits only within a window. The second press, 2100 ms later, does not finish,
        // so the window is shorter than 2100 ms. That press opens a new window, and the third,
        // 1500 ms later, finishes, so the window is longer than 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
