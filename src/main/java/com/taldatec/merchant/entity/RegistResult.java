package com.taldatec.merchant.entity;

/**
 * Holds a single password string.
 */
public class RegistResult {
    public String password;
}
