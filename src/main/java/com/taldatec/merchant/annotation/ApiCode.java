/*
 * Runtime-retained method annotation carrying one integer code, so readers must fetch it by
 * reflection.
 */
package com.taldatec.merchant.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Api返回状态码
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ApiCode {
    int code();
}
