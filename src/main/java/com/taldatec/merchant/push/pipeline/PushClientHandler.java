/*
 * Netty handler for the push connection. Each decoded text frame is parsed from JSON into a
 * PushMessage and passed, with the channel context, to PushHandler. On an idle-state event it
 * writes an envelope with only the heartbeat type set through PushSender; all other user events go
 * on down the pipeline.
 */
package com.taldatec.merchant.push.pipeline;

import com.google.gson.Gson;
import com.taldatec.merchant.push.model.envelope.Envelope;
import com.taldatec.merchant.push.model.envelope.payload.Payload;
import com.taldatec.merchant.push.model.frame.PushMessage;
import com.taldatec.merchant.push.msgtype.MessageType;
import com.taldatec.merchant.push.session.PushHandler;
import com.taldatec.merchant.push.session.PushSender;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleStateEvent;

/**
 * 每一帧 JSON 文本转成 PushMessage 交给 PushHandler; 读写空闲时发送心跳。
 */
public class PushClientHandler extends SimpleChannelInboundHandler<String> {
    /**
     * One Gson is shared by all channels; Gson instances are thread-safe.
     */
    private static Gson gson = new Gson();

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, String msg) {
        // A frame that isn't valid JSON makes fromJson throw, and Netty routes that throw to the
        // pipeline's exceptionCaught.
        PushHandler.handleMessage(gson.fromJson(msg, PushMessage.class), ctx);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        // Any IdleStateEvent counts, whether reader, writer or all-idle, because its state isn't
        // checked.
        if (evt instanceof IdleStateEvent) {
            Envelope<Payload> heartBeat = new Envelope<>();
            heartBeat.type = MessageType.HEART_BEAT.getCode();
            PushSender.writeEnvelope(ctx, heartBeat);
        } else {
            super.userEventTriggered(ctx, evt);
        }
    }
}
