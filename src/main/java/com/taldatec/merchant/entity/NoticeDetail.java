package com.taldatec.merchant.entity;

import java.io.Serializable;

/**
 * 公告详情
 */
public class NoticeDetail implements Serializable{
    /**
     * Carries only the url of the notice detail.
     */
    public String url;
}
