/*
 * Delivers either the parsed value through onSuccess or an AppError through onError.
 */
package com.taldatec.merchant.http;

/**
 * 网络结果回调
 */

public interface ResultCallback<T> {

    void onError(AppError error);

    void onSuccess(T response);
}
