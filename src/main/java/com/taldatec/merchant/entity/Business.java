package com.taldatec.merchant.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable holder for tip strings, a remaining amount as text and a remaining count.
 */
public class Business implements Serializable {

    public List<String> tips;
    public String restAmt;
    public int restNum;
}
