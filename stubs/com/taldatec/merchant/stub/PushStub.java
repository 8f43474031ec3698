/*
 * Stand-in for the push server, which can't be had. Tests and the start run it on loopback (an
 * ephemeral port) and point HttpConstant's pushHost and pushPort at it with pointApp().
 *
 * It speaks the frames of PushChannelInitializer and PushSender: UTF-8 JSON ended by "$_", at most
 * 1024 bytes. The client sends an Envelope {"a":type,"b":payload}, the server sends a PushMessage
 * {"b":type,"a":{"a":code,"b":[ids],"c":text}}; the types are MessageType's codes. LOGIN is
 * accepted only for an account the stand-in backend holds with that password (else the channel is
 * closed); push() sends a PUSH frame to a logged-in account; the RECEIVED ids and the heartbeats
 * that arrive are kept.
 */
package com.taldatec.merchant.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taldatec.merchant.http.HttpConstant;
import com.taldatec.merchant.push.codec.PushConstants;
import com.taldatec.merchant.push.model.envelope.payload.ListPayload;
import com.taldatec.merchant.push.model.envelope.payload.LoginPayload;
import com.taldatec.merchant.push.model.frame.PushMessage;
import com.taldatec.merchant.push.model.frame.body.PushBody;
import com.taldatec.merchant.push.msgtype.MessageType;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.util.CharsetUtil;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class PushStub {
    private final BackendStub backend;
    private final Channel server;
    private final Gson gson = new Gson();
    private final Map<String, Channel> logins = new ConcurrentHashMap<>();
    private final List<Integer> received = new CopyOnWriteArrayList<>();
    private final AtomicInteger heartBeats = new AtomicInteger();
    private final AtomicInteger lastId = new AtomicInteger();

    /** Binds 127.0.0.1 on an ephemeral port; logins are checked against the backend's accounts. */
    public PushStub(BackendStub backend) {
        this(backend, 0);
    }

    /** Binds 127.0.0.1 on this port. */
    public PushStub(BackendStub backend, int port) {
        this.backend = backend;
        server = new ServerBootstrap().group(new NioEventLoopGroup(1)).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new DelimiterBasedFrameDecoder(PushConstants.maxFrameLength(),
                                PushConstants.delimiterBuf()), new StringDecoder(CharsetUtil.UTF_8),
                                new SimpleChannelInboundHandler<String>() {
                                    @Override
                                    protected void channelRead0(ChannelHandlerContext ctx, String frame) {
                                        read(ctx.channel(), new JsonParser().parse(frame).getAsJsonObject());
                                    }
                                });
                    }
                }).bind("127.0.0.1", port).syncUninterruptibly().channel();
    }

    /** Points the app's HttpConstant push settings at this stand-in. */
    public void pointApp() {
        HttpConstant.pushHost = "127.0.0.1";
        HttpConstant.pushPort = ((InetSocketAddress) server.localAddress()).getPort();
    }

    private void read(Channel ch, JsonObject envelope) {
        int type = envelope.get("a").getAsInt();
        if (type == MessageType.LOGIN.getCode()) {
            LoginPayload login = gson.fromJson(envelope.get("b"), LoginPayload.class);
            String password = backend.password(login.account);
            if (password != null && password.equals(login.password)) {
                logins.put(login.account, ch);
            } else {
                ch.close();
            }
        } else if (type == MessageType.HEART_BEAT.getCode()) {
            heartBeats.incrementAndGet();
        } else if (type == MessageType.RECEIVED.getCode()) {
            received.addAll(gson.fromJson(envelope.get("b"), ListPayload.class).ids);
        }
    }

    /** Whether the account is logged in on an open channel. */
    public boolean loggedIn(String account) {
        Channel ch = logins.get(account);
        return ch != null && ch.isActive();
    }

    /** Sends a PUSH frame with a new message id and this text to a logged-in account; returns the id. */
    public int push(String account, String text) {
        PushMessage msg = new PushMessage();
        msg.type = MessageType.PUSH.getCode();
        msg.body = new PushBody();
        msg.body.ids = Collections.singletonList(lastId.incrementAndGet());
        msg.body.text = text;
        logins.get(account).writeAndFlush(Unpooled.copiedBuffer(gson.toJson(msg) + PushConstants.delimiter(), CharsetUtil.UTF_8));
        return msg.body.ids.get(0);
    }

    /** The message ids the app answered RECEIVED for, in order. */
    public List<Integer> received() {
        return received;
    }

    /** How many HEART_BEAT envelopes arrived. */
    public int heartBeats() {
        return heartBeats.get();
    }
}
