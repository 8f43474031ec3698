package com.taldatec.merchant.http;

/**
 * Used for app request, note that T is the encapsulation of AppResponse
 */

public class SimpleCallback<T> extends JsonCallback<T> {

    /**
     * Empty handlers, so subclasses override only the ones they need.
     */
    @Override
    public void onSuccess(T response) {

    }

    @Override
    public void onError(AppError error) {

    }
}
