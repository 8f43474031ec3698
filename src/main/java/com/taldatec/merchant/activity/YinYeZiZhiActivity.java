/*
 * Collects a merchant's business-license number, shop name and two photos (license and
 * storefront), uploads each photo, then submits a registration that combines these with values
 * earlier screens left in the AppConfig singleton. Each photo slot moves through the UploadState
 * values held in posState and reverseState. A tap with no photo launches the camera. The capture
 * is compressed on a worker thread, and a handler message then switches the slot to Prepare; a
 * later tap opens a dialog to upload or delete. Upload outcomes also arrive as handler messages on
 * the main looper, so each state change ends in refreshUploadButtons on the UI thread.
 */
package com.taldatec.merchant.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;
import com.taldatec.merchant.api.MerchantApi;
import com.taldatec.merchant.entity.AppResponse;
import com.taldatec.merchant.entity.RegistResult;
import com.taldatec.merchant.entity.UploadResult;
import com.taldatec.merchant.http.ApiClient;
import com.taldatec.merchant.http.AppError;
import com.taldatec.merchant.http.SimpleCallback;
import com.taldatec.merchant.utils.AppConfig;
import com.taldatec.merchant.utils.BitmapUtils;
import com.taldatec.merchant.utils.FileUtils;
import com.taldatec.merchant.utils.MessageDispatchHandler;
import com.taldatec.merchant.utils.ToastUtil;
import com.taldatec.merchant.utils.UploadState;

import java.io.File;

public class YinYeZiZhiActivity extends BaseActivity implements View.OnClickListener, MessageDispatchHandler.MessageListener {


    /**
     * Flow per slot: NonPhoto, then Prepare after compression, Loading while uploading, then
     * Success or Failed; delete in the dialog returns it to NonPhoto. The "pos" slot holds the
     * business license and the "reverse" slot the storefront photo.
     */
    private UploadState posState = UploadState.NonPhoto;    //正面照状态
    private UploadState reverseState = UploadState.NonPhoto;    //反面照状态

    private EditText licenseNumberInput;    //营业执照号码输入
    private EditText shopNameInput;     //店铺名称输入
    private ImageView posImageView;   //正面照图片
    private ImageView reverseImageView;   //反面照图片
    private Button posUploadButton; //正面照上传按钮
    private Button reverseUploadButton; //反面照上传按钮
    private AlertDialog uploadDialog;  //上传对话框

    /**
     * Set from the upload response's fid only on success, and copied into AppConfig by submitForm.
     */
    private String licenseFileId;   //营业执照id
    private String storefrontFileId;  //营业地址现场图片ID

    /**
     * Shared by takePhoto, onActivityResult and compressPhoto; each new capture replaces it, so
     * only the latest capture can be compressed.
     */
    private String photoPath;   //拍照图片临时地址
    private File photoFile; //临时照片文件
    /**
     * Bound to the main looper so that messages from the compression thread and from upload
     * callbacks reach onMessage on the UI thread.
     */
    private MessageDispatchHandler handler;


    /**
     * The take-photo codes double as the message codes sent after compression; the upload codes
     * double as message codes whose obj is a Boolean success flag.
     */
    private static final int REQ_TAKE_PHOTO_POS = 101;  //正面照拍照请求码
    private static final int REQ_TAKE_PHOTO_REVERSE = 102;  //反面照拍照请求码
    private static final int REQ_UPLOAD_IMAGE_POS = 103;    //正面照上传请求码
    private static final int REQ_UPLOAD_IMAGE_REVERSE = 104;    //反面照上传请求码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yin_ye_zi_zhi);
        setToolbarTitle("营业资质");

        // Created before any click listener is attached, so the handler exists before a photo or
        // upload can start.
        initHandler();

        //初始化View
        licenseNumberInput = (EditText) findViewById(R.id.et_zizhao);
        shopNameInput = (EditText) findViewById(R.id.et_dianpu_name);

        posImageView = (ImageView) findViewById(R.id.img_pos_icon);
        reverseImageView = (ImageView) findViewById(R.id.img_reverse_icon);
        posUploadButton = (Button) findViewById(R.id.btn_pos_upload);
        reverseUploadButton = (Button) findViewById(R.id.btn_reverse_upload);

