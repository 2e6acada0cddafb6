package com.veltatra.client.ads.internals.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string as lower-case hex.
 */
public class HashUtil {

    public static String digest(String text) throws NoSuchAlgorithmException {
        // UTF-8 bytes, so the digest of non-ASCII text does not depend on the platform charset.
        byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask makes each byte 0..255, so byte -1 gives "ff"; 16 bytes give 32 hex
            // characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Same as digest; every Java runtime has MD5, so the checked exception is not passed on.
     */
    public static String hash(String text) {
        try {
            return digest(text);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
