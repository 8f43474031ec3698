/*
 * Incoming frame: unlike Envelope, type is read from key b and the body from key a.
 */
package com.taldatec.merchant.push.model.frame;

import com.google.gson.annotations.SerializedName;
import com.taldatec.merchant.push.model.frame.body.PushBody;

public class PushMessage {
    @SerializedName("b")
    public int type;
    @SerializedName("a")
    public PushBody body;
}
