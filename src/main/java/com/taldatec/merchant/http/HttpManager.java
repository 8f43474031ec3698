/*
 * Runs form requests for file downloads on one shared OkHttp client and hands the results to a
 * DownloadCallback on the thread of its Handler. postForDownload builds the request and execute
 * enqueues it. OkHttp's worker thread then routes a failure to deliverFailure, a non-2xx status to
 * notifyUnexpectedError, and a success to deliverResponse, which starts the file copy. Each of
 * these posts its callback call through the handler, so the callback runs on that thread.
 */
package com.taldatec.merchant.http;

import android.os.Handler;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

/**
 * Built for the use of download
 */

public class HttpManager {

    private static HttpManager instance;

    private OkHttpClient client;

    /**
     * Created without a Looper argument, so it binds to the thread that first calls getInstance.
     * That thread needs a Looper, and it is where all callbacks run.
     */
    private Handler handler;

    private List<Call> calls = new ArrayList<Call>();

    private HttpManager() {

        client = new OkHttpClient();

        //Set the link overtime, uniform for the next time the specified time unit
        client.setConnectTimeout(10, TimeUnit.SECONDS);
        //Set the read time of the read line
        client.setReadTimeout(15, TimeUnit.SECONDS);
        //Set the write timeout, here refers to the timeout of write the data into the data
        client.setWriteTimeout(15, TimeUnit.SECONDS);

        //Set up https
        SSLContext sslCtx = null;
        try {
            sslCtx = SSLContext.getInstance("TLS");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        try {
            // 使用系统默认的证书校验
            sslCtx.init(null, null, new SecureRandom());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        client.setSslSocketFactory(sslCtx.getSocketFactory());

        //Obtain the main thread handler
        handler = new Handler();
    }

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls build only
     * one client.
     */
    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    private Call enqueue(Request request, Callback callback) {

        Call call = client.newCall(request);
        calls.add(call);
        call.enqueue(callback);

        return call;
    }

    /**
     * Non-empty params produce a POST with a form-encoded body, so {"id": "7"} becomes id=7. Null
     * or empty params produce a plain GET.
     */
    private Request buildRequest(String url, Map<String, String> params) {
        Request request;
        FormEncodingBuilder builder = new FormEncodingBuilder();
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
            RequestBody requestBody = builder.build();
            request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

        } else {
            request = new Request.Builder().url(url).build();
        }
        return request;
    }

    private void notifyUnexpectedError(final DownloadCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(AppError.UnexpectedError);
            }
        });
    }

    private void execute(final Request request, final DownloadCallback callback) {
        //射后不理模式，回调onFailure、onResponse方法执行在子线程中
        enqueue(request, new Callback() {
            @Override
            public void onFailure(final Request request, final IOException ioExcep) {
                if (callback != null) {
                    deliverFailure(ioExcep, callback);
                }
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                if (callback != null) {
                    //状态码200~300之间
                    if (!response.isSuccessful()) {
                        // The error body is closed here because nothing else reads it; the caller
                        // only receives UnexpectedError.
                        response.body().close();
                        notifyUnexpectedError(callback);
                    } else {
                        deliverResponse(response, callback);
                    }
                }
            }
        });
    }

    /**
     * Runs on the handler thread. A content length of 0 or below, including -1 for an unknown
     * length, becomes ResponeNull; otherwise download starts the AsyncTask, which needs the main
     * thread. An IOException from download, thrown when no file path is given, is only printed and
     * the callback gets no call.
     */
    private void deliverResponse(final Response response, final DownloadCallback callback) {
        //切换主线程
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (response.body().contentLength() <= 0) {
                        callback.onError(AppError.ResponeNull);
                    } else {
                        callback.download(response);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Maps the OkHttp exception to an AppError. Timeout, refused connection and unresolved host
     * each have their own code, and anything else becomes Failed.
     */
    private void deliverFailure(final Exception e, final DownloadCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (e instanceof SocketTimeoutException) {
                    callback.onError(AppError.SocketTimeout);
                } else if (e instanceof ConnectException) {
                    callback.onError(AppError.ConnectFailed);
                } else if (e instanceof UnknownHostException) {
                    callback.onError(AppError.UnknownHost);
                } else {
                    callback.onError(AppError.Failed);
                }
            }
        });
    }

    /**
     * Public entry point; requestMap may be null, which turns the call into a GET.
     */
    public void postForDownload(final String url, Map<String, String> requestMap, final DownloadCallback callback) {
        execute(buildRequest(url, requestMap), callback);
    }
}
