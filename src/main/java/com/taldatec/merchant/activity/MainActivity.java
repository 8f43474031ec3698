/*
 * Home screen that shows the merchant's balances and handles app upgrades. onCreate wires the
 * feature tiles, gets the notification service, checks for a new version and connects the push
 * client on a background thread. onResume and pull-to-refresh both reload balances, which are
 * cached in SessionStore as well as displayed. A version reply flagged needUpdate opens a cached
 * upgrade dialog whose button downloads the package through a StorageFileCallback; progress
 * appears in notification 1000 until completion launches the installer. A failed version check
 * deletes the download directory.
 */
package com.taldatec.merchant.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.TextView;

import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;
import com.taldatec.merchant.api.MerchantApi;
import com.taldatec.merchant.api.SessionStore;
import com.taldatec.merchant.entity.AppResponse;
import com.taldatec.merchant.entity.BalanceInfoData;
import com.taldatec.merchant.entity.Update;
import com.taldatec.merchant.http.ApiClient;
import com.taldatec.merchant.http.AppError;
import com.taldatec.merchant.http.HttpConstant;
import com.taldatec.merchant.http.SimpleCallback;
import com.taldatec.merchant.http.StorageFileCallback;
import com.taldatec.merchant.push.session.PushClient;
import com.taldatec.merchant.utils.FileUtils;
import com.taldatec.merchant.utils.MoneyFormat;
import com.taldatec.merchant.utils.Prefs;
import com.taldatec.merchant.utils.AppVersionUtils;
import com.taldatec.merchant.utils.ToastUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 主页
 */
public class MainActivity extends BaseActivity {

	private SwipeRefreshLayout refreshLayout;
	private TextView totalAmountView;
	private TextView usableAmountView;
	private TextView frozenAmountView;
	/**
	 * Created on the first update prompt and reused afterwards, so later calls only show it again.
	 */
	private AlertDialog upgradeDialog;
	private NotificationManager notificationManager;
	private Notification downloadNotification;
	/**
	 * Set when the upgrade button is pressed; its getFilePath is where the package is written and
	 * what the install intent points to.
	 */
	private StorageFileCallback downloadCallback = null;

