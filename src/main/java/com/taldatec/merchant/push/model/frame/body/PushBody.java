/*
 * Body of an incoming frame: an int code under a, ids under b, text under c.
 */
package com.taldatec.merchant.push.model.frame.body;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PushBody {
    @SerializedName("c")
    public String text;
    @SerializedName("b")
    public List<Integer> ids;
    @SerializedName("a")
    public int code;
}
