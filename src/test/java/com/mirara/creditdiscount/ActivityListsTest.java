/*
 * Drives the main tab, a channel screen and the favourites tab against a test backend, checking
 * the rows shown, what is cached, and what each refresh or load-more request sends. Setup helpers
 * store a token and post account changes before an activity starts; waitForRows then waits until
 * the adapter holds the expected ids and checks their order. pullDown and loadMore imitate the
 * gestures that PullListView reacts to, and the backend's recorded requests show which id each
 * fetch started from.
 */
package com.mirara.creditdiscount;

import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.mirara.creditdiscount.activities.BankListActivity;
import com.mirara.creditdiscount.activities.CommercialActivity;
import com.mirara.creditdiscount.activities.FinderChannelSpec;
import com.mirara.creditdiscount.activities.FragmentMainActivity;
import com.mirara.creditdiscount.backend.BackendServer;
import com.mirara.creditdiscount.database.SQLite_DBHelper;
import com.mirara.creditdiscount.entity.DiscountActivityItem;
import com.mirara.creditdiscount.network.CommandManager;
import com.mirara.creditdiscount.views.PullListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Recommendations, a channel list, favourites, and the list code's rules. */
@RunWith(RobolectricTestRunner.class)
public class ActivityListsTest {

	/**
	 * Stored as the login token and added to every posted address, so the backend keys all data to
	 * one test user.
	 */
	private static final String TOKEN = "token-of-list-tests";

