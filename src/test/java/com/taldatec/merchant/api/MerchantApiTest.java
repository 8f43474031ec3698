/*
 * Checks the request format MerchantApi produces: a 128-byte header followed by an AES body whose
 * plain text holds api, data and version fields, with data carrying an MD5 signature. The second
 * test shows that the header changes on every call while the body stays the same for the same
 * input.
 */
package com.taldatec.merchant.api;

import com.taldatec.merchant.crypto.DataCipher;
import com.taldatec.merchant.utils.AesCrypto;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MerchantApiTest {

    @Test
    public void requestIsRsaHeaderThenAesOfSignedText() throws Exception {
        byte[] request = MerchantApi.login("merchant01", "secret&1");

        // The body after the header must be whole 16-byte AES blocks.
        assertEquals(0, (request.length - 128) % 16);
        byte[] body = Arrays.copyOfRange(request, 128, request.length);
        String text = new String(AesCrypto.decrypt(body, DataCipher.getInstance().getKey()), "UTF-8");

        assertTrue(text, text.startsWith("api=MBP_MAPP_LOGIN&data={"));
        assertTrue(text, text.endsWith("}&version=0.0.1"));
        JSONObject data = new JSONObject(text.substring(text.indexOf("data=") + 5, text.lastIndexOf("&version=")));
        assertEquals("merchant01", data.getString("loginId"));
        assertEquals("1", data.getString("os"));
        // The signature input is each key, an ampersand and its value, in the key order loginId,
        // os, password, followed by the app secret; the ampersand inside the password stays as it
        // is.
        String signed = "loginId&merchant01" + "os&1" + "password&secret&1" + "YOUR_APP_SIGN_SECRET";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"));
        // %032x keeps leading zeros, so the digest is always 32 lower-case hex digits.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), data.getString("sig"));
    }

    @Test
    public void rsaHeaderIsPaddedSoEachRequestWrapsTheKeyAnew() {
        byte[] first = MerchantApi.login("a", "b");
        byte[] second = MerchantApi.login("a", "b");

        // The header bytes differ between two equal calls, while the body bytes are identical.
        assertTrue(!Arrays.equals(Arrays.copyOf(first, 128), Arrays.copyOf(second, 128)));
        assertTrue(Arrays.equals(Arrays.copyOfRange(first, 128, first.length), Arrays.copyOfRange(second, 128, second.length)));
    }
}
