/*
 * Holds one process-wide RSA public key, loaded from base64 X.509 bytes, and encrypts short byte
 * arrays with PKCS#1 v1.5 padding. getPublicKey returns null until loadPublicKey has succeeded.
 * encrypt takes its key as an argument rather than using the stored one.
 */
package com.taldatec.merchant.crypto;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/*RSA加密类
* 用服务端公钥加密数据密钥
* */
public class RsaCipher {
    private PublicKey publicKey;

    private RsaCipher() {
    }

    public static RsaCipher getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Loads an X.509 SubjectPublicKeyInfo given in base64.
     */
    public void loadPublicKey(String base64) throws Exception {
        byte[] encoded = Base64.decode(base64, Base64.DEFAULT);
        publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    public PublicKey getPublicKey() {
        return publicKey;
    }

    public byte[] encrypt(PublicKey key, byte[] data) throws Exception {
        // Named in full: Android's bare "RSA" means no padding.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // Works on a single RSA block, so input longer than the key size minus 11 bytes fails; for
        // a 2048-bit key that is at most 245 bytes.
        return cipher.doFinal(data);
    }

    /**
     * The instance is created when getInstance first touches this holder, and class initialization
     * makes that thread-safe.
     */
    private static class SingletonHolder {
        static RsaCipher instance = new RsaCipher();
    }
}
