/*
 * Builds, once at class load, a map from each MessageType code, kept as a decimal string, to its
 * constant. byCode resolves codes through that map, and all returns every constant in declaration
 * order.
 */
package com.taldatec.merchant.push.codec;

import com.taldatec.merchant.push.msgtype.MessageType;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 *
 * 消息类型
 */
public class MessageTypes {

	/**
	 * Declared before the static block so the map already exists when the block fills it. Keys are
	 * String.valueOf(code), so code 7 is stored under "7".
	 */
	private static final Map<String, MessageType> typesByCode = new TreeMap<String, MessageType>();

	static {

		// Walks the constants in ordinal order, so if two constants share a code, the later one
		// replaces the earlier in the map.
		for(MessageType messageType : MessageTypes.all()) {
			MessageTypes.typesByCode.put(
                String.valueOf(messageType.getCode()), messageType);
			}
		}

		
	/**
	 * 根据消息类型code得到MessageType实例
	 *
	 * @param code 消息类型code
	 *
	 * @return 返回消息类型。
	 */
	
	
	public static MessageType byCode(int code) {
		// Returns null when no constant has this code.
		return MessageTypes.typesByCode.get(String.valueOf(code));
	}


	public static Set<MessageType> all() {
		MessageType[] types = MessageType.values();
		Set<MessageType> res = new TreeSet<MessageType>();
		for (MessageType type : types) {
			res.add(type);
		}
		return res;
	}


}
