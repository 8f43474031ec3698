/*
 * Handler that runs on the given Looper's thread and passes every message it receives to one
 * listener; with a null listener, messages are dropped.
 */
package com.taldatec.merchant.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MessageDispatchHandler extends Handler {

	/** 监听 */
	private MessageListener listener;

	public MessageDispatchHandler(Looper looper, MessageListener listener) {
		super(looper);
		this.listener = listener;
	}

	public interface MessageListener {
		void onMessage(Message msg);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (listener != null)
			listener.onMessage(msg);
	}
}
