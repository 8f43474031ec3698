/*
 * Push message kinds, each with a fixed integer code from 1 to 5 that goes in the envelope's type
 * field.
 */
package com.taldatec.merchant.push.msgtype;

/**
 * 消息类型, getCode() 即报文里的类型值
 */
public enum MessageType {
    LOGIN(1), HEART_BEAT(2), PUSH(3), TEXT(4), RECEIVED(5);

    private final int code;

    MessageType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
