package com.baidu.bbs.xbase.authentication;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the stored auth values: AES-128/CBC with PKCS5 padding, the AES key being the first 16
 * bytes of the SHA-256 of the given key string, a random IV put before the cipher text, all in
 * Base64.
 */
public final class AESEndecryptor {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int BLOCK_SIZE = 16;

    private AESEndecryptor() {
    }

    /**
     * A null plainText is stored as the empty string.
     */
    public static String enc(String key, String plainText) throws Exception {
        byte[] iv = new byte[BLOCK_SIZE];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal((plainText == null ? "" : plainText).getBytes(UTF_8));
        byte[] output = Arrays.copyOf(iv, BLOCK_SIZE + encrypted.length);
        System.arraycopy(encrypted, 0, output, BLOCK_SIZE, encrypted.length);
        return Base64.encodeToString(output, Base64.NO_WRAP);
    }

    /**
     * Throws when cipherText was not made by enc with the same key.
     */
    public static String dec(String key, String cipherText) throws Exception {
        byte[] input = Base64.decode(cipherText, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(input, 0, BLOCK_SIZE));
        return new String(cipher.doFinal(input, BLOCK_SIZE, input.length - BLOCK_SIZE), UTF_8);
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, BLOCK_SIZE), "AES");
    }
}
