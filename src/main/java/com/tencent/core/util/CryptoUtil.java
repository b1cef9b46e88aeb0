package com.tencent.core.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts request bodies under the keyword that the game shares with the backend.
 */
public class CryptoUtil {
    /**
     * The secret that the game sets.
     */
    public static String keyword;

    public static String getKeyword() {
        return keyword;
    }

    /**
     * AES (ECB, PKCS5 padding) of the UTF-8 data under the SHA-256 of the keyword, as Base64 text.
     */
    public static String encrypt(String data) throws Exception {
        // The SHA-256 digest is always 32 bytes, so the key is AES-256 whatever the keyword's
        // length. A null keyword throws here.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(keyword.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        // NO_WRAP keeps the Base64 on one line, with no newlines in the request body.
        return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
