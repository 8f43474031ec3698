/*
 * Sets up the inbound pipeline of each new push socket: idle detection, then splitting the byte
 * stream on the "$_" delimiter, then decoding each frame as UTF-8 text, then handing the strings
 * to PushClientHandler.
 */
package com.taldatec.merchant.push.pipeline;

import com.taldatec.merchant.push.codec.PushConstants;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.CharsetUtil;

import java.util.concurrent.TimeUnit;

/**
 * IdleStateHandler 是netty提供的处理空闲状态的处理器 三个参数：
 * <p>
 * 第一个参数表示多长时间内没有读
 * <p>
 * 第二个参数表示多长时间内没有写
 * <p>
 * 第三个参数表示多长时间内没有读写
 * <p>
 * 如果超过这个时间段都处于空闲，就说明当前连接是空闲状态，该连接可能出现了意外。这时IdleStateEvent触发事件。
 * <p>
 * 再由我们自定义的handler捕获，进行相关处理。这里只检测读写空闲，设置为3分钟。
 */
public class PushChannelInitializer extends
		ChannelInitializer<SocketChannel> {

	@Override
	protected void initChannel(SocketChannel ch) {

		ch.pipeline().addLast(new IdleStateHandler(0, 0, 180, TimeUnit.SECONDS));
		// Must come before the StringDecoder so that each decoded string is one whole message. The
		// delimiter is stripped from each frame, and a frame longer than 1024 bytes is rejected
		// with an exception.
		ch.pipeline().addLast( new DelimiterBasedFrameDecoder(PushConstants.maxFrameLength(), PushConstants.delimiterBuf()));
		ch.pipeline().addLast(new StringDecoder(CharsetUtil.UTF_8));
		ch.pipeline().addLast(new PushClientHandler());
	}

}
