/*
 * Keeps a static reference to the running application object, set in onCreate, and hands it to the
 * SessionStore singleton as its context.
 */
package com.taldatec.merchant;

import android.app.Application;

import com.taldatec.merchant.api.SessionStore;

public class MerchantApp extends Application {

    private static MerchantApp instance;

    public static MerchantApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SessionStore.getInstance().setContext(this);
    }
}
