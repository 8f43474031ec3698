package com.taldatec.merchant.zxing.decode;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Finishes the given activity when a dialog is cancelled or clicked, or when run.
 */
public final class ActivityFinisher implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, Runnable {
	
	private final Activity activity;
	
	public ActivityFinisher(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialogInterface) {
		run();
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		run();
	}
	
	/**
	 * Both dialog callbacks delegate here, so cancelling and clicking any button both finish the
	 * activity.
	 */
	@Override
	public void run() {
		activity.finish();
	}
	
}
