/*
 * Turns envelopes into Gson JSON followed by PushConstants.delimiter(), so the receiver can split
 * the stream into messages, and writes them to a Netty channel. Instances write to the channel
 * they were built with, while the static writeEnvelope writes through a handler context instead.
 */
package com.taldatec.merchant.push.session;

import android.util.Log;

import com.google.gson.Gson;
import com.taldatec.merchant.push.codec.PushConstants;
import com.taldatec.merchant.push.codec.StringByteBufs;
import com.taldatec.merchant.push.model.envelope.Envelope;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.socket.SocketChannel;

public class PushSender {
    private static Gson gson = new Gson();
    private SocketChannel channel;

    public PushSender(SocketChannel channel) {
        this.channel = channel;
    }

    public static void writeEnvelope(ChannelHandlerContext ctx, Envelope<?> request) {

        String msg = gson.toJson(request) + PushConstants.delimiter();

        ctx.writeAndFlush(StringByteBufs.toByteBuf(msg));
        Log.e("TAG","发送消息; channel:" + ctx.channel().toString());
    }

    private void writeText(String text) {
        if (text != null) {
            String msg = text + PushConstants.delimiter();
            // the message body is not logged, it may carry login credentials
            Log.e("TAG","发送消息; channel:" + channel.toString());
            channel.writeAndFlush(StringByteBufs.toByteBuf(msg));
        }
    }


    public void send(Envelope<?> request) {
        // A null request is dropped without any write or error.
        if (request != null) {
            String text = gson.toJson(request);
            writeText(text);
        }
    }

}
