/*
 * Encrypts strings with AES in CBC mode with PKCS5 padding and returns Base64 text. The shared
 * instance uses the header key, or one of the two body keys chosen by the test flag, and aes()
 * does the work for both.
 */
package com.cs.report.center;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding, Base64 output. One key for the request header, one each for the live
 * and test log bodies.
 */
public class CSAes {
    private static final String HEADER_KEY = "hdr.Key.0f3a9c21";
    private static final String BODY_KEY = "log.Key.7d41e85b";
    private static final String BODY_KEY_TEST = "tst.Key.2b96c07e";
    private static final String IV = "iv.rc.3e8a51d4f6";

    private static final CSAes instance = new CSAes();

    public static CSAes getInstance() {
        return instance;
    }

    public String encrypt(String text) throws Exception {
        return aes(HEADER_KEY, text);
    }

    public String encryptByKey(boolean test, String text) throws Exception {
        return aes(test ? BODY_KEY_TEST : BODY_KEY, text);
    }

    private static String aes(String key, String text) throws Exception {
        // A new Cipher is built on every call, so concurrent calls share no cipher state.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Each key and the IV are 16 UTF-8 bytes, which gives AES-128 and an IV that fits the
        // 16-byte block; a key of another length makes init throw.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }
}
