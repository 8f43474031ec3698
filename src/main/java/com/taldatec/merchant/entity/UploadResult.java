package com.taldatec.merchant.entity;

/**
 * 文件上传结果
 */

public class UploadResult {

	/**
	 * 文件上传后返回的ID
	 */
	public String fid;
}
