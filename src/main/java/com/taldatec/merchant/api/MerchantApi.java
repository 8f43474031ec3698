/*
 * Builds one request per server action and turns it into an encrypted byte payload. Each public
 * method fills a fresh string map with that action's fields and passes it to sendSigned, either
 * directly with a null token for calls made without a session, or through sendWithSession, which
 * takes the token from the shared SessionStore. sendSigned signs the sorted fields, wraps action,
 * fields and token in an AppRequest, and encrypts that text with DataCipher. It then puts the
 * RSA-encrypted DataCipher key in front of the encrypted text. Callers get back only the combined
 * bytes.
 */
package com.taldatec.merchant.api;

import android.os.Build;
import android.text.TextUtils;

import com.taldatec.merchant.crypto.DataCipher;
import com.taldatec.merchant.crypto.RsaCipher;
import com.taldatec.merchant.entity.AppRequest;
import com.taldatec.merchant.utils.Base64Utils;
import com.taldatec.merchant.utils.ByteArrayUtil;
import com.taldatec.merchant.utils.DigestUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All methods are static and keep no fields; the shared state they rely on is the SessionStore
 * token and the DataCipher and RsaCipher instances.
 */
public class MerchantApi {
    /**
     * Goes through sendWithSession, so a login result must already be stored in memory or on file.
     * deviceOs is fixed to 2 here, while sendSigned separately adds os=1 to every request.
     */
    public static byte[] checkVersion(String verNo) {
        Map<String,String> params = new HashMap<String,String>();

        params.put("appId", "com.mobaopay.merchant");
        params.put("deviceOs", "2");
        params.put("verNo", verNo);

        return sendWithSession("MBP_P_VERSION_CHECK", params);
    }

    /**
     * Sent with a null token because no session token is used yet. The password is placed in the
     * map as given and is covered by the payload encryption in sendSigned.
     */
    public static byte[] login(String loginId, String password) {
        Map<String,String> params = new HashMap<String,String>();

        params.put("loginId", loginId);
        params.put("password", password);

        return sendSigned("MBP_MAPP_LOGIN", params, null);
    }

    public static byte[] checkDeviceAccess(String loginId) {
        Map<String,String> params = new HashMap<String, String>();

        params.put("loginId", loginId);

        return  sendWithSession("MBP_DEVICE_ACCESS", params);
    }

    public static byte[] smsConfirm(String loginId, String dymNo, String dymPassword, String accNo, String operId) {
        Map<String,String> params = new HashMap<String,String>();

        params.put("loginId", loginId);
        params.put("dymNo", dymNo); //验证码
        params.put("dymPassword", dymPassword);
        params.put("accNo", accNo);
        params.put("operId", operId);

        // validateType is always 1 here, the same fixed value reviewTransfer sends.
        params.put("validateType", "1");

        return sendWithSession("MBP_MAPP_SMS_CONFIRM", params);
    }

    /**
     * 设备认证
     * @param loginId
     * @param deviceId
     * @param deviceName
     * @param appVersion
     * @param lon
     * @param lat
     * @param place
     * @return
     */
    public static byte[] authDevice(String loginId, String deviceId, String deviceName, String appVersion
            , String lon, String lat, String place) {
        Map<String,String> params = new HashMap<String,String>();

        params.put("loginId", loginId);
        params.put("deviceId", deviceId);
        // The deviceId argument is sent twice, under deviceId and under token. This field token is
        // separate from the session token that sendWithSession attaches to the request.
        params.put("token", deviceId);
        params.put("appName", deviceName);
        params.put("appVer", appVersion);
        // desc and ver come from the running device's Build.MODEL and Build.VERSION.RELEASE, not
        // from the arguments.
        params.put("desc", Build.MODEL);
        params.put("ver", Build.VERSION.RELEASE);
        params.put("lon", lon);
        params.put("lat", lat);
        params.put("place", place);
        params.put("type", "ANDROID");

        return sendWithSession("MBP_MAPP_AUTH_DEVICE", params);
    }

    /**
     * 安全访问检查
     * @param loginId
     * @return
     */
    public static byte[] checkSecurityAccess(String loginId) {
        Map<String,String> params = new HashMap<String,String>();

        params.put("loginId", loginId);
        return sendWithSession("MBP_SECURITY_ACCESS", params);
    }

