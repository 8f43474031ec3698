package com.taldatec.merchant.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Notice count with a list; Notice is a non-static inner class whose id is a long.
 */
public class NoticeListData {
    public int count;
    public List<Notice> noticeList;

    public class Notice implements Serializable {
        public String title;
        public String addTime;
        public long id;
    }
}
