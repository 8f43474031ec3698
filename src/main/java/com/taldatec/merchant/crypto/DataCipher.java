/*
 * Encrypts strings to bytes and decrypts bytes back to strings through AesCrypto, using UTF-8 on
 * both sides. A single instance comes from a lazily created holder, and encrypt and decrypt both
 * call getKey first. getKey generates a key once and then keeps it in a static field, so every
 * later call in the process reuses that same key.
 */
package com.taldatec.merchant.crypto;

import com.taldatec.merchant.utils.AesCrypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/*加密类
* 1.自动产生密钥
* */
public class DataCipher {
    /**
     * Static, so it is shared by every call through the singleton and kept only in memory by this
     * class.
     */
    private static byte[] key;

    private DataCipher() {
    }

    public static DataCipher getInstance() {
        return SingletonHolder.instance;
    }

    public String decrypt(byte[] data) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Goes through getKey so the first call generates the key instead of passing null to
        // AesCrypto.
        key = getKey();
        byte[] decrypted = AesCrypto.decrypt(data, key);
        return new String(decrypted, "UTF-8");
    }

    public byte[] encrypt(String str) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] data = str.getBytes("UTF-8");
        key = getKey();
        return AesCrypto.encrypt(data, key);
    }

    public byte[] getKey() {
        //产生key
        if (key == null) {
            try {
                key = AesCrypto.generateKey();
            } catch (Exception e) {
                // Any checked failure from key generation surfaces as an unchecked exception,
                // which is why getKey declares nothing.
                throw new RuntimeException("生成key出错");
            }
        }
        return key;
    }

    @Override
    public String toString() {
        return "" + this.hashCode();
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, under the
     * JVM's class-initialization locking.
     */
    private static class SingletonHolder {
        static DataCipher instance = new DataCipher();
    }
}
