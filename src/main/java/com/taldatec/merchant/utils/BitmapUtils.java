/*
 * Shrinks a photo file into a JPEG within a given number of kilobytes. compressImage decodes the
 * file sampled by its height, and compressBySize subsamples it to roughly 480x800 and re-encodes
 * it at falling quality. compressImage then encodes the result once more, lowers the quality until
 * it fits, and writes it out. Sizes are compared as whole kilobytes, bytes / 1024.
 */
package com.taldatec.merchant.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理工具类 计算压缩比例，再进行压缩
 * 
 *
 */
public class BitmapUtils {

    private static final int PICTURE_CROP_SIZE = 800;

    /**
     * 获取合适的样本大小，按高度约800像素计算采样比例
     */
    public static Bitmap decodeSampled(String filePath) {
        // 加载位图的尺寸
        int sampleSize = 1;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(filePath, options);
        // Rounds height / 800 to the nearest integer. A 2000-pixel-high image gives 2 with
        // remainder 0.5, so the sample size is 3; a 300-pixel one gives 0, which is clamped to 1.
        // The decoder may round this down to a power of two, and width is ignored.
        float amount = ((float) options.outHeight / (float) PICTURE_CROP_SIZE);
        float leftAmount = (float) (options.outHeight % PICTURE_CROP_SIZE)
                / (float) PICTURE_CROP_SIZE;
        sampleSize = (int) amount;
        if (leftAmount >= 0.5) {
            sampleSize += 1;
        }
        options.inSampleSize = sampleSize > 0 ? sampleSize : 1;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }


    public static ByteArrayOutputStream toJpegStream(Bitmap bitmap, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        if (baos != null) {
            try {
                // Closing a ByteArrayOutputStream has no effect, so the returned stream can still
                // be read.
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return baos;
    }

    public static boolean saveToFile(ByteArrayOutputStream baos, String filePath) {
        boolean result = true;
        try {
            File file = new File(filePath);
            if(!file.exists()){
                // 在指定的文件夹中创建文件 
                file.createNewFile();
            }
            // Overwrites any existing content. If the parent directory is missing, creating or
            // opening the file fails and false is returned.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(baos.toByteArray());
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }


    public static boolean compressImage(String imagePath, String targetPath, int maxSize) {
        Bitmap bitmap = decodeSampled(imagePath);
        bitmap = compressBySize(bitmap, maxSize);
        int quality = 100;
        ByteArrayOutputStream jpegStream =  toJpegStream(bitmap, quality);
        // 压缩后的图按质量100重新编码会超过maxSize，同样逐步降低质量
        while (jpegStream.size() / 1024 > maxSize && quality > 0) {
            quality -= 10;
            jpegStream = toJpegStream(bitmap, quality);
        }
        return saveToFile(jpegStream, targetPath);
    }

    /**
     * 根据压缩到多少KB，转换成Bitmap
     * @param image 图片
     * @param maxSize 压缩后最大多少KB
     * @return Bitmap
     */
    private static Bitmap compressBySize(Bitmap image, int maxSize) {
        int quality = 100;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, quality, os);
        if (os.toByteArray().length / 1024 > maxSize) {
            os.reset();
            image.compress(Bitmap.CompressFormat.JPEG, 100, os);
        }
        ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 800f;

        float ww = 480f;
        int sampleSize = 1;
        // Landscape images wider than 480 are sampled by width / 480, and portrait images taller
        // than 800 by height / 800, both truncated. For example, 1920x1080 gives 4 and 1080x2400
        // gives 3, while square images keep 1.
        if (w > h && w > ww) {
            sampleSize = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {
            sampleSize = (int) (newOpts.outHeight / hh);
        }

        newOpts.inSampleSize = sampleSize > 0 ? sampleSize : 1;
        is = new ByteArrayInputStream(os.toByteArray());
        image = BitmapFactory.decodeStream(is, null, newOpts);
        image = compressQuality(image, maxSize);
        return image;

    }

    /**
     * 根据压缩到多少KB，进一步压缩质量，转换成Bitamp
     * @param image 原Bitmap
     * @param maxSize 压缩后最大多少KB
     * @return 压缩后的Bitmap
     */
    private static Bitmap compressQuality(Bitmap image, int maxSize) {
        int quality = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Each pass re-encodes the same bitmap at the next quality, starting again at 100 and
        // going down to 0.
        while (baos.toByteArray().length / 1024 > maxSize && quality >= 0) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
        }
        // The chosen JPEG is decoded back into a Bitmap, so the caller gets its compression
        // artefacts but no size bound. compressImage therefore encodes and measures it again.
        image = BitmapFactory
                .decodeStream(new ByteArrayInputStream(baos.toByteArray()),
                        null, null);
        return image;
    }

}
