/*
 * Keeps one process-wide map from Netty channels to the PushClient that owns each of them, so that
 * callbacks holding only a channel, such as a connect failure, can reach their client.
 */
package com.taldatec.merchant.push.registry;

import com.taldatec.merchant.push.session.PushClient;

import io.netty.channel.Channel;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChannelRegistry {

    private static Map<Channel, PushClient> sessions = new ConcurrentHashMap<>();

    public static PushClient find(Channel channel) {
        Iterator<Map.Entry<Channel, PushClient>> it = sessions.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Channel, PushClient> next = it.next();
            // Compares by identity across every entry, so a lookup is linear in the number of
            // registered channels. Returns null for a channel that was never registered.
            if (next.getKey() == channel) {
                return next.getValue();
            }
        }
        return null;
    }

    public static void register(PushClient client, Channel channel) {
        // Null arguments are ignored, since ConcurrentHashMap rejects null keys and values.
        // Registering the same channel again replaces its client.
        if (channel == null || client == null) {
            return;
        }
        sessions.put(channel, client);
    }
}
