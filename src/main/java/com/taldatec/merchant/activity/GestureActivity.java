/*
 * Drives the gesture-lock screen in three modes taken from the "gesture" extra: "create" and
 * "modify" walk a draw-then-confirm state machine, and "login" checks a drawn pattern against the
 * stored one and signs the user in. LockPatternView reports finished drawings to
 * onPatternDetected, which in setup modes feeds updateState; reaching ConfirmValid ends in
 * completeSetup, which saves the pattern through GestureLockManager. In login mode a match calls
 * login, whose success chains into bindDevice and then MainActivity. Location updates started in
 * initViews fill longitude and latitude for bindDevice and are removed in onDestroy. A shared
 * resetRunnable clears the drawn pattern two seconds after a result is shown.
 */
package com.taldatec.merchant.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;
import com.taldatec.merchant.api.MerchantApi;
import com.taldatec.merchant.api.SessionStore;
import com.taldatec.merchant.entity.AppResponse;
import com.taldatec.merchant.entity.BindDevice;
import com.taldatec.merchant.entity.LoginResult;
import com.taldatec.merchant.http.ApiClient;
import com.taldatec.merchant.http.AppError;
import com.taldatec.merchant.http.SimpleCallback;
import com.taldatec.merchant.utils.AppInfo;
import com.taldatec.merchant.utils.Prefs;
import com.taldatec.merchant.utils.ToastUtil;
import com.taldatec.merchant.view.lock.GestureLockManager;
import com.taldatec.merchant.view.lock.GestureState;
import com.taldatec.merchant.view.lock.LockPatternView;

import java.util.ArrayList;
import java.util.List;

public class GestureActivity extends BaseActivity implements LockPatternView.OnPatternListener {
    private TextView titleText;
    private LinearLayout gestureLayout;
    private TextView anotherLoginView;
    private LockPatternView lockPatternView;

    /**
     * Small 3x3 preview of the first pattern, indexed [row][column]; only initCells fills it, and
     * only in create and modify modes, so highlightSelectedCells depends on those modes.
     */
    private TextView[][] gestureCells = new TextView[3][3];

