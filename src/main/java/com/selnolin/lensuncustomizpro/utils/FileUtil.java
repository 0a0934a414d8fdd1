/*
 * Path and file helpers: the recursive size of a file or tree, name and extension split from a
 * path string, recursive emptying of a directory, and a stream-to-file copy. The name helpers look
 * only at the string, never the file system; getFileName and getExtensionName both build on
 * getFileNameWithSuffix.
 */
package com.selnolin.lensuncustomizpro.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件工具类
 */
public class FileUtil {

    /**
     * Size in bytes of a file, or of everything inside a directory. 0 when the path does not exist.
     */
    public static long getFileAllSize(String path) {
        return getSize(new File(path));
    }

    private static long getSize(File file) {
        if (!file.exists()) {
            return 0;
        }
        // A plain file ends the recursion with its own length.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles gives null for an unreadable directory, which then counts as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    /**
     * Last path segment without its extension, e.g. "cut" for "http://host/a/cut.plt".
     */
    public static String getFileName(String path) {
        String name = getFileNameWithSuffix(path);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that starts with a dot whole: ".nomedia" stays ".nomedia", while
        // "cut.plt" gives "cut".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Last path segment with its extension, e.g. "cut.plt" for "/a/cut.plt".
     */
    public static String getFileNameWithSuffix(String path) {
        if (path == null) {
            return "";
        }
        // Either separator counts, so "C:\a\b.thd" and "/a/b.thd" both give "b.thd"; with no
        // separator, slash is -1 and the whole string is returned.
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(slash + 1);
    }

    /**
     * Extension without the dot, e.g. "thd" for "/a/b.thd"; "" when the name has none.
     */
    public static String getExtensionName(String path) {
        String name = getFileNameWithSuffix(path);
        int dot = name.lastIndexOf('.');
        // Unlike getFileName, a leading dot counts here: ".nomedia" gives "nomedia", and
        // "a.tar.gz" gives "gz".
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    /**
     * Deletes everything inside the directory, which itself is kept.
     */
    public static void delAllFile(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // A subdirectory is emptied first because File.delete fails on a non-empty directory;
            // a delete that fails is ignored.
            if (file.isDirectory()) {
                delAllFile(file.getAbsolutePath());
            }
            file.delete();
        }
    }

    /**
     * Copies the stream into the file stream. Neither stream is closed here.
     */
    public static void copyFile(InputStream in, FileOutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // Flushes, but leaves closing, and any exception from read or write, to the caller.
        out.flush();
    }
}
