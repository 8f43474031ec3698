/*
 * Login credentials: account is written under key b, password under key a.
 */
package com.taldatec.merchant.push.model.envelope.payload;

import com.google.gson.annotations.SerializedName;

public class LoginPayload extends Payload {
    @SerializedName("b")
    public String account;
    @SerializedName("a")
    public String password;
}
