/*
 * Handles the outcome of a connect attempt. A success is only logged. A failure schedules a
 * reconnect five seconds later on the failed channel's own event loop, using the PushClient that
 * ChannelRegistry holds for that channel.
 */
package com.taldatec.merchant.push.listener;

import android.util.Log;

import com.taldatec.merchant.push.session.PushClient;
import com.taldatec.merchant.push.registry.ChannelRegistry;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.util.concurrent.TimeUnit;

public class ConnectListener implements ChannelFutureListener {
			@Override
			public void operationComplete(ChannelFuture future) {
				handleResult(future);
			}


	public void handleResult(final ChannelFuture future) {
		if (future.isSuccess()) {
			Log.e("TAG","连接服务器成功....");
		} else {
			Log.e("TAG", "连接服务器失败.......................");
			future.channel().eventLoop().schedule(new Runnable(){
					@Override
					public void run() {
						// The client is looked up when the task runs, so it only has to be
						// registered before the delay ends. If find returns null, the exception
						// from the reconnect call is caught and printed.
						PushClient client = ChannelRegistry.find(future.channel());
						try {
							client.reconnect();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 5, TimeUnit.SECONDS);
			}
	}

}
