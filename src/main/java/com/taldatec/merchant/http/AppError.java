/*
 * Fixed network and API failure codes with their messages, handed to ResultCallback.onError.
 */
package com.taldatec.merchant.http;

/**
 * 网络错误集合，确保message一致
 */

public enum AppError {

    //System error

    Failed(8880, "请求失败"),
    UnexpectedError(8881, "服务器拒绝访问"),
    ResponeNull(8885, "请求数据返回为空"),
    SocketTimeout(8882, "连接服务超时"),
    ConnectFailed(8883, "连接服务失败"),
    UnknownHost(8884, "未知的服务器"),
    DownloadError(10000, "下载失败"),
    /**
     * A single shared constant. JsonCallback overwrites its code and message for each server
     * error, so every holder sees the values of the latest error.
     */
    ApiError(-1, "");

    private int code;
    private String message;

    AppError(int errorCode, String errorMsg) {
        this.message = errorMsg;
        this.code = errorCode;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
