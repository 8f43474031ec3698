package com.taldatec.merchant.entity;

/**
 * Two string fields; valid is text, not a boolean.
 */
public class BindDevice {
    public String authId;
    public String valid;
}
