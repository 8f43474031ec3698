/*
 * Owns the one camera the scanner uses, as a lazily built singleton on the application context.
 * openDriver and closeDriver bracket the camera's life, startPreview and stopPreview bracket the
 * preview, and requestPreviewFrame arms a one-shot callback that hands the next frame to a waiting
 * Handler. The previewing flag turns each call into a no-op in the wrong state, so callers must
 * open the camera and then start the preview before frame requests take effect.
 */
package com.taldatec.merchant.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.taldatec.merchant.MerchantApp;
import com.taldatec.merchant.zxing.view.QRScanView;

import java.io.IOException;

/**
 * 打开相机, 在 SurfaceHolder 上预览, 按需取一帧预览数据交给解码线程。
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private Camera.Size previewSize;
    private Rect framingRect;
    private boolean previewing;
    /**
     * The one pending frame request; cleared when it is served or when the preview stops.
     */
    private Handler previewHandler;
    private int previewMessage;

    /**
     * 一次只取一帧: 数据、宽、高 以 (what, arg1, arg2, obj) 发给请求方后即清空请求。
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Reading and then clearing the field before sending means each request gets at most
            // one frame; arg1 and arg2 carry the preview size read at open.
            Handler handler = previewHandler;
            previewHandler = null;
            if (handler != null) {
                handler.obtainMessage(previewMessage, previewSize.width, previewSize.height, data).sendToTarget();
            }
        }
    };

    private CameraManager(Context context) {
        this.context = context;
    }

    public static CameraManager get() {
        if (cameraManager == null) {
            cameraManager = new CameraManager(MerchantApp.getInstance());
        }
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        // A second call while the camera is open does nothing, even with another holder.
        if (camera == null) {
            // Camera.open returns null when the device has no back-facing camera, and that case
            // becomes the IOException the activity catches.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            // 竖屏预览
            camera.setDisplayOrientation(90);
            // The size is read once here and then used for every frame the callback sends.
            previewSize = camera.getParameters().getPreviewSize();
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // Reset so that startPreview works on the next camera opened.
            previewing = false;
        }
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // The one-shot callback and the pending handler are both dropped, so a frame captured
            // after the stop goes nowhere.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            previewing = false;
        }
    }

    public void requestPreviewFrame(Handler handler, int message) {
        // Ignored unless previewing; in that case no DECODE message ever arrives, and the loop
        // waits for the next restart.
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * 屏幕居中的正方形扫描框, 边长同 QRScanView.getScanSize。
     */
    public Rect getFramingRect() {
        // Computed once and cached. For a 1080 x 1920 screen and a scan size of 600 it is left
        // 240, top 660, right 840, bottom 1260.
        if (framingRect == null) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int size = QRScanView.getScanSize(context);
            int left = (dm.widthPixels - size) / 2;
            int top = (dm.heightPixels - size) / 2;
            framingRect = new Rect(left, top, left + size, top + size);
        }
        return framingRect;
    }
}
