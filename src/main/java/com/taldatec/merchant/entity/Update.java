package com.taldatec.merchant.entity;

/**
 * 版本更新
 */

public class Update {

	//需要更新
	final transient  public static int NEED_UPDATE = 1;
	//不需要更新
	final transient public static int NOT_NEED_UPDATE = 0;
	//强制更新
	final transient public static int FORCE_FLAG_FORCE_UPDATE = 1;
	//非强制更新
	final transient public static int FORCE_FLAG_NOT_FORCE_UPDATE = 2;

	/**
	 * 是否需要更新
	 * 1为需要更新，0为不需要更新
	 */
	public int needUpdate;
	
	/**
	 * app所属渠道
	 */
	public int type;

	/**
	 * App当前版本号
	 */
	public String verNo;
	
	/**
	 * App系统版本号
	 */
	public String sysVerNo;
	
	/**
	 * App版本描述
	 */
	public String verDesc;
	
	/**
	 * APP下载URL
	 */
	public String appUrl;
	
	/**
	 * APP STORE URL
	 */
	public String appStoreUrl;
	
	/**
	 * 是否强制更新
	 * 1为强制更新，2为非强制更新
	 */
	public int forceFlag;
}
