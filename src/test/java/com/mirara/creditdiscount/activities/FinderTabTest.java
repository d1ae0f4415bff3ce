/*
 * Tests the finder tab by scripting the device's location and geocoding, then checking what title,
 * list and next screen the tab shows at set points of simulated time. Each test first calls
 * openFinder, which sets main, and then moves the clock with TestSupport.idle. The timeline the
 * tests pin down has three phases: the best provider is tried at 0 and 1000 ms, the network
 * provider next, and the Baidu client last. When all three fail, the city picker opens with "请选择".
 * Location is controlled through the shadowed LocationManager and the static
 * CityGeocoder.locality, which setUp clears so one test's city can't leak into the next.
 */
package com.mirara.creditdiscount.activities;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirara.creditdiscount.R;
import com.mirara.creditdiscount.TestSupport;
import com.mirara.creditdiscount.backend.BackendServer;
import com.mirara.creditdiscount.entity.DiscountActivityItem;
import com.mirara.creditdiscount.utils.BaiduLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The finder tab of the main screen and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FinderTabTest.CityGeocoder.class)
public class FinderTabTest {

	/** The device's Geocoder: names the city `locality` for any point (nothing while it is null,
	 *  an address without a city while it is empty). */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		static String locality;

		/**
		 * Reports a geocoder as present, so code that checks isPresent goes on to call
		 * getFromLocation.
		 */
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			List<Address> found = new ArrayList<Address>();
			if (locality != null) {
				Address address = new Address(Locale.CHINA);
				if (!locality.isEmpty())
					address.setLocality(locality);
				found.add(address);
			}
			return found;
		}
	}

	// The backend's hot activities per city and the activities of 杭州 (its own and 全国), newest first.
	private static final List<Integer> SHANGHAI_HOT = Arrays.asList(30, 18, 6, 1);
	/**
	 * waitForFinder compares these lists with equals against the adapter's ids, so both the ids
	 * and their order must match.
	 */
	private static final List<Integer> BEIJING_HOT = Arrays.asList(40, 21, 13, 2);
	private static final List<Integer> GUANGZHOU_HOT = Arrays.asList(31, 16, 4);
	private static final List<Integer> SHENZHEN_HOT = Arrays.asList(38, 26, 11);
	private static final List<Integer> HANGZHOU = Arrays.asList(39, 35, 32, 28, 24, 17, 15, 10, 9, 7, 3);

	private Application app;
	private LocationManager locationManager;
	private BackendServer backend;
	/**
	 * Set by openFinder; text, waitForFinder and the channel clicks all read it, so each test
	 * calls openFinder before them.
	 */
	private FragmentMainActivity main;

	@Before
	public void setUp() {
		// Kept so tests can read what the app posted through lastRequest.
		backend = TestSupport.backend();
		app = RuntimeEnvironment.getApplication();
		// Granted before any activity is built, so the finder's first location request already
		// runs with permission.
		shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
		locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The device: GPS on without a fix, network location off.
		shadowOf(locationManager).setProviderEnabled(GPS_PROVIDER, true);
		shadowOf(locationManager).setProviderEnabled(NETWORK_PROVIDER, false);
		// locality is static, so without this reset a city set by an earlier test's fix would
		// answer this test's geocoding.
		CityGeocoder.locality = null;
		// BaiduLocation is one per process; each test has an application of its own.
		ReflectionHelpers.setStaticField(BaiduLocation.class, "mInstance", null);
	}

	/**
	 * Every fix is the same point (30, 120), and CityGeocoder ignores coordinates, so only
	 * locality decides the city; "" yields an address without a city.
	 */
	private void fix(String provider, String locality) {
		Location location = new Location(provider);
		location.setLatitude(30.0);
		location.setLongitude(120.0);
		shadowOf(locationManager).setLastKnownLocation(provider, location);
		CityGeocoder.locality = locality;
	}

	/** The main screen with its finder tab clicked (simulated time 0: the first location try). */
	private void openFinder() {
		// setup() takes the activity through create, start, resume and visible before the tab is
		// clicked.
		main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
		main.findViewById(R.id.id_tab_bottom_finder).performClick();
		TestSupport.idle(0);
	}

	/**
	 * Both conditions must hold in the same check, so a title that updates before the list (or the
	 * other way round) doesn't pass early.
	 */
	private void waitForFinder(final String title, final List<Integer> ids) throws Exception {
		TestSupport.waitUntil(() -> title.equals(text(R.id.finder_location))
				&& ids.equals(ids((ListView) main.findViewById(R.id.finder_discount_event_list))));
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * A list with no adapter yields an empty list, which equals no expected id list used here;
	 * each item is cast to DiscountActivityItem to read its id.
	 */
	private static List<Integer> ids(ListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			ids.add(((DiscountActivityItem) list.getAdapter().getItem(i)).id);
		return ids;
	}

	/**
	 * Only toasts whose view contains R.id.toast_text are counted, and toasts with no view are
	 * skipped; a result of exactly 1 is how a test proves a fix was shown once.
	 */
	private int toastsSaying(String text) {
		int count = 0;
		for (Toast toast : shadowOf(app).getShownToasts()) {
			TextView view = toast.getView() == null ? null : (TextView) toast.getView().findViewById(R.id.toast_text);
			if (view != null && view.getText().toString().equals(text))
				count++;
		}
		return count;
	}

	/**
	 * Takes the next started intent from the queue; if nothing was started, the intent is null and
	 * getComponent throws, which fails the test.
	 */
	private Intent nextStarted(Class<?> type) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void locatesTheCityAndListsItsHotActivities() throws Exception {
		// The first title is "定位中" with the default city's (上海) list; the fix only appears for the
		// 1000 ms try.
		openFinder();
		waitForFinder("定位中", SHANGHAI_HOT);
		fix(GPS_PROVIDER, "北京市");
		TestSupport.idle(1000); // the second try of the system's best provider
		waitForFinder("北京市", BEIJING_HOT);
		// The title keeps the suffix ("北京市"), but the stored phoneLocation is "北京" without it.
		assertEquals("北京", TestSupport.prefs().getString("phoneLocation", null));
		TestSupport.idle(5000);
		// Five more seconds with no started activity show that the fallback picker stays closed
		// once a city is found.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aFixWhoseAddressNamesNoCityGivesTheDefaultCity() throws Exception {
		openFinder();
		// An address without a locality falls back to the default city, 上海市, and its hot list.
		fix(GPS_PROVIDER, "");
		TestSupport.idle(1000);
		waitForFinder("上海市", SHANGHAI_HOT);
	}

	@Test
	public void channelsAndMessageIconOpenTheirScreens() {
		openFinder();
		int[] channels = { R.id.finder_channel_food_text, R.id.finder_channel_movie_text,
				R.id.finder_channel_shopping_text, R.id.finder_channel_travel_text,
				R.id.finder_channel_instalment_text, R.id.finder_channel_online_text,
				R.id.finder_channel_bill_text };
		for (int channel : channels) {
			main.findViewById(channel).performClick();
			// Each channel passes its own view id as channelID; view ids are non-zero, so a
			// missing extra (default 0) fails.
			assertEquals(channel, nextStarted(FinderChannelSpec.class).getIntExtra("channelID", 0));
		}
		main.findViewById(R.id.finder_channel_bank_text).performClick();
		// The bank channel opens BankListActivity with Flag 2, not FinderChannelSpec.
		assertEquals(2, nextStarted(BankListActivity.class).getIntExtra("Flag", 0));
		main.findViewById(R.id.finder_message).performClick();
		nextStarted(FinderMsgHintActivity.class);
	}

	@Test
	public void messageHintRowOpensTheMessage() {
		openFinder();
		main.findViewById(R.id.finder_message).performClick();
		FinderMsgHintActivity hints = Robolectric.buildActivity(FinderMsgHintActivity.class,
				nextStarted(FinderMsgHintActivity.class)).setup().get();
		ListView rows = (ListView) hints.findViewById(R.id.message_hint_item);
		// performItemClick returns true only when an item listener ran; position 1 is the second
		// row.
		assertTrue(shadowOf(rows).performItemClick(1));
		nextStarted(FinderMsgBroadcastActivity.class);
	}

	@Test
	public void aCityPickedInThePickerIsListed() throws Exception {
		openFinder();
		waitForFinder("定位中", SHANGHAI_HOT);
		main.findViewById(R.id.finder_location).performClick();
		Intent request = nextStarted(CityListActivity.class);
		CityListActivity picker = Robolectric.buildActivity(CityListActivity.class, request).setup().get();
		ListView cities = (ListView) picker.findViewById(R.id.country_lvcountry);
		// Unfiltered, the picker lists every entry of R.array.city.
		assertEquals(app.getResources().getStringArray(R.array.city).length, cities.getCount());
		((EditText) picker.findViewById(R.id.filter_edit)).setText("州");
		assertEquals(Arrays.asList("广州市", "杭州市", "苏州市"),
				Arrays.asList(cities.getItemAtPosition(0), cities.getItemAtPosition(1), cities.getItemAtPosition(2)));
		// Filtering on "州" leaves three cities, in that order, so position 1 below is 杭州市.
		assertEquals(3, cities.getCount());
		shadowOf(cities).performItemClick(1);
		assertTrue(picker.isFinishing());
		// Robolectric doesn't deliver the picker's result by itself, so it is handed to main here,
		// as a finished startActivityForResult would be.
		shadowOf(main).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		waitForFinder("杭州市", HANGZHOU);
		// The request names the city without 市: "杭州市" is posted as "杭州".
		assertEquals("杭州", backend.lastRequest("activity/find").getString("city"));
	}

	@Test
	public void aSearchListsTheCachedActivitiesWithTheQueryInTheirTitle() throws Exception {
		openFinder();
		waitForFinder("定位中", SHANGHAI_HOT);
		TestSupport.idle(1000); // the list is cached a second after it arrives
		((SearchView) main.findViewById(R.id.finder_searchView)).setQuery("满", true);
		SearchableActivity search = Robolectric.buildActivity(SearchableActivity.class,
				nextStarted(SearchableActivity.class)).setup().get();
		assertEquals("满", ((TextView) search.findViewById(R.id.search_title)).getText().toString());
		// Of the cached Shanghai list 30, 18, 6, 1, only 6 is left out; position 1 of the result
		// is 18, which the detail intent carries below.
		assertEquals(Arrays.asList(30, 18, 1), ids(search.getListView()));
		assertTrue(shadowOf(search.getListView()).performItemClick(1));
		Intent detail = nextStarted(CommercialActivity.class);
		assertEquals(18, detail.getIntExtra("ActivityId", 0));
		assertEquals("Finder_Acitivity_info_table", detail.getStringExtra("talbeName"));
	}

	@Test
	public void withoutAFixEachPhaseFailsTwiceBeforeTheNextThenThePickerOpensOnce() throws Exception {
		openFinder();
		TestSupport.idle(1000); // the system's best provider (GPS) failed twice
		// No network request yet at 1000 ms: the GPS phase is still running.
		assertTrue(shadowOf(locationManager).getLegacyLocationRequests(NETWORK_PROVIDER).isEmpty());
		TestSupport.idle(1000); // the network provider: no fix, and it is off
		// At 2000 ms the network phase has made exactly one request, even though the provider is
		// disabled.
		assertEquals(1, shadowOf(locationManager).getLegacyLocationRequests(NETWORK_PROVIDER).size());
		assertNull(shadowOf(app).getNextStartedActivity());
		TestSupport.idle(1000); // the Baidu client: no fix twice
		assertEquals("无法定位城市，请确认定位权限是否打开", ShadowToast.getTextOfLatestToast());
		assertEquals("请选择", nextStarted(CityListActivity.class).getStringExtra("CityName"));
		TestSupport.idle(5000);
		assertNull(shadowOf(app).getNextStartedActivity());
		// The picker opened once, and the title still reads "定位中" because no city was chosen.
		assertEquals("定位中", text(R.id.finder_location));
	}

	@Test
	public void aFixFoundByTheBaiduClientIsAppliedOnce() throws Exception {
		openFinder();
		waitForFinder("定位中", SHANGHAI_HOT);
		TestSupport.idle(1000);
		fix(GPS_PROVIDER, "广州"); // seen by the Baidu client only: the network phase reads no GPS
		TestSupport.idle(2000);
		waitForFinder("广州市", GUANGZHOU_HOT);
		// Exactly one "定位城市" toast shows the Baidu fix was applied a single time.
		assertEquals(1, toastsSaying("定位城市:广州市"));
		TestSupport.idle(5000);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void theSecondPhaseTakesTheNetworkProvidersFix() throws Exception {
		// Enabled, with a fix in place, before the tab opens, so the second phase finds it at
		// once.
		shadowOf(locationManager).setProviderEnabled(NETWORK_PROVIDER, true);
		fix(NETWORK_PROVIDER, "深圳市");
		openFinder();
		waitForFinder("定位中", SHANGHAI_HOT);
		TestSupport.idle(1000); // GPS, the best provider, failed twice
		// At 1000 ms only GPS has been tried, so the network fix isn't applied yet.
		assertEquals("定位中", text(R.id.finder_location));
		TestSupport.idle(1000);
		waitForFinder("深圳市", SHENZHEN_HOT);
	}

	@Test
	public void withTheNetworkProviderOnButNoFixTheTimerOpensThePickerAt3300Ms() {
		shadowOf(locationManager).setProviderEnabled(NETWORK_PROVIDER, true);
		openFinder();
		TestSupport.idle(3200); // GPS and network failed twice each, the Baidu client is started
		// At 3200 ms nothing has opened; the picker and the "定位失败" toast come between 3200 and
		// 3400, consistent with the 3300 ms in the test name.
		assertNull(shadowOf(app).getNextStartedActivity());
		TestSupport.idle(200);
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
		assertEquals("请选择", nextStarted(CityListActivity.class).getStringExtra("CityName"));
		TestSupport.idle(5000);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
