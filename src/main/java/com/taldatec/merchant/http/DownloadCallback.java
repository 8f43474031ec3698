/*
 * Saves an HTTP response body to a file on a background AsyncTask and reports progress in whole
 * percent through onProgress. HttpManager calls download on its handler thread once a response
 * succeeded with a positive content length. Subclasses supply the target path and receive progress
 * and errors. Completion is signalled by onProgress(100); onSuccess is not called here.
 */
package com.taldatec.merchant.http;

import android.os.AsyncTask;

import com.taldatec.merchant.utils.ApkSignatureChecker;
import com.squareup.okhttp.Response;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件下载封装
 */

public abstract class DownloadCallback implements ResultCallback<File> {

    /**
     * Set from the body's content length on the background thread, then read by updateProgress to
     * turn downloadedBytes into a percentage.
     */
    private long totalBytes;
    private long downloadedBytes;

    private File targetFile;

    public abstract void onProgress(float progress);

    /**
     * Returns the target File right away, before any bytes are written, because the copy runs
     * later in DownloadTask. A null path throws before any task starts.
     */
    public File download(final Response response) throws IOException {
        if (getFilePath() == null) {
            throw new IOException("请指定文件存储路径");
        }

        DownloadTask downloadTask = new DownloadTask();
        targetFile = new File(getFilePath());
        if (!targetFile.exists()) {
            // 建立下载文件的目录
            targetFile.getParentFile().mkdirs();
        }

        // AsyncTask.execute must be called on the main thread; HttpManager reaches this point
        // through its Handler.
        downloadTask.execute(response);
        return targetFile;
    }

    public abstract String getFilePath();

    class DownloadTask extends AsyncTask<Response, Float, Boolean> {

        @Override
        protected Boolean doInBackground(Response... params) {
            return downloadFile(params);
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            onDownloadFinished(result);
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            updateProgress(values);
        }

        private Boolean downloadFile(Response... param) {
            // A file that already passes ApkSignatureChecker.verify is kept and reported as
            // finished without reading the response.
            if (ApkSignatureChecker.verify(targetFile)) {
                // 没有下载，已存在文件
                return true;
            } else {
                try {
                    InputStream is = param[0].body().byteStream();
                    // HttpManager only delivers responses whose content length is above 0, so this
                    // is positive and the downloadedBytes > totalBytes check below is not hit at
                    // once by a -1 length.
                    totalBytes = param[0].body().contentLength();

                    BufferedInputStream bis = new BufferedInputStream(is);
                    byte[] buffer = new byte[2048];
                    long bytesRead = 0;
                    long progressBytes = 0;
                    // This counts reads, not bytes. Progress is published about every 512 reads of
                    // up to 2048 bytes each; 100 is reported once, by onDownloadFinished.
                    long progressUpdateMod = 512; // 进度更新频率
                    int len;

                    FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

                    while ((len = is.read(buffer)) != -1) {
                        bytesRead += len;

                        // write the downloaded data to the output stream
                        bufferedOutputStream.write(buffer, 0, len);
                        downloadedBytes = bytesRead;

                        if (progressBytes == progressUpdateMod || downloadedBytes > totalBytes) {
                            // refresh the progress in the UI
                            publishProgress((float) downloadedBytes);
                            progressBytes = 0;
                            //文件超过总大小，则停止下载
                            if (downloadedBytes > totalBytes) {
                                break;
                            }
                        }
                        progressBytes++;
                    }

                    // close the output stream when complete //
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                    fileOutputStream.close();
                    bis.close();
                    is.close();


                } catch (final IOException e) {
                    // Any read or write failure returns false, which onDownloadFinished turns into
                    // onError(DownloadError).
                    e.printStackTrace();
                    return false;
                }
            }

            return true;
        }

        /**
         * 下载结束触发
         */
        private void onDownloadFinished(final Boolean result) {
            super.onPostExecute(result);
            if (result) {
                onProgress(100f);
            } else {
                onError(AppError.DownloadError);
            }
        }

        /**
         * Ignores the published value and recomputes it from the fields. For example, 3,000,000 of
         * 10,000,000 bytes gives floor(30.0) = 30.
         */
        private void updateProgress(Float... values) {
            onProgress((float) Math.floor(downloadedBytes * 100.0F / totalBytes));
        }
    }
}
