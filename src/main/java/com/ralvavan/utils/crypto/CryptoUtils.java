package com.ralvavan.utils.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests of byte arrays.
 */
public class CryptoUtils {

    /**
     * @return the lowercase hex MD5 of the bytes
     */
    public static String md5(byte[] data) {
        try {
            // Java platforms must provide MD5, so the checked exception is only rethrown
            // unchecked.
            return MD5.toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
