package com.taldatec.merchant.entity;

import java.io.Serializable;

/**
 * Serializable class with no fields, so its instances carry no data.
 */
public class Area implements Serializable {
}
