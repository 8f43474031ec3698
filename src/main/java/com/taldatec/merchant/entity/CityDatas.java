package com.taldatec.merchant.entity;

import java.io.Serializable;
import java.util.List;

/**
 * List of cities as code and name pairs; City is static, so it stands alone.
 */
public class CityDatas {
    public List<City> items;
    public static class City implements Serializable{
        public String cityCode;
        public String cityName;
    }
}
