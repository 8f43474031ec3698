/*
 * Signs a merchant in, then registers the device before moving on. submitLogin checks the two
 * fields, posts the login request and shows the shared progress dialog. A 200 reply stores the
 * LoginResult in SessionStore and chains into bindDevice, which sends the device id, app name,
 * version and last known coordinates. Only after that device call succeeds does the screen go to
 * password change (first login) or gesture creation, and then finish. Permission results drive a
 * chain of checks; request code 3 starts the location updates that fill the longitude and latitude
 * fields bindDevice reads.
 */
package com.taldatec.merchant.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.PermissionChecker;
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
import com.taldatec.merchant.zxing.MipcaActivityCapture;

/**
 * 登陆界面，首次登陆需要修改密码，否则进入手势设置
 */
public class LoginActivity extends BaseActivity {

	private ImageView topImageView;
	private EditText userEditText;
	private EditText pinEditText;
	private Button submitButton;
	private ImageView scanRegisterImageView;
	private boolean locationRequested = false;
	private boolean permissionDenied = false;
	/**
	 * Coordinates stay 0.0 until the location listener receives its first fix.
	 */
	private double longitude = 0.0d;
	private double latitude = 0.0d;
	/**
	 * Held so onDestroy can unregister it; null means requestLocation never registered updates.
	 */
	private LocationListener locationListener;

	/**
	 * Second step of login, run only from submitLogin's success path while the progress dialog is
	 * still showing; every outcome here dismisses that dialog.
	 */
	private void bindDevice(String account) {
		String deviceId = AppInfo.getDeviceId(this);
		String versionName = AppInfo.getVersionName(this);
		// Coordinates go out as Double.toString text, so a bind before any fix sends "0.0" for
		// both.
		ApiClient.postBytes(MerchantApi.authDevice(account, deviceId,
				AppInfo.getAppName(this), versionName,
				String.valueOf(this.longitude), String.valueOf(this.latitude),
				""), new SimpleCallback<AppResponse<BindDevice>>() {
			@Override
			public void onSuccess(AppResponse<BindDevice> appResponse) {
				super.onSuccess(appResponse);
				progressDialog.dismiss();
				if (appResponse.code == 200) {
					// Reads whatever LoginResult the session holds; submitLogin sets it just
					// before calling here when the reply carried data.
					if (SessionStore.getInstance().getLoginResult().isFirstLogin) {
						Intent intent = new Intent(LoginActivity.this,
								ModifyPasswordActivity.class);
						// 第一次登陆
						intent.putExtra("isFirstLogin", true);
						startActivity(intent);
						// finish removes the login screen so pressing back from the next screen
						// does not return here.
						finish();
					} else {
						Intent intent = new Intent(LoginActivity.this,
								GestureActivity.class);
						// The gesture screen gets create mode plus the credentials that
						// submitLogin captured in the username and password fields.
						intent.putExtra("gesture", "create");
						intent.putExtra("isSettingGesture", false);
						intent.putExtra("username", username);
						intent.putExtra("password", password);
						startActivity(intent);
						finish();
					}
				} else {
					// A non-200 device reply shows the server's desc text and leaves the user on
					// the login form.
					ToastUtil.show(LoginActivity.this, appResponse.desc);
				}
			}

			@Override
			public void onError(AppError appError) {
				super.onError(appError);
				progressDialog.dismiss();
				ToastUtil.show(LoginActivity.this, appError.getMessage());
			}
		});
	}

