/*
 * Counts a button's label down once per second on a Timer thread, pushes each update to the UI
 * thread, and re-enables the button when the count reaches zero.
 */
package com.taldatec.merchant.utils;

import android.app.Activity;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 获取验证码按钮倒计时
 */
public class VerifyCodeTimer {

	private Activity activity;

	/** 剩余秒数 */
	private int remainingSeconds;

	/** 控件 */
	private Button button;

	private Timer timer;

	private int tickCount = 0;

	public VerifyCodeTimer(Activity activity, Button button) {
		this.activity = activity;
		this.button = button;
	}

	/** 开始 */
	public void start() {
		start(60);
	}

	/** 开始 */
	public void start(int timer) {
		button.setEnabled(false);
		remainingSeconds = timer;
		this.timer = new Timer();
		// There is no initial delay, so the first tick runs at once: start(60) shows 59秒
		// immediately and resets after about 59 seconds.
		this.timer.schedule(new CountdownTask(), 0, 1000);
	}

	private class CountdownTask extends TimerTask {

		public void run() {
			remainingSeconds--;
			activity.runOnUiThread(new Runnable() {

				public void run() {
					button.setText(remainingSeconds + "秒");
					if (remainingSeconds <= 0) {
						button.setText("获取验证码");
						button.setEnabled(true);
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
					}
				}
			});
		}

	}
}
