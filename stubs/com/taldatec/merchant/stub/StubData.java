/*
 * Stand-in for the merchant server, which can't be had: the data it keeps in memory, seeded at
 * start. Every answer of BackendStub is computed from the request and this data.
 */
package com.taldatec.merchant.stub;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

class StubData {
    static final String[] ORDER_TYPES = {"", "网上银行", "非网上银行", "一键支付", "退款", "微信快捷",
            "微信扫码", "支付宝快捷", "支付宝扫码", "转账", "提现"};
    static final String[] CHANNELS = {"", "B2C网银", "POS", "快捷支付", "原路退款", "微信", "微信",
            "支付宝", "支付宝", "代付", "结算"};

    static class Account {
        String loginId, password, mobile, name, shortName, accNo, platformId, merchId;
        String bankCode, bankAccNo, bankAccName, bankNum, bankName;
        boolean firstLogin, openT0, holidaySett = true;
        List<Integer> auths;
        BigDecimal usable, frozen;
        final List<String> devices = new ArrayList<>();
        final List<Map<String, Object>> contacts = new ArrayList<>();
        final List<Map<String, Object>> setts = new ArrayList<>();
        final List<Map<String, Object>> orders = new ArrayList<>();
    }

    /** 待短信确认的操作: settId 为转账审核, null 为提现 */
    static class Dym {
        String loginId, code, settId;
        BigDecimal amt;
    }

    final String base;
    final Random random = new SecureRandom();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Account> sessions = new HashMap<>();
    /** sendId -> loginId, mobile, code */
    final Map<String, String[]> codes = new HashMap<>();
    final Map<String, Dym> dyms = new HashMap<>();
    /** merchAccNo -> paidCode, status (0 待注册, 1 已注册) */
    final Map<String, String[]> temps = new LinkedHashMap<>();
    final Map<String, Map<String, String>> merchants = new LinkedHashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final List<Map<String, Object>> banks = new ArrayList<>();
    final Map<String, String> provinces = new LinkedHashMap<>();
    /** cityCode -> provinceCode, cityName */
    final Map<String, String[]> cities = new LinkedHashMap<>();
    final List<Map<String, Object>> notices = new ArrayList<>();
    /** services the account info lists after the four open ones */
    final List<Map<String, Object>> moreServices = new ArrayList<>();
    String lastCode;
    int latestVersion = 1;
    boolean forceUpdate;
    private int serial;

