/*
 * Stand-in for the merchant server, which can't be had: the actions MerchantApi sends, each
 * answering with the fields of the entity its caller's SimpleCallback<AppResponse<X>> names.
 * 200 is success, 400 a refusal with a Chinese desc, 600 a token that is no live session.
 */
package com.taldatec.merchant.stub;

import com.taldatec.merchant.entity.AppResponse;
import com.taldatec.merchant.stub.StubData.Account;
import com.taldatec.merchant.stub.StubData.Dym;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static com.taldatec.merchant.stub.StubData.map;
import static com.taldatec.merchant.stub.StubData.money;

/**
 * call() holds the StubData lock for the whole request and resolves the token to a session
 * account. It answers 600 when a token is given but unknown, or when none is given for an api
 * outside OPEN, and otherwise dispatches by api name. Any Refusal becomes the response's code and
 * desc; success is 200 with the action's map as data. A transfer moves the amount from usable to
 * frozen and waits as a pending record of type 1. review either cancels it (status "2" returns the
 * funds) or issues a six-digit dynamic code, as a withdrawal does. smsConfirm with that code
 * completes the transfer or withdrawal and adds a notice. Daily limits sum today's non-cancelled
 * records of type 1 (transfers) or 2 (withdrawals). Listings pass through page(), where page
 * numbers and sizes below 1 become 1 and unparsable ones default to 1 and 10; for example, page 3
 * of size 10 over 25 items returns items 20 to 24.
 */
