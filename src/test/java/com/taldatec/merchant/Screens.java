/*
 * Test helpers built on two conventions: every wait runs the Robolectric main looper so that
 * callbacks posted from network threads execute, and every screen opened is recorded so
 * closeScreens can end it. Some helpers prepare a run by clearing singletons, granting permissions
 * and starting the backend, others open screens and act on them as a user would, and others follow
 * the intents those screens fire. waitFor is the single waiting primitive, and anything built on
 * it fails after ten seconds.
 */
package com.taldatec.merchant;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.OkHttpClient;
import com.taldatec.merchant.activity.LoginActivity;
import com.taldatec.merchant.activity.MainActivity;
import com.taldatec.merchant.api.MerchantApi;
import com.taldatec.merchant.api.SessionStore;
import com.taldatec.merchant.entity.AppResponse;
import com.taldatec.merchant.entity.LoginResult;
import com.taldatec.merchant.http.ApiClient;
import com.taldatec.merchant.http.HttpManager2;
import com.taldatec.merchant.http.SimpleCallback;
import com.taldatec.merchant.stub.BackendStub;
import com.taldatec.merchant.stub.PushStub;
import com.taldatec.merchant.utils.ActivityStack;
import com.taldatec.merchant.utils.AppConfig;
import com.taldatec.merchant.view.lock.GestureLockManager;
import com.taldatec.merchant.zxing.camera.CameraManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the stand-in backend, waiting for its answers (they come on okhttp's
 * threads and are posted to the main looper), the phone a test starts on, opening screens, and a
 * user's taps, keys and drags on them.
 */
public final class Screens {

    /**
     * Every controller built by open, in order of opening, so that closeScreens can close them
     * newest first.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private Screens() {
    }

    /** A fresh stand-in backend and push server beside it, with HttpConstant pointed at both. */
    public static BackendStub backend() {
        // The backend is started before either server points the app at it, and the push server is
        // built on top of the backend.
        BackendStub backend = BackendStub.start();
        backend.pointApp();
        new PushStub(backend).pointApp();
        return backend;
    }

