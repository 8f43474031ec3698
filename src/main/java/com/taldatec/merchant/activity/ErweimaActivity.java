/*
 * Shows the merchant's payment QR code. onCreate reads the AccountInfo passed as "info" and, when
 * it has a payQrUrl, fills in the name and an image that encode draws from that URL. With no info
 * or an empty URL, it only shows a toast and leaves the views empty.
 */
package com.taldatec.merchant.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.taldatec.merchant.BaseActivity;
import com.taldatec.merchant.R;
import com.taldatec.merchant.entity.AccountInfo;
import com.taldatec.merchant.utils.DensityUtils;
import com.taldatec.merchant.utils.ToastUtil;

/**
 * 商户收款二维码: 把 AccountInfo.payQrUrl 画成二维码。
 */
public class ErweimaActivity extends BaseActivity {

    /**
     * Asks ZXing for a size-by-size matrix and copies it row by row into an ARGB pixel array, with
     * set modules black and all others white. For example, (x=3, y=2) in a 480-wide matrix lands
     * at index 963.
     */
    private static Bitmap encode(String text, int size) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("收款二维码");
        setContentView(R.layout.activity_erweima);
        AccountInfo info = (AccountInfo) getIntent().getSerializableExtra("info");
        if (info == null || TextUtils.isEmpty(info.payQrUrl)) {
            ToastUtil.show(this, "暂无收款二维码");
            return;
        }
        ((TextView) findViewById(R.id.erweima_name)).setText(info.name);
        // dp2px keeps the code at 240 dp on every screen density. A WriterException while encoding
        // leaves the image empty and shows a toast instead.
        try {
            ((ImageView) findViewById(R.id.erweima_img)).setImageBitmap(encode(info.payQrUrl, DensityUtils.dp2px(this, 240)));
        } catch (WriterException e) {
            ToastUtil.show(this, "二维码生成失败");
        }
    }
}
