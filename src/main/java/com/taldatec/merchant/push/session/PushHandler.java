/*
 * Reacts to frames from the push connection according to their type code. Heartbeats and text or
 * login frames are only logged. A push raises a system notification and answers the server with a
 * RECEIVED envelope carrying the same ids. Frames that are null, or whose code MessageTypes.byCode
 * does not know, are ignored.
 */
package com.taldatec.merchant.push.session;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.taldatec.merchant.MerchantApp;
import com.taldatec.merchant.activity.PushListActivity;
import com.taldatec.merchant.push.NotificationHelper;
import com.taldatec.merchant.push.codec.MessageTypes;
import com.taldatec.merchant.push.model.envelope.Envelope;
import com.taldatec.merchant.push.model.envelope.payload.ListPayload;
import com.taldatec.merchant.push.model.frame.PushMessage;
import com.taldatec.merchant.push.msgtype.MessageType;
import com.taldatec.merchant.push.registry.ChannelRegistry;

import io.netty.channel.ChannelHandlerContext;

import java.util.List;

public class PushHandler {
    private static Gson gson = new Gson();

    /**
     * Captured once when the class is first loaded, and used for every notification and intent
     * below.
     */
    private static Context appContext = MerchantApp.getInstance();

    public static void handleMessage(PushMessage msg, ChannelHandlerContext ctx) {
        if (msg != null && MessageTypes.byCode(msg.type) != null) {
            MessageType type = MessageTypes.byCode(msg.type);
            switch (type) {
                case HEART_BEAT:
                    Log.e("TAG", "收到心跳信息:" + msg.body);
                    break;
                case PUSH:
                    Log.e("TAG", "收到推送消息:" + msg.body);
                    String text = msg.body.text;
                    List<Integer> ids = msg.body.ids;
                    Log.e("TAG", text);
                    Intent intent = new Intent(appContext, PushListActivity.class);
                    NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification notification = NotificationHelper.buildNotification(appContext, "收到了一条消息", "消息", text,intent);
                    // Notification id 0 is fixed, so each new push replaces the previous
                    // notification instead of adding another.
                    notificationManager.notify(0,notification);

                    // acknowledge receipt of the pushed ids
                    Envelope<ListPayload> listResponse = new Envelope<>();
                    ListPayload listPayload = new ListPayload();
                    listPayload.ids = ids;
                    listResponse.payload = listPayload;
                    listResponse.type = MessageType.RECEIVED.getCode();
                    // The acknowledgement goes through whatever ChannelRegistry holds for this
                    // channel; PushClient.connect registers each client with its channel there.
                    ChannelRegistry.find(ctx.channel()).send(listResponse);
                    break;
                // TEXT and LOGIN share one branch that logs the whole frame as JSON.
                case TEXT:
                case LOGIN:
                    Log.e("TAG", "收到纯文本信息:" + gson.toJson(msg));
                    break;
                default:
                    break;
            }
        }
    }
}
