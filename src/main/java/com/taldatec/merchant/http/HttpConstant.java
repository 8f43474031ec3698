/*
 * Holds the server endpoints. A static initializer picks the base, API and upload URLs once, when
 * the class loads, from the environment field, which is Product here. Assigning environment later
 * does not recompute the URLs.
 */
package com.taldatec.merchant.http;

/**
 * 网络常量可随环境切换而更改
 */

public class HttpConstant {

    public enum Environment {
        Product, Uat, Test
    }

    public static Environment environment = Environment.Product;
    public static String apiUrl = "";
    // 推送服务器
    public static String pushHost = "push.merchantpay.example";
    /**
     * The push host and port are set outside the switch, so all environments share them.
     */
    public static int pushPort = 9000;
    public static String baseUrl = "";
    public static String uploadUrl = "";

    static {
        switch (environment) {
            case Product:
                baseUrl = "https://mapi.merchantpay.example";//正式环境
                apiUrl = baseUrl + "/cgi-bin/app_api.cgi";
                uploadUrl = baseUrl + "/cgi-f/upload";
                break;
            case Uat:
                baseUrl = "https://192.168.31.35:7743";//uat环境
                apiUrl = "https://192.168.13.35:7743";
                uploadUrl = apiUrl + "/cgi-f/upload";
                break;
            case Test:
                baseUrl = "https://192.168.31.35:8843";//测试环境
                apiUrl = baseUrl + "/cgi-bin/app_api.cgi";
                uploadUrl = baseUrl + "/cgi-f/upload";
                break;
        }

    }
}
