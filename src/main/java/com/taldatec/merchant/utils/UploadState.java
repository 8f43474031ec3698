/*
 * Lists the states of a photo upload, each with its display text.
 */
package com.taldatec.merchant.utils;

/**
 * @类 描 述 上传状态
 */
public enum UploadState {
    Prepare("点击删除或上传照片"),
    NonPhoto("拍照"),
    Loading("上传中"),//上传中
    Success("上传成功"),//上传成功
    Failed("上传失败");//上传失败
    /**
     * Public and non-final, so assigning it changes that constant's text for every user.
     */
    public String desc;

    UploadState(String desc) {
        this.desc = desc;
    }
}
