/*
 * Sends asynchronous HTTP POSTs through one shared OkHttp client. JSON posts get replies decrypted
 * with DataCipher, and multipart forms get replies passed on as plain text. Each public method
 * builds a Request, and enqueue records the Call and hands it to OkHttp. OkHttp's callback runs on
 * a worker thread, reads the body there, then posts the outcome through the Handler to
 * SimpleCallback.onError or handleResponse. Because that Handler is created in the constructor,
 * every result arrives on the thread that first called getInstance.
 */
package com.taldatec.merchant.http;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.taldatec.merchant.crypto.DataCipher;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.FileNameMap;
import java.net.SocketTimeoutException;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HttpManager2 {
    private OkHttpClient client;
    private Handler handler;
    private static HttpManager2 instance;
    private List<Call> calls = new ArrayList<>();

    private HttpManager2() {
        client = new OkHttpClient();
        // Connects and reads give up after 15 seconds and writes after 20; an expiry reaches the
        // caller as AppError.SocketTimeout through notifyFailure.
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setWriteTimeout(20 , TimeUnit.SECONDS);
        client.setReadTimeout(15 , TimeUnit.SECONDS);
        // A no-argument Handler binds to the calling thread's Looper, so the first getInstance
        // call must come from a thread that has one, normally the main thread, and all callbacks
        // later run there.
        handler = new Handler();
    }

    /**
     * Synchronized so that two threads racing on the first call still create only one client and
     * one Handler.
     */
    public static synchronized HttpManager2 getInstance() {
        if (instance == null) {
            instance = new HttpManager2();
        }
        return instance;
    }


    /**
     * Every Call is appended to calls before OkHttp starts it on its own dispatcher thread.
     */
    private Call enqueue(Request request, Callback callback) {
        Call call = client.newCall(request);
        calls.add(call);
        call.enqueue(callback);
        return call;
    }

    private Request buildJsonRequest(String url, byte[] json) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        return new Request.Builder()
                .url(url)
                .post(body)
                .build();

    }

    /**
     * Text fields become parts first, then one part per file; fileKeys is indexed in step with
     * files, so it needs at least files.length entries. For example, files {a.jpg} with keys
     * {"avatar"} yields a part named avatar with filename a.jpg and the type guessContentType
     * finds for that name.
     */
    private Request buildMultipartRequest(String url, File[] files, String[] fileKeys, List<FormField> fields) {
        fields = nonNullFields(fields);

        MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
        for (FormField field : fields) {
            // A null media type leaves the part without a Content-Type, and OkHttp encodes the
            // string value as UTF-8.
            builder.addPart(
                    Headers.of("Content-Disposition", "form-data; name=\"" + field.name + "\""),
                    RequestBody.create(null, field.value));
        }

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                String fileName = file.getName();
                RequestBody fileBody = RequestBody.create(MediaType.parse(guessContentType(fileName)), file);
                builder.addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"" + fileKeys[i] + "\"; filename=\"" + fileName + "\""),
                        fileBody);
            }
        }

        RequestBody body = builder.build();
        return new Request.Builder()
                .url(url)
                .post(body)
                .build();
    }

    private String guessContentType(String fileName) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        // The platform's file-name map looks the type up by extension; a name it does not know,
        // such as report.xyz, falls back to application/octet-stream.
        String contentType = fileNameMap.getContentTypeFor(fileName);
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        return contentType;
    }


    private List<FormField> nonNullFields(List<FormField> fields) {
        if (fields == null) {
            return new ArrayList<>();
        }
        return fields;
    }

    /**
     * Used for any HTTP status outside 200 to 299; the error is posted so it reaches the callback
     * on the Handler's thread.
     */
    private <T> void notifyUnexpectedError(final SimpleCallback<T> callback) {
        this.handler.post(new Runnable() {
            public void run() {
                callback.onError(AppError.UnexpectedError);
            }
        });
    }

    /**
     * Path used by postMultipart: unlike postJson, the reply body is passed on as received,
     * without decryption.
     */
    private <T> void executeRequest(Request request, final SimpleCallback<T> callback) {
        enqueue(request, new Callback() {

            public void onFailure(Request request, IOException e) {
                Log.e("T-mer", "onFailure");
                if (callback != null) {
                    notifyFailure(e, callback);
                }
            }

            public void onResponse(Response response) throws IOException {
                Log.e("T-mer", "onResponse");
                if (callback != null) {
                    if (!response.isSuccessful()) {
                        Log.e("T-mer", "onResponse-1");
                        notifyUnexpectedError(callback);
                    } else {
                        Log.e("T-mer", "onResponse-2");
                        // The body is read here on OkHttp's worker thread, since reading is
                        // blocking I/O, and it must be read before the close below.
                        String body = response.body().string();
                        Log.e("T-mer", body);
                        notifyResponse(body, callback);
                    }
                }
                // Closed on every branch, including a null callback or an error status, so the
                // connection goes back to the client.
                response.body().close();
            }
        });
    }

    /**
     * Maps the network exception to an AppError: timeouts, refused connections and unresolved
     * hosts each get their own code, and any other IOException becomes AppError.Failed.
     */
    private <T> void notifyFailure(final Exception e, final SimpleCallback<T> callback) {
        this.handler.post(new Runnable() {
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


    private <T> void notifyResponse(final String response, final SimpleCallback<T> callback) {
        this.handler.post(new Runnable() {
            public void run() {
                // Null or empty text is reported as AppError.ResponeNull rather than handed to
                // handleResponse.
                if (TextUtils.isEmpty(response)) {
                    callback.onError(AppError.ResponeNull);
                } else {
                    callback.handleResponse(response);
                }
            }
        });
    }


    /**
     * The json bytes are sent as given, while the reply is treated as ciphertext and decrypted
     * before delivery.
     */
    public <T> void postJson(String url, byte[] json, final SimpleCallback<T> callback) {
        Request request = null;
        try {
            request = buildJsonRequest(url, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        enqueue(request, new Callback() {

            public void onFailure(Request request, IOException e) {
                if (callback != null) {
                    notifyFailure(e, callback);
                }
            }

            public void onResponse(Response response) throws IOException {
                if (callback != null) {
                    if (!response.isSuccessful()) {
                        notifyUnexpectedError(callback);
                    } else {
                        DataCipher dataCipher = DataCipher.getInstance();
                        byte[] encrypted = response.body().bytes();
                        // Stays null if decrypt throws, so a reply that cannot be decrypted
                        // reaches the callback as AppError.ResponeNull via notifyResponse.
                        String decrypted = null;
                        try {
                            decrypted = dataCipher.decrypt(encrypted);
                            Log.e("解密数据", decrypted);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        notifyResponse(decrypted, callback);
                    }
                }
                response.body().close();
            }
        });
    }


    public <T> void postMultipart(String url, File[] files, String[] fileKeys, List<FormField> formFields, final SimpleCallback<T> callback) {
        Request request = buildMultipartRequest(url, files, fileKeys, formFields);
        executeRequest(request, callback);
    }

    /**
     * Name and value of one text part; name is placed inside the Content-Disposition quotes as is.
     */
    public static class FormField {
        public String name;
        public String value;

        public FormField() {
        }

        public FormField(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

}
