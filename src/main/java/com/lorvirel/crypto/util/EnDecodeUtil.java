/*
 * Digests the input with the MessageDigest algorithm named MD5, returning an empty array if the
 * platform lacks it.
 */
package com.lorvirel.crypto.util;

import androidx.annotation.NonNull;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EnDecodeUtil {
    public static byte[] sha256(@NonNull byte[] bytes){
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }
}
