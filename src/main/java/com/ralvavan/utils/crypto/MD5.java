package com.ralvavan.utils.crypto;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lowercase hexadecimal strings.
 */
public class MD5 {

    /**
     * @param s the text, read as UTF-8
     * @return the 32-character lowercase hex MD5 of the text
     */
    public static String getHashString(String s) {
        try {
            // UTF-8 so the same text hashes the same on any device; s must not be null.
            return toHex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @param digest the digest bytes
     * @return the bytes as lowercase hex
     */
    public static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // High nibble first; & 0xf drops the sign extension of negative bytes, e.g. (byte)
            // 0xAB gives "ab".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
