/*
 * Runs on the main thread and drives the scan loop: each request sends one preview frame to the
 * decode thread, whose reply is either a success carrying text or a failure that triggers the next
 * request. After a success no frame is requested until the activity calls restartPreviewAndDecode.
 * quitSynchronously must run before the camera is closed.
 */
package com.taldatec.merchant.zxing.decode;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.taldatec.merchant.zxing.MipcaActivityCapture;
import com.taldatec.merchant.zxing.camera.CameraManager;

import java.util.Vector;

/**
 * 扫码界面的 handler: 启动解码线程, 循环 取帧 -> 解码, 识别成功后把文本交给界面。
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * Message codes shared with DecodeHandler: DECODE carries a frame to the decoder,
     * DECODE_SUCCEEDED carries the text back, DECODE_FAILED carries nothing, and QUIT ends the
     * decoder's loop.
     */
    static final int DECODE = 1;
    static final int DECODE_SUCCEEDED = 2;
    static final int DECODE_FAILED = 3;
    static final int QUIT = 4;

    private final MipcaActivityCapture activity;
    private final DecodeThread decodeThread;

    public CaptureActivityHandler(MipcaActivityCapture activity, Vector<BarcodeFormat> decodeFormats,
            String characterSet) {
        this.activity = activity;
        decodeThread = new DecodeThread(activity, decodeFormats, characterSet, null);
        decodeThread.start();
        // The preview must be running before the first request, or requestPreviewFrame ignores it.
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == DECODE_SUCCEEDED) {
            // 不再取帧, 界面处理完结果后调用 restartPreviewAndDecode 继续
            activity.handleDecode((String) message.obj);
        } else if (message.what == DECODE_FAILED) {
            restartPreviewAndDecode();
        }
    }

    public void restartPreviewAndDecode() {
        CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
    }

    public void quitSynchronously() {
        // Stopping the preview first keeps any further frame from reaching the decoder; the join
        // below waits at most 500 ms for the thread to end.
        CameraManager.get().stopPreview();
        Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
        }
        // Replies already queued are dropped, so no stale success reaches the paused activity.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
