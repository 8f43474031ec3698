/*
 * Collects the first registration step: photos of the front and back of an identity card, plus
 * name, ID number and phone number, which are then handed on to the settlement screen. Each side
 * moves through UploadState values. A click with no photo opens the camera, the returned shot is
 * previewed and compressed on a background thread, and later clicks open a dialog to upload or
 * delete it. Request codes tie the flow together: 101 and 102 mean a front or back photo was
 * taken, and 103 and 104 mean a front or back upload finished. Camera results and upload callbacks
 * post these codes to a main-looper handler, whose onMessage updates the states and button labels.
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
import com.taldatec.merchant.entity.AppResponse;
import com.taldatec.merchant.entity.UploadResult;
import com.taldatec.merchant.http.ApiClient;
import com.taldatec.merchant.http.AppError;
import com.taldatec.merchant.http.SimpleCallback;
import com.taldatec.merchant.utils.AppConfig;
import com.taldatec.merchant.utils.BitmapUtils;
import com.taldatec.merchant.utils.FileUtils;
import com.taldatec.merchant.utils.IdCardValidator;
import com.taldatec.merchant.utils.InputFilters;
import com.taldatec.merchant.utils.MessageDispatchHandler;
import com.taldatec.merchant.utils.ToastUtil;
import com.taldatec.merchant.utils.UploadState;

import java.io.File;

public class RegistBasicActivity extends BaseActivity implements View.OnClickListener, MessageDispatchHandler.MessageListener {

    private ImageView posIconView, reverseIconView;
    private EditText nameEdit, idNoEdit, phoneEdit;

    private Button posButton, reverseButton;
    /**
     * Each side starts with no photo. Only onMessage, uploadImage and the delete button change
     * these two fields, and submit requires both to be Success.
     */
    private UploadState posState = UploadState.NonPhoto;
    private UploadState reverseState = UploadState.NonPhoto;

    private android.support.v7.app.AlertDialog uploadDialog;

    private MessageDispatchHandler handler;

    /**
     * Set by takePhoto and read later by onActivityResult and the compression thread. A second
     * takePhoto before the first capture returns overwrites both fields.
     */
    private File tempFile;
    private String tempPath;

    /**
     * File ids returned by the server for each side; submit copies them into AppConfig.
     */
    private String posFid, reverseFid;

    /**
     * Messages are handled on the main looper, so onMessage and the state changes it makes run on
     * the UI thread even when the message was posted from the compression thread.
     */
    private void initHandler() {

        handler = new MessageDispatchHandler(Looper.getMainLooper(), this);
    }

    /**
     * Decodes only the image bounds, not the pixels. It returns -90 when the stored image is
     * taller than it is wide and 0 otherwise. For example, a 3000x4000 capture gives -90 and a
     * 4000x3000 capture gives 0. If the file cannot be decoded, both sizes come back equal and 0
     * is returned.
     */
    private float readRotation(String path) {
        float degree = 0;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth < options.outHeight) {
            degree = -90;
        }
        return degree;
    }

    /**
     * Compresses the raw capture at the tempPath field into imagePath off the UI thread, passing
     * 2048 as the size argument. tempPath is read when the thread runs, not when this is called.
     * Only a true result posts requestCode (101 or 102), which moves that side to Prepare;
     * otherwise the side stays NonPhoto.
     */
    private void compressAndSend(final String imagePath, final int requestCode) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean result = BitmapUtils.compressImage(tempPath, imagePath, 2048);
                if (result) {
                    handler.obtainMessage(requestCode).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Creates a fresh timestamped file and asks the camera app to write the full-size photo there.
     * The result intent therefore carries no image, and onActivityResult reads tempPath and
     * tempFile instead.
     */
    private void takePhoto(int requestCode) {
        tempPath = createTempPath();
        tempFile = FileUtils.createFile(tempPath);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        startActivityForResult(intent, requestCode);
    }

    /**
     * Starts the upload for one side: 103 means front, 104 means back. The side is marked Loading
     * right after the request is issued. The callback later posts requestCode with true or false,
     * which onMessage turns into Success or Failed; on success the returned fid is also kept for
     * submit.
     */
    private void uploadImage(String imagePath, final int requestCode) {

        ApiClient.uploadFile(imagePath, AppConfig.getInstance().merchAccNo, new SimpleCallback<AppResponse<UploadResult>>() {

            @Override
            public void onSuccess(AppResponse<UploadResult> response) {
                super.onSuccess(response);
                handler.obtainMessage(requestCode, true).sendToTarget();

                if (requestCode == 103) {
                    posFid = response.data.fid;
                } else if (requestCode == 104) {
                    reverseFid = response.data.fid;
                }
            }

            @Override
            public void onError(AppError e) {
                super.onError(e);
                handler.obtainMessage(requestCode, false).sendToTarget();
            }
        });

        if (requestCode == 103) {
            posState = UploadState.Loading;
        } else if (requestCode == 104) {
            reverseState = UploadState.Loading;
        }
        refreshButtons();
    }

    /**
     * Builds a new dialog on each call, offering upload and delete for the side named by
     * requestCode. The upload button is hidden once that side is Success, and its text changes
     * after Failed. Delete restores the placeholder image and returns the side to NonPhoto, so the
     * next click opens the camera again.
     */
    private void showUploadDialog(final int requestCode) {

        View dialogView = getLayoutInflater().inflate(R.layout.photo_select_view, null);
        Button uploadBtn = (Button) dialogView.findViewById(R.id.upload_btn);
        Button delBtn = (Button) dialogView.findViewById(R.id.delete_btn);

        if (requestCode == 103) {
            uploadBtn.setVisibility(posState == UploadState.Success ? View.GONE : View.VISIBLE);
            uploadBtn.setText(posState == UploadState.Failed ? "重新上传" : "上传照片");
        } else if (requestCode == 104) {
            uploadBtn.setVisibility(reverseState == UploadState.Success ? View.GONE : View.VISIBLE);
            uploadBtn.setText(reverseState == UploadState.Failed ? "重新上传" : "上传照片");
        }

        uploadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (uploadDialog != null && uploadDialog.isShowing()) {
                    uploadDialog.dismiss();
                }
                if (requestCode == 103) {
                    uploadImage(posImagePath(), 103);
                } else if (requestCode == 104) {
                    uploadImage(reverseImagePath(), 104);
                }
            }
        });

        delBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (uploadDialog != null && uploadDialog.isShowing()) {
                    uploadDialog.dismiss();
                }
                if (requestCode == 103) {
                    Glide.with(RegistBasicActivity.this).load(R.mipmap.ic_default_identity_card_pos).into(posIconView);
                    posState = UploadState.NonPhoto;
                } else if (requestCode == 104) {
                    Glide.with(RegistBasicActivity.this).load(R.mipmap.ic_default_identity_card_reverse).into(reverseIconView);
                    reverseState = UploadState.NonPhoto;
                }
                refreshButtons();
            }
        });

        uploadDialog = new android.support.v7.app.AlertDialog.Builder(this).setView(dialogView).create();
        uploadDialog.show();
    }

    /**
     * Checks in a fixed order and stops at the first failure with a toast. The order is: front
     * uploaded, back uploaded, name non-empty, ID number non-empty and accepted by
     * IdCardValidator, phone non-empty and exactly 11 characters long. For the phone, only the
     * length is checked.
     */
    private void submit() {

        if (posState != UploadState.Success) {
            ToastUtil.show(this, "请上传身份证正面");
            return;
        }

        if (reverseState != UploadState.Success) {
            ToastUtil.show(this, "请上传身份证反面");
            return;
        }

        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(this, "请填写姓名");
            return;
        }

        String idNo = idNoEdit.getText().toString();
        if (TextUtils.isEmpty(idNo)) {
            ToastUtil.show(this, "请填写身份证号");
            return;
        }

        if (!IdCardValidator.isValid(idNo)) {
            ToastUtil.show(this, "身份证号不正确");
            return;
        }

        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(this, "请填写手机号");
            return;
        }

        if (phone.length() != 11) {
            ToastUtil.show(this, "手机号不正确");
            return;
        }

        // Reached only when every check passed; the values and both fids are stored in the
        // AppConfig singleton before SettleInfoActivity opens.
        AppConfig.getInstance().merchantName = name;
        AppConfig.getInstance().idNo = idNo;
        AppConfig.getInstance().phone = phone;

        AppConfig.getInstance().posFid = posFid;
        AppConfig.getInstance().reverseFid = reverseFid;

        startActivity(new Intent(this, SettleInfoActivity.class));
    }

    /**
     * Fixed destinations for the compressed images, so a retake overwrites the earlier file for
     * the same side.
     */
    private String posImagePath() {
        return FileUtils.rootDir + FileUtils.appDir + FileUtils.imageDir + "pos.png";
    }

    private String reverseImagePath() {
        return FileUtils.rootDir + FileUtils.appDir + FileUtils.imageDir + "reveser.png";
    }

    /**
     * Each capture gets its own name, "temp" followed by the current millisecond count, with no
     * extension.
     */
    private static String createTempPath() {
        return FileUtils.rootDir + FileUtils.appDir + FileUtils.imageDir + "temp" + System.currentTimeMillis();
    }

    /**
     * Only NonPhoto opens the camera; Prepare, Failed and Success all open the upload dialog. In
     * Loading, or in any state not listed, the click does nothing, so a running upload is not
     * started again from here.
     */
    private void onPosClick() {
        if (UploadState.NonPhoto == posState) {
            takePhoto(101);
        } else if (UploadState.Prepare == posState) {
            showUploadDialog(103);
        } else if (UploadState.Failed == posState) {
            showUploadDialog(103);
        } else if (UploadState.Success == posState) {
            showUploadDialog(103);
        }
    }

    /**
     * Same rules as onPosClick, applied to the back side with codes 102 and 104.
     */
    private void onReverseClick() {
        if (UploadState.NonPhoto == reverseState) {
            takePhoto(102);
        } else if (UploadState.Prepare == reverseState) {
            showUploadDialog(104);
        } else if (UploadState.Failed == reverseState) {
            showUploadDialog(104);
        } else if (UploadState.Success == reverseState) {
            showUploadDialog(104);
        }
    }

    /**
     * Button labels come straight from each state's desc, so a state change shows on screen only
     * after this call.
     */
    private void refreshButtons() {
        posButton.setText(posState.desc);
        reverseButton.setText(reverseState.desc);
    }

    /**
     * Messages 101 and 102 mean compression finished, so that side becomes Prepare. Messages 103
     * and 104 must carry a Boolean in obj giving the upload result. Any other code changes no
     * state but still refreshes the buttons.
     */
    @Override
    public void onMessage(Message msg) {
        if (msg.what == 101) {
            posState = UploadState.Prepare;
        } else if (msg.what == 102) {
            reverseState = UploadState.Prepare;
        } else if (msg.what == 103) {
            if ((Boolean) msg.obj) {
                posState = UploadState.Success;
            } else {
                posState = UploadState.Failed;
            }
        } else if (msg.what == 104) {
            if ((Boolean) msg.obj) {
                reverseState = UploadState.Success;
            } else {
                reverseState = UploadState.Failed;
            }
        }

        refreshButtons();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed capture leaves the state unchanged. The rotation is measured on
        // the uncompressed temp file and given to Glide for the preview only.
        if (resultCode == Activity.RESULT_OK) {
            float rotation = readRotation(tempPath);
            String imagePath = null;
            if (requestCode == 101) {
                imagePath = posImagePath();
                Glide.with(RegistBasicActivity.this).load(tempFile).transform(new RotateTransformation(RegistBasicActivity.this, rotation)).into(posIconView);
            } else if (requestCode == 102) {
                imagePath = reverseImagePath();
                Glide.with(RegistBasicActivity.this).load(tempFile).transform(new RotateTransformation(RegistBasicActivity.this, rotation)).into(reverseIconView);
            }
            compressAndSend(imagePath, requestCode);
        }
    }

    @Override
    public void onClick(View v) {
        // Both upload buttons and the submit button share this listener and are told apart by view
        // id.
        switch (v.getId()) {
            case R.id.btn_pos_upload:
                onPosClick();
                break;

            case R.id.btn_reverse_upload:
                onReverseClick();
                break;

            case R.id.btn_submit:
                submit();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_regist_basic);
        setToolbarTitle("基本信息");
        // Must run before any camera result or upload callback can arrive, because both post
        // through handler.
        initHandler();

        nameEdit = (EditText) findViewById(R.id.et_name);
        idNoEdit = (EditText) findViewById(R.id.et_idno);
        InputFilters.setIdCardFilter(idNoEdit);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        posIconView = (ImageView) findViewById(R.id.img_pos_icon);
        reverseIconView = (ImageView) findViewById(R.id.img_reverse_icon);

        posButton = (Button) findViewById(R.id.btn_pos_upload);
        reverseButton = (Button) findViewById(R.id.btn_reverse_upload);

        posButton.setOnClickListener(this);
        reverseButton.setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        // Placeholder images, the same ones the delete action puts back.
        Glide.with(RegistBasicActivity.this).load(R.mipmap.ic_default_identity_card_pos).into(posIconView);
        Glide.with(RegistBasicActivity.this).load(R.mipmap.ic_default_identity_card_reverse).into(reverseIconView);
    }

    @Override
    protected boolean isGestureCheckEnabled() {
        return false;
    }

    /**
     * Glide transformation that rotates the whole decoded bitmap by a fixed angle with filtering.
     * It ignores outWidth and outHeight.
     */
    public class RotateTransformation extends BitmapTransformation {

        private float rotationDegrees = 0f;

        public RotateTransformation(Context context, float rotationDegrees) {
            super(context);
            this.rotationDegrees = rotationDegrees;
        }

        @Override
        protected Bitmap transform(BitmapPool bitmapPool, Bitmap bitmap, int outWidth, int outHeight) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationDegrees);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        @Override
        public String getId() {
            return "rotate" + rotationDegrees;
        }
    }

}
