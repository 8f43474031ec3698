package com.taldatec.merchant.entity;

/**
 * Holds a single uri string and nothing else.
 */
public class AuthUri {
    public String uri;
}
