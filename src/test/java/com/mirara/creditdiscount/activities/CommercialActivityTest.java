/*
 * Robolectric tests of the activity detail (CommercialActivity) opened from a main-screen list
 * row. They also cover the favourite star with its SQLite rows and preferences, the share screen
 * whose WeChat requests are recorded, and private formatting helpers called by reflection. setUp
 * resets the backend, stores a token and posts the user's bank straight to bank/update over HTTP,
 * then builds the main screen, whose recommend list then holds that bank's activities. openRow
 * waits for a row, lets it be cached, clicks it and builds the detail from the intent that was
 * started.
 */
package com.mirara.creditdiscount.activities;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirara.creditdiscount.R;
import com.mirara.creditdiscount.TestSupport;
import com.mirara.creditdiscount.backend.BackendServer;
import com.mirara.creditdiscount.database.SQLite_DBHelper;
import com.mirara.creditdiscount.entity.DiscountActivityItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The activity detail opened from a list row of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CommercialActivityTest {

	private static final String TOKEN = "token-detail-test";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The main screen's controller is kept so that a test can pause and resume it.
	 */
	private ActivityController<FragmentMainActivity> main;
	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.backend();
		TestSupport.prefs().edit().putString("token", TOKEN).commit();
		// the user's bank (招商银行, id 1), as the bank list would have posted it
		HttpURLConnection c = (HttpURLConnection) new URL(BackendServer.BASE + "bank/update?token=" + TOKEN).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write("{\"brands\":[{\"id\":1}]}".getBytes(StandardCharsets.UTF_8));
		}
		// Reading the answer makes the request complete before the main screen is built and asks
		// for its lists.
		c.getInputStream().close();
		main = Robolectric.buildActivity(FragmentMainActivity.class).setup();
	}

	/** Clicks the row of activity id in the list once it has loaded; returns the detail it opens. */
	private CommercialActivity openRow(int listId, int id) throws Exception {
		// The list is looked up again on each poll, and position returns -1 until the row is
		// there.
		TestSupport.waitUntil(() -> position((ListView) main.get().findViewById(listId), id) >= 0);
		TestSupport.idle(1000); // the rows are cached a second after they are shown
		ListView list = (ListView) main.get().findViewById(listId);
		int p = position(list, id);
		// No view is passed; the click listener gets the position and the adapter id.
		list.performItemClick(null, p, list.getItemIdAtPosition(p));
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(CommercialActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CommercialActivity.class, intent).setup().get();
	}

	private static int position(ListView list, int id) {
		// Each step checks again that the adapter exists. The result is -1 when there is no
		// adapter or no row with that id.
		for (int p = 0; list.getAdapter() != null && p < list.getAdapter().getCount(); p++) {
			Object item = list.getAdapter().getItem(p);
			if (item instanceof DiscountActivityItem && ((DiscountActivityItem) item).id == id) {
				return p;
			}
		}
		return -1;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsCachedRowImagesRuleAndShops() throws Exception {
		// Activity 8 is a 招商银行 activity from the recommend tab.
		CommercialActivity detail = openRow(R.id.recomm_discount_event_list, 8);
		assertEquals("全聚德 烤鸭9折", text(detail, R.id.bank_title));
		// Start and end dates joined by 至.
		assertEquals("2025-01-01 至 2099-12-31", text(detail, R.id.bank_list_time));
		assertEquals("周一、三、五", text(detail, R.id.bank_list_period));
		// Each province name is followed by a space, as getProvince builds it.
		assertEquals("北京 ", text(detail, R.id.bank_list_city));
		assertEquals("招商银行信用卡持卡人", text(detail, R.id.bank_list_card));
		ImageView picture = (ImageView) detail.findViewById(R.id.commercial_detail_icon);
		ImageView icon = (ImageView) detail.findViewById(R.id.bank_icon);
		TestSupport.waitUntil(() -> picture.getDrawable() != null && icon.getDrawable() != null);
		// Both images end up in the image loader's disk cache under their full URLs.
		assertTrue(ImageLoader.getInstance().getDiskCache().get(BackendServer.BASE + "img/act_1.png").exists());
		assertTrue(ImageLoader.getInstance().getDiskCache().get(BackendServer.BASE + "img/bank_1.png").exists());

		TextView desc = (TextView) detail.findViewById(R.id.commercial_store_descriptions);
		String description = desc.getText().toString();
		// Expand shows the full rule text, and a click on the text returns it to the description
		// shown before.
		detail.findViewById(R.id.commercial_detail_expand).performClick();
		assertTrue(desc.getText().toString().startsWith("1. 使用招商银行信用卡支付"));
		desc.performClick();
		assertEquals(description, desc.getText().toString());

		ListView shops = (ListView) detail.findViewById(R.id.commercial_detail);
		TestSupport.waitUntil(() -> shops.getAdapter() != null && shops.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.store_list_show).getVisibility());
		View row = shops.getAdapter().getView(0, null, shops);
		assertEquals("全聚德(前门店)", ((TextView) row.findViewById(R.id.store_detail_title)).getText().toString());
		// The shop's score shows as the shop_score_4 drawable.
		assertEquals(R.drawable.shop_score_4,
				shadowOf(((ImageView) row.findViewById(R.id.store_detail_star)).getDrawable()).getCreatedFromResId());
		shops.performItemClick(null, 0, shops.getItemIdAtPosition(0));
		Intent page = shadowOf(app).getNextStartedActivity();
		// Clicking a shop opens StoreActivity, whose WebView loads page/shop/5.
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class, page).setup().get();
		assertEquals(BackendServer.BASE + "page/shop/5",
				shadowOf((WebView) store.findViewById(R.id.store_webView)).getLastLoadedUrl());
	}

	/** activity_collected of activity 8 in the table, -1 without a row. */
	private int collected(String table) {
		// Opens the database for each call and closes both the cursor and the database before
		// returning.
		SQLite_DBHelper db = new SQLite_DBHelper(app);
		Cursor c = db.select(table, "8");
		int value = c.moveToFirst() ? c.getInt(c.getColumnIndex("activity_collected")) : -1;
		c.close();
		db.close();
		return value;
	}

	@Test
	public void starTogglesFavouriteAndFavouritesTabReloads() throws Exception {
		CommercialActivity detail = openRow(R.id.recomm_discount_event_list, 8);
		detail.findViewById(R.id.star_icon).performClick();
		// The star sets activity_collected to 1 in the recommend table. The write happens off the
		// main thread, so the test polls for it.
		TestSupport.waitUntil(() -> collected("Recom_Acitivity_info_table") == 1);
		detail.findViewById(R.id.commercial_detail_back).performClick();

		main.get().findViewById(R.id.id_tab_bottom_favorite).performClick();
		detail = openRow(R.id.favorite_discount_event_list, 8);
		// This preference, named after the favourite table, reads 1 with one favourite and 0 after
		// the star is removed.
		assertEquals(1, TestSupport.prefs().getInt("Favorite_Acitivity_info_table", 0));
		ImageView star = (ImageView) detail.findViewById(R.id.star_icon);
		assertEquals(R.drawable.favorite_on, shadowOf(star.getDrawable()).getCreatedFromResId());
		star.performClick();
		// Unstarring deletes the favourite row, so it reads -1, and sets the recommend row back to
		// 0.
		TestSupport.waitUntil(() -> collected("Favorite_Acitivity_info_table") == -1);
		assertEquals(0, collected("Recom_Acitivity_info_table"));
		assertEquals(0, TestSupport.prefs().getInt("Favorite_Acitivity_info_table", -1));

		View before = main.get().findViewById(R.id.favorite_discount_event_list);
		// Pausing and resuming rebuilds the favourites list as a new view and clears
		// FavoriteListChanged.
		main.pause().resume();
		TestSupport.idle(0);
		assertNotSame(before, main.get().findViewById(R.id.favorite_discount_event_list));
		assertFalse(TestSupport.prefs().getBoolean("FavoriteListChanged", true));
	}

	@Test
	public void shareSendsTheActivityLinkToAChatOrMoments() throws Exception {
		// Clears the requests recorded by WXAPIFactory, so the counts below start from zero.
		WXAPIFactory.reset();
		// no link for an activity the server doesn't know: nothing is sent and a toast says why
		Intent unknown = new Intent(app, WXShareActivity.class).putExtra("ShareId", 999)
				.putExtra("ShareTitle", "x").putExtra("ShareBankName", "招商银行")
				.putExtra("ShareImg", BackendServer.BASE + "img/act_1.png");
		WXShareActivity none = Robolectric.buildActivity(WXShareActivity.class, unknown).setup().get();
		TestSupport.waitUntil(() -> backend.lastRequest("activity/share") != null);
		TestSupport.idle(100);
		none.findViewById(R.id.share_weixin_icon).performClick();
		// Activity 999 gets no share link, so the WeChat click sends nothing and only shows the
		// toast.
		assertEquals(0, WXAPIFactory.getSentCount());
		assertEquals("正在获取分享链接，请稍后再试", ShadowToast.getTextOfLatestToast());

		CommercialActivity detail = openRow(R.id.recomm_discount_event_list, 8);
		detail.findViewById(R.id.commercial_detail_share).performClick();
		// The detail finishes as it opens the share screen.
		assertTrue(detail.isFinishing());
		Intent intent = shadowOf(app).getNextStartedActivity();
		WXShareActivity share = Robolectric.buildActivity(WXShareActivity.class, intent).setup().get();
		// Waits until the share request is the one for activity 8 and its link has been stored in
		// mShareUrl.
		TestSupport.waitUntil(() -> backend.lastRequest("activity/share").getInt("id") == 8
				&& ReflectionHelpers.getField(share, "mShareUrl") != null);

		share.findViewById(R.id.share_weixin_icon).performClick();
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastRequest();
		// A chat share uses the bank name as its title.
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("招商银行", req.message.title);
		assertEquals(BackendServer.BASE + "page/activity/8", ((WXWebpageObject) req.message.mediaObject).webpageUrl);

		share.findViewById(R.id.share_friends_icon).performClick();
		req = (SendMessageToWX.Req) WXAPIFactory.getLastRequest();
		// A moments share uses the activity title instead. Both point to page/activity/8.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("全聚德 烤鸭9折", req.message.title);
		assertEquals(BackendServer.BASE + "page/activity/8", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
	}

	private static Object call(CommercialActivity a, String method, String json) {
		// Calls a private method of the detail that takes a single String.
		return ReflectionHelpers.callInstanceMethod(a, method, ClassParameter.from(String.class, json));
	}

	@Test
	public void detailFormattingRulesAndTheirErrorBranches() {
		// a row that isn't cached (yet): no times, empty weekdays and provinces
		Intent intent = new Intent(app, CommercialActivity.class).putExtra("ActivityId", 99)
				.putExtra("talbeName", "Recom_Acitivity_info_table");
		CommercialActivity detail = Robolectric.buildActivity(CommercialActivity.class, intent).setup().get();
		assertEquals("今天", text(detail, R.id.bank_list_time));
		assertEquals("", text(detail, R.id.bank_list_period));
		assertEquals("", text(detail, R.id.bank_list_city));
		// A null end time also yields 今天.
		assertEquals("今天", ReflectionHelpers.callInstanceMethod(detail, "getDateExpireTime",
				ClassParameter.from(String.class, "2025-01-01 00:00:00"), ClassParameter.from(String.class, null)));

		// All seven weekdays read 每天 and an empty string gives "". JSON that cannot be parsed
		// gives null.
		assertEquals("每天", call(detail, "getDiscountPeroid", "[\"1\",\"2\",\"3\",\"4\",\"5\",\"6\",\"7\"]"));
		assertEquals("", call(detail, "getDiscountPeroid", ""));
		assertNull(call(detail, "getDiscountPeroid", "[\"1\""));
		// An array of objects is joined by name, each followed by a space. An empty string gives
		// "", and a lone object instead of an array gives null.
		assertEquals("上海 杭州 ", call(detail, "getProvince", "[{\"name\":\"上海\"},{\"name\":\"杭州\"}]"));
		assertEquals("", call(detail, "getProvince", ""));
		assertNull(call(detail, "getProvince", "{\"name\":\"上海\"}"));
	}
}
