/*
 * Encodes strings into new unpooled Netty buffers, using UTF-8 unless the caller passes a charset.
 */
package com.taldatec.merchant.push.codec;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.util.CharsetUtil;

import java.nio.charset.Charset;

public class StringByteBufs {

    /**
     * 转换为ByteBuf
     * @param string 字符串
     * @return byteBuf
     */
    public static ByteBuf toByteBuf(String string) {
        return toByteBuf(string, CharsetUtil.UTF_8);
    }

    /**
     * 转换为ByteBuf
     * @param string 字符串
     * @param charset 字符编码
     * @return byteBuf
     */
    public static ByteBuf toByteBuf(String string, Charset charset) {
        // The buffer length is the encoded byte count. For example, "中a" in UTF-8 takes 3 + 1 = 4
        // bytes.
        return Unpooled.copiedBuffer(string, charset);
    }
}