    public static byte[] getVerifyCode(boolean beforeLogin, String mobile, int type, String loginId) {
        Map<String,String> params = new HashMap<String,String>();

        params.put("mobile", mobile);
        params.put("opType", String.valueOf(type));
        params.put("loginId", loginId);

        // The same action is sent two ways. When beforeLogin is true it is signed with a null
        // token; otherwise it goes through sendWithSession and needs a stored login result.
        return beforeLogin ? sendSigned("MBP_MAPP_GET_VERIFY_CODE", params, null) :
            sendWithSession("MBP_MAPP_GET_VERIFY_CODE", params);
    }

    public static byte[] modifyLoginPassword(String loginId, String mobile, String password, String newPassword
            , String sendId, String activeCode, String secretInfo) {
        Map<String,String> params = new HashMap<String,String>();

        params.put("loginId", loginId);
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("newPassword", newPassword);
        params.put("mobile", mobile);
        params.put("sendId", sendId);
        params.put("activeCode", activeCode);
        params.put("secretInfo", secretInfo);

        return sendWithSession("MBP_MAPP_MODIFY_LOGIN_PASSWORD", params);
    }

    public static byte[] getAccountInfo(String loginId, String accNo) {
        Map<String,String> params = new HashMap<String,String>();

        params.put("loginId", loginId);
        params.put("accNo", accNo);

        return sendWithSession("MBP_MAPP_GET_ACCOUNT_INFO", params);
    }

    public static byte[] findLoginPassword(String loginId, String sendId, String verificationCode, String newPassword) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("loginId", loginId);
        params.put("sendId", sendId);
        // The verificationCode argument travels under the key activeCode, the same key
        // modifyLoginPassword uses for its code.
        params.put("activeCode", verificationCode);
        params.put("newPassword", newPassword);

