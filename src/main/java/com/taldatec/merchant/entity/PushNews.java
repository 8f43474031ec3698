/*
 * One page of push messages, inheriting totals and paging fields from Page.
 */
package com.taldatec.merchant.entity;

import java.util.List;

/*推送消息*/
public class PushNews extends Page {

    public List<PushMessage> result;

    public class PushMessage {
        public int msgId;
        public String title;
        public String createTime;
    }
}
