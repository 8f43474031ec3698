/*
 * Keeps one TCP connection to the push server through Netty and sends Gson-serialized envelopes
 * over it. connect opens the channel, wraps it in a PushSender and registers the client with
 * ChannelRegistry. login then sends the credentials and stores them, so reconnect can open a new
 * channel and log in again without the caller supplying them.
 */
package com.taldatec.merchant.push.session;

import android.util.Log;

import com.taldatec.merchant.push.model.envelope.Envelope;
import com.taldatec.merchant.push.model.envelope.payload.LoginPayload;
import com.taldatec.merchant.push.msgtype.MessageType;
import com.taldatec.merchant.push.listener.ConnectListener;
import com.taldatec.merchant.push.pipeline.PushChannelInitializer;
import com.taldatec.merchant.push.registry.ChannelRegistry;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;

/***
 * 推送客户端
 */
public class PushClient {
    private EventLoopGroup group = new NioEventLoopGroup();
    private PushSender sender;
    private String host;
    private int port;
    private String account;
    private String password;

    public PushClient(String host , int port) throws InterruptedException {
        this.host = host;
        this.port = port;
        connect();
    }
 
    private void connect() throws InterruptedException {
        Bootstrap b = new Bootstrap();
        // await blocks the calling thread until the connect attempt finishes, whether it succeeded
        // or failed, so the constructor returns only after that.
        ChannelFuture future = b.group(group)
                .channel(NioSocketChannel.class)
                .handler(new LoggingHandler(LogLevel.INFO))
                .handler(new LoggingHandler(LogLevel.ERROR))
                .handler(new PushChannelInitializer())
                .option(ChannelOption.SO_KEEPALIVE, true)
                .option(ChannelOption.TCP_NODELAY,true)
                .connect(host , port)
                .await();
        Log.e("TAG","继续执行....");
        // The future is already complete here, so Netty runs the listener straight away.
        future.addListener(new ConnectListener());
        SocketChannel channel = (SocketChannel) future.channel();
        Log.e("TAG", "connected:" + channel);
        // Each connect replaces sender, so send and login after a reconnect write to the new
        // channel.
        sender = new PushSender(channel);
        ChannelRegistry.register(this, channel);
    }

    public void reconnect() throws InterruptedException {
        connect();
        // Replays the credentials saved by the last login; if login was never called, a null
        // account and password are sent.
        login(account , password);
    }

    public void login(String account , String password) {
        this.account = account;
        this.password = password;
        Envelope<LoginPayload> loginRequest = new Envelope<>();
        LoginPayload payload = new LoginPayload();
        payload.account = account;
        payload.password = password;
        loginRequest.payload = payload;
        loginRequest.type = MessageType.LOGIN.getCode();
        sender.send(loginRequest);
    }

    public void send(Envelope<?> request) {
        sender.send(request);
    }
}
