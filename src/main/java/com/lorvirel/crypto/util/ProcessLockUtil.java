/*
 * Serializes keystore work across processes with an exclusive lock on keystore.lock in the
 * temporary-file directory; static synchronized methods serialize threads within one process. The
 * lock and its channel sit in shared static fields, so each acquire needs a matching release.
 */
package com.lorvirel.crypto.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * 进程锁
 */
public class ProcessLockUtil {

    private static FileChannel channel;
    private static FileLock fileLock;

    public synchronized static void acquireProcessLock() {
        try {
            // The temp file exists only to locate the temporary directory and is deleted once the
            // lock is held.
            File tmpFile = File.createTempFile("keystore", ".lock");
            File file = new File(tmpFile.getParent(), "keystore.lock");
            channel = new RandomAccessFile(file, "rw").getChannel();
            // 获得进程文件锁，会阻塞当前线程直到文件锁可用
            fileLock = channel.lock();
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
        } catch (Exception e) {
            LogUtil.e("ProcessLock", "ProcessLock", "acquireLock failed: " + e.getMessage());
            // Failure is only logged, not thrown, after whatever lock or channel was set is
            // released.
            releaseProcessLock();
            e.printStackTrace();
        }
    }

    public synchronized static void releaseProcessLock() {
        try {
            if(fileLock != null && fileLock.isValid()){
                fileLock.release();
            }
            if (channel!= null && channel.isOpen()) {
                channel.close();
            }
        } catch (IOException e) {
            LogUtil.e("ProcessLock", "ProcessLock", "releaseLock failed: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
