/*
 * Decides whether an APK file is intact and signed. It walks every entry and lets JarFile check
 * each entry's digest while reading it. Every non-directory entry outside META-INF must carry code
 * signers, and six fixed entries must be present. Any exception, including a failure to close,
 * makes the result false.
 */
package com.taldatec.merchant.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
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
        JarFile zipFile = null;
        ZipInputStream zipInputStream =  null;
        boolean result = true;
        Set<String> foundEntries = new HashSet<>();
        byte[] buffer = new byte[8192];
        System.currentTimeMillis();

        try {
            // The file is opened twice. JarFile does the verifying reads and the signer lookup,
            // while the ZipInputStream only supplies the sequence of entries.
            zipFile = new JarFile(apkFile);
            zipInputStream = new ZipInputStream(new FileInputStream(apkFile));
            for(ZipEntry zipEntry = zipInputStream.getNextEntry(); zipEntry != null; zipEntry = zipInputStream.getNextEntry()) {
                // 读到末尾时 JarFile 才比对摘要, 不符则抛出异常; 签名目录外的文件都须有签名
                InputStream inputStream = zipFile.getInputStream(zipEntry);
                while (inputStream.read(buffer) != -1) {
                }
                inputStream.close();
                // Checked only after the stream is drained, because JarFile reports an entry's
                // code signers only once its content has been read to the end. A name that is
                // missing from the jar's directory makes getJarEntry return null, and the
                // resulting exception lands in the catch.
                if (!zipEntry.isDirectory() && !zipEntry.getName().startsWith("META-INF/")
                        && zipFile.getJarEntry(zipEntry.getName()).getCodeSigners() == null) {
                    result = false;
                }
                foundEntries.add(zipEntry.getName());
            }
            // Names must match exactly, including case, so an APK without classes.dex fails even
            // when all its entries are signed.
            if (!foundEntries.containsAll(requiredEntries)) {
                result = false;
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
