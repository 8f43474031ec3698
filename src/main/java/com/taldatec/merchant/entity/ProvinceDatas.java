package com.taldatec.merchant.entity;

import java.io.Serializable;
import java.util.List;

/**
 * List of provinces as code and name pairs; Province is a static nested class.
 */
public class ProvinceDatas {
    public List<Province> items;
    public static class Province implements Serializable{
        public String provinceCode;
        public String provinceName;
    }
}
