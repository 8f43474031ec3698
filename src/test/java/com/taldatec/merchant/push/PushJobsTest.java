/*
 * Drives the app's push client under Robolectric against a BackendStub and a PushStub built on it.
 * The tests cover the home screen logging in to the push server, a retry after a refused
 * connection, a pushed message turning into a notification, an idle channel sending a heartbeat,
 * and the message screen's three tabs. setUp builds a fresh backend and push server before each
 * test, and tearDown settles the screens' pending calls before closing them. Most steps poll with
 * waitFor because the network work finishes off the test's own flow.
 */
package com.taldatec.merchant.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatec.merchant.R;
import com.taldatec.merchant.Screens;
import com.taldatec.merchant.activity.PushDetailActivity;
import com.taldatec.merchant.activity.PushListActivity;
import com.taldatec.merchant.entity.NoticeListData;
import com.taldatec.merchant.http.HttpConstant;
import com.taldatec.merchant.push.registry.ChannelRegistry;
import com.taldatec.merchant.stub.BackendStub;
import com.taldatec.merchant.stub.PushStub;
import com.taldatec.merchant.utils.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.netty.channel.Channel;
import io.netty.handler.timeout.IdleStateEvent;

import static com.taldatec.merchant.Screens.waitFor;
import static com.taldatec.merchant.Screens.answered;
import static com.taldatec.merchant.Screens.closeScreens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push connection, a push, the heartbeat and the message list, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private BackendStub backend;
    private PushStub push;

    @Before
    public void setUp() {
        // A new backend for each test; the PushStub takes it as its constructor argument, and one
        // test builds a second PushStub on the same backend.
        backend = Screens.backend();
        push = new PushStub(backend);
        // Runs before every test body, so a test that assigns HttpConstant.pushPort does so after
        // this call.
        push.pointApp();
    }

    @After
    public void tearDown() {
        // the screens' calls still on their way belong to this test, not to the next one
        answered();
        // Runs only after answered(), so no answer to a pending call reaches a screen that is
        // being closed.
        closeScreens();
    }

    /** The home screen after login, with the credentials GestureActivity saved. */
    private void home() {
        // The credentials go into Prefs before Screens.home() starts the home screen, so they are
        // already there when it opens.
        Context app = RuntimeEnvironment.getApplication();
        Prefs.putString(app, "username", "merchant01");
        Prefs.putString(app, "password", "123456");
        Screens.signIn("merchant01", "123456");
        Screens.home();
    }

    @Test
    public void homeLogsInToPushServer() {
        home();
        // Nothing but opening the home screen happens before this wait, so the home screen alone
        // has to log the account in to the push server.
        waitFor(() -> push.loggedIn("merchant01"));
    }

    @Test
    public void pushServerDownAtLoginIsLoggedInToOnceItIsUp() throws Exception {
        int port;
        // Binding port 0 on loopback lets the OS pick a free port, and try-with-resources closes
        // it at once, which leaves a known port with nothing listening on it.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        // Set before home() so the client's first connection goes to the dead port and is refused.
        HttpConstant.pushPort = port;
        home();
        // the connection is refused, and the client tries again 5 s later
        waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("连接服务器失败")));
        // A server starts listening on that port only after the failure is logged, so the login
        // that follows can only come from the retry.
        PushStub up = new PushStub(backend, port);
        waitFor(() -> up.loggedIn("merchant01"));
    }

    @Test
    public void pushShowsNotificationOpeningMessagesAndIsAcknowledged() {
        home();
        waitFor(() -> push.loggedIn("merchant01"));
        // push returns the id of the message it sent; waiting until received() contains it means
        // the client has answered that push.
        int id = push.push("merchant01", "您有一笔新的交易");
        waitFor(() -> push.received().contains(id));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) takes the first notification posted, which here is the one for this push.
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("您有一笔新的交易", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent reads the Intent inside the notification's PendingIntent, so the check is
        // on the screen a tap would open.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PushListActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void idleChannelSendsHeartBeat() throws Exception {
        home();
        waitFor(() -> push.loggedIn("merchant01"));
        // ChannelRegistry's sessions field is private and static, so it is read by reflection and
        // get(null) returns the map itself; its keys are the client's Netty channels.
        Field sessions = ChannelRegistry.class.getDeclaredField("sessions");
        sessions.setAccessible(true);
        for (Channel ch : ((Map<Channel, ?>) sessions.get(null)).keySet()) {
            // Only active channels whose remote port is the push port get the event; any other
            // channel in the registry is left alone.
            if (ch.isActive() && ((InetSocketAddress) ch.remoteAddress()).getPort() == HttpConstant.pushPort) {
                // Fires the same event an IdleStateHandler fires after its idle timeout, so the
                // heartbeat path runs without waiting out the real timeout.
                ch.pipeline().fireUserEventTriggered(IdleStateEvent.ALL_IDLE_STATE_EVENT);
            }
        }
        // Exactly one heartbeat is expected, one for the single event fired into the push channel.
        waitFor(() -> push.heartBeats() == 1);
    }

    @Test
    public void messageTabsListByTypeAndRowOpensDetail() throws Exception {
        // Signs in without opening the home screen; the message list is opened directly.
        Screens.signIn("merchant01", "123456");
        PushListActivity screen = Screens.open(PushListActivity.class, null);
        // Tab type 0 loads when the screen opens, and its rows must equal this one-element list
        // exactly.
        waitFor(() -> titles(screen, 0).equals(Arrays.asList("交易提醒")));
        // Tabs 1 and 2 are read only after their radio buttons are clicked; until a tab's fragment
        // exists, titles() returns an empty list and the wait keeps polling.
        screen.findViewById(R.id.rb_system).performClick();
        waitFor(() -> titles(screen, 1).size() == 3);
        assertTrue(titles(screen, 1).contains("系统升级维护通知"));
        screen.findViewById(R.id.rb_activity).performClick();
        waitFor(() -> titles(screen, 2).equals(Arrays.asList("新商户手续费优惠活动")));
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) tab(screen, 2).getView().findViewById(R.id.refresh_layout);
        // Starts a reload of the activity tab by pulling its SwipeRefreshLayout.
        Screens.pull(refresh);
        // while the refresh is on its way the tab shows only rows it holds, so each opens
        ListView shown = list(screen, 2);
        // The bound subtracts the footer views, so only data rows are clicked, and none of them
        // may point past the data the adapter holds while the reload is pending.
        for (int i = 0; i < shown.getAdapter().getCount() - shown.getFooterViewsCount(); i++) {
            shadowOf(shown).performItemClick(i);
        }
        waitFor(() -> !refresh.isRefreshing());
        // The ListView is looked up again after the refresh ends, and row 0's Notice id builds the
        // expected detail URL.
        ListView list = list(screen, 2);
        long id = ((NoticeListData.Notice) list.getAdapter().getItem(0)).id;
        shadowOf(list).performItemClick(0);
        PushDetailActivity detail = Screens.next(screen, PushDetailActivity.class);
        // For a notice with id 7 the detail WebView must have loaded backend.url() + "/notice/7".
        assertEquals(backend.url() + "/notice/" + id,
                shadowOf((WebView) detail.findViewById(R.id.notice_detail_webview)).getLastLoadedUrl());
    }

    /**
     * Matches the int stored under "type" in each fragment's arguments; every fragment in the
     * manager must carry arguments, and null means the tab is not there yet.
     */
    private static Fragment tab(PushListActivity screen, int type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("type") == type) {
                return f;
            }
        }
        return null;
    }

    private static ListView list(PushListActivity screen, int type) {
        Fragment f = tab(screen, type);
        // Null while the fragment or its view is missing, so a polling caller sees no rows instead
        // of an exception.
        return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.list_view);
    }

    /** The titles the tab's rows show. */
    private static List<String> titles(PushListActivity screen, int type) {
        // Collects the titles from the adapter, not from on-screen children, so rows that were
        // never laid out are read too.
        List<String> titles = new ArrayList<>();
        ListView list = list(screen, type);
        // The list != null test in the loop condition turns a missing tab into an empty list, and
        // the footer views are left out of the count.
        for (int i = 0; list != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            // Each row is built through getView with no recycled view, and its title TextView is
            // read.
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.notice_item_layout_title);
            titles.add(title.getText().toString());
        }
        return titles;
    }
}
