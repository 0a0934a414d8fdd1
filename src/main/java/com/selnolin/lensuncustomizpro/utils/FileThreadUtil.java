/*
 * Holds one process-wide cached thread pool and a helper that reads a whole file into memory. The
 * pool is never shut down here; a cached pool lets idle threads expire on their own.
 */
package com.selnolin.lensuncustomizpro.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件与线程工具类
 */
public class FileThreadUtil {

    /**
     * Shared pool for long-running work such as a socket read loop, so it grows as needed
     * instead of queueing tasks behind a blocked one.
     */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * The whole content of the file, or null when it cannot be read.
     */
    public static byte[] File2Bytes(File file) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // The file length presizes the buffer to avoid regrowth; the 32-byte minimum covers
            // empty files and files whose length reads as 0.
            ByteArrayOutputStream bos = new ByteArrayOutputStream((int) Math.max(file.length(), 32));
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed here because it is opened inside the try; a failed close is
            // only logged and leaves the returned bytes as they are.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
