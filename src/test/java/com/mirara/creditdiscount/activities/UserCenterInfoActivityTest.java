/*
 * Tests the profile screen. It shows stored userInfo in four rows, and each row opens a
 * UserInfoUpdate editor. A text field is typed into, while sex is picked from one of two rows.
 * Edits appear after the profile pauses and resumes, and are posted to user/update when the screen
 * is left. A final test calls the private userInfoLocal helper by reflection to check that it
 * stores and reads bank ids.
 */
package com.mirara.creditdiscount.activities;

import static com.mirara.creditdiscount.activities.UserCenterTabTest.meTab;
import static com.mirara.creditdiscount.activities.UserCenterTabTest.next;
import static com.mirara.creditdiscount.activities.UserCenterTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.mirara.creditdiscount.R;
import com.mirara.creditdiscount.TestSupport;
import com.mirara.creditdiscount.backend.BackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The profile shows, edits and posts the four fields; the Me tab then shows the name. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterInfoActivityTest {

	/**
	 * Null name, phone and email with sex 0 make all four rows show "未填写".
	 */
	private static final String EMPTY_USER = "{\"name\":null,\"mobilePhone\":null,\"email\":null,\"sex\":0}";

	/** Clicks a profile row, edits in the editor it opens (text, or a sex row) and saves. */
	private static void edit(UserCenterInfoActivity info, int row, int pick, String value) {
		info.findViewById(row).performClick();
		UserInfoUpdate editor = Robolectric.buildActivity(UserInfoUpdate.class, next()).setup().get();
		if (value != null) {
			((EditText) editor.findViewById(R.id.infoupdate_user_private_edit)).setText(value);
		} else {
			editor.findViewById(pick).performClick();
		}
		editor.findViewById(R.id.usercenter_infoupdate_save).performClick();
		assertTrue(editor.isFinishing());
	}

	@Test
	public void editsFieldsPostsThemAndMeTabShowsName() throws Exception {
		TestSupport.prefs().edit().putString("userInfo", EMPTY_USER).commit();
		FragmentMainActivity main = meTab();
		// The Me tab shows "个人信息" while the stored name is null.
		assertEquals("个人信息", text(main, R.id.usercenter_descriptions));
		main.findViewById(R.id.usercenter_linearlayout_title).performClick();
		Intent open = next();
		ActivityController<UserCenterInfoActivity> controller = Robolectric.buildActivity(UserCenterInfoActivity.class, open).setup();
		UserCenterInfoActivity info = controller.get();
		for (int id : new int[] { R.id.usrinfo_nameinfo, R.id.usrinfo_sexinfo, R.id.usrinfo_mobileinfo, R.id.usrinfo_emailinfo }) {
			assertEquals("未填写", text(info, id));
		}

		edit(info, R.id.usercenter_linearlayout_name, 0, "张三");
		edit(info, R.id.usercenter_linearlayout_sex, R.id.infoupdate_user_private_female, null);
		edit(info, R.id.usercenter_linearlayout_mobile, 0, "13800001111");
		edit(info, R.id.usercenter_linearlayout_email, 0, "zs@example.com");
		// The rows are checked only after a pause and resume, when the screen shows the saved
		// edits.
		controller.pause().resume();
		assertEquals("张三", text(info, R.id.usrinfo_nameinfo));
		assertEquals("女", text(info, R.id.usrinfo_sexinfo));
		assertEquals("13800001111", text(info, R.id.usrinfo_mobileinfo));
		assertEquals("zs@example.com", text(info, R.id.usrinfo_emailinfo));

		BackendServer backend = TestSupport.backend();
		info.findViewById(R.id.usercenter_back_icon).performClick();
		assertTrue(info.isFinishing());
		// The post is waited for rather than read straight after the click.
		TestSupport.waitUntil(() -> backend.lastRequest("user/update") != null);
		JSONObject sent = backend.lastRequest("user/update");
		assertEquals("张三", sent.getString("name"));
		// Female is posted as 2; the next test shows male as 1.
		assertEquals(2, sent.getInt("sex"));
		assertEquals("13800001111", sent.getString("mobilePhone"));
		assertEquals("zs@example.com", sent.getString("email"));

		// main only shows the new name after the profile's result is delivered to it.
		shadowOf(main).receiveResult(open, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertEquals("张三", text(main, R.id.usercenter_descriptions));
	}

	@Test
	public void sexEditorShowsStoredFemaleAndBackKeyPostsSwitchToMale() throws Exception {
		TestSupport.prefs().edit().putString("token", "token-test-user")
				.putString("userInfo", "{\"name\":\"李四\",\"mobilePhone\":\"\",\"email\":null,\"sex\":2}").commit();
		ActivityController<UserCenterInfoActivity> controller = Robolectric.buildActivity(UserCenterInfoActivity.class).setup();
		UserCenterInfoActivity info = controller.get();
		assertEquals("未填写", text(info, R.id.usrinfo_mobileinfo));
		info.findViewById(R.id.usercenter_linearlayout_sex).performClick();
		UserInfoUpdate editor = Robolectric.buildActivity(UserInfoUpdate.class, next()).setup().get();
		// With stored sex 2, the select mark is visible and the cancel mark is hidden.
		assertEquals(View.VISIBLE, editor.findViewById(R.id.select_btn_id).getVisibility());
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.cancel_btn_id).getVisibility());
		editor.findViewById(R.id.infoupdate_user_private_text).performClick();
		editor.findViewById(R.id.usercenter_infoupdate_save).performClick();
		controller.pause().resume();
		assertEquals("男", text(info, R.id.usrinfo_sexinfo));

		BackendServer backend = TestSupport.backend();
		info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Pressing Back sets result code 65311 and posts the profile, just as the back icon does.
		assertEquals(65311, shadowOf(info).getResultCode());
		TestSupport.waitUntil(() -> backend.lastRequest("user/update") != null);
		assertEquals(1, backend.lastRequest("user/update").getInt("sex"));
		assertEquals("李四", backend.lastRequest("user/update").getString("name"));
	}

	/** userInfoLocal reads back the bank ids it stored (no screen calls it yet). */
	@Test
	public void storedBankIdsReadBack() {
		TestSupport.prefs().edit().putString("userInfo", EMPTY_USER).commit();
		UserCenterInfoActivity info = Robolectric.buildActivity(UserCenterInfoActivity.class).setup().get();
		// true stores the given ids; false fills the passed array, so the read array must be sized
		// for them (2 here).
		ReflectionHelpers.callInstanceMethod(info, "userInfoLocal", ClassParameter.from(boolean.class, true),
				ClassParameter.from(String[].class, new String[] { "3", "5" }));
		String[] read = new String[2];
		ReflectionHelpers.callInstanceMethod(info, "userInfoLocal", ClassParameter.from(boolean.class, false),
				ClassParameter.from(String[].class, read));
		assertEquals("[3, 5]", java.util.Arrays.toString(read));
	}
}
