/*
 * Supplies the framing settings for the push connection: every message ends with the delimiter
 * "$_", and one frame may hold at most 1024 bytes.
 */
package com.taldatec.merchant.push.codec;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.util.CharsetUtil;

public class PushConstants {

    /**
     * 最大frame
     */
    public static int maxFrameLength() {
        return 1024;
    }

    /**
     * 分隔符
     * @return 分隔符ByteBuf
     */
    public static ByteBuf delimiterBuf() {
        // Each call returns a new unpooled copy, so every pipeline gets a buffer of its own.
        return Unpooled.copiedBuffer(delimiter(), CharsetUtil.UTF_8);
    }

    /**
     * 拆包符号定义
     * @return 分隔符String
     */
    public static String delimiter() {
        return "$_";
    }
}
