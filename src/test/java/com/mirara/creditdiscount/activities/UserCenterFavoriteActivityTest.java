/*
 * Tests the favourite-channels screen opened from the Me tab. Clicking a channel button toggles
 * it, and its state is read from the button's text colour. Leaving through the back icon posts the
 * chosen tags in likeTag and stores them as newMyTagIds in userInfo, and the next opening shows
 * them again.
 */
package com.mirara.creditdiscount.activities;

import static com.mirara.creditdiscount.activities.UserCenterTabTest.meTab;
import static com.mirara.creditdiscount.activities.UserCenterTabTest.next;
import static org.junit.Assert.assertEquals;

import android.widget.Button;

import com.mirara.creditdiscount.R;
import com.mirara.creditdiscount.TestSupport;
import com.mirara.creditdiscount.backend.BackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Liked channels toggle, are posted and stored when leaving, and come back next time. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterFavoriteActivityTest {

	private static UserCenterFavoriteActivity open(FragmentMainActivity main) {
		main.findViewById(R.id.usercenter_favoritelist).performClick();
		// next() supplies the intent the row click started, so each call builds a fresh screen.
		return Robolectric.buildActivity(UserCenterFavoriteActivity.class, next()).setup().get();
	}

	/** Leaves the screen and returns the likeTag list that reached the backend. */
	private static String leave(UserCenterFavoriteActivity screen, BackendServer backend) throws Exception {
		screen.findViewById(R.id.usercenter_back_icon).performClick();
		TestSupport.waitUntil(screen::isFinishing);
		// The activity must finish before the request is read, so the list returned is the one
		// posted on leaving.
		return backend.lastRequest("user/update").getJSONArray("likeTag").toString();
	}

	private static boolean on(UserCenterFavoriteActivity screen, int id) {
		Button b = (Button) screen.findViewById(id);
		// A channel counts as on when its button text is titleWhite.
		return b.getCurrentTextColor() == screen.getResources().getColor(R.color.titleWhite);
	}

	@Test
	public void togglesPostsStoresAndRestoresTags() throws Exception {
		TestSupport.prefs().edit().putString("userInfo", "{\"name\":\"小明\"}").commit();
		FragmentMainActivity main = meTab();
		BackendServer backend = TestSupport.backend();
		UserCenterFavoriteActivity screen = open(main);
		screen.findViewById(R.id.usercenter_food).performClick();
		screen.findViewById(R.id.usercenter_travel).performClick();
		screen.findViewById(R.id.usercenter_rommantic).performClick();
		// Travel is clicked twice, so it ends off; the two tags left are posted in the order they
		// were first clicked.
		screen.findViewById(R.id.usercenter_travel).performClick();
		assertEquals("[\"美食\",\"浪漫\"]", leave(screen, backend));
		assertEquals("[\"美食\",\"浪漫\"]", new JSONObject(TestSupport.prefs().getString("userInfo", ""))
				.getJSONArray("newMyTagIds").toString());

		screen = open(main);
		assertEquals(true, on(screen, R.id.usercenter_food) && on(screen, R.id.usercenter_rommantic));
		assertEquals(false, on(screen, R.id.usercenter_travel));
		screen.findViewById(R.id.usercenter_food).performClick();
		screen.findViewById(R.id.usercenter_rommantic).performClick();
		// Turning both tags off posts an empty likeTag array rather than skipping the update.
		assertEquals("[]", leave(screen, backend));

		screen = open(main);
		assertEquals(false, on(screen, R.id.usercenter_food));
	}
}