	/**
	 * Builds the dialog but does not show it; both buttons finish this activity, and the positive
	 * one first opens this app's system settings page.
	 */
	private AlertDialog buildPermissionDialog(String message) {
		return new AlertDialog.Builder(this)
				.setTitle("权限申请")
				.setMessage(message)
				.setPositiveButton("去设置",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int which) {
								startActivity(createAppSettingsIntent());
								finish();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface,
									int which) {

								finish();
							}
						}).create();
	}


	/**
	 * Registers for updates only when a network or GPS provider exists and fine or coarse location
	 * is granted; otherwise it does nothing and the coordinates stay 0.0. It is called only for a
	 * granted request code 3.
	 */
	private void requestLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(
				Context.LOCATION_SERVICE);
		if ((locationManager
				.getProvider(LocationManager.NETWORK_PROVIDER) != null
				|| locationManager
						.getProvider(LocationManager.GPS_PROVIDER) != null)
				&& (ActivityCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						|| ActivityCompat.checkSelfPermission(this,
								Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			// The network provider is preferred when present, else GPS. Minimum time 0 and
			// distance 0 mean every fix the provider produces overwrites the coordinates.
			locationManager.requestLocationUpdates(
					locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null
							? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER, 0, 0.0f,
					locationListener = new LocationListener() {
						@Override
						public void onLocationChanged(Location location) {
							latitude = location.getLatitude();
							longitude = location.getLongitude();
						}

						@Override
						public void onProviderDisabled(String provider) {
						}

						@Override
						public void onProviderEnabled(String provider) {
						}

						@Override
						public void onStatusChanged(String provider, int status,
								Bundle extras) {
						}
					});
		}
	}

	private void initViews() {
		topImageView = (ImageView) findViewById(R.id.login_top_img);
		Glide.with(this).load(R.mipmap.login_top_bg).into(topImageView);

		scanRegisterImageView = (ImageView) findViewById(
				R.id.login_scan_regist_img);
		scanRegisterImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				startActivity(new Intent(LoginActivity.this,
						MipcaActivityCapture.class));
			}
		});

		userEditText = (EditText) findViewById(R.id.login_user_edittext);
		userEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable editable) {
			}

			public void beforeTextChanged(CharSequence charSequence, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence charSequence, int start, int before,
					int count) {
			}
		});

		pinEditText = (EditText) findViewById(R.id.login_pin_edittext);
		pinEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable editable) {
			}

			public void beforeTextChanged(CharSequence charSequence, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence charSequence, int start, int before,
					int count) {
			}
		});

		submitButton = (Button) findViewById(R.id.login_submit_btn);

		findViewById(R.id.tv_forget_pwd).setOnClickListener(
				view -> {
					startActivity(new Intent(LoginActivity.this,
							ForgotPassActivity.class));
				});
	}

	/**
	 * Filled by submitLogin on each attempt and read later in bindDevice's callback, so the values
	 * passed on are those of the latest submission.
	 */
	String username;
	String password;

	/**
	 * An empty account is checked before an empty password, so with both empty only the account
	 * prompt appears. The progress dialog is shown right after the request is posted and is
	 * dismissed by whichever callback ends the chain.
	 */
	private void submitLogin() {
		username = userEditText.getText().toString();
		password = pinEditText.getText().toString();
		if (TextUtils.isEmpty(username)) {
			ToastUtil.show(this, "请填写登录账户");
		} else if (TextUtils.isEmpty(password)) {
			ToastUtil.show(this, "请填写登录密码");
		} else {
			ApiClient.postBytes(MerchantApi.login(username, password),
					new SimpleCallback<AppResponse<LoginResult>>() {
						@Override
						public void onSuccess(
								AppResponse<LoginResult> appResponse) {
							super.onSuccess(appResponse);
							if (appResponse.code == 200) {
								LoginResult result = appResponse.data;
								// A 200 reply without data keeps any earlier LoginResult in the
								// session but still goes on to bindDevice.
								if (result != null) {
									SessionStore.getInstance()
											.setLoginResult(result);
								}
								bindDevice(LoginActivity.this.username);
							} else {
								ToastUtil.show(LoginActivity.this,
										appResponse.desc);
								progressDialog.dismiss();
							}
						}

						@Override
						public void onError(AppError appError) {
							super.onError(appError);
							progressDialog.dismiss();
							ToastUtil.show(LoginActivity.this,
									appError.getMessage());
						}
					});
			progressDialog.show();
		}
	}

	/**
	 * The two branches cover every API level. Level 9 and above opens the app details screen for
	 * this package URI; level 8 and below starts the older settings component with the
	 * package-name extra. NEW_TASK lets the intent start in a new task.
	 */
	private Intent createAppSettingsIntent() {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName",
					getPackageName());
		}
		return intent;
	}

	/**
	 * These three base-class hooks all return false for the login screen.
	 */
	@Override
	protected boolean needsPhoneStatePermission() {
		return false;
	}

	@Override
	protected boolean needsStoragePermission() {
		return false;
	}

	@Override
	protected boolean isGestureCheckEnabled() {
		return false;
	}

	/**
	 * Public handler with a View argument that only runs submitLogin.
	 */
	public void loginClick(View view) {
		submitLogin();
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		resetToolbar();
		setContentView(R.layout.activity_login);

		initViews();
		// The phone-state check runs only when both the storage and the location checks return
		// true, because && stops at the first false.
		if (PermissionChecker.checkStoragePermission(this)
				&& PermissionChecker.checkLocationPermission(this)) {
			PermissionChecker.checkPhoneStatePermission(this);
		}

		// Prefills the account field from the saved username preference when one exists.
		String savedUsername = Prefs.getString(this, "username");
		if (!TextUtils.isEmpty(savedUsername)) {
			userEditText.setText(savedUsername);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the listener so location updates stop reaching a destroyed activity.
		if (locationListener != null) {
			((LocationManager) getSystemService(Context.LOCATION_SERVICE))
					.removeUpdates(locationListener);
		}
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
		// Only the first grant result is examined. On a grant, codes 0, 1 and 2 each move on to
		// the next check (camera, location, phone state), code 3 starts location updates, and
		// unknown codes do nothing.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			switch (requestCode) {
				case 0:
					PermissionChecker.checkCameraPermission(this);
					return;
				case 1:
					PermissionChecker.checkLocationPermission(this);
					return;
				case 2:
					PermissionChecker.checkPhoneStatePermission(this);
					return;
				case 3:
					requestLocation();
					return;
				default:
					return;
			}
		}
		// On a denial, codes 0 to 2 get an explanatory dialog that leads to settings or closes the
		// screen; any other code, including 3, shows nothing.
		AlertDialog dialog = null;
		switch (requestCode) {
			case 0:
				dialog = buildPermissionDialog(
						"在设置-应用-" + getResources().getString(R.string.app_name)
								+ "-权限,开启位置权限，以正常使用消费等功能");
				break;
			case 1:
				dialog = buildPermissionDialog(
						"在设置-应用-" + getResources().getString(R.string.app_name)
								+ "-权限,开启外部存储权限，以正常使用注册,上传商户信息功能");
				break;
			case 2:
				dialog = buildPermissionDialog(
						"在设置-应用-" + getResources().getString(R.string.app_name)
								+ "-权限,开启照相权限，以正常使用注册,上传商户信息照相功能");
				break;
			default:
				break;
		}
		if (dialog != null && !dialog.isShowing()) {
			dialog.show();
		}
	}
}