    StubData(String base) {
        this.base = base;
        String[][] bankRows = {{"ICBC", "中国工商银行", "102"}, {"ABC", "中国农业银行", "103"},
                {"BOC", "中国银行", "104"}, {"CCB", "中国建设银行", "105"}, {"COMM", "交通银行", "301"},
                {"CMB", "招商银行", "308"}};
        for (String[] b : bankRows) {
            banks.add(map("bankCode", b[0], "bankName", b[1], "bankTypeCode", b[2],
                    "logo", base + "/icon/" + b[0] + ".png"));
        }
        String[][] districts = {{"110000", "北京市", "110100", "北京市"}, {"310000", "上海市", "310100", "上海市"},
                {"440000", "广东省", "440100", "广州市", "440300", "深圳市", "440600", "佛山市"},
                {"330000", "浙江省", "330100", "杭州市", "330200", "宁波市"},
                {"320000", "江苏省", "320100", "南京市", "320500", "苏州市"}};
        for (String[] d : districts) {
            provinces.put(d[0], d[1]);
            for (int i = 2; i < d.length; i += 2) {
                cities.put(d[i], new String[]{d[0], d[i + 1]});
            }
        }

        Account a = account("merchant01", "13800000001", "李明", "明记便利店", "88000001", "ICBC",
                "6222020200112233", "10000.00", 1001, 1003);
        account("merchant02", "13800000002", "王芳", "芳芳花店", "88000002", "CCB",
                "6217000010012345678", "2000.00", 1001).firstLogin = true;
        temps.put("88880001", new String[]{"305128", "0"});
        temps.put("88880002", new String[]{"771204", "0"});

        Map<String, Object> c = contact(a, null);
        c.putAll(map("bankAccName", "张伟", "name", "张伟", "bankAccNo", "6228480012345678901",
                "bankCode", "ABC", "bankTypeCode", "103", "accType", "1", "idCardNo", "110101199003074573",
                "provinceCode", "440000", "provinceName", "广东省", "cityCode", "440100", "cityName", "广州市",
                "remark", "供货商"));
        c.put("bankName", branches("440100", "103").get(0).get("bankName"));
        c.put("bankNum", branches("440100", "103").get(0).get("bankNo"));
        fillBank(c);
        a.contacts.add(c);

        // 历史: 已完成的转账、提现, 一笔待审核的转账 (冻结 300.00), 最近 7 天的交易订单
        long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
        Map<String, Object> t = transfer(a, new BigDecimal("1200.00"), c, "货款", a.name, new Date(now - 2 * day));
        finish(a, t, 1, a.name);
        settle(a, new BigDecimal("500.00"), a.name, new Date(now - 3 * day));
        transfer(a, new BigDecimal("300.00"), c, "押金", a.name, new Date(now - day));
        a.usable = a.usable.subtract(new BigDecimal("300.00"));
        a.frozen = new BigDecimal("300.00");
        for (int i = 0; i < 12; i++) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_MONTH, -(i % 7));
            cal.set(Calendar.HOUR_OF_DAY, 9 + (i * 5) % 7);
            cal.set(Calendar.MINUTE, i * 13 % 60);
            Date d = new Date(Math.min(cal.getTimeInMillis(), now));
            order(a, i % 8 + 1, new BigDecimal("88.00").add(new BigDecimal("101.50").multiply(new BigDecimal(i))), d, true);
        }

        notice(null, 1, "系统升级维护通知", "本周六 00:00-06:00 系统升级维护，期间暂停转账与提现。", 3);
        notice(null, 1, "关于调整结算时间的公告", "自下月起，T+1 结算款项于次日 10:00 前到账。", 5);
        notice(null, 1, "节假日结算安排", "节假日期间照常结算，已开通节假日结算的商户无需操作。", 10);
        notice(null, 2, "新商户手续费优惠活动", "活动期间新注册商户前三个月手续费八折。", 2);
        notice("merchant01", 0, "交易提醒", "您有一笔转账申请待审核，金额 300.00 元。", 1);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String money(BigDecimal v) {
        return v.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    static String time(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(d);
    }

    synchronized String next(String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date())
                + String.format(Locale.US, "%04d", ++serial);
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    Account account(String loginId, String mobile, String name, String shortName, String accNo, String bankCode,
                    String bankAccNo, String usable, Integer... auths) {
        Account a = new Account();
        a.loginId = loginId;
        a.password = "123456";
        a.mobile = mobile;
        a.name = name;
        a.shortName = shortName;
        a.accNo = accNo;
        a.platformId = "P" + accNo;
        a.merchId = "M" + accNo;
        a.bankCode = bankCode;
        a.bankName = (String) bank(bankCode).get("bankName");
        a.bankNum = branches("440100", (String) bank(bankCode).get("bankTypeCode")).get(0).get("bankNo").toString();
        a.bankAccNo = bankAccNo;
        a.bankAccName = name;
        a.auths = new ArrayList<>(Arrays.asList(auths));
        a.usable = new BigDecimal(usable);
        a.frozen = new BigDecimal("0.00");
        accounts.put(loginId, a);
        return a;
    }

    /** 按 bankCode 或 bankTypeCode 找总行 */
    Map<String, Object> bank(String code) {
        for (Map<String, Object> b : banks) {
            if (b.get("bankCode").equals(code) || b.get("bankTypeCode").equals(code)) {
                return b;
            }
        }
        return null;
    }

    /** 某银行在某城市的支行, 联行号 = 行别 3 位 + 城市 4 位 + 序号 4 位 + 校验位 */
    List<Map<String, Object>> branches(String cityCode, String bankTypeCode) {
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> b = bank(bankTypeCode);
        String[] city = cities.get(cityCode);
        if (b == null || city == null) {
            return list;
        }
        String[] suffix = {"分行营业部", "中心支行", "高新支行"};
        for (int i = 0; i < suffix.length; i++) {
            String no = b.get("bankTypeCode") + cityCode.substring(0, 4) + String.format(Locale.US, "%04d", i + 1);
            int sum = 0;
            for (char ch : no.toCharArray()) {
                sum += ch - '0';
            }
            list.add(map("bankCode", b.get("bankCode"), "bankName", b.get("bankName") + city[1].replace("市", "") + suffix[i],
                    "bankNo", no + sum % 10, "bankTypeCode", b.get("bankTypeCode"), "logo", b.get("logo")));
        }
        return list;
    }

    Map<String, Object> contact(Account a, String id) {
        if (id != null) {
            for (Map<String, Object> c : a.contacts) {
                if (id.equals(c.get("id"))) {
                    return c;
                }
            }
            return null;
        }
        return map("id", next("C"));
    }

    /** 由 bankCode / bankTypeCode 补上总行名与图标 */
    void fillBank(Map<String, Object> m) {
        Map<String, Object> b = bank((String) m.get("bankCode"));
        if (b == null) {
            b = bank((String) m.get("bankTypeCode"));
        }
        if (b != null) {
            m.put("bankCodeDesc", b.get("bankName"));
            m.put("iconUrl", b.get("logo"));
            m.put("icon", b.get("logo"));
            if (m.get("bankName") == null) {
                m.put("bankName", b.get("bankName"));
            }
        }
    }

    /** 转账申请: 结算记录 (待审核) 与订单 (处理中) */
    Map<String, Object> transfer(Account a, BigDecimal amt, Map<String, Object> payee, String summary, String oper, Date at) {
        Map<String, Object> s = sett(a, 1, amt, oper, at);
        for (String k : new String[]{"bankAccNo", "bankAccName", "bankName", "bankCode", "bankNum", "bankTypeCode",
                "accType", "idCardNo", "provinceCode", "provinceName", "cityCode", "cityName"}) {
            s.put(k, payee.get(k));
        }
        s.put("districtCode", payee.get("cityCode"));
        s.put("districtName", payee.get("cityName"));
        s.put("accTypeDesc", "2".equals(payee.get("accType")) ? "对公账户" : "对私账户");
        s.put("purpose", summary == null || summary.isEmpty() ? "转账付款" : summary);
        s.put("purposeDesc", "转账付款");
        s.put("tradeSummary", summary);
        fillBank(s);
        s.put("status", 0);
        s.put("statusName", "待审核");
        s.put("tradeNo", order(a, 9, amt, at, false).get("orderNo"));
        return s;
    }

    /** 审核结果落到结算记录与订单: 1 完成, 2 撤销 */
    void finish(Account a, Map<String, Object> s, int status, String oper) {
        String now = time(new Date());
        s.put("status", status);
        s.put("statusName", status == 1 ? "已完成" : "已撤销");
        s.put("auditTime", now);
        s.put("auditName", oper);
        s.put("dealTime", now);
        s.put("settDate", now.substring(0, 10));
        if (status == 2) {
            s.put("reason", "商户撤销");
        }
        for (Map<String, Object> o : a.orders) {
            if (o.get("orderNo").equals(s.get("tradeNo"))) {
                o.put("status", status == 1 ? "1" : "3");
                o.put("statusName", status == 1 ? "交易成功" : "已撤销");
                o.put("payDate", now);
            }
        }
    }

    /** 提现: 结算记录 (已完成) 与订单 */
    Map<String, Object> settle(Account a, BigDecimal amt, String oper, Date at) {
        Map<String, Object> s = sett(a, 2, amt, oper, at);
        s.put("bankAccNo", a.bankAccNo);
        s.put("bankAccName", a.bankAccName);
        s.put("bankCode", a.bankCode);
        s.put("bankName", a.bankName);
        s.put("bankNum", a.bankNum);
        fillBank(s);
        s.put("purpose", "提现");
        s.put("purposeDesc", "提现");
        s.put("status", 1);
        s.put("statusName", "已完成");
        s.put("dealTime", time(at));
        s.put("settDate", time(at).substring(0, 10));
        s.put("tradeNo", order(a, 10, amt, at, true).get("orderNo"));
        return s;
    }

    private Map<String, Object> sett(Account a, int type, BigDecimal amt, String oper, Date at) {
        String t = time(at);
        Map<String, Object> s = map("id", next("S"), "type", type, "batchNo", next("B"), "merchTradeNo", next("M"),
                "settAmt", money(amt), "merchFee", "0.00", "applyTime", t, "reqTime", t,
                "applyName", oper, "shortName", a.shortName, "isBakPay", a.openT0 ? "是" : "否",
                "isHolidayPay", a.holidaySett ? "是" : "否");
        a.setts.add(0, s);
        return s;
    }

    Map<String, Object> order(Account a, int type, BigDecimal amt, Date at, boolean done) {
        BigDecimal fee = type >= 9 ? BigDecimal.ZERO : amt.multiply(new BigDecimal("0.006"));
        String t = time(at);
        Map<String, Object> o = map("orderNo", "O" + t.replaceAll("\\D", "") + String.format(Locale.US, "%04d", ++serial),
                "amt", money(amt), "tradeType", String.valueOf(type), "tradeTypeName", ORDER_TYPES[type],
                "channel", CHANNELS[type], "accNo", a.accNo, "platformId", a.platformId, "tradeDate", t,
                "payDate", done ? t : null, "status", done ? "1" : "0", "statusName", done ? "交易成功" : "处理中",
                "returnAmt", type == 4 ? money(amt) : "0.00",
                "merchFee", money(fee));
        a.orders.add(0, o);
        return o;
    }

    void notice(String loginId, int type, String title, String content, int daysAgo) {
        notices.add(0, map("id", (long) notices.size() + 1, "type", String.valueOf(type), "loginId", loginId,
                "title", title, "content", content,
                "addTime", time(new Date(System.currentTimeMillis() - daysAgo * 24L * 3600 * 1000))));
    }
}
