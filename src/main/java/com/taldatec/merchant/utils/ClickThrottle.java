/*
 * Tells whether a click comes within a given number of milliseconds (1000 by default) of the
 * previous click from any caller.
 */
package com.taldatec.merchant.utils;

/**
 * 单击防抖动辅助类。
 * 
 * 
 */
public class ClickThrottle {

	private static long lastTime;

	/**
	 * Whether it is a fast click.
	 */
	public synchronized static boolean isFastClick() {
		return isFastClick(1000);
	}

	/**
	 * Whether it is a fast click.
	 */
	public synchronized static boolean isFastClick(int interval) {
		long time = System.currentTimeMillis();
		boolean fast = time - lastTime <= interval;
		// Updated even for fast clicks, so clicks 800 ms apart keep returning true, because each
		// one restarts the timer.
		lastTime = time;
		return fast;
	}
	
}
