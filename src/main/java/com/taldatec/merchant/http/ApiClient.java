/*
 * Static entry points that send requests to the two HTTP managers. Multipart uploads and JSON
 * posts go through HttpManager2 to the configured upload and API URLs, and form posts for file
 * downloads go through HttpManager.
 */
package com.taldatec.merchant.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 暴露给外部调用
 */

public class ApiClient {

    /**
     * Sends the file at the given path as the part "file", together with a loginId form field.
     */
    public static <T> void uploadFile(String fileName, String loginId, SimpleCallback<T> simpleCallback) {
        File file = new File(fileName);
        List<HttpManager2.FormField> formFieldList = new ArrayList<>();
        formFieldList.add(new HttpManager2.FormField("loginId", loginId));

        HttpManager2.getInstance().postMultipart(HttpConstant.uploadUrl, new File[]{file}, new String[]{"file"}, formFieldList, simpleCallback);
    }

    public static void postForm(String url, Map<String, String> params, DownloadCallback downloadCallback) {
        HttpManager.getInstance().postForDownload(url, params, downloadCallback);
    }

    public static <T> void postBytes(byte[] bytes, final SimpleCallback<T> resultCallback) {
        HttpManager2.getInstance().postJson(HttpConstant.apiUrl, bytes, resultCallback);
    }
}