    /** Singletons outlive the test's application: back to what a fresh start of the app finds. */
    public static void resetSingletons() {
        // Each static is nulled so that the next getInstance or get call builds a new object.
        ReflectionHelpers.setStaticField(GestureLockManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SessionStore.class, "instance", null);
        ReflectionHelpers.setStaticField(ActivityStack.class, "activities", null);
        ReflectionHelpers.setStaticField(CameraManager.class, "cameraManager", null);
        // Every public field of the AppConfig instance is nulled, which also clears the scanner's
        // merchAccNo and merchPaidCode.
        for (Field f : AppConfig.class.getFields()) {
            ReflectionHelpers.setField(AppConfig.getInstance(), f.getName(), null);
        }
        // The SessionStore made by getInstance just above gets the current application as its
        // context.
        SessionStore.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    /** What the screens ask for, granted as the user would, on a phone with an IMEI (the device binding sends it). */
    public static void grantPermissionsAndSetDeviceId() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time because answers arrive on real threads; each pass idles
        // the looper, checks the condition, then sleeps 10 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // The latest toast is included because screens such as the scanner report errors
                // that way.
                throw new AssertionError("timed out waiting; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until every call to the api has been answered and handled. */
    public static void answered() {
        // The client is read from HttpManager2's private field; a running count of zero means
        // every call has returned.
        OkHttpClient client = ReflectionHelpers.getField(HttpManager2.getInstance(), "client");
        waitFor(() -> client.getDispatcher().getRunningCallCount() == 0);
        // One more idle runs callbacks posted just as the last call finished, after the looper was
        // last idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen as the system would, with the intent (or none). */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup drives create, start, post-create, resume and visible, as a real launch does.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Closes the screens the test opened, so their windows and countdowns end with the test. */
    public static void closeScreens() {
        // Newest first, so a screen opened from another is closed before its opener.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).close();
        }
        opened.clear();
    }

    /** Waits until the screen starts another one and returns its intent. */
    public static Intent started(Activity from) {
        // The peek waits without consuming; get then removes the intent, so the next call sees the
        // following start.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Waits until the screen starts the expected one, and opens it as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = started(from);
        // A start of the wrong screen fails here, before anything is opened.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return open(expected, intent);
    }

    /** The home screen, as it opens after login. */
    public static MainActivity home() {
        return open(MainActivity.class, null);
    }

    /** Opens the home screen with its balance loaded and taps a tile. */
    public static <T extends Activity> T tile(int id, Class<T> screen) {
        MainActivity main = home();
        // Waiting for the balance first means the tap lands on a home screen that has its data.
        waitFor(() -> SessionStore.getInstance().getBalanceInfo() != null);
        click(main, id);
        return next(main, screen);
    }

    /** The text a TextView (or EditText) of the screen shows. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of the latest toast. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types the text key by key into the field, after clearing it. */
    public static void type(Activity screen, int id, String text) {
        EditText edit = (EditText) screen.findViewById(id);
        // Appending one character at a time lets text watchers on the field see each key as a
        // keyboard would; "12" fires two changes, "1" and then "12".
        edit.getText().clear();
        for (char c : text.toCharArray()) {
            edit.append(String.valueOf(c));
        }
    }

    /** Taps the view; it must take the tap. */
    public static void click(Activity screen, int id) {
        // performClick returns false when the view has no click listener, so the assert catches
        // taps on views that do nothing.
        assertTrue(screen.findViewById(id).performClick());
    }

    /** Types the login id and password into the login screen and taps its button. */
    public static LoginActivity logIn(LoginActivity login, String loginId, String password) {
        type(login, R.id.login_user_edittext, loginId);
        type(login, R.id.login_pin_edittext, password);
        click(login, R.id.login_submit_btn);
        return login;
    }

    /** A finger drawn over the view from y0 to y1 (pixels), as a scroll or a pull. */
    public static void swipe(View view, float y0, float y1) {
        // Event times are synthetic: down at t, ten moves 50 ms apart, up at t + 600. From 100 to
        // 500 the moves land at 140, 180 and so on up to 500, all at x 100.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, y1, 0));
        // Idling one second of looper time lets any fling or animation the gesture began run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * A finger pulling the list down far enough that the spinner turns. On a device the spinner's
     * move into place ends in the layout's OnRefreshListener; Robolectric steps that animation but
     * never tells the view it ended, so its end is called here.
     */
    public static void pull(SwipeRefreshLayout layout) {
        swipe(layout, 100, 500);
        // The layout must already be refreshing after the pull, or the end call below has nothing
        // to finish.
        assertTrue(layout.isRefreshing());
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof ImageView) {
                // Every ImageView child gets the call, which reaches the spinner without naming
                // its class.
                ReflectionHelpers.callInstanceMethod(View.class, layout.getChildAt(i), "onAnimationEnd");
            }
        }
    }

    /** Whether the view or one below it shows a text containing the label. */
    public static boolean shows(View view, String label) {
        // A TextView answers for itself; other views recurse depth first into their children, and
        // a leaf that is neither shows nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().contains(label);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), label)) {
                return true;
            }
        }
        return false;
    }

    /** The position of the first row showing the label, -1 for none. */
    public static int row(ListView list, String label) {
        // Each row view is built fresh from the adapter, so rows off screen count too; a missing
        // list gives -1.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            if (shows(list.getAdapter().getView(i, null, list), label)) {
                return i;
            }
        }
        return -1;
    }

    /** Waits until the list shows a row with the label and taps it. */
    public static void tapRow(Activity screen, int listId, String label) {
        // The list is looked up again on every pass, so a list that appears later is still found.
        waitFor(() -> row((ListView) screen.findViewById(listId), label) >= 0);
        ListView list = (ListView) screen.findViewById(listId);
        int at = row(list, label);
        // performItemClick with a freshly built row view and id 0 reaches the list's
        // OnItemClickListener.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, 0);
    }

    /** Taps a picker row of the form, taps the labels in the screen it opens as each list loads, and hands its result back. */
    public static void pick(Activity form, int rowId, Class<? extends Activity> picker, String... labels) {
        click(form, rowId);
        // The picker's intent is taken here and handed back with its result through receiveResult,
        // so the form matches the result to its own request.
        Intent asked = started(form);
        assertEquals(picker.getName(), asked.getComponent().getClassName());
        Activity screen = open(picker, asked);
        for (String label : labels) {
            // Each label is tapped only once the list shows it, so a label may belong to a list
            // that loads only after the previous tap.
            tapRow(screen, R.id.bank_list_listview, label);
        }
        // The picker must have finished itself after the last tap, having set its result.
        assertTrue(screen.isFinishing());
        shadowOf(form).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Signs in through the API as LoginActivity does, leaving the LoginResult in SessionStore. */
    public static LoginResult signIn(String loginId, String password) {
        // An array holds the result so the anonymous callback can write it; only onSuccess sets
        // it, so a failed call or empty data ends in waitFor's timeout.
        final LoginResult[] result = new LoginResult[1];
        ApiClient.postBytes(MerchantApi.login(loginId, password), new SimpleCallback<AppResponse<LoginResult>>() {
            @Override
            public void onSuccess(AppResponse<LoginResult> response) {
                result[0] = response.data;
                SessionStore.getInstance().setLoginResult(response.data);
            }
        });
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /** Applies a transfer through the API for the signed-in merchant, as if from another of its phones; waits for its 200 answer. */
    public static void applyTransfer(String amount) {
        LoginResult login = SessionStore.getInstance().getLoginResult();
        AppResponse<?>[] answer = new AppResponse[1];
        // Bank code, bank name, card and holder are fixed test values; only the amount varies.
        ApiClient.postBytes(MerchantApi.applyTransfer(login.loginId, login.accNo, login.platformId, amount, "ABC",
                login.operId, "中国农业银行", "6228480012345678901", "张伟", "1", null, null),
                new SimpleCallback<AppResponse<Object>>() {
                    @Override
                    public void onSuccess(AppResponse<Object> response) {
                        answer[0] = response;
                    }
                });
        waitFor(() -> answer[0] != null);
        // The server's desc becomes the failure message when the code is not 200.
        assertEquals(answer[0].desc, 200, answer[0].code);
    }
}
