/*
 * Result of sending a verification code, carrying only the returned send id.
 */
package com.taldatec.merchant.entity;

/**
 * 验证码发送结果
 */

public class VerifyCode {

	public String sendId;
}
