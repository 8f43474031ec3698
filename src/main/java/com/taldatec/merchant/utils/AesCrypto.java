/*
 * Encrypts and decrypts byte arrays with AES in ECB mode and handles padding itself: encrypt
 * appends zero bytes up to a 16-byte boundary, and decrypt strips up to 16 trailing zeros. The key
 * is raw bytes and must be 16, 24 or 32 long for the cipher to accept it. generateKey returns a
 * random 16-byte key.
 */
package com.taldatec.merchant.utils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
//	AES 加密
	
	public static byte[] generateKey() throws NoSuchAlgorithmException{
		KeyGenerator kg=KeyGenerator.getInstance("AES");
		kg.init(128);//要生成多少位，只需要修改这里即可128, 192或256
		SecretKey sk=kg.generateKey();
		byte[] b=sk.getEncoded();
		StringBuffer recStr = new StringBuffer();
		for (byte b1 : b) {
			recStr.append(b1);
		}
		return b;
	}
	private static byte[] padToBlock(byte[] input) {
		int blocks = 16;
		return padTo(input, blocks);
	}

	/**
	 * Returns the same array when its length is already a multiple of blocks, which includes empty
	 * input. Otherwise it copies the input into a zero-filled array rounded up; for example, 20
	 * bytes with blocks 16 gives 20 + 16 - 4 = 32.
	 */
	private static byte[] padTo(byte[] input, int blocks) {
		byte[] padded = input;
		int left = padded.length % blocks;
		if (left != 0) {
			byte[] tmp = new byte[padded.length + blocks - left];
			System.arraycopy(padded, 0, tmp, 0, padded.length);
			padded = tmp;
		}
		return padded;
	}

	public static byte[] decrypt(byte[] ciphertext, byte[] skeyBytes)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {

		SecretKeySpec skeySpec = new SecretKeySpec(skeyBytes, "AES");

		// 1. 创建密码器
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		// 2. 初始化为解密模式
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		// The ciphertext length must be a multiple of 16, or doFinal throws
		// IllegalBlockSizeException.
		return unpad(cipher.doFinal(ciphertext));
	}

	/**
	 * Remove padding.
	 *
	 * Only trailing 0x00 bytes within the last 16 bytes of the buffer
	 * are removed.
	 */
	private static byte[] unpad(final byte[] buffer) {
		final byte zeroByte = Integer.valueOf(0).byteValue();
		int newLength = buffer.length;
		// For "abc" encrypted as 3 bytes plus 13 zeros, the loop strips the zeros, stops at 'c'
		// and returns 3 bytes. Trailing zeros that belonged to the original data are removed too.
		for (int x = 1; x < 17; x++) {
			if (buffer[buffer.length - x] == zeroByte) {
				newLength--;
			} else {
				break;
			}
		}

		return Arrays.copyOfRange(buffer, 0, newLength);
	}
	public static byte[] encrypt(byte[] input, byte[] skeyBytes)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {

		SecretKeySpec skeySpec = new SecretKeySpec(skeyBytes, "AES");

		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		// padding is 0x00 on each block
		return cipher.doFinal(padToBlock(input));
	}
	
}
