/*
 * Fills b from off with up to len bytes, looping over short reads and stopping at end of stream;
 * the count returned is below len only when the stream ended.
 */
package com.lorvirel.crypto.util;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

/**
 * 流式处理工具类
 */
public class StreamUtil {
    public static int readNBytes(@NonNull InputStream inputStream, @NonNull byte[] b, int off, int len) throws IOException {
        int n = 0;
        if (off < 0 || len < 0 || len > b.length - off) {
            throw new IndexOutOfBoundsException();
        }
        while (n < len) {
            int count = inputStream.read(b, off + n, len - n);
            if (count < 0) {
                break;
            }
            n += count;
        }
        return n;
    }
}
