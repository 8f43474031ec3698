package com.taldatec.merchant.entity;

/**
 * Time, day and week strings, plus a selection flag that starts as false.
 */
public class OrderTime {
    public String time;
    public String day;
    public String week;

    public boolean selected=false;
}
