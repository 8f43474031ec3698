/*
 * Scans a code with the camera and treats the decoded text as a merchant account to look up before
 * registration goes on. onResume opens the camera once the preview surface exists, either at once
 * or later from surfaceCreated, and initCamera then builds a CaptureActivityHandler that starts
 * the frame-decode loop. Decoded text comes back through handleDecode, which posts it to the
 * server and either moves on to RegistBasicActivity or resumes scanning. onPause stops the loop
 * before releasing the camera, and hasSurface is the shared flag that decides which resume path
 * runs.
 */
package com.taldatec.merchant.zxing;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.PermissionChecker;
import com.taldatec.merchant.R;
import com.taldatec.merchant.activity.RegistBasicActivity;
import com.taldatec.merchant.api.MerchantApi;
import com.taldatec.merchant.entity.AppResponse;
import com.taldatec.merchant.entity.RegistInfo;
import com.taldatec.merchant.http.ApiClient;
import com.taldatec.merchant.http.AppError;
import com.taldatec.merchant.http.SimpleCallback;
import com.taldatec.merchant.utils.AppConfig;
import com.taldatec.merchant.utils.ToastUtil;
import com.taldatec.merchant.zxing.camera.CameraManager;
import com.taldatec.merchant.zxing.decode.ActivityFinisher;
import com.taldatec.merchant.zxing.decode.CaptureActivityHandler;

import java.io.IOException;

/**
 * 扫码注册: 扫到的文本是商户账号, 查到开户资料后进入 RegistBasicActivity。
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * Null while paused or before the camera opens; DecodeHandler reads it through getHandler and
     * drops its result when it is null.
     */
    private CaptureActivityHandler handler;
    /**
     * True between surfaceCreated and surfaceDestroyed; the camera is only opened onto a surface
     * that exists.
     */
    private boolean hasSurface;

    public Handler getHandler() {
        return handler;
    }

    private SurfaceHolder getSurfaceHolder() {
        return ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
    }

    private void initCamera(SurfaceHolder holder) {
        // 没有相机权限时先申请, 授权后在 onRequestPermissionsResult 里再打开
        if (!PermissionChecker.checkCameraPermission(this)) {
            return;
        }
        // Any open failure shows a dialog whose button or cancel closes the screen, and no handler
        // is created, so no frame is ever decoded.
        try {
            CameraManager.get().openDriver(holder);
        } catch (IOException | RuntimeException e) {
            new AlertDialog.Builder(this).setTitle(R.string.app_name)
                    .setMessage("相机打开出错，请检查相机权限后重试")
                    .setPositiveButton("确定", new ActivityFinisher(this))
                    .setOnCancelListener(new ActivityFinisher(this)).show();
            return;
        }
        // The null check keeps a repeated call while resumed from starting a second decode thread.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, null, null);
        }
    }

    /**
     * 识别出的商户账号, 查开户资料; 失败则继续扫描。
     */
    public void handleDecode(String text) {
        // The dialog covers the wait for the server; no new frame is requested meanwhile, because
        // the scan loop pauses after every success.
        progressDialog.show();
        ApiClient.postBytes(MerchantApi.getTempMerchInfo(text), new SimpleCallback<AppResponse<RegistInfo>>() {
            @Override
            public void onSuccess(AppResponse<RegistInfo> response) {
                super.onSuccess(response);
                progressDialog.dismiss();
                // Only code 200 with data goes on: the account number and paid code are stored in
                // the AppConfig singleton, and this screen finishes so that back does not return
                // to the scanner.
                if (response.code == 200 && response.data != null) {
                    AppConfig config = AppConfig.getInstance();
                    config.merchAccNo = response.data.merchAccNo;
                    config.merchPaidCode = response.data.merchPaidCode;
                    startActivity(new Intent(MipcaActivityCapture.this, RegistBasicActivity.class));
                    finish();
                } else {
                    ToastUtil.show(MipcaActivityCapture.this, response.desc);
                    restartScan();
                }
            }

            @Override
            public void onError(AppError error) {
                super.onError(error);
                progressDialog.dismiss();
                ToastUtil.show(MipcaActivityCapture.this, error.getMessage());
                restartScan();
            }
        });
    }

    /**
     * Asks for one more frame; if onPause has already cleared the handler nothing happens, and the
     * next onResume starts a fresh loop instead.
     */
    private void restartScan() {
        if (handler != null) {
            handler.restartPreviewAndDecode();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, and the camera opens here only if the surface
        // already exists; otherwise surfaceCreated opens it.
        if (requestCode == 2 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && hasSurface) {
            initCamera(getSurfaceHolder());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag makes a repeated call a no-op while the surface is up.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared; the camera itself is closed in onPause.
        hasSurface = false;
    }

    @Override
    protected boolean isGestureCheckEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("扫描二维码");
        setContentView(R.layout.activity_capture);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = getSurfaceHolder();
        // When coming back from a pause with the surface still alive, surfaceCreated does not fire
        // again, so the camera is opened directly.
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The decode loop is stopped before the camera is released, so no frame request reaches a
        // closed camera.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
    }
}
