/*
 * Holds the session's LoginResult and BalanceInfoData in one process-wide instance. Each non-null
 * value is mirrored to a file through ObjectFileStore and read back from that file when the
 * in-memory field is empty. setContext must run before any read or write, because the stored
 * Context is passed to every file call.
 */
package com.taldatec.merchant.api;

import android.content.Context;

import com.taldatec.merchant.entity.BalanceInfoData;
import com.taldatec.merchant.entity.LoginResult;
import com.taldatec.merchant.utils.ObjectFileStore;

public class SessionStore {
    private static SessionStore instance = null;

    private SessionStore() {}

    /**
     * Synchronized, so concurrent first calls cannot create two instances.
     */
    public synchronized static SessionStore getInstance() {
        if (instance == null) {
            instance = new SessionStore();
        }

        return instance;
    }

    private Context context;

    private LoginResult loginResult;
    private BalanceInfoData balanceInfo;

    public void setContext(Context c) {
        context = c;
    }

    public void setBalanceInfo(BalanceInfoData balanceInfo) {
        // A null argument clears only the field and leaves the file as it was, so the next getter
        // reloads the last saved object.
        if (balanceInfo != null) {
            ObjectFileStore.writeObject(context, balanceInfo, "balance_info");
        }
        this.balanceInfo = balanceInfo;
    }

    public void setLoginResult(LoginResult loginResult) {
        if (loginResult != null) {
            ObjectFileStore.writeObject(context, loginResult, "login_result");
        }
        this.loginResult = loginResult;
    }

    public BalanceInfoData getBalanceInfo() {
        if (balanceInfo == null) {
            balanceInfo = (BalanceInfoData) ObjectFileStore.readObject(context, "balance_info");
        }
        return balanceInfo;
    }

    public LoginResult getLoginResult() {
            if (loginResult == null) {
                loginResult = (LoginResult) ObjectFileStore.readObject(context, "login_result");
            }
        return loginResult;
    }
}