        posUploadButton.setOnClickListener(this);
        reverseUploadButton.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        //初始化照片
        Glide.with(this)
                .load(R.mipmap.ic_default_identity_card_pos)
                .into(posImageView);
        Glide.with(this)
                .load(R.mipmap.ic_default_identity_card_reverse)
                .into(reverseImageView);

    }


    @Override
    protected boolean isGestureCheckEnabled() {
        return false;
    }


    /**
     * 获取指定图片的旋转角度
     *
     * @param path 图片路径名称
     * @return 旋转角度
     */
    private float getImageRotation(String path) {
        float degrees = 0;

        // Only the header is read: inJustDecodeBounds fills outWidth and outHeight without
        // allocating pixels. A 3000x4000 capture is portrait and yields -90; a 4000x3000 or square
        // image yields 0.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        if (options.outWidth < options.outHeight) { //竖拍，需要旋转
            degrees = -90;
        }

        return degrees;
    }

    /**
     * 把拍好的照片压缩到目标地址
     *
     * @param path 目标图片地址
     * @param what 压缩成功后发送的消息码
     */
    private void compressPhoto(final String path, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the camera's temp file at photoPath and writes the compressed copy to the
                // slot's fixed path, passing 2048 to BitmapUtils. No message is sent when this
                // fails, so the slot stays NonPhoto and the next tap reopens the camera.
                boolean result = BitmapUtils.compressImage(photoPath, path, 2048);
                if (result) {
                    handler.obtainMessage(what).sendToTarget();     //压缩成功后，发送消息显示图片
                }
            }
        }).start();
    }

    /**
     * 调用相机进行拍照,并把拍好的照片放入photoPath路径的临时文件中
     *
     * @param requestCode 请求码
     */
    private void takePhoto(int requestCode) {

        // A timestamp suffix gives each capture a new temp file; photoPath and photoFile must be
        // set before the camera starts because onActivityResult reads them.
        photoPath = createTempPath();
        photoFile = FileUtils.createFile(photoPath);

        Intent intentPhotograph = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to this file instead of returning a thumbnail in the
        // result intent.
        intentPhotograph.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));

        startActivityForResult(intentPhotograph, requestCode);
    }

    /**
     * 上传指定图片
     *
     * @param path 图片本地地址
     * @param req  请求代码
     */
    private void uploadImage(String path, final int req) {
        ApiClient.uploadFile(path, AppConfig.getInstance().phone, new SimpleCallback<AppResponse<UploadResult>>() {
            @Override
            public void onSuccess(AppResponse<UploadResult> appResponse) {
                super.onSuccess(appResponse);

                // The message moves the slot to Success on the main thread; the file ID for that
                // slot is stored right after it.
                handler.obtainMessage(req, true).sendToTarget();
                if (req == REQ_UPLOAD_IMAGE_POS) {
                    licenseFileId = appResponse.data.fid;    //设置营业执照ID
                } else if (req == REQ_UPLOAD_IMAGE_REVERSE) {
                    storefrontFileId = appResponse.data.fid;    //设置营业地址现场图片ID
                }
            }

            @Override
            public void onError(AppError appError) {
                super.onError(appError);
                handler.obtainMessage(req, false).sendToTarget();
            }
        });

        // Marking the slot Loading makes its button match no branch in the click handlers, so no
        // second dialog or upload starts until the result message arrives.
        if (req == REQ_UPLOAD_IMAGE_POS) {
            posState = UploadState.Loading;
        } else if (req == REQ_UPLOAD_IMAGE_REVERSE) {
            reverseState = UploadState.Loading;
        }
        refreshUploadButtons();

    }

    /**
     * 显示照片上传的对话框
     *
     * @param what 请求码
     */
    private void showUploadDialog(final int what) {

        View dialogContent = getLayoutInflater().inflate(R.layout.photo_select_view, null);
        final Button uploadButton = (Button) dialogContent.findViewById(R.id.upload_btn);
        final Button deleteButton = (Button) dialogContent.findViewById(R.id.delete_btn);

        if (what == REQ_UPLOAD_IMAGE_POS) {
            // Once a slot is Success the upload button is hidden, leaving only delete; after a
            // failure the button is labelled as a retry.
            uploadButton.setVisibility(posState != UploadState.Success ? View.VISIBLE : View.GONE);
            uploadButton.setText(posState == UploadState.Failed ? "重新上传" : "上传照片");
        } else if (what == REQ_UPLOAD_IMAGE_REVERSE) {
            uploadButton.setVisibility(reverseState != UploadState.Success ? View.VISIBLE : View.GONE);
            uploadButton.setText(reverseState == UploadState.Failed ? "重新上传" : "上传照片");
        }

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so the upload's button-state change shows on the
                // screen beneath.
                if (uploadDialog != null && uploadDialog.isShowing()) {
                    uploadDialog.dismiss();
                }

                if (what == REQ_UPLOAD_IMAGE_POS) {
                    // Uploads the compressed copy at the slot's fixed path, not the temp capture.
                    uploadImage(getZizhiPath(), REQ_UPLOAD_IMAGE_POS);
                } else if (what == REQ_UPLOAD_IMAGE_REVERSE) {
                    uploadImage(getMenwaiPath(), REQ_UPLOAD_IMAGE_REVERSE);
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uploadDialog != null && uploadDialog.isShowing()) {
                    uploadDialog.dismiss();
                }

                if (what == REQ_UPLOAD_IMAGE_POS) {
                    Glide.with(YinYeZiZhiActivity.this)
                            .load(R.mipmap.ic_default_identity_card_pos)
                            .into(posImageView);
                    // Resetting to NonPhoto makes the next tap on this slot open the camera again.
                    posState = UploadState.NonPhoto;
                } else if (what == REQ_UPLOAD_IMAGE_REVERSE) {
                    Glide.with(YinYeZiZhiActivity.this)
                            .load(R.mipmap.ic_default_identity_card_reverse)
                            .into(reverseImageView);
                    reverseState = UploadState.NonPhoto;
                }

                refreshUploadButtons();

            }
        });

        // Kept in uploadDialog so the two buttons can dismiss it before they act.
        uploadDialog = new AlertDialog.Builder(this).setView(dialogContent).create();
        uploadDialog.show();
    }

    private void initHandler() {
        handler = new MessageDispatchHandler(Looper.getMainLooper(), this);
    }

    private void submitForm() {

        // Photos are checked before the text fields, so with both photos missing only the license
        // prompt appears, and the checks stop at the first failure.
        if (posState != UploadState.Success) {
            ToastUtil.show(this, "请上传营业执照");
            return;
        } else if (reverseState != UploadState.Success) {
            ToastUtil.show(this, "请上传门店外景照片");
            return;
        }

        String licenseNumber = licenseNumberInput.getText().toString(); //营业执照号码
        String shopName = shopNameInput.getText().toString();   //店铺名称

        //保存营业资质信息
        if (TextUtils.isEmpty(licenseNumber)) {
            ToastUtil.show(this, "请填写营业执照");
            return;
        }
        if (TextUtils.isEmpty(shopName)) {
            ToastUtil.show(this, "请填写店铺名称");
            return;
        }

        // Stored in the singleton because registerMerchant reads every field from there, together
        // with values saved by earlier screens.
        AppConfig.getInstance().licenseNumber = licenseNumber;  //营业执照号码
        AppConfig.getInstance().shopName = shopName;          //店铺名称
        AppConfig.getInstance().licenseFileId = licenseFileId;      //营业执照ID
        AppConfig.getInstance().storefrontFileId = storefrontFileId;        //门头照ID

        registerMerchant();
    }

    /**
     * 提交注册信息，成功后跳转到注册完成页面
     */
    private void registerMerchant() {
        // This combines fields saved by earlier screens. province, city, bank and branchBank
        // must be non-null here.
        AppConfig config = AppConfig.getInstance();
        ApiClient.postBytes(MerchantApi.registerTempMerch(config.merchAccNo, config.merchPaidCode, config.merchantName,
                config.idNo, config.phone, config.posFid, config.reverseFid, config.accountName,
                config.bankNo, config.province.provinceCode, config.province.provinceName,
                config.city.cityName, config.city.cityCode, config.bank.bankCode, config.branchBank.bankName,
                config.bank.bankTypeCode, config.branchBank.bankName, config.branchBank.bankNo,
                config.licenseNumber, config.shopName, config.licenseFileId, config.storefrontFileId),
                new SimpleCallback<AppResponse<RegistResult>>() {
                    @Override
                    public void onSuccess(AppResponse<RegistResult> appResponse) {
                        super.onSuccess(appResponse);
                        // The server's desc is shown whatever the code; only code 200 moves on to
                        // the finish screen, and finish removes this screen from the back stack.
                        ToastUtil.show(YinYeZiZhiActivity.this, appResponse.desc);
                        if (appResponse.code == 200) {
                            Intent intent = new Intent(YinYeZiZhiActivity.this, RegistFinishActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onError(AppError appError) {
                        super.onError(appError);
                        // On error the form and photo states stay as they are, so the user can
                        // submit again without re-uploading.
                        ToastUtil.show(YinYeZiZhiActivity.this, appError.getMessage());
                    }
                });
    }

    /**
     * 获取营业执照图片地址
     */
    private String getZizhiPath() {
        // Each slot has a fixed file name, so a new capture overwrites that slot's previous
        // compressed file.
        return FileUtils.rootDir + FileUtils.appDir + FileUtils.imageDir + "zizhi.png";
    }

    /**
     * 获取门店外景图片地址
     */
    private String getMenwaiPath() {
        return FileUtils.rootDir + FileUtils.appDir + FileUtils.imageDir + "menwai.png";
    }

    private static String createTempPath() {
        return FileUtils.rootDir + FileUtils.appDir + FileUtils.imageDir + "temp" + System.currentTimeMillis();
    }

    /**
     * Loading has no branch here, so taps during an upload are ignored.
     */
    private void onPosUploadClick() {
        if (UploadState.NonPhoto == posState) {  //没有照片
            takePhoto(REQ_TAKE_PHOTO_POS); //开始拍照

        } else if (UploadState.Prepare == posState) {  //准备上传
            showUploadDialog(REQ_UPLOAD_IMAGE_POS); //弹出上传框

        } else if (UploadState.Failed == posState) {    //上传失败

            showUploadDialog(REQ_UPLOAD_IMAGE_POS); //弹出上传框

        } else if (UploadState.Success == posState) {   //上传成功
            showUploadDialog(REQ_UPLOAD_IMAGE_POS); //弹出上传框

        }
    }

    private void onReverseUploadClick() {
        if (UploadState.NonPhoto == reverseState) {    //没有照片
            takePhoto(REQ_TAKE_PHOTO_REVERSE);  //开始拍照
        } else if (UploadState.Prepare == reverseState) {  //准备上传
            showUploadDialog(REQ_UPLOAD_IMAGE_REVERSE);
        } else if (UploadState.Failed == reverseState) {    //上传失败
            showUploadDialog(REQ_UPLOAD_IMAGE_REVERSE);

        } else if (UploadState.Success == reverseState) {   //上传成功
            showUploadDialog(REQ_UPLOAD_IMAGE_REVERSE); //弹出上传框
        }

    }


    /**
     * 刷新上传按钮状态
     */
    private void refreshUploadButtons() {
        // Each button's label comes from its slot state's desc, so the label always follows the
        // state fields.
        posUploadButton.setText(posState.desc);
        reverseUploadButton.setText(reverseState.desc);
    }

    @Override
    public void onMessage(Message msg) {
        // Take-photo messages carry no obj, and only the upload branches read msg.obj as a
        // Boolean.
        if (msg.what == REQ_TAKE_PHOTO_POS) {
            posState = UploadState.Prepare;
        } else if (msg.what == REQ_TAKE_PHOTO_REVERSE) {
            reverseState = UploadState.Prepare;
        } else if (msg.what == REQ_UPLOAD_IMAGE_POS) {
            if ((boolean) msg.obj) {
                posState = UploadState.Success;
            } else {
                posState = UploadState.Failed;
            }
        } else if (msg.what == REQ_UPLOAD_IMAGE_REVERSE) {
            if ((boolean) msg.obj) {
                reverseState = UploadState.Success;
            } else {
                reverseState = UploadState.Failed;
            }
        }

        refreshUploadButtons();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera leaves the state untouched, so a slot that had no photo stays
        // NonPhoto.
        if (resultCode == Activity.RESULT_OK) {
            String path = null; //目标图片地址
            // The angle is applied only to the Glide preview; the file compressed below is built
            // from the unrotated temp capture.
            float rotate = getImageRotation(photoPath);

            if (requestCode == REQ_TAKE_PHOTO_POS) {   //拍摄完正面照
                path = getZizhiPath();
                Glide.with(YinYeZiZhiActivity.this)
                        .load(photoFile)
                        .transform(new RotateTransformation(this, rotate))
                        .into(posImageView);
            } else if (requestCode == REQ_TAKE_PHOTO_REVERSE) {    //拍摄完反面照
                path = getMenwaiPath();
                Glide.with(YinYeZiZhiActivity.this)
                        .load(photoFile)
                        .transform(new RotateTransformation(this, rotate))
                        .into(reverseImageView);
            }

            // requestCode becomes the message code, so onMessage sets the matching slot to Prepare
            // once compression finishes.
            compressPhoto(path, requestCode);
        }
    }

    @Override
    public void onClick(View v) {

        // IDs other than the three buttons fall through with no action.
        switch (v.getId()) {

            case R.id.btn_submit: //提交
                submitForm();
                break;
            case R.id.btn_pos_upload:   //上传正面照
                onPosUploadClick();
                break;
            case R.id.btn_reverse_upload:   //上传反面照
                onReverseUploadClick();
                break;
        }
    }

    /**
     * Glide transformation that rotates each decoded bitmap by the fixed angle given at
     * construction, used for the photo previews.
     */
    public class RotateTransformation extends BitmapTransformation {

        private float degrees = 0;

        public RotateTransformation(Context context, float degrees) {
            super(context);
            this.degrees = degrees;
        }

        @Override
        public String getId() {
            // Glide uses this ID in its cache key, so previews rotated by 0 and by -90 are cached
            // separately.
            return "rotate" + degrees;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // outWidth, outHeight and the pool are not used; rotating a 3000x4000 bitmap by -90
            // returns a new 4000x3000 bitmap with filtering on.
            return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
        }
    }
}
