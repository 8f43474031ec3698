/*
 * Shows toasts through one static Toast, so a new message cancels the one still on screen.
 */
package com.taldatec.merchant.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示框
 */
public class ToastUtil {

	private static Toast toast;

	public static void cancel() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}

	public static void show(Context context, int resId) {
		// Resolves the string resource and shows it for LENGTH_SHORT.
		show(context, context.getResources().getText(resId));
	}

	public static void show(Context context, CharSequence text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void show(Context context, CharSequence text, int duration) {
		cancel();
		toast = Toast.makeText(context, text, duration);
		toast.show();
	}
}