	/**
	 * Each call builds a fresh notification under the same id 1000, so it replaces the previous
	 * one instead of stacking. The bar takes the truncated int, so 42.7 shows 42 of 100 while the
	 * text shows 42.7.
	 */
	private void showDownloadProgress(float progress, String filePath) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		// At 100 or more the notification becomes a tap-to-install entry that clears when tapped,
		// and the installer is also started at once with request code 2000.
		if (progress >= 100.0f) {
			builder.setContentText("下载完成，点击安装");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + filePath),
					"application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			builder.setContentIntent(
					PendingIntent.getActivity(this, 2000, intent, 0));
			builder.setAutoCancel(true);
			startActivityForResult(intent, 2000);
		} else {
			builder.setContentText("下载" + progress + "%,请稍后");
		}
		builder.setProgress(100, (int) progress, false);
		builder.setSmallIcon(R.mipmap.ic_launcher);
		downloadNotification = builder.build();
		notificationManager.notify(1000, downloadNotification);
	}

	/**
	 * Arguments are captured only when the dialog is first built; if it already exists, a new
	 * description, url or force value is ignored and the old dialog is shown again.
	 */
	private void showUpgradeDialog(String description, String url, boolean force) {
		if (upgradeDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(description).setPositiveButton("升级",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialogInterface, int which) {
							// With force set, the dialog's mShowing flag is cleared through
							// reflection, looked up two superclasses above the dialog's own class.
							// This keeps the dialog on screen after the click's automatic dismiss.
							// Any failure here only prints the stack trace.
							if (force) {
								// 强制升级时阻止对话框关闭
								try {
									Field declaredField = dialogInterface
											.getClass().getSuperclass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									declaredField.setAccessible(true);
									declaredField.set(dialogInterface, false);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// The name keeps the leading slash, so a url ending in /app.apk gives
							// /app.apk.
							String fileName = url.substring(url.lastIndexOf("/"));
							downloadCallback = new StorageFileCallback(
									fileName) {
								@Override
								public void onProgress(float progress) {
									showDownloadProgress(progress,
											downloadCallback.getFilePath());
								}

								@Override
								public void onError(final AppError appError) {
									// 下载线程也会报错，回主线程撤下进度通知并提示
									runOnUiThread(new Runnable() {
										public void run() {
											notificationManager.cancel(1000);
											ToastUtil.show(MainActivity.this, appError.getMessage());
										}
									});
								}

								@Override
								public void onSuccess(
										File file) {
								}
							};
							// Shows a 0% notification before the request starts.
							showDownloadProgress(0.0f,
									downloadCallback.getFilePath());
							// The download is sent as a form post with an empty field map.
							ApiClient.postForm(url, new HashMap<>(),
									downloadCallback);
						}
					});
			// A forced prompt cannot be cancelled and has no cancel button; an optional prompt
			// adds a cancel button that only closes it.
			if (force) {
				builder.setTitle("软件升级后才能使用！").setCancelable(false);
			} else {
				builder.setTitle("发现新版本，是否升级？")
						.setNegativeButton("取消", null);
			}
			upgradeDialog = builder.create();
			upgradeDialog.show();
			return;
		}
		if (!upgradeDialog.isShowing()) {
			upgradeDialog.show();
		}
	}

	private void initViews() {
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		refreshLayout.setColorSchemeResources(R.color.navigation);

		refreshLayout.setOnRefreshListener(
				new SwipeRefreshLayout.OnRefreshListener() {
					public void onRefresh() {
						loadBalance();
					}
				});
		totalAmountView = (TextView) findViewById(R.id.main_total_amt_value);

		frozenAmountView = (TextView) findViewById(R.id.main_unuserble_amt_value);
		usableAmountView = (TextView) findViewById(R.id.main_userble_amt_value);
	}

	/**
	 * Needs a LoginResult in SessionStore for loginId and accNo. Both callbacks stop the
	 * pull-to-refresh spinner and hide the toolbar progress before doing anything else.
	 */
	private void loadBalance() {
		toolbarProgress.setVisibility(View.VISIBLE);
		ApiClient.postBytes(MerchantApi.queryBalance(SessionStore.getInstance()
				.getLoginResult().loginId,
				SessionStore.getInstance().getLoginResult().accNo),
				new SimpleCallback<AppResponse<BalanceInfoData>>() {
					@Override
					public void onSuccess(AppResponse<BalanceInfoData> response) {
						refreshLayout.setRefreshing(false);
						toolbarProgress.setVisibility(View.GONE);
						super.onSuccess(response);
						if (response.code == 200) {
							// A 200 reply with no data leaves the previous figures on screen. With
							// data, the balance is cached in SessionStore and each amount string
							// is parsed as a double and formatted by format2. The usable and
							// frozen figures get a 元 suffix; the total does not.
							if (response.data != null) {

								SessionStore.getInstance()
										.setBalanceInfo(response.data);

								totalAmountView.setText(MoneyFormat.format2(Double
										.valueOf(response.data.amt)));

								usableAmountView.setText(
										MoneyFormat
												.format2(Double
														.valueOf(
																response.data.usableAmt))
												+ "元");

								frozenAmountView.setText(MoneyFormat
										.format2(Double
												.valueOf(
														response.data.freezeAmt))
										+ "元");
							}
						} else {
							ToastUtil.show(MainActivity.this, response.desc);
						}
					}

					@Override
					public void onError(AppError e) {
						refreshLayout.setRefreshing(false);
						toolbarProgress.setVisibility(View.GONE);
						super.onError(e);
						ToastUtil.show(MainActivity.this, e.getMessage());
					}
				});
	}

	private void checkUpdate() {
		ApiClient.postBytes(
				MerchantApi.checkVersion(AppVersionUtils.getVersionCode(this)),
				new SimpleCallback<AppResponse<Update>>() {
					@Override
					public void onSuccess(AppResponse<Update> response) {
						super.onSuccess(response);
						Update data = response.data;
						// needUpdate must be exactly 1 to prompt, and forceFlag 1 makes the prompt
						// mandatory.
						if (data.needUpdate == 1) {
							showUpgradeDialog(data.verDesc, data.appUrl,
									data.forceFlag == 1);
						}
					}

					@Override
					public void onError(AppError e) {
						super.onError(e);
						// The download directory lives under external storage when it is mounted,
						// otherwise under the app's files directory. It is deleted only if it
						// exists with nonzero length.
						boolean mounted = Environment.getExternalStorageState()
								.equals(Environment.MEDIA_MOUNTED);
						File file;
						if (mounted) {
							file = new File(Environment
									.getExternalStorageDirectory()
									.getAbsolutePath() + FileUtils.BASE_DIR
									+ FileUtils.SUB_DIR + File.separator);
						} else {
							file = new File(getFilesDir().getAbsolutePath()
									+ FileUtils.BASE_DIR + FileUtils.SUB_DIR
									+ File.separator);
						}
						if (file.exists() && file.length() > 0) {
							FileUtils.deleteFile(file);
						}

					}
				});
	}

	/**
	 * Set by the first back press and cleared by a delayed task 2000 ms later; a second press
	 * while it is set performs the normal back action.
	 */
	boolean exitPending = false;

	@Override
	public void onBackPressed() {
		if (!exitPending) {
			exitPending = true;
			ToastUtil.show(this, "再次点击返回退出");
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					exitPending = false;
				}
			}, 2000);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		resetToolbar();
		setContentView(R.layout.activity_main);
		findViewById(R.id.main_item_clear).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startActivity(new Intent(MainActivity.this,
								SettlementActivity.class));
					}
				});
		findViewById(R.id.main_item_transfer).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						startActivity(new Intent(MainActivity.this,
								TransferActivity.class));
					}
				});
		findViewById(R.id.main_item_settings).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						startActivity(new Intent(MainActivity.this,
								SettingsActivity.class));
					}
				});
		findViewById(R.id.main_item_withdraw).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						startActivity(new Intent(MainActivity.this,
								WithdrawActivity.class));
					}
				});
		findViewById(R.id.main_item_notice).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view) {
						startActivity(new Intent(MainActivity.this,
								NoticeActivity.class));
					}
				});
		findViewById(R.id.main_item_order)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						startActivity(new Intent(MainActivity.this,
								OrderSearchItemActivity.class));
					}
				});

		initViews();
		// Fetched before checkUpdate runs, because the download progress code posts through this
		// manager.
		notificationManager = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);

		checkUpdate();
		// 登录后在后台线程连接推送服务器
		new Thread(new Runnable() {
			public void run() {
				try {
					// The push login uses the saved username and password preferences; any
					// exception only prints its stack trace and the screen carries on.
					new PushClient(HttpConstant.pushHost, HttpConstant.pushPort).login(
							Prefs.getString(MainActivity.this, "username"),
							Prefs.getString(MainActivity.this, "password"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads balances every time the screen comes to the foreground, including the first
		// start.
		loadBalance();
	}
}
