/*
 * Runs merchant registration under Robolectric against a BackendStub, one test per step. A QR scan
 * on the login screen fills AppConfig with the merchant account, the identity screen uploads two
 * ID photos and checks name, ID number and phone, and the settlement screen picks bank, area and
 * branch. The licence and shop screen then submits everything, and the backend records it.
 * AppConfig is the singleton every step reads and writes, so later tests preset its fields as the
 * earlier steps would leave them. Camera frames are built as NV21 buffers with a QR code and fed
 * through the shadow camera, and photos are written as JPEGs where the camera intent points.
 */
package com.taldatec.merchant.regist;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.widget.Button;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.taldatec.merchant.R;
import com.taldatec.merchant.Screens;
import com.taldatec.merchant.activity.DistrictActivity;
import com.taldatec.merchant.activity.LoginActivity;
import com.taldatec.merchant.activity.RegistActivity;
import com.taldatec.merchant.activity.RegistBasicActivity;
import com.taldatec.merchant.activity.RegistFinishActivity;
import com.taldatec.merchant.activity.RegistScanActivity;
import com.taldatec.merchant.activity.SettlDetailBankActivity;
import com.taldatec.merchant.activity.SettleBankActivity;
import com.taldatec.merchant.activity.SettleInfoActivity;
import com.taldatec.merchant.activity.YinYeZiZhiActivity;
import com.taldatec.merchant.entity.AppResponse;
import com.taldatec.merchant.entity.Bank;
import com.taldatec.merchant.entity.CityDatas;
import com.taldatec.merchant.entity.ProvinceDatas;
import com.taldatec.merchant.entity.UploadResult;
import com.taldatec.merchant.http.ApiClient;
import com.taldatec.merchant.http.HttpConstant;
import com.taldatec.merchant.http.SimpleCallback;
import com.taldatec.merchant.stub.BackendStub;
import com.taldatec.merchant.utils.AppConfig;
import com.taldatec.merchant.zxing.MipcaActivityCapture;
import com.taldatec.merchant.zxing.camera.CameraManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.taldatec.merchant.Screens.click;
import static com.taldatec.merchant.Screens.grantPermissionsAndSetDeviceId;
import static com.taldatec.merchant.Screens.next;
import static com.taldatec.merchant.Screens.open;
import static com.taldatec.merchant.Screens.pick;
import static com.taldatec.merchant.Screens.resetSingletons;
import static com.taldatec.merchant.Screens.text;
import static com.taldatec.merchant.Screens.toast;
import static com.taldatec.merchant.Screens.type;
import static com.taldatec.merchant.Screens.waitFor;
import static com.taldatec.merchant.Screens.answered;
import static com.taldatec.merchant.Screens.closeScreens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Merchant registration: the scan, identity, settlement account, licence and shop, and the two
 * screens nothing starts, each driven through its screens against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistJobsTest {

    /**
     * An ID number the identity screen accepts; the same number with its last digit changed is
     * rejected.
     */
    private static final String ID_NO = "110101199003074573";
    private BackendStub backend;

    @Before
    public void setUp() {
        backend = Screens.backend();
        // The registration screens share AppConfig.getInstance(), so the singletons are reset here
        // and one test's fields cannot reach the next.
        resetSingletons();
        grantPermissionsAndSetDeviceId();
        // Registers MediaStandIn under MediaStore.AUTHORITY, so the media provider calls the
        // camera intent makes reach it.
        Robolectric.buildContentProvider(MediaStandIn.class).create(MediaStore.AUTHORITY);
    }

    @After
    public void tearDown() {
        // the screens' calls still on their way belong to this test, not to the next one
        answered();
        closeScreens();
    }

    /**
     * The device's media provider, which Robolectric lacks: starting the camera intent of a
     * targetSdk 23 app asks it to scan the file:// output; it answers with the file's own Uri.
     */
    public static class MediaStandIn extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as created; the other operations do nothing and
            // return null or 0.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A 640x480 NV21 preview frame whose luminance holds a QR code of the text, or nothing. */
    private static byte[] frame(String text) throws Exception {
        // NV21 is a full-size Y plane followed by interleaved chroma at a quarter size: 640*480 =
        // 307200 luminance bytes plus 153600 chroma bytes, 460800 in all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // Only the luminance plane is filled with white; the chroma bytes stay 0.
        Arrays.fill(frame, 0, 640 * 480, (byte) 255);
        if (text != null) {
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
            for (int y = 0; y < 400; y++) {
                for (int x = 0; x < 400; x++) {
                    // Offsets of 40 rows and 120 columns centre the code: (480-400)/2 = 40 and
                    // (640-400)/2 = 120. A set module becomes black 0 and any other becomes white
                    // 255.
                    frame[(y + 40) * 640 + x + 120] = qr.get(x, y) ? 0 : (byte) 255;
                }
            }
        }
        return frame;
    }

    /** From the login screen's scan icon to the scanner with its camera on the preview. */
    private static MipcaActivityCapture openScanner() {
        Activity login = open(LoginActivity.class, null);
        click(login, R.id.login_scan_regist_img);
        // Tapping the scan icon must start the scanner.
        MipcaActivityCapture scan = next(login, MipcaActivityCapture.class);
        // Robolectric's SurfaceView never reports its surface
        scan.surfaceCreated(((SurfaceView) scan.findViewById(R.id.preview_view)).getHolder());
        return scan;
    }

    /** The camera keeps handing this frame; the scan takes the ones it asks for, until it opens a screen. */
    private static void show(MipcaActivityCapture scan, String text) throws Exception {
        // CameraManager's camera field is private, so it is read by reflection once openScanner
        // has run.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        byte[] frame = frame(text);
        // The frame is fed again on every poll, so frames keep coming however many the scanner
        // passes over. A started activity or any toast ends the wait, which covers both a known
        // and an unknown account.
        waitFor(() -> {
            shadowOf(camera).invokePreviewCallback(frame);
            return shadowOf(scan).peekNextStartedActivity() != null || toast() != null;
        });
    }

    /** Takes the photo behind the button (the camera writes a JPEG at EXTRA_OUTPUT), then uploads it from the dialog. */
    private static void photo(Activity screen, int buttonId) throws Exception {
        photo(screen, buttonId, "上传成功");
    }

    /** As above, waiting until the button shows the result. */
    private static void photo(Activity screen, int buttonId, String result) throws Exception {
        // The click must start ACTION_IMAGE_CAPTURE; the test plays the camera by writing a 64x48
        // JPEG at the EXTRA_OUTPUT path and returning RESULT_OK.
        Button button = (Button) screen.findViewById(buttonId);
        button.performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
        // The result carries no data Intent, so the screen has to find the photo at the output Uri
        // it chose itself.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        // The new label marks the photo as taken; the second click opens the dialog whose upload
        // button sends the photo.
        waitFor(() -> button.getText().toString().equals("点击删除或上传照片"));
        button.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_btn).performClick();
        // result is the success text by default and the failure text when a test makes the upload
        // fail.
        waitFor(() -> button.getText().toString().equals(result));
    }

    private static void submit(Activity screen, int id, String expected) {
        click(screen, id);
        // Asserted right after the click with no wait, so the screen's checks must answer on the
        // spot; each call checks the next rule in order.
        assertEquals(expected, toast());
    }

    /** Uploads a small file as the registration screens do and returns its fid. */
    private static String upload(String loginId) throws Exception {
        // A real 8x8 JPEG in a temp file, deleted when the JVM exits.
        File file = File.createTempFile("photo", ".jpg");
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        // A one-element array lets the callback, which runs later, hand the fid back; waitFor
        // polls until it is set.
        String[] fid = new String[1];
        ApiClient.uploadFile(file.getPath(), loginId, new SimpleCallback<AppResponse<UploadResult>>() {
            @Override
            public void onSuccess(AppResponse<UploadResult> response) {
                fid[0] = response.data.fid;
            }
        });
        waitFor(() -> fid[0] != null);
        return fid[0];
    }

    @Test
    public void scanToRegister() throws Exception {
        MipcaActivityCapture scan = openScanner();
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        // a frame with no code decodes nothing and the scan goes on
        shadowOf(camera).invokePreviewCallback(frame(null));
        show(scan, "88880001");
        // No toast means the account was accepted without a message.
        assertNull(toast());
        next(scan, RegistBasicActivity.class);
        // The scanned text becomes merchAccNo, and merchPaidCode is the value the backend holds
        // for that account.
        assertEquals("88880001", AppConfig.getInstance().merchAccNo);
        assertEquals("305128", AppConfig.getInstance().merchPaidCode);
    }

    @Test
    public void scanOfUnknownAccountTellsSoAndScansOn() throws Exception {
        MipcaActivityCapture scan = openScanner();
        show(scan, "99990000");
        // The unknown account gets a toast and the scanner stays open. ShadowToast.reset clears
        // that toast, so the next show() waits for a new screen or toast and does not return on
        // the old one.
        assertEquals("商户账号不存在", toast());
        ShadowToast.reset();
        show(scan, "88880002");
        next(scan, RegistBasicActivity.class);
        assertEquals("771204", AppConfig.getInstance().merchPaidCode);
    }

    @Test
    public void identity() throws Exception {
        // Presets merchAccNo as the scan step would leave it, then opens the identity screen
        // directly.
        AppConfig.getInstance().merchAccNo = "88880001";
        RegistBasicActivity basic = open(RegistBasicActivity.class, null);
        // With nothing filled in, submit names the first missing item; each later submit names the
        // next one, which fixes the order of the checks.
        submit(basic, R.id.btn_submit, "请上传身份证正面");
        // an HTML page with status 200 in place of the upload's JSON answer fails the upload; the retry goes through
        String uploadUrl = HttpConstant.uploadUrl;
        HttpConstant.uploadUrl = backend.url() + "/auth/device/none";
        photo(basic, R.id.btn_pos_upload, "上传失败");
        // The upload URL is restored before the retry, so only the first attempt fails.
        HttpConstant.uploadUrl = uploadUrl;
        // The retry reopens the upload dialog without taking a new photo, and the photo taken
        // before uploads.
        click(basic, R.id.btn_pos_upload);
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_btn).performClick();
        waitFor(() -> text(basic, R.id.btn_pos_upload).equals("上传成功"));
        submit(basic, R.id.btn_submit, "请上传身份证反面");
        photo(basic, R.id.btn_reverse_upload);
        submit(basic, R.id.btn_submit, "请填写姓名");
        type(basic, R.id.et_name, "张三");
        submit(basic, R.id.btn_submit, "请填写身份证号");
        // Differs from ID_NO only in its last digit; this number is refused and ID_NO is accepted.
        type(basic, R.id.et_idno, "110101199003074578");
        submit(basic, R.id.btn_submit, "身份证号不正确");
        type(basic, R.id.et_idno, ID_NO);
        submit(basic, R.id.btn_submit, "请填写手机号");
        // A seven-digit phone number is refused; the eleven-digit one below passes.
        type(basic, R.id.et_phone, "1390000");
        submit(basic, R.id.btn_submit, "手机号不正确");
        type(basic, R.id.et_phone, "13900000003");
        click(basic, R.id.btn_submit);
        next(basic, SettleInfoActivity.class);

        AppConfig config = AppConfig.getInstance();
        assertEquals("张三", config.merchantName);
        assertEquals(ID_NO, config.idNo);
        assertEquals("13900000003", config.phone);
        // Both fids must exist on the backend and differ, so the two sides were uploaded
        // separately.
        assertNotNull(backend.uploaded(config.posFid));
        assertNotNull(backend.uploaded(config.reverseFid));
        assertTrue(!config.posFid.equals(config.reverseFid));
    }

    @Test
    public void settlementAccount() {
        AppConfig config = AppConfig.getInstance();
        config.merchAccNo = "88880001";
        config.merchantName = "张三";
        SettleInfoActivity settle = open(SettleInfoActivity.class, null);
        // The account name is prefilled from AppConfig.merchantName.
        assertEquals("张三", text(settle, R.id.et_acc_name));
        type(settle, R.id.et_bank_no, "6222020200998877");
        pick(settle, R.id.item_bank, SettleBankActivity.class, "中国建设银行");
        pick(settle, R.id.item_area, DistrictActivity.class, "广东省", "深圳市");
        pick(settle, R.id.item_detail_bank, SettlDetailBankActivity.class, "中国建设银行深圳中心支行");
        // another bank: the branch of the first one goes
        pick(settle, R.id.item_bank, SettleBankActivity.class, "中国工商银行");
        // After a bank change the branch field is empty, and next refuses with the branch prompt
        // until a branch of the new bank is picked.
        assertEquals("", text(settle, R.id.item_detail_bank));
        click(settle, R.id.btn_next);
        assertEquals("请选择开户行支行", toast());
        pick(settle, R.id.item_detail_bank, SettlDetailBankActivity.class, "中国工商银行深圳中心支行");
        // The area picked earlier survives the bank change.
        assertEquals("广东省-深圳市", text(settle, R.id.item_area));
        click(settle, R.id.btn_next);
        next(settle, YinYeZiZhiActivity.class);

        assertEquals("张三", config.accountName);
        assertEquals("6222020200998877", config.bankNo);
        // bankTypeCode is the one of the bank picked last; only a prefix of the branch number is
        // checked.
        assertEquals("102", config.bank.bankTypeCode);
        assertEquals("440000", config.province.provinceCode);
        assertEquals("440300", config.city.cityCode);
        assertEquals("中国工商银行深圳中心支行", config.branchBank.bankName);
        assertTrue(config.branchBank.bankNo.startsWith("1024403"));
    }

    @Test
    public void licenceAndShop() throws Exception {
        // what the scan, identity and settlement steps leave
        AppConfig c = AppConfig.getInstance();
        // merchAccNo and merchPaidCode match the second scanned account in
        // scanOfUnknownAccountTellsSoAndScansOn.
        c.merchAccNo = "88880002";
        c.merchPaidCode = "771204";
        c.merchantName = "张三";
        c.idNo = ID_NO;
        c.phone = "13900000003";
        // Real uploads, so the fids exist on the backend as the identity step would leave them.
        c.posFid = upload("88880002");
        c.reverseFid = upload("88880002");
        c.accountName = "张三";
        c.bankNo = "6222020200998877";
        c.bank = new Bank();
        c.bank.bankCode = "ICBC";
        c.bank.bankName = "中国工商银行";
        c.bank.bankTypeCode = "102";
        c.branchBank = new Bank();
        c.branchBank.bankName = "中国工商银行深圳中心支行";
        c.branchBank.bankNo = "102440300026";
        c.province = new ProvinceDatas.Province();
        c.province.provinceCode = "440000";
        c.province.provinceName = "广东省";
        c.city = new CityDatas.City();
        c.city.cityCode = "440300";
        c.city.cityName = "深圳市";

        YinYeZiZhiActivity shop = open(YinYeZiZhiActivity.class, null);
        photo(shop, R.id.btn_pos_upload);
        photo(shop, R.id.btn_reverse_upload);
        type(shop, R.id.et_zizhao, "91440300MA5F000001");
        type(shop, R.id.et_dianpu_name, "张三小卖部");
        click(shop, R.id.btn_submit);
        RegistFinishActivity finish = next(shop, RegistFinishActivity.class);

        // registration returns the fields the app posted for this account. Each expected pair is
        // looked up by name, and the name is the assertion message, so a failure says which field
        // differs.
        Map<String, String> sent = backend.registration("88880002");
        // The branch name is expected as both bankName and bankAddress; the licence and storefront
        // fids are the ones the upload buttons stored in AppConfig.
        String[][] expected = {{"merchAccNo", "88880002"}, {"merchPaidCode", "771204"}, {"corporation", "张三"},
                {"corpIdCard", ID_NO}, {"corpMobileNo", "13900000003"}, {"fontIdCardPicFid", c.posFid},
                {"backIdCardPicFid", c.reverseFid}, {"bankAccName", "张三"}, {"bankAccNo", "6222020200998877"},
                {"provinceCode", "440000"}, {"provinceName", "广东省"}, {"cityCode", "440300"}, {"cityName", "深圳市"},
                {"bankCode", "ICBC"}, {"bankTypeCode", "102"}, {"bankName", "中国工商银行深圳中心支行"},
                {"bankAddress", "中国工商银行深圳中心支行"}, {"bankNum", "102440300026"},
                {"licenseNo", "91440300MA5F000001"}, {"merchName", "张三小卖部"},
                {"licensePicFid", c.licenseFileId}, {"merchScenePicFid", c.storefrontFileId}};
        for (String[] e : expected) {
            assertEquals(e[0], e[1], sent.get(e[0]));
        }
        assertNotNull(backend.uploaded(c.licenseFileId));
        assertNotNull(backend.uploaded(c.storefrontFileId));
        // Submitting must also leave a password on the backend for the account.
        assertNotNull(backend.password("88880002"));

        // The finish screen's button leads back to the login screen.
        click(finish, R.id.btn_regist_submit);
        next(finish, LoginActivity.class);
    }

    @Test
    public void registScreensNothingStarts() {
        Activity scan = open(RegistScanActivity.class, null);
        // RegistScanActivity moves on by itself; idling the main looper for two seconds runs its
        // delayed step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity regist = next(scan, RegistActivity.class);
        // RegistActivity's submit goes straight to the settlement screen.
        click(regist, R.id.btn_regist_submit);
        next(regist, SettleInfoActivity.class);
    }
}
