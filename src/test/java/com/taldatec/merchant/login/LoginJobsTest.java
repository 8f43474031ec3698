/*
 * Walks the sign-in, gesture-lock and password flows one job at a time, each from the screen where
 * a user would begin it, against a BackendStub and Prefs. setUp resets singletons, grants
 * permissions and sets a device id, and marks the app's process as foreground before any screen
 * opens. tearDown waits for calls in flight before closing screens. The helpers act as the user:
 * saved writes stored credentials and a pattern, draw sends one-finger touches over the 3x3 lock
 * view, foreground sets the process importance, and changePassword runs the two-screen change with
 * the code the backend last sent.
 */
package com.taldatec.merchant.login;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.taldatec.merchant.R;
import com.taldatec.merchant.activity.ForgotPassActivity;
import com.taldatec.merchant.activity.GestureActivity;
import com.taldatec.merchant.activity.GestureCheckActivity;
import com.taldatec.merchant.activity.LoginActivity;
import com.taldatec.merchant.activity.MainActivity;
import com.taldatec.merchant.activity.ModifyNewPasswordActivity;
import com.taldatec.merchant.activity.ModifyPasswordActivity;
import com.taldatec.merchant.activity.NewPassActivity;
import com.taldatec.merchant.activity.SettingsActivity;
import com.taldatec.merchant.activity.SplashActivity;
import com.taldatec.merchant.api.SessionStore;
import com.taldatec.merchant.entity.LoginResult;
import com.taldatec.merchant.stub.BackendStub;
import com.taldatec.merchant.utils.Prefs;
import com.taldatec.merchant.view.lock.GestureLockManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Collections;