	/** What the user did elsewhere (other screens): posted for this test's user. */
	static void post(String address, String body) throws Exception {
		// An array, since the callback lambda can only change the contents of an effectively final
		// local.
		boolean[] done = {false};
		new CommandManager(RuntimeEnvironment.getApplication()).post(address + "?token=" + TOKEN,
				new StringEntity(body, "utf-8"), new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int status, Header[] headers, JSONObject response) {
						done[0] = true;
					}
				});
		// Blocks until the backend has answered, so later steps see the change.
		TestSupport.waitUntil(() -> done[0]);
	}

	private static void signIn(String banks) throws Exception {
		TestSupport.prefs().edit().putString("token", TOKEN).commit();
		// Replaces the user's whole bank list with the given JSON array.
		post("bank/update", "{\"brands\":" + banks + "}");
	}

	private static List<Integer> ids(ListView list) {
		List<Integer> ids = new ArrayList<>();
		ListAdapter rows = list.getAdapter();
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			// Pull header and footer rows hold no DiscountActivityItem and are skipped, so only
			// data rows are counted.
			if (rows.getItem(i) instanceof DiscountActivityItem) {
				ids.add(((DiscountActivityItem) rows.getItem(i)).id);
			}
		}
		return ids;
	}

	private static void waitForRows(ListView list, Integer... expected) throws Exception {
		try {
			// On timeout the error is rethrown with the ids seen so far, which shows how far
			// loading got.
			TestSupport.waitUntil(() -> ids(list).size() == expected.length);
		} catch (AssertionError e) {
			throw new AssertionError(ids(list).toString(), e);
		}
		// The extra wait lets late updates land, so a list that keeps growing past the expected
		// size fails the exact comparison.
		TestSupport.idle(1000);
		assertEquals(Arrays.asList(expected), ids(list));
		// the list itself knows of every row (it was told of the change)
		assertEquals(list.getAdapter().getCount(), list.getCount());
	}

	/**
	 * Returns null when no row has that id.
	 */
	private static DiscountActivityItem row(ListView list, int id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof DiscountActivityItem && ((DiscountActivityItem) item).id == id) {
				return (DiscountActivityItem) item;
			}
		}
		return null;
	}

	/** Pulls the list down from its top and lets go, as a finger does. */
	private static void pullDown(PullListView list) {
		long t = SystemClock.uptimeMillis();
		// Start at y 10; the moves from 40 to 400 in steps of 30 are 13 moves of 30 px each.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 400; y += 30) {
			// Each 30 px step grows the header by (int)(30 / 1.8) = 16 px, 208 px in all, so the
			// release refreshes whenever the header measures less than that.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
		TestSupport.idle(2000);
	}

	/** Scrolls to the end and taps the load-more footer. */
	private static void loadMore(PullListView list) {
		// The adapter count includes header and footer, so count - 2 is the last data row and the
		// footer is laid out as the last child.
		list.setSelection(list.getAdapter().getCount() - 2);
		TestSupport.idle(100);
		list.getChildAt(list.getChildCount() - 1).performClick();
		TestSupport.idle(2000);
	}

	@Test
	public void recommendTabListsCachesAndOpensTheUsersBanksActivities() throws Exception {
		BackendServer backend = TestSupport.backend();
		signIn("[{\"id\":1,\"name\":\"招商银行\"}]");
		FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
		PullListView list = main.findViewById(R.id.recomm_discount_event_list);
		// Ten rows of the user's one bank, newest id first.
		waitForRows(list, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3);
		assertEquals(10, new SQLite_DBHelper(main).query("Recom_Acitivity_info_table").size());
		assertEquals(4, TestSupport.prefs().getInt("MaxVersion", 0));
		// expiry labels: 2020 has passed, 2099 is days away, no end date is long-term
		// the first row (after the pull header), as shown
		View first = list.getChildAt(1 - list.getFirstVisiblePosition());
		assertEquals("已过期", ((TextView) first.findViewById(R.id.recomm_expire_time)).getText().toString());
		assertTrue(row(list, 11).expireTime.matches("\\d{5}天"));
		assertEquals("长期有效", row(list, 7).expireTime);

		assertEquals("招商银行", ((TextView) first.findViewById(R.id.recomm_bank_name)).getText().toString());
		// Clicking row 12 must open its detail with that id and the cache table it came from.
		list.performItemClick(first, 1, list.getAdapter().getItemId(1));
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(CommercialActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(12, detail.getIntExtra("ActivityId", 0));
		assertEquals("Recom_Acitivity_info_table", detail.getStringExtra("talbeName"));

		// the title entry opens the personal bank list
		main.findViewById(R.id.recomm_banklist).performClick();
		Intent banks = shadowOf(main).getNextStartedActivity();
		assertEquals(BankListActivity.class.getName(), banks.getComponent().getClassName());
		assertEquals(0, banks.getIntExtra("Flag", -1));
	}

	@Test
	public void refreshAddsNewerOnTopAndLoadMoreOlderAtTheEnd() throws Exception {
		BackendServer backend = TestSupport.backend();
		signIn("[{\"id\":1,\"name\":\"招商银行\"}]");
		FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
		PullListView list = main.findViewById(R.id.recomm_discount_event_list);
		waitForRows(list, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3);

		// the user's banks grew elsewhere: 广发银行's activities are newer
		signIn("[{\"id\":1,\"name\":\"招商银行\"},{\"id\":2,\"name\":\"广发银行\"}]");
		pullDown(list);
		waitForRows(list, 17, 16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3);
		// A refresh asks for rows newer than the top row shown.
		assertEquals(12, backend.lastRequest("activity/recommend").getInt("id"));
		boolean[] told = {false};
		// Registered after the refresh, so only the load-more below can set the flag.
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told[0] = true;
			}
		});
		loadMore(list);
		waitForRows(list, 17, 16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1);
		assertTrue("the adapter was not told of the older rows", told[0]);
		// Load-more asks from the oldest row shown, 3, with bigger false to get older rows.
		assertEquals(3, backend.lastRequest("activity/recommend").getInt("id"));
		assertFalse(backend.lastRequest("activity/recommend").getBoolean("bigger"));
		assertEquals(17, new SQLite_DBHelper(main).query("Recom_Acitivity_info_table").size());
	}

	@Test
	public void answersWithBadCodeOrTotalLeaveTheListAlone() throws Exception {
		BackendServer backend = TestSupport.backend();
		signIn("[{\"id\":1,\"name\":\"招商银行\"}]");
		// a refused first answer closes the loading dialog
		backend.answerNext("activity/recommend", new JSONObject("{\"responseCode\":{\"code\":\"10001\"},\"list\":[],\"total\":0}"));
		Robolectric.buildActivity(FragmentMainActivity.class).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		TestSupport.waitUntil(() -> "no information from Server".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loading.isShowing());
		// Cleared so the next wait matches only a new toast.
		ShadowToast.reset();

		FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
		PullListView list = main.findViewById(R.id.recomm_discount_event_list);
		waitForRows(list, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3);

		String one = "[{\"id\":99,\"title\":\"x\"}]";
		// A success code whose total disagrees with the list length must be treated as no data.
		backend.answerNext("activity/recommend", new JSONObject("{\"responseCode\":{\"code\":\"00000\"},\"list\":" + one + ",\"total\":2}"));
		pullDown(list);
		TestSupport.waitUntil(() -> "no information from Server".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		// the refresh header is free again after a refused answer
		assertEquals("下拉刷新", ((TextView) list.findViewById(R.id.xlistview_header_hint_textview)).getText().toString());
		backend.answerNext("activity/recommend", new JSONObject("{\"responseCode\":{\"code\":\"10001\"},\"list\":" + one + ",\"total\":1}"));
		loadMore(list);
		TestSupport.waitUntil(() -> "no information from Server".equals(ShadowToast.getTextOfLatestToast()));
		// Neither rejected answer may change the rows shown.
		waitForRows(list, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3);
	}

	@Test
	public void channelListsItsCategoryWithRefreshAndLoadMore() throws Exception {
		BackendServer backend = TestSupport.backend();
		TestSupport.prefs().edit().putString("token", TOKEN).commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FinderChannelSpec.class)
				.putExtra("channelID", R.id.finder_channel_shopping_text);
		FinderChannelSpec screen = Robolectric.buildActivity(FinderChannelSpec.class, intent).setup().get();
		assertEquals("购物频道", ((TextView) screen.findViewById(R.id.recomm_title)).getText().toString());
		PullListView list = screen.findViewById(R.id.finder_channel_list);
		waitForRows(list, 38, 33, 32, 31, 27, 18, 15, 13, 12, 7);
		assertEquals(6, backend.lastRequest("activity/find").getInt("categoryId"));

		pullDown(list);
		// The refresh starts from the newest id shown, 38.
		TestSupport.waitUntil(() -> backend.lastRequest("activity/find").getInt("id") == 38);
		loadMore(list);
		waitForRows(list, 38, 33, 32, 31, 27, 18, 15, 13, 12, 7, 5, 3);
		assertEquals(6, backend.lastRequest("activity/find").getInt("categoryId"));
	}

	@Test
	public void favouritesTabListsTheCollectedActivities() throws Exception {
		TestSupport.backend();
		TestSupport.prefs().edit().putString("token", TOKEN).commit();
		// Each toggle adds one activity to the user's favourites.
		post("favorite/toggle", "{\"id\":5}");
		post("favorite/toggle", "{\"id\":20}");
		FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
		main.findViewById(R.id.id_tab_bottom_favorite).performClick();
		TestSupport.idle(100);
		ListView list = main.findViewById(R.id.favorite_discount_event_list);
		// Shown with the most recently added favourite first.
		waitForRows(list, 20, 5);
		assertEquals(View.GONE, main.findViewById(R.id.favorite_empty_id).getVisibility());
		// The favourites list has no pull header, so child 0 is the first row.
		TextView title = list.getChildAt(0).findViewById(R.id.favorite_item_title);
		assertTrue(title.getText().toString().startsWith("嘉禾影城"));
	}
}