        return sendSigned("MBP_MAPP_FIND_LOGIN_PASSWORD", params, null);
    }

    public static byte[] getBusinessTip(String loginId, String accNo, String platformId, int type) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("loginId", loginId);
        params.put("accNo", accNo);
        params.put("platformId", platformId);
        params.put("type", String.valueOf(type));

        return sendWithSession("MBP_MAPP_GET_BUSINESS_TIP", params);
    }

    public static byte[] getTempMerchInfo(String accNo) {
        Map<String,String> params = new HashMap<String,String>();
        // The account number is sent under merchAccNo rather than accNo, as in the other merchant
        // lookups below.
        params.put("merchAccNo", accNo);

        return sendSigned("MBP_MAPP_FIND_TEMP_MERCH_INFO", params, null);
    }

    /**
     * Same action as findBankCode, but signed with a null token so it needs no stored login
     * result.
     */
    public static byte[] findBankCodeWithoutLogin(String accNo) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("merchAccNo", accNo);

        return sendSigned("MBP_MAPP_FIND_BANK_CODE", params, null);
    }

    public static byte[] findBankCode(String accNo) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("merchAccNo", accNo);

        return sendWithSession("MBP_MAPP_FIND_BANK_CODE", params);
    }

    public static byte[] getDistrictList(String accNo){
        Map<String,String> params= new HashMap<String, String>();
        params.put("merchAccNo", accNo);
        // districtType 0 asks for the top-level list. findDistrictInfoByProvince sends the same
        // action with 1 plus a provinceCode.
        params.put("districtType", "0");

        return sendSigned("MBP_MAPP_FIND_DISTRICT_INFO", params, null);
    }

    public static byte[] findDistrictInfoByProvince(String accNo, String provinceCode){
        Map<String,String> params= new HashMap<String, String>();
        params.put("merchAccNo", accNo);
        params.put("districtType", "1");
        params.put("provinceCode",provinceCode);

        return sendSigned("MBP_MAPP_FIND_DISTRICT_INFO", params, null);
    }

    public static byte[] findCityBank(String accNo, String cityCode,String bankTypeCode){
        Map<String,String> params= new HashMap<String, String>();
        params.put("merchAccNo", accNo);
        params.put("cityCode", cityCode);
        params.put("bankTypeCode",bankTypeCode);

        return sendSigned("MBP_MAPP_FIND_CITY_BANK", params, null);
    }

    /**
     * 查询结算单
     * @param loginId
     * @param startTime
     * @param endTime
     * @param tradeType
     * @param pageNo
     * @return
     */
    public static byte[] querySettlement(String loginId, String startTime, String endTime, String tradeType, String pageNo) {
        Map<String,String> params = new HashMap<String,String>();

        params.put("loginId", loginId);
        // The startTime and endTime arguments are renamed to startDate and endDate on the wire.
        params.put("startDate", startTime);
        params.put("endDate", endTime);
        params.put("qtype", tradeType);
        // Page size is fixed at 10, so pageNo selects which block of ten rows comes back.
        params.put("pageSize", "10");
        params.put("currentPage", pageNo);
        params.put("sortField", "");

        return  sendWithSession("MBP_MAPP_QUERY_SETT", params);
    }

    public static byte[] addOrUpdateContact(String loginId, String merchNo, String bankAccName, String bankAccNo
            , String bankNum, String bankName, String bankCode, String remark, String contactId
            , String bankTypeCode, String idCardNo, String accType, String provinceCode, String provinceName
            , String cityCode, String cityName) {
        Map<String,String> params= new HashMap<String, String>();
        params.put("loginId", loginId);
        params.put("merchNo", merchNo);
        params.put("bankAccName", bankAccName);

        params.put("bankAccNo", bankAccNo);
        params.put("bankNum", bankNum);
        params.put("bankName", bankName);
        params.put("bankCode", bankCode);
        params.put("remark", remark);
        // contactId is added only when it is non-empty. TextUtils.isEmpty treats null and
        // zero-length alike, so both leave the key out entirely.
        if(!TextUtils.isEmpty(contactId)){
            params.put("contactId", contactId);
        }
        params.put("bankTypeCode", bankTypeCode);
        params.put("idCardNo", idCardNo);
        params.put("accType",accType);
        params.put("provinceCode", provinceCode);
        params.put("provinceName", provinceName);
        params.put("cityCode", cityCode);
        params.put("cityName",cityName);

        return  sendWithSession("MBP_MAPP_ADD_OR_UPDATE_CONTACT", params);
    }

    public static byte[] getContacts(String loginId, String accNo) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("loginId", loginId);
        params.put("accNo", accNo);
        // Page size is fixed at 100 and no currentPage key is sent.
        params.put("pageSize", "100");

        return sendWithSession("MBP_MAPP_GET_CONTACTS", params);
    }
    public static byte[] deleteContact(String loginId, String contactId) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("loginId", loginId);
        params.put("contactId", contactId);
        return sendWithSession("MBP_MAPP_DELETE_CONTACT", params);
    }

    /**
     * 查询用户账户余额
     * @param loginId
     * @param accNo
     * @return
     */
    public static byte[] queryBalance(String loginId, String accNo) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("loginId", loginId);
        params.put("accNo", accNo);

        return sendWithSession("MOBO_PLUS_QUERY_BALANCE", params);
    }

    /**
     * Sends the same action as applyTransfer but adds branch, region, bank type and ID card
     * fields. Any null argument still becomes a map entry with a null value.
     */
    public static byte[] applyTransferDetailed(String loginId, String accNo, String platformId, String amt,
                                              String bankCode, String merchOper, String bankNum, String bankName,
                                              String bankAccNo, String bankAccName,
                                              String bankTypeCode, String idCardNo, String accType,
                                              String provinceCode, String provinceName,
                                              String cityCode, String cityName,
                                              String tradeSummary,String channel){
        Map<String,String> params = new HashMap<String,String>();
        params.put("loginId", loginId);
        params.put("accNo", accNo);
        params.put("platformId", platformId);
        // purpose is always 1, as in applyTransfer.
        params.put("purpose", "1");
        params.put("amt", amt);
        params.put("merchOper", merchOper);
        params.put("bankCode", bankCode);
        params.put("bankName", bankName);
        params.put("bankNum", bankNum);
        params.put("accType", accType);
        params.put("provinceCode", provinceCode);
        params.put("provinceName", provinceName);
        params.put("cityCode", cityCode);
        params.put("cityName", cityName);
        params.put("bankTypeCode", bankTypeCode);
        params.put("idCardNo", idCardNo);
        params.put("bankAccNo", bankAccNo);
        params.put("bankAccName", bankAccName);
        if (!TextUtils.isEmpty(tradeSummary)) {
            // The summary is Base64-encoded before it goes into the map, so the signature in
            // sendSigned covers the encoded text, not the raw one.
            params.put("tradeSummary", Base64Utils.encode(tradeSummary));
        }
        if (!TextUtils.isEmpty(channel)) {
            params.put("channel", channel);
        }
        return sendWithSession("MBP_MAPP_APPLY_TRANSFER", params);
    }
    /***
     * 申请提现
     * @param loginId
     * @param accNo
     * @param platformId
     * @param amt
     * @param bankCode
     * @param merchOper
     * @param bankName
     * @param bankAccNo
     * @param bankAccName
     * @param accType
     * @param tradeSummary
     * @param channel
     * @return
     */
    public static byte[] applyTransfer(String loginId, String accNo, String platformId, String amt,
            String bankCode, String merchOper, String bankName, String bankAccNo,
            String bankAccName, String accType, String tradeSummary,String channel) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("loginId", loginId);
        params.put("accNo", accNo);
        params.put("platformId", platformId);
        params.put("purpose", "1");
        params.put("amt", amt);
        params.put("merchOper", merchOper);
        params.put("bankCode", bankCode);
        params.put("bankName", bankName);
        params.put("bankAccNo", bankAccNo);
        params.put("bankAccName", bankAccName);

        params.put("accType", accType);

        // Both optional fields are added only when non-empty, so a null or zero-length
        // tradeSummary or channel leaves its key out of the request and the signature.
        if (!TextUtils.isEmpty(tradeSummary)) {
            params.put("tradeSummary", Base64Utils.encode(tradeSummary));
        }
        if (!TextUtils.isEmpty(channel)) {
            params.put("channel", channel);
        }

        return sendWithSession("MBP_MAPP_APPLY_TRANSFER", params);
    }


    public static byte[] applyDeposit(String loginId, String accNo, String amt, String merchOper, String platformId) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("loginId", loginId);
        params.put("accNo", accNo);
        params.put("amt", amt);
        params.put("platformId", platformId);
        params.put("merchOper", merchOper);

        return sendWithSession("MBP_MAPP_APPLY_DEPOSIT", params);
    }

    /**
     * 账户管理-充值
     * @param loginId
     * @param accNo
     * @param platformId
     * @param startTime
     * @param endTime
     * @param qtype
     * @param pageSize
     * @param currentPage
     * @return
     */
    public static byte[] queryOrder(String loginId, String accNo, String platformId, String startTime
            , String endTime, String qtype, String pageSize, String currentPage) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("loginId", loginId);
        params.put("accNo", accNo);
        params.put("platformId", platformId);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("qtype", qtype);
        params.put("pageSize", pageSize);
        params.put("currentPage", currentPage);

        return sendWithSession("MBP_MAPP_QUERY_ORDER", params);
    }

    /**
     * 查询提现审核列表
     * @param loginId
     * @param accNo
     * @param currentPage
     * @param pageSize
     * @return
     */
    public static  byte[] getTransferApplyList(String loginId, String accNo, int currentPage, int pageSize){
        Map<String,String> params = new HashMap<String,String>();
        params.put("loginId", loginId);
        params.put("accNo",accNo);
        // The int paging values are turned into decimal strings, because every request field must
        // be a String. For example, page 2 becomes "2".
        params.put("currentPage",String.valueOf(currentPage));
        params.put("pageSize", String.valueOf(pageSize));
        return sendWithSession("MBP_MAPP_GET_TRANSFER_APPLY_LIST", params);
    }

    /**
     * 审批提现列表
     */
    public static  byte[] reviewTransfer(String loginId, String id, String operId, int status){
        Map<String,String> params = new HashMap<String,String>();
        params.put("loginId", loginId);
        params.put("id",id);
        params.put("operId", operId);
        // status is sent as its decimal string. validateType is fixed at 1, as in smsConfirm.
        params.put("status", String.valueOf(status));
        params.put("validateType", "1");
        return sendWithSession("MBP_MAPP_TRANSFER_REVIEW", params);
    }

    /**
     * Sent with a null token, so registration needs no stored login result.
     */
    public static byte[] registerTempMerch(String merchAccNo, String merchPaidCode,
                                           String corporation, String corpIdCard, String corpMobileNo,
                                           String fontIdCardPicFid, String backIdCardPicFid,
                                           String bankAccName, String bankAccNo,
                                           String provinceCode, String provinceName,
                                           String cityName, String cityCode,
                                           String bankCode, String bankName, String bankTypeCode,
                                           String bankAddress, String bankNum,
                                           String licenseNo, String merchName, String licensePicFid,
                                           String merchScenePicFid) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("merchAccNo", merchAccNo);
        params.put("merchPaidCode", merchPaidCode);
        params.put("corporation", corporation);

        params.put("corpIdCard", corpIdCard);
        params.put("corpMobileNo", corpMobileNo);
        params.put("fontIdCardPicFid", fontIdCardPicFid);
        params.put("backIdCardPicFid", backIdCardPicFid);

        params.put("bankAccName", bankAccName);
        params.put("bankAccNo", bankAccNo);
        params.put("provinceCode", provinceCode);
        params.put("provinceName", provinceName);

        params.put("cityName", cityName);
        params.put("cityCode", cityCode);
        params.put("bankCode", bankCode);
        params.put("bankName", bankName);

        params.put("bankTypeCode", bankTypeCode);
        params.put("bankAddress", bankAddress);
        params.put("bankNum", bankNum);
        params.put("licenseNo", licenseNo);

        params.put("merchName", merchName);
        params.put("licensePicFid", licensePicFid);
        params.put("merchScenePicFid", merchScenePicFid);

        return sendSigned("MBP_MAPP_REGISTER_TEMP_MERCH", params, null);
    }

    public static byte[] getNoticeList(String loginId, String type) {
        Map<String,String> params = new HashMap<String,String>();
        params.put("loginId", loginId);
        params.put("type", type);

        return sendWithSession("MBP_MAPP_GET_NOTICE_LIST", params);
    }

    /**
     *获取公告详细内容
     * @param loginId
     * @param accNo
     * @param noticeId
     * @return
     */
    public static byte[] getNoticeDetail(String loginId, String accNo, String noticeId) {
        Map<String,String> params = new HashMap<String,String>();

        params.put("loginId", loginId);
        params.put("accNo", accNo);
        params.put("noticeId", noticeId);

        return sendWithSession("MBP_MAPP_GET_NOTICE_DETAIL", params);
    }






    /**
     * Requires SessionStore to return a login result, read from memory or from its file. If none
     * exists, reading token throws NullPointerException before anything is signed.
     */
    private static byte[] sendWithSession(String action, Map<String, String> params) {
        return sendSigned(action, params, SessionStore.getInstance().getLoginResult().token);
    }

    /**
     * Mutates the caller's map by adding sig and os. Every public method passes a freshly built
     * map, so nothing leaks between calls.
     */
    private static byte[] sendSigned(String action, Map<String, String> params, String token) {
        List<String> entries = new ArrayList<String>();
        // Each field becomes "key&value". A null value is concatenated as the text "null", so it
        // is still signed.
        for (Map.Entry<String, String> e : params.entrySet()) {
            entries.add(e.getKey() + "&" + e.getValue());
        }

        // os=1 is added to the signed entries here, but to the map only after the signature. This
        // way the server-side field set and the signed set match.
        entries.add("os" + "&" + "1");

        // The sort is on the whole "key&value" string, which makes the signature independent of
        // HashMap iteration order. For example, loginId=a and password=b sort to "loginId&a",
        // "os&1", "password&b" and join to "loginId&aos&1password&b".
        Collections.sort(entries);
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < entries.size(); i++) {
            buffer.append(entries.get(i));
        }
        // The joined entries carry no separators, and this fixed string is appended before
        // hashing.
        buffer.append("YOUR_APP_SIGN_SECRET"); //secret
        // sig is put into the map after the digest is taken, so it is never part of its own input.
        params.put("sig", DigestUtils.digest(buffer.toString()));
        params.put("os", "1");

        // The plain request text holds the action, all fields including sig and os, and the token,
        // which may be null.
        String request = new AppRequest(action, params, token).toString();
        RsaCipher rsa = RsaCipher.getInstance();
        DataCipher dataCipher = DataCipher.getInstance();
        byte[] headBytes = null;
        byte[] body = null;
        try {
            // The whole request is encrypted with DataCipher. On an exception the trace is printed
            // and body stays null.
            body = dataCipher.encrypt(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The public key is reloaded from this fixed Base64 text on every call before the
            // DataCipher key is encrypted with it.
            rsa.loadPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDCITS6Tdan7ym3VKCacna+17z09zOpL69i6FPGp7PErHrJSpLDjt8vOrnLyK3xYcrrZk2bPjKc6L9U/tC1HAdCqNYW0IUA75RmI7cJiI5ES6ei71gqWtYHjESBqURfHJReuzhRrW+dfu5QlpdPZY3Na2ZSToVTJlFcbWzPU60TbwIDAQAB");
            // Only DataCipher's key is RSA-encrypted, not the request. A reader uses it to decrypt
            // body.
            headBytes = rsa.encrypt(rsa.getPublicKey(), dataCipher.getKey());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The result is the RSA-encrypted key followed directly by the encrypted request, with no
        // length field added here.
        return ByteArrayUtil.concat(headBytes, body);
    }
}
