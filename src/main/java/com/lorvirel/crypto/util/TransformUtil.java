package com.lorvirel.crypto.util;

import androidx.annotation.NonNull;

/**
 * Utility class for converting data between different formats.
 */
public class TransformUtil {

    /**
     * Converts a byte array to a hexadecimal string representation.
     *
     * @param bytes The byte array to convert.
     * @return A hexadecimal string representing the byte array.
     */
    public static String bytesToHexString(@NonNull byte[] bytes) {
        StringBuilder ret = new StringBuilder();
        for (byte aByte : bytes) {
            // Each byte becomes two lowercase digits followed by a space, e.g. {0x0A, (byte) 0xFF}
            // gives "0a ff ". Because of the spaces, the output is not in the form
            // hexStringToByteArray reads.
            ret.append(String.format("%02x", aByte));
            ret.append(" ");
        }
        return ret.toString();
    }

    /**
     * Converts an integer to a byte array (4 bytes in size).
     *
     * @param i The integer to convert.
     * @return The byte array representation of the integer.
     */
    public static byte[] intToHexArray(int i) {
        byte[] result = new byte[4];
        for (int j = 0; j < 4; j++) {
            // Big-endian: 0x01020304 gives {1, 2, 3, 4}.
            result[j] = (byte) ((i >> (3 - j) * 8) & 0xff);
        }
        return result;
    }

    /**
     * Converts a byte array to an integer.
     *
     * @param b The byte array to convert.
     * @return The integer value of the byte array.
     */
    public static int hexArrayToInt(@NonNull byte[] b) {
        int result = 0;
        for (int i = 0; i < b.length; i++) {
            // Big-endian: {1, 2} gives 258, and an empty array gives 0. Java masks shift counts to
            // 0-31, so with more than 4 bytes the leading bytes add into lower positions.
            result += (b[i] & 0xff) << (b.length - i - 1) * 8;
        }
        return result;
    }

    /**
     * Converts a hexadecimal string to a byte array.
     *
     * @param s The hexadecimal string to convert.
     * @return The byte array representation of the hexadecimal string.
     */
    public static byte[] hexStringToByteArray(@NonNull String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Reads two characters per byte, e.g. "0aff" gives {0x0A, (byte) 0xFF}. An odd-length
            // string throws at charAt(i + 1).
            data[i / 2] = (byte)((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Merges two byte arrays into a single byte array.
     *
     * @param ivBytes The first byte array.
     * @param cipherText The second byte array.
     * @return The merged byte array.
     */
    public static byte[] mergeByteArray(@NonNull byte[] ivBytes, @NonNull byte[] cipherText) {
        // The first array comes first. encrypt depends on this to put the IV in front of the
        // ciphertext.
        byte[] merged = new byte[ivBytes.length + cipherText.length];
        System.arraycopy(ivBytes, 0, merged, 0, ivBytes.length);
        System.arraycopy(cipherText, 0, merged, ivBytes.length, cipherText.length);
        return merged;
    }
}
