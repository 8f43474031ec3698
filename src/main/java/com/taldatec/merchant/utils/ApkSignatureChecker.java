package com.taldatec.merchant.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * 文件校验类
 *
 *
 */
public class ApkSignatureChecker {
    /**
     * 需要校验的文件路径
     */
    private static Set<String> requiredEntries = new HashSet<>();

    static {
        requiredEntries.add("META-INF/CERT.RSA");
        requiredEntries.add("META-INF/CERT.SF");
        requiredEntries.add("META-INF/MANIFEST.MF");
        requiredEntries.add("AndroidManifest.xml");
        requiredEntries.add("resources.arsc");
        requiredEntries.add("classes.dex");
    }


    /**
     * 校验apk是否有效
     */
    public static boolean verify(File apkFile) {
        ZipFile zipFile = null;
        ZipInputStream zipInputStream =  null;
        boolean result = true;
        System.currentTimeMillis();

        try {
            zipFile = new ZipFile(apkFile);
            zipInputStream = new ZipInputStream(new FileInputStream(apkFile));
            for(ZipEntry zipEntry = zipInputStream.getNextEntry(); zipEntry != null; zipEntry = zipInputStream.getNextEntry()) {
                if (requiredEntries.contains(zipEntry.getName())) {
                    InputStream inputStream = zipFile.getInputStream(zipEntry);
                    inputStream.skip(10240000);
                    inputStream.close();
                }

            }


        } catch (Exception e) {
            result = false;
        } finally {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e) {
                    result = false;
                }
            }

            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    result = false;
                }
            }
        }

        return result;
    }
}
