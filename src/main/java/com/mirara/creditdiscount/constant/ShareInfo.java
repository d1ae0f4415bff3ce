package com.mirara.creditdiscount.constant;

/**
 * Each secret or key pairs with the app id declared just above it. APP_DESC is joined into one
 * string at compile time.
 */
public class ShareInfo {
	/** 微信Appid.*/
	public static final String WeChat_APP_ID = "WECHAT_APP_ID_PLACEHOLDER";
	/** 微信Appid 对应的secret. */
	public static final String WeChat_APP_Secret = "WECHAT_APP_SECRET_PLACEHOLDER";
	/** QQ Appid */
	public static final String QQ_APP_ID = "QQ_APP_ID_PLACEHOLDER";
	/** QQ Appid 对应的 secret */
	public static final String QQ_APP_KEY="QQ_APP_KEY_PLACEHOLDER";
	/** 微信 app 名字.*/
	public static final String APP_NAME = "17 特惠";
	/** App description */
	public static final String APP_DESC = "信用卡会员卡优惠活动管家。" +
										"精选信用卡优惠、会员卡优惠信息、" +
										"商户打折信息，为你定制专属的优惠信息，" +
										"从此优惠一手掌控。";
	/** 微信 图片size */
	public static final int THUMB_SIZE = 150;
}
