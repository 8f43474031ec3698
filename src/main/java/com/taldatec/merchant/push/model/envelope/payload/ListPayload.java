/*
 * Payload holding a list of integer ids, serialized under key b.
 */
package com.taldatec.merchant.push.model.envelope.payload;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListPayload extends Payload {
    @SerializedName("b")
    public List<Integer> ids;
}
