/*
 * Adds text under key a to the ids inherited under key b.
 */
package com.taldatec.merchant.push.model.envelope.payload;

import com.google.gson.annotations.SerializedName;

public class TextPayload extends ListPayload{
    @SerializedName("a")
    public String text;
}
