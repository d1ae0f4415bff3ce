/*
 * Tests the recommend screen opened from the settings row. The screen hides the friends icon, and
 * its WeChat icon sends a chat-scene request whose webpage URL is the app link. The QQ icon, with
 * QQ not installed, shows an install toast instead.
 */
package com.mirara.creditdiscount.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.mirara.creditdiscount.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings row 推荐给好友 opens the recommend screen: the app link to a WeChat chat;
 * QQ is missing, so its toast.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterFriendActivityTest {

	@Test
	public void wechatGetsTheAppLinkAndQqAsksToInstall() {
		// Reset first, so getLastRequest below is expected to return the request this screen's
		// click sends.
		WXAPIFactory.reset();
		UserCenterSetActivityTest.settings().findViewById(R.id.usercenter_linearlayout_friend).performClick();
		Intent open = UserCenterTabTest.next();
		assertEquals(UserCenterFriendActivity.class.getName(), open.getComponent().getClassName());
		UserCenterFriendActivity friends = Robolectric.buildActivity(UserCenterFriendActivity.class, open).setup().get();
		// The friends share icon is hidden, so only the WeChat and QQ targets can be tested.
		assertEquals(View.GONE, friends.findViewById(R.id.share_friends_icon).getVisibility());
		friends.findViewById(R.id.share_weixin_icon).performClick();
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastRequest();
		// WXSceneSession is WeChat's chat scene, not its timeline.
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(UserCenterSetActivityTest.APP_LINK, ((WXWebpageObject) req.message.mediaObject).webpageUrl);

		friends.findViewById(R.id.share_qq_icon).performClick();
		assertEquals("请安装QQ", ShadowToast.getTextOfLatestToast());
	}
}
