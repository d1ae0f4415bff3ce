/*
 * Static resource tables: a JSON object text that maps distribution channel names to string
 * values, and an array of image addresses for bundled drawables. Both are compile-time constants
 * read by other code.
 */
package com.mirara.creditdiscount.constant;

import com.mirara.creditdiscount.R;

public final class ResourceListAddress {
	/**
	 * Must stay valid JSON for any parser. One value is a package-style name rather than an http
	 * address, so readers cannot assume every value is a URL.
	 */
	public static final String CHANNELS = "{\"Meizu\":\"http://meizu.com\","
    		+ "\"Wandoujia\":\"http://wandoujia.com\","
    		+ "\"Lenovo\":\"http://lenovo.com\", "
    		+ "\"Xiaomi\":\"http://xiaomi.com\","
    		+ "\"UMeng\":\"http://umeng.com\","
    		+ "\"Huawei\":\"http://huawei.com\","
    		+ "\"baidu\":\"http://baidu.com\","
    		+ "\"a360\":\"com.qihoo.appstore\","
    		+ "\"Jifeng\":\"http://jifeng.com\" "
    		+ "}";

	public static final String[]IMAGES = {
			"drawable://" + R.drawable.tt_guide_0,
			"drawable://" + R.drawable.tt_guide_1,
			"drawable://" + R.drawable.tt_guide_2,
			"drawable://" + R.drawable.tt_guide_3,
			"drawable://" + R.drawable.tt_guide_4,
			"drawable://" + R.drawable.start_button_off,
			"drawable://" + R.drawable.start_button_on
	};
	
	/**
	 * Private so the holder cannot be instantiated.
	 */
	private ResourceListAddress(){
		
	}
	
}
