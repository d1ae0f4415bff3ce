/*
 * Robolectric tests of BankListActivity in the three modes chosen by its "Flag" extra: 1 for first
 * start, 2 for the bank finder and 0 for my banks. They run against the backend replacement and
 * check toasts, button texts, the stored preferences "newBrandIds", "FirstLogin",
 * "bankListChanged" and "selectedBankCounter", and the JSON recorded for bank/update or
 * activity/find. The helpers open a screen and wait for its grid to fill, click cells through the
 * grid's item listener, and wait for the backend to record a post. Each test first takes a reset
 * backend from TestSupport, and writes any preferences it needs before opening the screen that
 * depends on them.
 */
package com.mirara.creditdiscount;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirara.creditdiscount.activities.BankListActivity;
import com.mirara.creditdiscount.activities.FragmentMainActivity;
import com.mirara.creditdiscount.backend.BackendServer;
import com.mirara.creditdiscount.constant.BankListInfo;
import com.mirara.creditdiscount.entity.DiscountActivityItem;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** First-start bank choice, bank finder, my banks, and the marks / changed-flag rules. */
@RunWith(RobolectricTestRunner.class)
public class BankListScreensTest {

	/**
	 * Stored as the "token" preference by the tests that need a logged-in user.
	 */
	private static final String TOKEN = "token-of-bank-tests";
	/** Stored marks with only 招商银行 marked. */
	private static final String MARKED_FIRST = "[true" + ",false".repeat(BankListInfo.BANKS.length - 1) + "]";
	/**
	 * Used to build intents and to read the activities that the screens start.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * setup() runs create, start, resume and visible. The wait is for BANKS.length + 1 cells
	 * because these modes put an extra cell at position 0 before the banks, so bank cells are
	 * shifted by one. For example, 招商银行 is at position 1. The first-start grid has no such cell,
	 * so that mode opens through openFirstStart instead.
	 */
	private static BankListActivity open(Intent intent) throws Exception {
		BankListActivity screen = Robolectric.buildActivity(BankListActivity.class, intent).setup().get();
		GridView grid = screen.findViewById(R.id.bank_list);
		TestSupport.waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == BankListInfo.BANKS.length + 1);
		TestSupport.idle(100);
		return screen;
	}

	/**
	 * The flag selects the mode: 0 for my banks, 1 for first start, 2 for the finder.
	 */
	private Intent bankList(int flag) {
		return new Intent(app, BankListActivity.class).putExtra("Flag", flag);
	}

	/** Clicks the grid cell at position as a finger would. */
	private static View click(BankListActivity screen, int position) {
		GridView grid = screen.findViewById(R.id.bank_list);
		// getChildAt indexes only the visible children, so the first visible position is
		// subtracted. With the grid at its top this is just position.
		View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
		// Runs the grid's item click listener with the adapter's id, which is the same path a
		// touch takes. The returned cell lets the caller check its bank_icon_clicked mark.
		grid.performItemClick(cell, position, grid.getAdapter().getItemId(position));
		return cell;
	}

	private static JSONArray postedBrands(BackendServer backend) throws Exception {
		// The post goes out from another thread, so the test waits until the backend has recorded
		// it. It then reads the brands array of the latest one.
		TestSupport.waitUntil(() -> backend.lastRequest("bank/update") != null);
		return backend.lastRequest("bank/update").getJSONArray("brands");
	}

	/** The first-start screen, after it has shown the local names and then the server's. */
	private static BankListActivity openFirstStart(Intent intent) throws Exception {
		// Only create() runs here, so the grid still holds the local names from BankListInfo:
		// exactly BANKS.length cells and no extra cell.
		ActivityController<BankListActivity> c = Robolectric.buildActivity(BankListActivity.class, intent).create();
		GridView grid = c.get().findViewById(R.id.bank_list);
		ListAdapter local = grid.getAdapter();
		assertEquals(BankListInfo.BANKS.length, local.getCount());
		assertEquals("招商银行", local.getItem(0));
		// Finishing the lifecycle lets the server's list arrive. The adapter is then replaced,
		// which is the event this line waits for.
		c.start().resume().visible();
		TestSupport.waitUntil(() -> grid.getAdapter() != local);
		TestSupport.idle(100);
		assertEquals(BankListInfo.BANKS.length, grid.getAdapter().getCount());
		// Item 24 reads " 成都农商", leading space included. This shows the server's names have
		// replaced the local ones.
		assertEquals(" 成都农商", grid.getAdapter().getItem(24));
		return c.get();
	}

	@Test
	public void firstStartChoiceStoresPostsAndOpensMain() throws Exception {
		BackendServer backend = TestSupport.backend();
		BankListActivity skip = openFirstStart(bankList(1));
		// nothing marked: skip shows the toast, posts nothing and still opens the main screen
		TextView button = skip.findViewById(R.id.finder_banklist_confirm1);
		assertEquals("  跳   过  ", button.getText().toString());
		button.performClick();
		assertEquals("你没有选择关注的银行列表！", ShadowToast.getTextOfLatestToast());
		assertNull(backend.lastRequest("bank/update"));
		// getNextStartedActivity also takes the intent off the queue. The check at the end of the
		// test therefore sees only the start made by the second screen.
		assertEquals(FragmentMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		BankListActivity screen = openFirstStart(bankList(1));
		TextView button2 = screen.findViewById(R.id.finder_banklist_confirm1);
		// The button text follows whether any bank is marked. Marking cell 0 shows 确定, and
		// unmarking it goes back to 跳过.
		click(screen, 0);
		assertEquals("  确   定  ", button2.getText().toString());
		click(screen, 0);
		assertEquals("  跳   过  ", button2.getText().toString());
		click(screen, 0);
		click(screen, 4);
		assertEquals("  确   定  ", button2.getText().toString());
		button2.performClick();

		// One boolean per bank in grid order. Cells 0 and 4 were marked, so entries 0 and 4 are
		// true.
		assertEquals("[true,false,false,false,true" + ",false".repeat(BankListInfo.BANKS.length - 5) + "]",
				TestSupport.prefs().getString("newBrandIds", ""));
		assertFalse(TestSupport.prefs().getBoolean("FirstLogin", true));
		// In the first-start grid, cell p posts id p + 1. Cell 0 gives 招商银行 id 1 and cell 4 gives
		// 建设银行 id 5.
		assertEquals("[{\"name\":\"招商银行\",\"id\":1},{\"name\":\"建设银行\",\"id\":5}]", postedBrands(backend).toString());
		assertEquals(FragmentMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Waits for the activity list to hold count rows, then checks that it has taken the place of
	 * the hidden bank grid.
	 */
	private static ListAdapter findList(BankListActivity screen, int count) throws Exception {
		ListView list = screen.findViewById(R.id.banklist_discount_event_list);
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.bank_list).getVisibility());
		return list.getAdapter();
	}

	@Test
	public void bankFinderListsTheMarkedBanksActivities() throws Exception {
		BackendServer backend = TestSupport.backend();
		BankListActivity screen = open(bankList(2));
		View confirm = screen.findViewById(R.id.finder_banklist_confirm);
		confirm.performClick();
		// With nothing marked, confirming only shows the toast and the grid stays on screen.
		assertEquals("请选择你关注的银行，或返回！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.bank_list).getVisibility());

		// Because of the extra cell at 0, finder cell 2 is bank id 2 (广发银行). That is why the
		// request carries [2].
		View cell = click(screen, 2);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.bank_icon_clicked).getVisibility());
		confirm.performClick();
		ListAdapter rows = findList(screen, 5);
		assertEquals("[2]", backend.lastRequest("activity/find").getJSONArray("brandIds").toString());
		for (int i = 0; i < rows.getCount(); i++) {
			assertEquals("广发银行", ((DiscountActivityItem) rows.getItem(i)).bankName);
		}
		// Activity 17 is the first 广发银行 row. The my-banks test later looks for it in the recommend
		// tab.
		assertEquals(17, ((DiscountActivityItem) rows.getItem(0)).id);

		BankListActivity all = open(bankList(2));
		// Cell 0 is the "select all" cell: the request lists every bank and 40 rows come back.
		click(all, 0);
		all.findViewById(R.id.finder_banklist_confirm).performClick();
		findList(all, 40);
		assertEquals(BankListInfo.BANKS.length, backend.lastRequest("activity/find").getJSONArray("brandIds").length());
	}

	@Test
	public void myBanksFromMeTabRestoreMarksAndUpdateTabs() throws Exception {
		BackendServer backend = TestSupport.backend();
		// as the first-start choice of 招商银行 leaves it
		TestSupport.prefs().edit().putString("token", TOKEN).putString("newBrandIds", MARKED_FIRST)
				.putBoolean("bankListChanged", true).putInt("selectedBankCounter", 1).putBoolean("FirstLogin", false).commit();
		// Builds the main screen on top of the stored preferences, which act as a finished first
		// start.
		FragmentMainActivity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
		main.findViewById(R.id.id_tab_bottom_user).performClick();
		TestSupport.idle(100);
		TextView cards = main.findViewById(R.id.usercenter_cards);
		// The card count shown is the stored selectedBankCounter, here 1.
		assertEquals("个人银行卡 ( 1 张)", cards.getText().toString());
		cards.performClick();
		// The main screen starts my banks for a result, with Flag 0.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(0, request.intent.getIntExtra("Flag", -1));

		BankListActivity screen = open(request.intent);
		GridView grid = screen.findViewById(R.id.bank_list);
		// The stored marks are shown on load. Child 1 (招商银行) is marked and child 2 (广发银行) is not.
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.bank_icon_clicked).getVisibility());
		assertEquals(View.INVISIBLE, grid.getChildAt(2).findViewById(R.id.bank_icon_clicked).getVisibility());
		click(screen, 2);
		screen.findViewById(R.id.banklist_back_icon).performClick();
		assertTrue(screen.isFinishing());
		// Going back finishes with result code 65519 and posts both the stored bank and the newly
		// marked one.
		assertEquals(65519, shadowOf(screen).getResultCode());
		assertEquals("[{\"name\":\"招商银行\",\"id\":1},{\"name\":\"广发银行\",\"id\":2}]", postedBrands(backend).toString());

		// Handing that result to the main screen makes it show the new count, 2, and clear
		// bankListChanged.
		shadowOf(main).receiveResult(request.intent, 65519, new Intent());
		TestSupport.idle(100);
		assertEquals("个人银行卡 ( 2 张)", cards.getText().toString());
		assertFalse(TestSupport.prefs().getBoolean("bankListChanged", true));
		// the recommend tab is built anew for the new banks
		main.findViewById(R.id.id_tab_bottom_recomm).performClick();
		TestSupport.idle(100);
		ListView recommend = main.findViewById(R.id.recomm_discount_event_list);
		// Item 1 being activity 17, a 广发银行 activity, shows that the recommend list now includes
		// the bank that was just added.
		TestSupport.waitUntil(() -> recommend.getAdapter() != null && recommend.getAdapter().getCount() > 2
				&& ((DiscountActivityItem) recommend.getAdapter().getItem(1)).id == 17);

		// marks restored on the next visit
		BankListActivity again = open(bankList(0));
		GridView grid2 = again.findViewById(R.id.bank_list);
		assertEquals(View.VISIBLE, grid2.getChildAt(2).findViewById(R.id.bank_icon_clicked).getVisibility());
	}

	@Test
	public void myBanksKeepTheStoredMarksWhenTheServerListsMoreBanks() throws Exception {
		BackendServer backend = TestSupport.backend();
		// marks stored while the list held one bank
		TestSupport.prefs().edit().putString("token", TOKEN).putString("newBrandIds", "[true]").commit();
		BankListActivity screen = open(bankList(0));
		click(screen, 2);
		screen.findViewById(R.id.banklist_back_icon).performClick();
		// The stored mark still counts: 招商银行 is posted together with the new 广发银行.
		assertEquals("[{\"name\":\"招商银行\",\"id\":1},{\"name\":\"广发银行\",\"id\":2}]", postedBrands(backend).toString());
		// The stored array grows to one entry per bank.
		assertEquals(BankListInfo.BANKS.length, new JSONArray(TestSupport.prefs().getString("newBrandIds", "")).length());
	}

	@Test
	public void myBanksEmptyChoiceAndSelectAllRules() throws Exception {
		BackendServer backend = TestSupport.backend();
		// nothing stored and nothing marked: a toast, nothing posted, no change flagged
		open(bankList(0)).findViewById(R.id.banklist_back_icon).performClick();
		assertEquals("你没有更新关注的银行列表！", ShadowToast.getTextOfLatestToast());
		assertNull(backend.lastRequest("bank/update"));
		assertFalse(TestSupport.prefs().contains("bankListChanged"));

		// "select all" posts every bank and keeps the stored marks (here 招商银行's)
		TestSupport.prefs().edit().putString("newBrandIds", MARKED_FIRST).commit();
		BankListActivity all = open(bankList(0));
		click(all, 0);
		all.findViewById(R.id.banklist_back_icon).performClick();
		// Select all posts every bank and sets the counter to BANKS.length. The stored marks stay
		// MARKED_FIRST.
		assertEquals(BankListInfo.BANKS.length, postedBrands(backend).length());
		assertEquals(MARKED_FIRST, TestSupport.prefs().getString("newBrandIds", ""));
		assertEquals(BankListInfo.BANKS.length, TestSupport.prefs().getInt("selectedBankCounter", 0));

		// unmarking the stored bank posts the empty choice and counts 0
		backend = TestSupport.backend();
		BankListActivity none = open(bankList(0));
		// Cell 1 is 招商银行, the stored mark. Clicking it unmarks it, leaving no bank chosen.
		click(none, 1);
		none.findViewById(R.id.banklist_back_icon).performClick();
		assertEquals(0, postedBrands(backend).length());
		assertEquals(0, TestSupport.prefs().getInt("selectedBankCounter", -1));
		// The empty choice is still posted, counts 0 and is flagged as a change.
		assertTrue(TestSupport.prefs().getBoolean("bankListChanged", false));
	}
}
