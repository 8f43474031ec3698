/*
 * Groups ZXing barcode formats into sets for linear codes, QR codes and Data Matrix, held in a
 * class that cannot be instantiated.
 */
package com.taldatec.merchant.zxing.decode;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.Vector;

/**
 * 可识别的码制分组。
 */
final class DecodeFormats {

    /**
     * Each set is its own Vector built from a fixed list, so changing one set leaves the others as
     * they are.
     */
    static final Vector<BarcodeFormat> ONE_D_FORMATS = new Vector<BarcodeFormat>(Arrays.asList(
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF));
    static final Vector<BarcodeFormat> QR_CODE_FORMATS = new Vector<BarcodeFormat>(Arrays.asList(BarcodeFormat.QR_CODE));
    static final Vector<BarcodeFormat> DATA_MATRIX_FORMATS = new Vector<BarcodeFormat>(Arrays.asList(BarcodeFormat.DATA_MATRIX));

    private DecodeFormats() {
    }
}
