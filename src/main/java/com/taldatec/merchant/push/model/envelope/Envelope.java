/*
 * Outgoing message wrapper: type carries a MessageType code and payload the typed body, serialized
 * with Gson.
 */
package com.taldatec.merchant.push.model.envelope;

import com.google.gson.annotations.SerializedName;
import com.taldatec.merchant.push.model.envelope.payload.Payload;

// JSON keys are the short field names used on the wire.
public class Envelope<T extends Payload> {
    @SerializedName("a")
    public int type;
    @SerializedName("b")
    public T payload;
}
