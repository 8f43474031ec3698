/*
 * Writes non-empty messages to the Android log at error level under the tag "Merchant", and drops
 * null or empty content.
 */
package com.taldatec.merchant.utils;

import android.text.TextUtils;
import android.util.Log;

public class Logger {

    public static void logError(String content){
        if(TextUtils.isEmpty(content)){
            return;
        }
        Log.e("Merchant", content);
    }
}
