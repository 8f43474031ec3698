/*
 * Shows the splash layout, then after two seconds picks the next screen from the stored password
 * and the gesture lock state, and closes itself. The delayed task runs on a Handler created with
 * the activity, and onDestroy clears that Handler, so the routing is tied to the activity's
 * lifetime.
 */
package com.taldatec.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.taldatec.merchant.R;
import com.taldatec.merchant.utils.Logger;
import com.taldatec.merchant.utils.Prefs;
import com.taldatec.merchant.view.lock.GestureLockManager;

public class SplashActivity extends AppCompatActivity {
    private String username;
    private String password;
    private Handler handler = new Handler();



    /**
     * After a 2 second delay this routes the user, unless the screen is destroyed first. No saved
     * password goes to login. An enabled gesture lock goes to the gesture screen in login mode.
     * Anything else goes to login.
     */
    public void checkLoginState(){ // 在开屏的时候先判断。
        username = Prefs.getString(this, "username");
        password = Prefs.getString(this, "password");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The password is read again when the delay ends, so the value at that moment
                // decides the route, not the one read when the screen opened.
                if (TextUtils.isEmpty(Prefs.getString(SplashActivity.this, "password"))) {
                    Logger.logError("1111");
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                } else if (GestureLockManager.getInstance().hasGesture()) { // 如果手势已经开启，则进入手势登录
                    Logger.logError("2222");
                    Intent intent = new Intent(SplashActivity.this, GestureActivity.class);
                    intent.putExtra("gesture", "login");
                    startActivity(intent);
                } else {
                    Logger.logError("3333");
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                }
                // Finishing here, whichever branch ran, takes the splash off the back stack, so
                // Back from the next screen does not return to it.
                SplashActivity.this.finish();
            }
        }, 2000);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        checkLoginState();
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every callback and message on this handler, including the pending
        // routing task.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