    /**
     * First pattern kept during setup for the confirm step, or the matched pattern in login mode;
     * null until a valid first pattern is drawn.
     */
    private List<LockPatternView.Cell> selectedCells = null;
    /**
     * Clears the drawn pattern; posted with a 2000 ms delay so the Correct or Wrong display stays
     * visible briefly, and cancelled whenever a new drawing starts or the pattern is cleared.
     */
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            lockPatternView.clearPattern();
        }
    };

    /**
     * Failed login attempts of at least 4 cells; the third one clears the stored gesture.
     */
    private int errorCount = 0;
    /**
     * Expected to be "create", "modify" or "login"; any other value gives the screen no mode
     * behaviour.
     */
    private String mode = "create";
    /**
     * Setup progress: NeedFirst, then FirstTooShort or FirstValid, then NeedConfirm, then
     * ConfirmWrong or ConfirmValid.
     */
    private GestureState state = GestureState.NeedFirst;

    private String savedUsername;
    /**
     * True when the intent's "isSettingGesture" extra is set; in create mode it skips storing
     * credentials and marks the flag for savedUsername instead.
     */
    private boolean isResetMode;

    /**
     * Credentials passed in by the intent for a first-time create; written to Prefs only when
     * setup completes.
     */
    String username, password;

    /**
     * Stay 0 until the listener reports a fix, so bindDevice may send "0.0" for both.
     */
    private double longitude = 0;
    private double latitude = 0;
    private LocationListener locationListener;

    @Override
    protected boolean isGestureCheckEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Null when requestLocation returned early, so there is nothing to unregister.
        if (locationListener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    public void initViews() {
        requestLocation();
        resetToolbar();
        Bundle bundle = getIntent().getExtras();
        // Any extras replace the default "create" mode with the "gesture" value.
        if (null != bundle)
            mode = bundle.getString("gesture");
        setContentView(R.layout.activity_gesture);
        titleText = (TextView) findViewById(R.id.tv_gesture_title);
        gestureLayout = (LinearLayout) findViewById(R.id.linear_layout_gesture);
        anotherLoginView = (TextView) findViewById(R.id.tv_another_login);
        lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern_view);
        lockPatternView.setOnPatternListener(this);
        lockPatternView.setTactileFeedbackEnabled(true);

        savedUsername = Prefs.getString(this, "username");
        isResetMode = getIntent().getBooleanExtra("isSettingGesture", false);

        // Setup modes show the preview grid and hide the alternative-login link; login mode does
        // the reverse.
        if (mode.equals("create") || mode.equals("modify")) {
        	if (mode.equals("create")) {
	            if (isResetMode) {
	                titleText.setText("重置手势密码");
	            } else {
	                titleText.setText("设置手势密码");

	                username = getIntent().getStringExtra("username");
	                password = getIntent().getStringExtra("password");
	            }
        	} else
        		titleText.setText("修改手势密码");

            gestureLayout.setVisibility(View.VISIBLE);
            anotherLoginView.setVisibility(View.GONE);
            initCells();
        } else if (mode.equals("login")) {
            titleText.setText("手势密码登录");
            gestureLayout.setVisibility(View.GONE);
            anotherLoginView.setVisibility(View.VISIBLE);
            anotherLoginView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves gesture login for the username and password screen.
                    finish();

                    Intent intent = new Intent(GestureActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onPatternStarted() {
        // Cancels a pending clear so a new stroke is not wiped while it is being drawn.
        lockPatternView.removeCallbacks(resetRunnable);
    }

    @Override
    public void onPatternCleared() {
        lockPatternView.removeCallbacks(resetRunnable);
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        if (pattern == null) {
            return;
        }
        if (mode.equals("create") || mode.equals("modify")) {
            // FirstTooShort still accepts a new first attempt; a pattern of fewer than 4 cells,
            // such as 3, is rejected without storing anything.
            if (GestureState.NeedFirst == state || GestureState.FirstTooShort == state) {
                if (pattern.size() < 4) {
                    updateState(GestureState.FirstTooShort);
                } else {
                    // Copied so later changes to the list handed in by the view cannot alter the
                    // stored first pattern.
                    selectedCells = new ArrayList<>(pattern);
                    updateState(GestureState.FirstValid);
                }
            } else if (GestureState.NeedConfirm == state || GestureState.ConfirmWrong == state) {
                if (null != selectedCells) {
                    // List.equals needs the same cells in the same order, so the same shape drawn
                    // in reverse counts as wrong.
                    if (selectedCells.equals(pattern)) {
                        updateState(GestureState.ConfirmValid);
                    } else {
                        updateState(GestureState.ConfirmWrong);
                    }
                }
            }
        } else if (mode.equals("login") && GestureLockManager.getInstance().hasGesture()) {
            if (GestureLockManager.getInstance().checkPattern(pattern)) {
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);

                selectedCells = new ArrayList<>(pattern);
                scheduleReset();

                login();
            } else {
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);

                // Only patterns of at least 4 cells count as a failed attempt
                if (pattern.size() >= 4) {
                    // Trace: the third long failure gives errorCount 3 and leftTimes 0, so the
                    // gesture is cleared and LoginActivity opened; the leftTimes >= 0 check keeps
                    // later attempts from showing a negative count.
                    errorCount++;
                    int leftTimes = 3 - errorCount;
                    if (leftTimes >= 0) {
                        if (leftTimes == 0) {
                            ToastUtil.show(this, "您已3次输入错误，请用户名密码重新登录");
                            GestureLockManager.getInstance().clearGesture();

                            activityStack.dismissAllDialogs();
                            Intent intent = new Intent(this, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            ToastUtil.show(this, "手势密码输入错误，还剩" + leftTimes + "次机会");
                        }
                    }
                } else {
                    ToastUtil.show(this, "输入长度不够，请重试");
                }

                // After the third failure the wrong pattern stays on screen instead of being
                // cleared.
                if (errorCount < 3) {
                    lockPatternView.postDelayed(resetRunnable, 2000);
                }
            }
        }
    }

    /**
     * Applies a setup state: enables or disables input from the state's enable flag, shows its
     * message, resets the display to Correct, then runs the step for that state.
     */
    private void updateState(GestureState newState) {
        state = newState;

        if (state.enable) {
            lockPatternView.enableInput();
        } else {
            lockPatternView.disableInput();
        }

        ToastUtil.show(this, state.headMsgRes);
        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
        switch (state) {
            case NeedFirst:
                lockPatternView.clearPattern();
                break;
            case FirstTooShort:
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                scheduleReset();
                break;
            case FirstValid:
                // Recurses at once, so the FirstValid message is followed straight away by the
                // NeedConfirm message and the view is cleared for the second drawing.
                updateState(GestureState.NeedConfirm);
                break;
            case NeedConfirm:
                // Marks the first pattern's cells in the preview grid before clearing the large
                // view.
                highlightSelectedCells();
                lockPatternView.clearPattern();
                break;
            case ConfirmValid:
                completeSetup();
                break;
            case ConfirmWrong:
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                scheduleReset();
                break;
        }
    }

    /**
     * Reports this device, app name, version and the last known coordinates for the user; code 200
     * opens MainActivity and finishes, any other code shows the response's desc. Every path
     * dismisses the progress dialog that login showed.
     */
    private void bindDevice(final String un) {
        String deviceId = AppInfo.getDeviceId(this);
        String verName = AppInfo.getVersionName(this);
        ApiClient.postBytes(MerchantApi.authDevice(un, deviceId, AppInfo.getAppName(this),
                verName, String.valueOf(longitude), String.valueOf(latitude), ""),
                new SimpleCallback<AppResponse<BindDevice>>() {
            @Override
            public void onSuccess(AppResponse<BindDevice> response) {
                super.onSuccess(response);
                progressDialog.dismiss();
                if (response.code == 200) {
                    Intent intent = new Intent(GestureActivity.this, MainActivity.class);
                    startActivity(intent);

                    finish();
                } else {
                    ToastUtil.show(GestureActivity.this, response.desc);
                }
            }

            @Override
            public void onError(AppError e) {
                super.onError(e);
                progressDialog.dismiss();
                ToastUtil.show(GestureActivity.this, e.getMessage());
            }
        });
    }

    /**
     * Maps layout cells tv_gesture_0 to tv_gesture_8 row by row, so cell n sits at [n / 3][n % 3].
     */
    private void initCells() {
        gestureCells[0][0] = (TextView) findViewById(R.id.tv_gesture_0);
        gestureCells[0][1] = (TextView) findViewById(R.id.tv_gesture_1);
        gestureCells[0][2] = (TextView) findViewById(R.id.tv_gesture_2);

        gestureCells[1][0] = (TextView) findViewById(R.id.tv_gesture_3);
        gestureCells[1][1] = (TextView) findViewById(R.id.tv_gesture_4);
        gestureCells[1][2] = (TextView) findViewById(R.id.tv_gesture_5);

        gestureCells[2][0] = (TextView) findViewById(R.id.tv_gesture_6);
        gestureCells[2][1] = (TextView) findViewById(R.id.tv_gesture_7);
        gestureCells[2][2] = (TextView) findViewById(R.id.tv_gesture_8);
    }

    private void highlightSelectedCells() {
        if (selectedCells != null) {
            for (LockPatternView.Cell cell : selectedCells) {
                // A cell's row and column index the 3x3 array directly, so both must be 0 to 2.
                gestureCells[cell.getRow()][cell.getColumn()].setBackgroundResource(R.drawable.shape_gesture_select);
            }
        }
    }

    private void scheduleReset() {
        // Removing first keeps at most one pending clear and restarts the 2 second delay.
        lockPatternView.removeCallbacks(resetRunnable);
        lockPatternView.postDelayed(resetRunnable, 2000);
    }

    /**
     * Only modify and create save the pattern; create without reset also stores the credentials
     * and sets a per-user flag whose key is the username followed by "gesture", so "u1" gives
     * "u1gesture". Every mode finishes.
     */
    private void completeSetup() {
        if (mode.equals("modify")) {
            ToastUtil.show(this, "手势修改成功");
            GestureLockManager.getInstance().saveGesture(selectedCells);
        } else if (mode.equals("create")){
            if (!isResetMode) {
                Prefs.putString(this, "username", username);
                Prefs.putString(this, "password", password);
                ToastUtil.show(this, "手势设置成功");
                Prefs.putBoolean(this, username + "gesture", true);
                startActivity(new Intent(this, MainActivity.class));
            } else {
                ToastUtil.show(this, "手势重置成功");
                Prefs.putBoolean(this, savedUsername + "gesture", true);
            }
            GestureLockManager.getInstance().saveGesture(selectedCells);
        }
        finish();
    }

    private void login() {
        // Signs in with the credentials stored by the setup flow; a 200 response saves the session
        // result when present, rewrites the credentials and continues to bindDevice, which closes
        // the dialog.
        final String un = Prefs.getString(this, "username");
        final String pw = Prefs.getString(this, "password");
        ApiClient.postBytes(MerchantApi.login(un, pw), new SimpleCallback<AppResponse<LoginResult>>() {
            @Override
            public void onSuccess(AppResponse<LoginResult> response) {
                super.onSuccess(response);
                if (response.code == 200) {
                    LoginResult res = response.data;
                    if (res != null) {
                        SessionStore.getInstance().setLoginResult(res);
                    }
                    Prefs.putString(GestureActivity.this, "username", un);
                    Prefs.putString(GestureActivity.this, "password", pw);
                    bindDevice(un);
                } else {
                    ToastUtil.show(GestureActivity.this, response.desc);
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onError(AppError e) {
                super.onError(e);
                progressDialog.dismiss();
                ToastUtil.show(GestureActivity.this, e.getMessage());
            }
        });
        // Shown after the request is queued; each callback path that ends the chain dismisses it.
        progressDialog.show();
    }

    /**
     * Needs an existing network or GPS provider and one of the two location permissions; otherwise
     * it returns without registering, leaving the coordinates at 0.
     */
    private void requestLocation() {
        LocationManager locationManager =(LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) == null
                && locationManager.getProvider(LocationManager.GPS_PROVIDER) == null)
            return;

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
            return;
        // Fall back to GPS when the device has no network location provider
        String provider = locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        // Minimum time 0 and distance 0 ask for every update; the listener is kept in a field so
        // onDestroy can remove it.
        locationManager.requestLocationUpdates(provider, 0 , 0f, locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        });
    }
}
