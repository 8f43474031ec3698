package com.taldatec.merchant;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.taldatec.merchant.api.MerchantApi;
import com.taldatec.merchant.api.SessionStore;
import com.taldatec.merchant.entity.AppResponse;
import com.taldatec.merchant.entity.LoginResult;
import com.taldatec.merchant.http.ApiClient;
import com.taldatec.merchant.http.SimpleCallback;
import com.taldatec.merchant.stub.BackendStub;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the stand-in backend, waiting for its answers (they come on okhttp's
 * threads and are posted to the main looper), and opening the screen that a screen started.
 */
public final class Screens {

    private Screens() {
    }

    /** A fresh stand-in backend with HttpConstant pointed at it. */
    public static BackendStub backend() {
        BackendStub backend = BackendStub.start();
        backend.pointApp();
        return backend;
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the screen starts another one and returns its intent. */
    public static Intent started(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Waits until the screen starts the expected one, and opens it as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = started(from);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Signs in through the API as LoginActivity does, leaving the LoginResult in SessionStore. */
    public static LoginResult signIn(String loginId, String password) {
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
}
