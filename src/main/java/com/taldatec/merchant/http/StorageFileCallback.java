/*
 * Downloads to a file with the given name under the app's storage folders.
 */
package com.taldatec.merchant.http;

import android.os.Environment;

import com.taldatec.merchant.MerchantApp;
import com.taldatec.merchant.utils.FileUtils;

import java.io.File;

/**
 * Downloading the callback
 */

public abstract class StorageFileCallback extends DownloadCallback {

    private String fileName;

    public StorageFileCallback(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String getFilePath() {
        // Uses external storage when it is mounted, otherwise the app's internal files directory.
        // Only the internal path adds File.separator before the name.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + FileUtils.BASE_DIR + FileUtils.SUB_DIR + fileName;
        } else {
            return MerchantApp.getInstance().getFilesDir().getAbsolutePath() + FileUtils.BASE_DIR + FileUtils.SUB_DIR + File.separator + fileName;
        }
    }
}
