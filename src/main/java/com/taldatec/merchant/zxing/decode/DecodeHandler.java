/*
 * Decodes camera frames on the decode thread and reports back to the activity's handler. Each
 * DECODE message carries one preview frame with its width and height. The reader tries its
 * configured formats over the whole frame and answers with DECODE_SUCCEEDED and the text, or with
 * DECODE_FAILED, which makes CaptureActivityHandler request the next frame. QUIT stops the
 * thread's loop.
 */
package com.taldatec.merchant.zxing.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.taldatec.merchant.zxing.MipcaActivityCapture;

import java.util.Hashtable;

/**
 * 在解码线程上识别一帧预览 (YUV 的亮度平面), 结果文本或失败消息发回界面的 handler。
 */
final class DecodeHandler extends Handler {

    private final MipcaActivityCapture activity;
    private final MultiFormatReader multiFormatReader;

    /**
     * Built without a Looper argument, the handler binds to the looper of the thread that
     * constructs it, so decoding runs on that thread and not on the main one.
     */
    DecodeHandler(MipcaActivityCapture activity, Hashtable<DecodeHintType, Object> hints) {
        this.activity = activity;
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == CaptureActivityHandler.DECODE) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == CaptureActivityHandler.QUIT) {
            // Quitting the looper lets the thread end, which is what quitSynchronously joins on.
            Looper.myLooper().quit();
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        // The luminance source spans the whole frame, width x height bytes from the start of the
        // buffer, which is the Y plane of the camera's default NV21 format; the colour data after
        // it is ignored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException re) {
            // 本帧未识别, 继续下一帧
        } finally {
            // The reader is reset after every attempt, found or not, so no state from one frame
            // carries over to the next.
            multiFormatReader.reset();
        }
        Handler handler = activity.getHandler();
        // Null means the activity has paused, and the result is dropped.
        if (handler == null) {
            return;
        }
        if (rawResult != null) {
            Message.obtain(handler, CaptureActivityHandler.DECODE_SUCCEEDED, rawResult.getText()).sendToTarget();
        } else {
            Message.obtain(handler, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
        }
    }
}
