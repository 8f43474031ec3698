/*
 * Path parts and two file helpers. createFile makes a file together with its parent folders, and
 * deleteFile removes a file or a whole folder tree. The directory fields are mutable statics
 * holding bare path parts, not full paths.
 */
package com.taldatec.merchant.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 文件目录
 */
public class FileUtils {
    /** 应用目录, under external storage or the app's files directory */
    public static final String BASE_DIR = "/taldatec";
    /** 升级包目录 */
    public static final String SUB_DIR = "/apk/";

    /** 外部存储根目录 */
    public static String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String appDir = BASE_DIR;
    public static String imageDir = "/image/";

    /**
     * Creates the file with its parent folders; returns it, or null when it can't be made.
     */
    public static File createFile(String path) {
        File file = new File(path);
        try {
            // The result of mkdirs is ignored; a failure shows up as an IOException from
            // createNewFile, which returns null.
            file.getParentFile().mkdirs();
            // An existing file is returned as it is, contents untouched.
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    /**
     * Deletes a file, or a folder with all its contents.
     */
    public static void deleteFile(File file) {
        // listFiles gives null for a plain file, so the recursion ends there. Folders are emptied
        // first because delete fails on a folder that isn't empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