import static com.taldatec.merchant.Screens.answered;
import static com.taldatec.merchant.Screens.closeScreens;
import static com.taldatec.merchant.Screens.backend;
import static com.taldatec.merchant.Screens.click;
import static com.taldatec.merchant.Screens.grantPermissionsAndSetDeviceId;
import static com.taldatec.merchant.Screens.home;
import static com.taldatec.merchant.Screens.logIn;
import static com.taldatec.merchant.Screens.next;
import static com.taldatec.merchant.Screens.open;
import static com.taldatec.merchant.Screens.resetSingletons;
import static com.taldatec.merchant.Screens.signIn;
import static com.taldatec.merchant.Screens.started;
import static com.taldatec.merchant.Screens.text;
import static com.taldatec.merchant.Screens.toast;
import static com.taldatec.merchant.Screens.type;
import static com.taldatec.merchant.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, gesture lock and passwords, each job from its own start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Cells 0,1,2,5 are the top row from left to right, then down to the middle right: four cells,
     * the shortest drawing the create screen accepts.
     */
    private static final String PATTERN = "0,1,2,5";
    /**
     * Replaced inside aDeadSessionSendsTheUserToLogin, so later steps in that test use the new
     * backend.
     */
    private BackendStub backend;
    private Application app;

    @Before
    public void setUp() {
        backend = backend();
        app = RuntimeEnvironment.getApplication();
        // Runs for every test so that state held in singletons from an earlier test does not carry
        // over.
        resetSingletons();
        grantPermissionsAndSetDeviceId();
        // Screens are created as if the app were in front;
        // comingBackFromTheBackgroundAsksForThePattern switches this to reach the background path.
        foreground(true);
    }

    @After
    public void tearDown() {
        // a screen's calls still on their way (a dead session's 600 finishes every screen) belong to this test
        answered();
        closeScreens();
    }

    private void foreground(boolean yes) {
        // The process list becomes this single entry with pid 1; only its importance changes,
        // FOREGROUND or CACHED.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        p.importance = yes ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
    }

    /** Draws the cells (row * 3 + column) on the screen's pattern view with one finger. */
    private static void draw(Activity a, int... cells) {
        View v = a.findViewById(R.id.lock_pattern_view);
        // Cells are squares a third of the shorter side, centred in the view. For example, a
        // 600x900 view gives size 200 and a vertical offset of (900 - 600) / 2 = 150, so cell 5
        // (row 1, column 2) is touched at x = 500, y = 450.
        float size = Math.min(v.getWidth(), v.getHeight()) / 3f;
        long t = SystemClock.uptimeMillis();
        // Sends cells.length + 1 events: DOWN on the first cell, MOVE over each following one,
        // then UP on the last, 50 ms apart. For 0,1,2,5 that is DOWN 0, MOVE 1, 2, 5, UP 5;
        // clamping the index lets the extra UP reuse the last cell.
        for (int i = 0; i <= cells.length; i++) {
            int c = cells[Math.min(i, cells.length - 1)];
            float x = (v.getWidth() - 3 * size) / 2 + size * (c % 3 + 0.5f);
            float y = (v.getHeight() - 3 * size) / 2 + size * (c / 3 + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Every event shares the down time t, so the view sees them as one gesture.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, x, y, 0));
        }
    }

    /**
     * Parses a comma-separated list such as PATTERN, the same form the saved gesture_pattern is
     * checked against.
     */
    private static void draw(Activity a, String cells) {
        String[] s = cells.split(",");
        int[] c = new int[s.length];
        for (int i = 0; i < s.length; i++) {
            c[i] = Integer.parseInt(s[i]);
        }
        draw(a, c);
    }

    /**
     * Writes what an earlier login would have stored; a null pattern means no gesture is set, as
     * in settingsCreatesAGestureKeepingTheSavedCredentials.
     */
    private void saved(String username, String password, String pattern) {
        Prefs.putString(app, "username", username);
        Prefs.putString(app, "password", password);
        Prefs.putString(app, "gesture_pattern", pattern);
    }

    /** ModifyPasswordActivity then ModifyNewPasswordActivity, with the code the phone got; returns the last screen. */
    private Activity changePassword(Activity modify, String old, String now) {
        click(modify, R.id.btn_verify_code);
        // The code can be read from backend.lastCode() only after the send succeeded, so the test
        // waits for the success toast first.
        waitFor(() -> "发送短信验证码成功".equals(toast()));
        type(modify, R.id.et_verify_code, backend.lastCode());
        click(modify, R.id.btn_next);
        Activity second = next(modify, ModifyNewPasswordActivity.class);
        type(second, R.id.et_old_pass, old);
        type(second, R.id.et_new_pass, now);
        type(second, R.id.et_new_pass_confirm, now);
        // Returns the second screen without waiting, so callers can read its next started intent.
        click(second, R.id.btn_change);
        return second;
    }

    @Test
    public void firstStartOpensLoginAfterTheDelay() {
        Activity splash = open(SplashActivity.class, null);
        // Nothing has started 1900 ms in, and login has started 200 ms later, so the splash delay
        // lies between 1900 and 2100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(LoginActivity.class.getName(), started(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginChecksFieldsStoresTheSessionAndSendsAFirstLoginToChangeThePassword() {
        LoginActivity login = open(LoginActivity.class, null);
        // The empty account is reported before the password, so each toast names the first field
        // missing.
        click(login, R.id.login_submit_btn);
        assertEquals("请填写登录账户", toast());
        type(login, R.id.login_user_edittext, "merchant02");
        click(login, R.id.login_submit_btn);
        assertEquals("请填写登录密码", toast());

        logIn(login, "merchant02", "123456");
        Intent intent = started(login);
        assertEquals(ModifyPasswordActivity.class.getName(), intent.getComponent().getClassName());
        // merchant02 is a first login on the backend, so it goes to the password change instead of
        // the gesture screen.
        assertTrue(intent.getBooleanExtra("isFirstLogin", false));
        LoginResult session = SessionStore.getInstance().getLoginResult();
        assertEquals("merchant02", session.loginId);
        assertTrue(session.isFirstLogin);

        // a first login changes its password the same way as Settings
        Activity modify = open(ModifyPasswordActivity.class, intent);
        // The phone field is filled from the session, not typed by the test.
        assertEquals("13800000002", text(modify, R.id.et_phone));
        Activity last = changePassword(modify, "123456", "abc789");
        // After the change the user is sent back to log in, and the backend holds the new
        // password.
        assertEquals(LoginActivity.class.getName(), started(last).getComponent().getClassName());
        assertEquals("abc789", backend.password("merchant02"));
    }

    @Test
    public void createGestureChecksLengthAndConfirmationThenSavesAndOpensMain() {
        GestureActivity gesture = next(logIn(open(LoginActivity.class, null), "merchant01", "123456"), GestureActivity.class);
        // Three cells are below the four-cell minimum; the looper is then advanced 2 s before the
        // next attempt.
        draw(gesture, 0, 1, 2);
        assertEquals("至少连接4个点，请重新绘制", toast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        draw(gesture, PATTERN);
        assertEquals("请再次绘制手势密码", toast());
        // A mismatching second drawing keeps the first, so drawing PATTERN again confirms it.
        draw(gesture, 0, 3, 6, 7);
        assertEquals("与上次绘制不一致，请重新绘制", toast());
        draw(gesture, PATTERN);
        assertEquals("手势设置成功", toast());
        assertEquals(MainActivity.class.getName(), started(gesture).getComponent().getClassName());
        assertTrue(gesture.isFinishing());
        // Saving the gesture also keeps the login id and password in Prefs, the values gesture
        // login later relies on.
        assertEquals(PATTERN, Prefs.getString(app, "gesture_pattern"));
        assertEquals("merchant01", Prefs.getString(app, "username"));
        assertEquals("123456", Prefs.getString(app, "password"));
    }

    @Test
    public void aGpsOnlyPhoneLogsInAndItsScreensStopLocatingWhenClosed() {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With the network provider removed, GPS is the only provider left for the login screen's
        // location updates.
        shadowOf(location).removeProvider(LocationManager.NETWORK_PROVIDER);
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // the user grants the phone-state permission the login screen asks for
        ShadowActivity.PermissionsRequest asked = shadowOf(login.get()).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        login.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting the permission makes the screen register exactly one GPS listener.
        assertEquals(1, shadowOf(location).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

        shadowOf(login.get()).getNextStartedActivity(); // the system's permission dialog
        Intent intent = started(logIn(login.get(), "merchant01", "123456"));
        assertEquals(GestureActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(login.get().isFinishing());
        // Each controller is driven through destroy so the test can check that closing its screen
        // unregisters the listener, first after login and again after the gesture screen.
        login.pause().stop().destroy();
        assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());
        ActivityController<GestureActivity> gesture = Robolectric.buildActivity(GestureActivity.class, intent).setup();
        draw(gesture.get(), PATTERN);
        draw(gesture.get(), PATTERN);
        // Two matching PATTERN drawings create the gesture and finish the screen.
        assertTrue(gesture.get().isFinishing());
        gesture.pause().stop().destroy();
        assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void gestureLoginWithTheRightPatternOpensMainAndAnotherLoginOpensLogin() {
        saved("merchant01", "123456", PATTERN);
        Activity splash = open(SplashActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent intent = started(splash);
        // With a pattern saved, the splash opens GestureActivity in login mode through the gesture
        // extra.
        assertEquals("login", intent.getStringExtra("gesture"));

        GestureActivity gesture = open(GestureActivity.class, intent);
        draw(gesture, PATTERN);
        next(gesture, MainActivity.class);
        assertEquals("merchant01", SessionStore.getInstance().getLoginResult().loginId);

        // A second gesture screen built from the same intent checks the link to the other login.
        GestureActivity other = open(GestureActivity.class, intent);
        click(other, R.id.tv_another_login);
        assertEquals(LoginActivity.class.getName(), started(other).getComponent().getClassName());
    }

    @Test
    public void threeWrongPatternsClearTheGestureAndOpenLogin() {
        saved("merchant01", "123456", PATTERN);
        GestureActivity gesture = open(GestureActivity.class, new Intent().putExtra("gesture", "login"));
        // A drawing that is too short gets its own toast and costs no chance: after the first
        // wrong four-cell drawing two chances remain, and the third wrong one ends it.
        draw(gesture, 0, 1, 2);
        assertEquals("输入长度不够，请重试", toast());
        draw(gesture, 0, 3, 6, 7);
        assertEquals("手势密码输入错误，还剩2次机会", toast());
        draw(gesture, 0, 3, 6, 7);
        draw(gesture, 0, 3, 6, 7);
        assertEquals("您已3次输入错误，请用户名密码重新登录", toast());
        assertEquals(LoginActivity.class.getName(), started(gesture).getComponent().getClassName());
        // Running out of chances also deletes the saved gesture.
        assertFalse(GestureLockManager.getInstance().hasGesture());
    }

    @Test
    public void comingBackFromTheBackgroundAsksForThePattern() {
        saved("merchant01", "123456", PATTERN);
        signIn("merchant01", "123456");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !"".equals(text(main.get(), R.id.main_userble_amt_value)));
        // The process is marked cached before stop and foreground before restart, as on a return
        // from the background, which makes main ask for the pattern.
        foreground(false);
        main.pause().stop();
        foreground(true);
        main.restart().resume();
        Intent intent = started(main.get());
        assertEquals(GestureCheckActivity.class.getName(), intent.getComponent().getClassName());

        GestureCheckActivity check = open(GestureCheckActivity.class, intent);
        assertEquals("手势密码解锁", text(check, R.id.tv_gesture_title));
        // Back is ignored on the unlock screen; only the right pattern finishes it, starting
        // nothing, and main stays open underneath.
        check.onBackPressed();
        assertFalse(check.isFinishing());
        draw(check, PATTERN);
        assertTrue(check.isFinishing());
        assertNull(shadowOf(check).peekNextStartedActivity());
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void settingsChecksTheOldPatternThenSavesTheNewOne() {
        saved("merchant01", "123456", PATTERN);
        signIn("merchant01", "123456");
        SettingsActivity settings = open(SettingsActivity.class, null);
        click(settings, R.id.settings_item_geasture);
        // With a gesture saved, the row asks for the old pattern first, then opens
        // GestureActivity, where the new one is drawn twice.
        GestureCheckActivity check = next(settings, GestureCheckActivity.class);
        draw(check, PATTERN);
        GestureActivity modify = next(check, GestureActivity.class);
        draw(modify, 2, 4, 6, 7);
        draw(modify, 2, 4, 6, 7);
        assertEquals("手势修改成功", toast());
        assertEquals("2,4,6,7", Prefs.getString(app, "gesture_pattern"));
    }

    @Test
    public void settingsCreatesAGestureKeepingTheSavedCredentials() {
        // No gesture is saved, so the row goes straight to creating one.
        saved("merchant01", "123456", null);
        signIn("merchant01", "123456");
        SettingsActivity settings = open(SettingsActivity.class, null);
        click(settings, R.id.settings_item_geasture);
        GestureActivity create = next(settings, GestureActivity.class);
        draw(create, PATTERN);
        draw(create, PATTERN);
        assertEquals("手势重置成功", toast());
        assertTrue(create.isFinishing());
        // Creating from Settings finishes the screen and starts nothing, and the saved login id
        // and password remain.
        assertNull(shadowOf(create).peekNextStartedActivity());
        assertEquals(PATTERN, Prefs.getString(app, "gesture_pattern"));
        assertEquals("merchant01", Prefs.getString(app, "username"));
        assertEquals("123456", Prefs.getString(app, "password"));
    }

    @Test
    public void forgotPasswordSetsANewOneThatLogsIn() {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.tv_forget_pwd);
        Activity forgot = next(login, ForgotPassActivity.class);
        type(forgot, R.id.et_login_id, "merchant01");
        type(forgot, R.id.et_phone, "13800000001");
        click(forgot, R.id.btn_verify_code);
        waitFor(() -> "发送短信验证码成功".equals(toast()));
        type(forgot, R.id.et_verify_code, backend.lastCode());
        click(forgot, R.id.btn_next);
        Activity newPass = next(forgot, NewPassActivity.class);
        type(newPass, R.id.et_new_pass, "n3wpass");
        type(newPass, R.id.et_new_pass_confirm, "n3wpass");
        click(newPass, R.id.btn_change);
        waitFor(() -> "找回密码成功，请登录".equals(toast()));
        // Success finishes both recovery screens and leaves login open for the next attempt.
        assertTrue(newPass.isFinishing() && forgot.isFinishing());
        assertFalse(login.isFinishing());

        logIn(login, "merchant01", "123456");
        // The old password is now rejected by the backend.
        waitFor(() -> "登录账户或密码错误".equals(toast()));
        logIn(login, "merchant01", "n3wpass");
        assertEquals(GestureActivity.class.getName(), started(login).getComponent().getClassName());
    }

    @Test
    public void settingsChangesThePasswordAndSendsToLogin() {
        signIn("merchant01", "123456");
        SettingsActivity settings = open(SettingsActivity.class, null);
        click(settings, R.id.settings_item_change_pwd);
        Activity modify = next(settings, ModifyPasswordActivity.class);
        // the network is down for the first request of a code: the button may be tapped again
        BackendStub down = BackendStub.start();
        down.stop();
        down.pointApp();
        click(modify, R.id.btn_verify_code);
        answered();
        // Once the failed request has answered, the code button is enabled again; the app is then
        // pointed back at the live backend.
        assertTrue(modify.findViewById(R.id.btn_verify_code).isEnabled());
        backend.pointApp();
        Activity last = changePassword(modify, "123456", "654321");
        assertEquals(LoginActivity.class.getName(), started(last).getComponent().getClassName());
        assertEquals("密码修改成功，请重新登录", toast());
        assertEquals("654321", backend.password("merchant01"));
    }

    @Test
    public void logoutClearsThePatternAndPassword() {
        saved("merchant01", "123456", PATTERN);
        signIn("merchant01", "123456");
        MainActivity main = home();
        SettingsActivity settings = open(SettingsActivity.class, null);
        click(settings, R.id.settings_item_exit_btn);
        assertEquals(LoginActivity.class.getName(), started(settings).getComponent().getClassName());
        // Logout finishes every open screen, main included, and starts login.
        assertTrue(settings.isFinishing() && main.isFinishing());
        assertFalse(GestureLockManager.getInstance().hasGesture());
        // The password is cleared to empty and the gesture removed, but the login id stays for the
        // next login.
        assertEquals("", Prefs.getString(app, "password"));
        assertEquals("merchant01", Prefs.getString(app, "username"));
    }

    @Test
    public void aDeadSessionSendsTheUserToLogin() {
        signIn("merchant01", "123456");
        backend = backend(); // the server forgot every session
        MainActivity main = home();
        // The login screen is started from the application, not from main, so the test waits on
        // and reads the app's started intents.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录已失效，请重新登录", toast());
        assertTrue(main.isFinishing());
    }
}
