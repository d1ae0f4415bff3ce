/*
 * Tests the Me tab of FragmentMainActivity and provides the helpers meTab, next and text that the
 * settings tests import. meTab commits a token to preferences before building the activity, so the
 * screen sees a logged-in user from creation onwards.
 */
package com.mirara.creditdiscount.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.mirara.creditdiscount.R;
import com.mirara.creditdiscount.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Me tab shows the stored name and card count and opens the user-centre screens. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTabTest {

	/** The main screen with a usable token, switched to its Me tab. */
	static FragmentMainActivity meTab() {
		// Called only to make sure the backend is running; the returned server is not used here.
		TestSupport.backend();
		// commit writes synchronously, so the token is stored before the activity is built on the
		// next line.
		TestSupport.prefs().edit().putString("token", "token-test-user").commit();
		FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
		main.findViewById(R.id.id_tab_bottom_user).performClick();
		TestSupport.idle(0);
		return main;
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsNameAndCardsAndOpensItsRows() {
		// Stored before meTab builds the screen, so the screen reads these values when it is
		// created.
		TestSupport.prefs().edit().putString("userInfo", "{\"name\":\"小明\"}").putInt("selectedBankCounter", 3).commit();
		FragmentMainActivity main = meTab();
		assertEquals("小明", text(main, R.id.usercenter_descriptions));
		assertEquals("个人银行卡 ( 3 张)", text(main, R.id.usercenter_cards));

		// The two arrays are parallel: clicking rows[i] must start screens[i], for example the
		// cards row must start BankListActivity.
		int[] rows = { R.id.usercenter_linearlayout_title, R.id.usercenter_cards, R.id.usercenter_favoritelist, R.id.usercenter_setting };
		Class<?>[] screens = { UserCenterInfoActivity.class, BankListActivity.class, UserCenterFavoriteActivity.class, UserCenterSetActivity.class };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			Intent started = next();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			if (i == 1) {
				// Index 1 is the cards row, which must pass Flag 0. The default of -1 makes a
				// missing extra fail the assertion.
				assertEquals(0, started.getIntExtra("Flag", -1));
			}
		}
	}

	@Test
	public void withoutStoredUserShowsDefaultLabel() {
		// No userInfo is stored here, so the description shows the default label.
		assertEquals("个人信息", text(meTab(), R.id.usercenter_descriptions));
	}
}
