/*
 * Runs a looper thread that owns the DecodeHandler, which is built from the given activity and
 * from decoding hints. The constructor fills the hints from the requested formats and character
 * set. run() then creates the handler on this thread and releases a latch. Callers on other
 * threads block in getHandler() until the handler exists, after which they can post work that runs
 * on this thread's loop.
 */
package com.taldatec.merchant.zxing.decode;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;
import com.taldatec.merchant.zxing.MipcaActivityCapture;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * This thread does all the heavy lifting of decoding the images.
 */
final class DecodeThread extends Thread {
	
	private final MipcaActivityCapture activity;
	private Handler handler;
	private final CountDownLatch handlerInitLatch;
	private final Hashtable<DecodeHintType, Object> hints;
	
	DecodeThread(MipcaActivityCapture activity,
			Vector<BarcodeFormat> decodeFormats, String characterSet,
			ResultPointCallback resultPointCallback) {
		
		this.activity = activity;
		// Count of one, released exactly once in run() after the handler field is assigned.
		handlerInitLatch = new CountDownLatch(1);
		
		hints = new Hashtable<DecodeHintType, Object>(3);
		
		// Fall back to all supported formats when none were requested.
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();
			decodeFormats.addAll(DecodeFormats.ONE_D_FORMATS);
			decodeFormats.addAll(DecodeFormats.QR_CODE_FORMATS);
			decodeFormats.addAll(DecodeFormats.DATA_MATRIX_FORMATS);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
	}
	
	Handler getHandler() {
		try {
			// Blocks until run() releases the latch, so the thread must have been started or this
			// call does not return.
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
		}
		return handler;
	}
	
	@Override
	public void run() {
		// The looper is prepared before DecodeHandler is built, and the latch is released only
		// after the field is set. loop() then occupies the rest of run().
		Looper.prepare();
		handler = new DecodeHandler(activity, hints);
		handlerInitLatch.countDown();
		Looper.loop();
	}
	
}
