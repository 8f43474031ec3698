/*
 * Generic response envelope holding code, desc, uri and typed data, and printing itself as Gson
 * JSON.
 */
package com.taldatec.merchant.entity;

import com.google.gson.Gson;

/**
 * 接口应答
 */

public class AppResponse<T> {
    public String desc;
    public String uri;
    public int code;
    public T data;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
