package com.mirara.creditdiscount.constant;

/**
 * Message codes. All ten values are distinct, and a new code must not reuse one, or two events
 * could not be told apart by value.
 */
public class ReturnCode4Refresh {
	/** user info to update.*/
	public static final int USERINFO2UPATE = 65311;
	/** recommentations  for user's bank .*/
	public static final int USERBANK2RECOMM = 65519;
	/** locate city score CITY LIST to update .*/
	public static final int CITYLIST2LOCATE = 65375;
	/** DEFAULT CODE.*/
	public static final int DEFAULTCODE = 65535;
	/** COMMIT USER INFO listener.*/
	public static final int LISTENERUSERINFO = 60929;
	/**COMMIT BANK INFO listener. */
	public static final int LISTENERBANKINFO = 60930;
	/** 升级对话框通知  */
	public static final int UPGRADEDIALOGNOTIFY = 56577;
	/** 显示已是最新版本*/
	public static final int NOUPGRADELATEST = 56578;
	/** 升级下载*/
	public static final int UPGRADEDOWNLOAD = 56579;
	/** 升级显示进度*/
	public static final int UPGRADINGSHOW = 56580;
}