class StubActions {
    static final BigDecimal MIN_SETT = new BigDecimal("1.00");
    static final BigDecimal DAY_WITHDRAW = new BigDecimal("50000.00");
    static final BigDecimal DAY_TRANSFER = new BigDecimal("200000.00");
    static final int DAY_WITHDRAW_TIMES = 5;
    /** 不需要登录的接口 (MerchantApi 里 sendSigned(..., null) 的那些) */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("MBP_MAPP_LOGIN", "MBP_MAPP_GET_VERIFY_CODE",
            "MBP_MAPP_FIND_LOGIN_PASSWORD", "MBP_MAPP_FIND_TEMP_MERCH_INFO", "MBP_MAPP_FIND_BANK_CODE",
            "MBP_MAPP_REGISTER_TEMP_MERCH", "MBP_MAPP_FIND_DISTRICT_INFO", "MBP_MAPP_FIND_CITY_BANK"));

    private final StubData d;

    StubActions(StubData d) {
        this.d = d;
    }

    static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    private static Refusal no(String desc) {
        return new Refusal(400, desc);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    AppResponse<Object> call(String api, String token, Map<String, String> p) {
        AppResponse<Object> r = new AppResponse<>();
        synchronized (d) {
            try {
                Account a = token == null ? null : d.sessions.get(token);
                if (a == null && (token != null || !OPEN.contains(api))) {
                    throw new Refusal(600, "登录已失效，请重新登录");
                }
                r.data = action(api, a, token, p);
                r.code = 200;
                r.desc = "成功";
            } catch (Refusal e) {
                r.code = e.code;
                r.desc = e.getMessage();
            }
        }
        return r;
    }

    private Object action(String api, Account a, String token, Map<String, String> p) {
        switch (api) {
            case "MBP_MAPP_LOGIN": return login(p);
            case "MBP_MAPP_AUTH_DEVICE": return authDevice(a, p);
            case "MBP_DEVICE_ACCESS": return map("uri", "/auth/device/" + token);
            case "MBP_SECURITY_ACCESS": return map("uri", "/auth/security/" + token);
            case "MBP_P_VERSION_CHECK": return version(p);
            case "MBP_MAPP_GET_VERIFY_CODE": return verifyCode(a, p);
            case "MBP_MAPP_MODIFY_LOGIN_PASSWORD": return modifyPassword(a, p);
            case "MBP_MAPP_FIND_LOGIN_PASSWORD": return findPassword(p);
            case "MBP_MAPP_GET_ACCOUNT_INFO": return accountInfo(a);
            case "MBP_MAPP_GET_BUSINESS_TIP": return businessTip(a, p);
            case "MOBO_PLUS_QUERY_BALANCE": return map("amt", money(a.usable.add(a.frozen)), "usableAmt", money(a.usable),
                    "freezeAmt", money(a.frozen), "minSettLimit", money(MIN_SETT));
            case "MBP_MAPP_APPLY_TRANSFER": return applyTransfer(a, p);
            case "MBP_MAPP_GET_TRANSFER_APPLY_LIST": return transferList(a, p);
            case "MBP_MAPP_TRANSFER_REVIEW": return review(a, p);
            case "MBP_MAPP_APPLY_DEPOSIT": return deposit(a, p);
            case "MBP_MAPP_SMS_CONFIRM": return smsConfirm(a, p);
            case "MBP_MAPP_QUERY_SETT": return querySett(a, p);
            case "MBP_MAPP_QUERY_ORDER": return queryOrder(a, p);
            case "MBP_MAPP_GET_NOTICE_LIST": return notices(a, p);
            case "MBP_MAPP_GET_NOTICE_DETAIL": return noticeDetail(a, p);
            case "MBP_MAPP_GET_CONTACTS": return page(a.contacts, "1", p.get("pageSize"), "contacts");
            case "MBP_MAPP_ADD_OR_UPDATE_CONTACT": return saveContact(a, p);
            case "MBP_MAPP_DELETE_CONTACT": return deleteContact(a, p);
            case "MBP_MAPP_FIND_BANK_CODE": return map("bankList", d.banks, "items", d.banks);
            case "MBP_MAPP_FIND_DISTRICT_INFO": return district(p);
            case "MBP_MAPP_FIND_CITY_BANK": return map("items", d.branches(p.get("cityCode"), p.get("bankTypeCode")));
            case "MBP_MAPP_FIND_TEMP_MERCH_INFO": return tempInfo(p);
            case "MBP_MAPP_REGISTER_TEMP_MERCH": return register(p);
            default: throw no("未知接口 " + api);
        }
    }

    private Object login(Map<String, String> p) {
        Account a = d.accounts.get(p.get("loginId"));
        if (a == null || !a.password.equals(p.get("password"))) {
            throw no("登录账户或密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        d.sessions.put(token, a);
        return map("loginId", a.loginId, "platformId", a.platformId, "operId", a.name, "auths", a.auths,
                "token", token, "isFirstLogin", a.firstLogin, "bankName", a.bankName, "accNo", a.accNo,
                "mobile", a.mobile, "bankNum", a.bankNum, "bankCode", a.bankCode,
                "bankIcon", d.bank(a.bankCode).get("logo"), "bankAccNo", a.bankAccNo, "bankAccName", a.bankAccName);
    }

    private Object authDevice(Account a, Map<String, String> p) {
        String dev = p.get("deviceId");
        if (empty(dev)) {
            throw no("设备号为空");
        }
        if (!a.devices.contains(dev)) {
            a.devices.add(dev);
        }
        return map("authId", a.loginId + "-" + (a.devices.indexOf(dev) + 1), "valid", "1");
    }

    private Object version(Map<String, String> p) {
        int ver;
        try {
            ver = Integer.parseInt(p.get("verNo"));
        } catch (NumberFormatException e) {
            ver = 0;
        }
        return map("needUpdate", d.latestVersion > ver ? 1 : 0, "type", 2, "verNo", String.valueOf(d.latestVersion),
                "sysVerNo", p.get("deviceOs"), "verDesc", "发现新版本 " + d.latestVersion + "，请升级后使用。",
                "appUrl", d.base + "/download/app.apk", "forceFlag", d.forceUpdate ? 1 : 2);
    }

    private Object verifyCode(Account a, Map<String, String> p) {
        Account acc = a != null ? a : d.accounts.get(p.get("loginId"));
        if (acc == null) {
            throw no("账户不存在");
        }
        if (!acc.mobile.equals(p.get("mobile"))) {
            throw no("手机号与账户预留手机号不符");
        }
        String sendId = d.next("V");
        d.lastCode = d.digits(6);
        d.codes.put(sendId, new String[]{acc.loginId, acc.mobile, d.lastCode});
        return map("sendId", sendId);
    }

    private void checkCode(Account acc, String sendId, String code) {
        String[] c = sendId == null ? null : d.codes.get(sendId);
        if (c == null || !c[0].equals(acc.loginId)) {
            throw no("请先获取短信验证码");
        }
        if (!c[2].equals(code)) {
            throw no("短信验证码错误");
        }
        d.codes.remove(sendId);
    }

    private Object modifyPassword(Account a, Map<String, String> p) {
        if (!a.password.equals(p.get("password"))) {
            throw no("原密码错误");
        }
        if (empty(p.get("newPassword"))) {
            throw no("新密码不能为空");
        }
        checkCode(a, p.get("sendId"), p.get("activeCode"));
        a.password = p.get("newPassword");
        a.firstLogin = false;
        return map();
    }

    private Object findPassword(Map<String, String> p) {
        Account a = d.accounts.get(p.get("loginId"));
        if (a == null) {
            throw no("账户不存在");
        }
        if (empty(p.get("newPassword"))) {
            throw no("新密码不能为空");
        }
        checkCode(a, p.get("sendId"), p.get("activeCode"));
        a.password = p.get("newPassword");
        return map();
    }

    private Object accountInfo(Account a) {
        List<Object> services = new ArrayList<>();
        String[][] sv = {{"1001", "网银支付"}, {"1002", "快捷支付"}, {"1003", "微信支付"}, {"1004", "支付宝支付"}};
        for (String[] s : sv) {
            services.add(map("icon", d.base + "/icon/S" + s[0] + ".png", "code", s[0], "name", s[1], "enable", true));
        }
        services.addAll(d.moreServices);
        List<Object> configs = new ArrayList<>();
        configs.add(map("paramId", "SETT_RATE", "paramName", "结算费率", "paramValue", "0.60", "remark", "%"));
        configs.add(map("paramId", "SETT_CYCLE", "paramName", "结算周期", "paramValue", a.openT0 ? "T+0" : "T+1", "remark", ""));
        configs.add(map("paramId", "MIN_SETT", "paramName", "最低提现金额", "paramValue", money(MIN_SETT), "remark", "元"));
        configs.add(map("paramId", "DAY_LIMIT", "paramName", "单日提现限额", "paramValue", money(DAY_WITHDRAW), "remark", "元"));
        return map("merchId", a.merchId, "iconUrl", d.base + "/icon/" + a.accNo + ".png", "name", a.shortName,
                "shortName", a.shortName, "platformId", a.platformId, "loginId", a.loginId, "bankName", a.bankName,
                "accNo", a.accNo, "mobileNo", a.mobile, "bankCode", a.bankCode, "bankAccNo", a.bankAccNo,
                "bankAccName", a.bankAccName, "status", 1, "payQrUrl", d.base + "/pay/" + a.accNo,
                "isHolidaySett", a.holidaySett, "isOpenT0", a.openT0, "openServices", services, "configs", configs);
    }

    /** 今天的某类结算记录 (撤销的不算) */
    private List<Map<String, Object>> today(Account a, int type) {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> s : a.setts) {
            if (s.get("type").equals(type) && !s.get("status").equals(2) && ((String) s.get("applyTime")).startsWith(day)) {
                list.add(s);
            }
        }
        return list;
    }

    private static BigDecimal sum(List<Map<String, Object>> list, String key) {
        BigDecimal t = BigDecimal.ZERO;
        for (Map<String, Object> m : list) {
            t = t.add(new BigDecimal((String) m.get(key)));
        }
        return t;
    }

    private Object businessTip(Account a, Map<String, String> p) {
        List<String> tips = new ArrayList<>();
        BigDecimal rest;
        int restNum;
        if ("1".equals(p.get("type"))) {
            List<Map<String, Object>> done = today(a, 2);
            rest = DAY_WITHDRAW.subtract(sum(done, "settAmt"));
            restNum = DAY_WITHDRAW_TIMES - done.size();
            tips.add("单日提现限额" + money(DAY_WITHDRAW) + "元，今日剩余" + money(rest) + "元");
            tips.add("单日可提现" + DAY_WITHDRAW_TIMES + "次，今日剩余" + restNum + "次");
            tips.add("最低提现金额" + money(MIN_SETT) + "元，提现免手续费");
        } else {
            rest = DAY_TRANSFER.subtract(sum(today(a, 1), "settAmt"));
            restNum = 0;
            for (Map<String, Object> s : a.setts) {
                if (s.get("type").equals(1) && s.get("status").equals(0)) {
                    restNum++;
                }
            }
            tips.add("单日转账限额" + money(DAY_TRANSFER) + "元，今日剩余" + money(rest) + "元");
            tips.add("待审核转账" + restNum + "笔");
            tips.add("审核通过后款项转入收款账户，撤销后退回可用余额");
        }
        return map("tips", tips, "restAmt", money(rest), "restNum", restNum);
    }

    private static BigDecimal amount(String s) {
        try {
            BigDecimal v = new BigDecimal(s.trim());
            if (v.signum() > 0 && v.stripTrailingZeros().scale() <= 2) {
                return v;
            }
        } catch (RuntimeException e) {
            // falls through to the refusal
        }
        throw no("金额格式错误");
    }

    private Object applyTransfer(Account a, Map<String, String> p) {
        BigDecimal amt = amount(p.get("amt"));
        if (empty(p.get("bankAccNo")) || empty(p.get("bankAccName"))) {
            throw no("收款账户信息不完整");
        }
        if (amt.compareTo(a.usable) > 0) {
            throw no("可用余额不足");
        }
        if (amt.compareTo(DAY_TRANSFER.subtract(sum(today(a, 1), "settAmt"))) > 0) {
            throw no("超出单日转账限额");
        }
        String summary = empty(p.get("tradeSummary")) ? null
                : new String(Base64.getMimeDecoder().decode(p.get("tradeSummary")), StandardCharsets.UTF_8);
        a.usable = a.usable.subtract(amt);
        a.frozen = a.frozen.add(amt);
        Map<String, Object> s = d.transfer(a, amt, new HashMap<String, Object>(p), summary,
                empty(p.get("merchOper")) ? a.name : p.get("merchOper"), new Date());
        return map("accDate", new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()), "batchNo", s.get("batchNo"));
    }

    private void checkReviewer(Account a) {
        if (!a.auths.contains(1003)) {
            throw no("无转账审核权限");
        }
    }

    private Map<String, Object> pendingTransfer(Account a, String id) {
        for (Map<String, Object> s : a.setts) {
            if (s.get("id").equals(id) && s.get("type").equals(1) && s.get("status").equals(0)) {
                return s;
            }
        }
        throw no("转账申请不存在或已处理");
    }

    private Object transferList(Account a, Map<String, String> p) {
        checkReviewer(a);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> s : a.setts) {
            if (s.get("type").equals(1) && s.get("status").equals(0)) {
                list.add(s);
            }
        }
        return page(list, p.get("currentPage"), p.get("pageSize"), "settList");
    }

    private Object review(Account a, Map<String, String> p) {
        checkReviewer(a);
        Map<String, Object> s = pendingTransfer(a, p.get("id"));
        BigDecimal amt = new BigDecimal((String) s.get("settAmt"));
        if ("2".equals(p.get("status"))) {
            a.frozen = a.frozen.subtract(amt);
            a.usable = a.usable.add(amt);
            d.finish(a, s, 2, empty(p.get("operId")) ? a.name : p.get("operId"));
            return map();
        }
        Dym y = new Dym();
        y.loginId = a.loginId;
        y.settId = (String) s.get("id");
        y.amt = amt;
        return dym(y);
    }

    private Object dym(Dym y) {
        y.code = d.digits(6);
        d.lastCode = y.code;
        String dymNo = d.next("D");
        d.dyms.put(dymNo, y);
        return map("dymNo", dymNo);
    }

    private Object deposit(Account a, Map<String, String> p) {
        BigDecimal amt = amount(p.get("amt"));
        List<Map<String, Object>> done = today(a, 2);
        if (amt.compareTo(MIN_SETT) < 0) {
            throw no("提现金额不能低于" + money(MIN_SETT) + "元");
        }
        if (amt.compareTo(a.usable) > 0) {
            throw no("可用余额不足");
        }
        if (done.size() >= DAY_WITHDRAW_TIMES) {
            throw no("今日提现次数已用完");
        }
        if (amt.compareTo(DAY_WITHDRAW.subtract(sum(done, "settAmt"))) > 0) {
            throw no("超出单日提现限额");
        }
        Dym y = new Dym();
        y.loginId = a.loginId;
        y.amt = amt;
        return dym(y);
    }

    private Object smsConfirm(Account a, Map<String, String> p) {
        Dym y = d.dyms.get(p.get("dymNo"));
        if (y == null || !y.loginId.equals(a.loginId)) {
            throw no("动态码已失效，请重新获取");
        }
        if (!y.code.equals(p.get("dymPassword"))) {
            throw no("短信验证码错误");
        }
        String oper = empty(p.get("operId")) ? a.name : p.get("operId");
        if (y.settId != null) {
            Map<String, Object> s = pendingTransfer(a, y.settId);
            d.dyms.remove(p.get("dymNo"));
            a.frozen = a.frozen.subtract(y.amt);
            d.finish(a, s, 1, oper);
            d.notice(a.loginId, 0, "转账成功", "转账 " + money(y.amt) + " 元至 " + s.get("bankAccName") + " 已完成。", 0);
        } else {
            if (y.amt.compareTo(a.usable) > 0) {
                throw no("可用余额不足");
            }
            d.dyms.remove(p.get("dymNo"));
            a.usable = a.usable.subtract(y.amt);
            d.settle(a, y.amt, oper, new Date());
            d.notice(a.loginId, 0, "提现成功", "提现 " + money(y.amt) + " 元至尾号 "
                    + a.bankAccNo.substring(a.bankAccNo.length() - 4) + " 的银行卡已完成。", 0);
        }
        return map();
    }

    /** time 在 [start, end] 内; 两端可为 yyyy-MM-dd 或 yyyyMMddHHmm 等, 缺的位补齐 */
    private static boolean inRange(String time, String start, String end) {
        String t = time.replaceAll("\\D", "");
        String s = start == null ? "" : start.replaceAll("\\D", "");
        String e = end == null ? "" : end.replaceAll("\\D", "");
        while (s.length() < 14) {
            s += "0";
        }
        while (!e.isEmpty() && e.length() < 14) {
            e += "9";
        }
        return t.compareTo(s) >= 0 && (e.isEmpty() || t.compareTo(e) <= 0);
    }

    private static int number(String s, int def) {
        try {
            return Math.max(1, Integer.parseInt(s));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static Map<String, Object> page(List<Map<String, Object>> all, String currentPage, String pageSize, String key) {
        int c = number(currentPage, 1), s = number(pageSize, 10);
        int from = (int) Math.min((long) (c - 1) * s, all.size()), to = Math.min(from + s, all.size());
        return map("totalNum", all.size(), "currentPage", c, "pageSize", s, key, new ArrayList<>(all.subList(from, to)));
    }

    private Object querySett(Account a, Map<String, String> p) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> s : a.setts) {
            if (String.valueOf(s.get("type")).equals(p.get("qtype"))
                    && inRange((String) s.get("applyTime"), p.get("startDate"), p.get("endDate"))) {
                list.add(s);
            }
        }
        return page(list, p.get("currentPage"), p.get("pageSize"), "settList");
    }

    private Object queryOrder(Account a, Map<String, String> p) {
        String type = p.get("qtype");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> o : a.orders) {
            if ((empty(type) || "0".equals(type) || type.equals(o.get("tradeType")))
                    && inRange((String) o.get("tradeDate"), p.get("startTime"), p.get("endTime"))) {
                list.add(o);
            }
        }
        Map<String, Object> r = page(list, p.get("currentPage"), p.get("pageSize"), "orderList");
        r.put("totalAmt", money(sum(list, "amt")));
        r.put("totalMerchFee", money(sum(list, "merchFee")));
        return r;
    }

    private List<Map<String, Object>> visibleNotices(Account a) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> n : d.notices) {
            if (n.get("loginId") == null || n.get("loginId").equals(a.loginId)) {
                list.add(n);
            }
        }
        return list;
    }

    private Object notices(Account a, Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> n : visibleNotices(a)) {
            if (empty(p.get("type")) || n.get("type").equals(p.get("type"))) {
                list.add(map("title", n.get("title"), "addTime", n.get("addTime"), "id", n.get("id")));
            }
        }
        return map("count", list.size(), "noticeList", list);
    }

    private Object noticeDetail(Account a, Map<String, String> p) {
        for (Map<String, Object> n : visibleNotices(a)) {
            if (String.valueOf(n.get("id")).equals(p.get("noticeId"))) {
                return map("url", d.base + "/notice/" + n.get("id"));
            }
        }
        throw no("公告不存在");
    }

    private Object saveContact(Account a, Map<String, String> p) {
        String id = p.get("contactId"), bankAccNo = p.get("bankAccNo");
        if (empty(bankAccNo) || empty(p.get("bankAccName"))) {
            throw no("请填写收款账户与户名");
        }
        Map<String, Object> c = empty(id) ? null : d.contact(a, id);
        if (!empty(id) && c == null) {
            throw no("联系人不存在");
        }
        for (Map<String, Object> other : a.contacts) {
            if (other != c && bankAccNo.equals(other.get("bankAccNo"))) {
                throw no("该账户已在常用联系人中");
            }
        }
        if (c == null) {
            c = d.contact(a, null);
            a.contacts.add(0, c);
        }
        for (String k : new String[]{"bankAccName", "bankAccNo", "bankNum", "bankName", "bankCode", "remark",
                "bankTypeCode", "idCardNo", "accType", "provinceCode", "provinceName", "cityCode", "cityName"}) {
            c.put(k, p.get(k));
        }
        c.put("name", p.get("bankAccName"));
        d.fillBank(c);
        return map();
    }

    private Object deleteContact(Account a, Map<String, String> p) {
        Map<String, Object> c = d.contact(a, p.get("contactId"));
        if (c == null) {
            throw no("联系人不存在");
        }
        a.contacts.remove(c);
        return map();
    }

    private Object district(Map<String, String> p) {
        List<Object> items = new ArrayList<>();
        if ("0".equals(p.get("districtType"))) {
            for (Map.Entry<String, String> e : d.provinces.entrySet()) {
                items.add(map("provinceCode", e.getKey(), "provinceName", e.getValue()));
            }
        } else {
            if (!d.provinces.containsKey(p.get("provinceCode"))) {
                throw no("省份不存在");
            }
            for (Map.Entry<String, String[]> e : d.cities.entrySet()) {
                if (e.getValue()[0].equals(p.get("provinceCode"))) {
                    items.add(map("cityCode", e.getKey(), "cityName", e.getValue()[1]));
                }
            }
        }
        return map("items", items);
    }

    private Object tempInfo(Map<String, String> p) {
        String[] t = d.temps.get(p.get("merchAccNo"));
        if (t == null) {
            throw no("商户账号不存在");
        }
        return map("merchAccNo", p.get("merchAccNo"), "merchPaidCode", t[0], "status", t[1]);
    }

    private Object register(Map<String, String> p) {
        String merchAccNo = p.get("merchAccNo");
        String[] t = merchAccNo == null ? null : d.temps.get(merchAccNo);
        if (t == null) {
            throw no("商户账号不存在");
        }
        if (!t[0].equals(p.get("merchPaidCode"))) {
            throw no("缴费码错误");
        }
        if ("1".equals(t[1])) {
            throw no("该商户已注册");
        }
        for (String k : new String[]{"corporation", "corpIdCard", "corpMobileNo", "bankAccName", "bankAccNo",
                "bankNum", "licenseNo", "merchName"}) {
            if (empty(p.get(k))) {
                throw no("注册资料不完整");
            }
        }
        for (String k : new String[]{"fontIdCardPicFid", "backIdCardPicFid", "licensePicFid", "merchScenePicFid"}) {
            if (p.get(k) == null || !d.uploads.containsKey(p.get(k))) {
                throw no("请先上传证件照片");
            }
        }
        if (d.bank(p.get("bankTypeCode")) == null) {
            throw no("开户银行不存在");
        }
        Account a = d.account(merchAccNo, p.get("corpMobileNo"), p.get("corporation"), p.get("merchName"), merchAccNo,
                (String) d.bank(p.get("bankTypeCode")).get("bankCode"), p.get("bankAccNo"), "0.00", 1001, 1003);
        a.bankNum = p.get("bankNum");
        a.bankAccName = p.get("bankAccName");
        a.password = d.digits(6);
        a.firstLogin = true;
        t[1] = "1";
        d.merchants.put(merchAccNo, new HashMap<>(p));
        return map("password", a.password);
    }
}
