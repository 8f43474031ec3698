/*
 * Joins byte arrays end to end into a new array, in argument order.
 */
package com.taldatec.merchant.utils;

import java.util.Arrays;

public class ByteArrayUtil {
	public static byte[] concat(byte[] first, byte[]... rest) {
		int totalLength = first.length;
		for (byte[] array : rest) {
			totalLength += array.length;
		}
		// Copies first, zero-padded to the summed length; each later array then fills from the
		// running offset.
		byte[] result = Arrays.copyOf(first, totalLength);
		int offset = first.length;
		for (byte[] array : rest) {
			System.arraycopy(array, 0, result, offset, array.length);
			offset += array.length;
		}
		return result;
	}
}
