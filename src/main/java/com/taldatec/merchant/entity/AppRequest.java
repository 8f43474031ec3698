/*
 * Request envelope that holds an api name, an optional token, a data map and a version that every
 * constructor presets to 0.0.1. toString flattens these into a key=value string joined with
 * ampersands, with the data map rendered as JSON.
 */
package com.taldatec.merchant.entity;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

public class AppRequest {
    private String version;
    private String api;
    private Map data;
    private String token;

    /**
     * Gives the same result as the constructor that takes the token last; only the parameter order
     * differs.
     */
    public AppRequest(String api, String token, Map data) {
        version = "0.0.1";
        this.data = data;
        this.api = api;
        this.token = token;
    }

    /**
     * Leaves token null, so toString leaves the token pair out.
     */
    public AppRequest(String api, Map data) {
        version = "0.0.1";
        this.data = data;
        this.api = api;
    }

    public AppRequest(String api, Map data, String token) {
        version = "0.0.1";
        this.data = data;
        this.api = api;
        this.token = token;
    }

    public String getApi() {
        return api;
    }

    public Map getData() {
        return data;
    }

    public String getToken() {
        return token;
    }

    public String getVersion() {
        return version;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public void setData(Map data) {
        this.data = data;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        // For example, api login, token t and data {a=1} give
        // api=login&token=t&data={"a":1}&version=0.0.1; no value is URL-encoded.
        String dataPair = new JSONObject(data).toString();

        StringBuffer sb = new StringBuffer();
        // An empty token is handled like a null one.
        if (!TextUtils.isEmpty(token)) {
            sb.append("api=" + api + "&").append("token=" + token + "&").append("data=" + dataPair + "&").append("version=" + version);
        } else {
            sb.append("api=" + api + "&").append("data=" + dataPair + "&").append("version=" + version);
        }
        return sb.toString();
    }

}
