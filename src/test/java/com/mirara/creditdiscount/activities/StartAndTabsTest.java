/*
 * Tests the app's opening path and its main screen. One test runs the splash, then the guide, then
 * the bank choice on first launch, using simulated time. Another checks that the bottom bar shows
 * and highlights exactly one tab at a time, and that pressing Back twice within a window closes
 * the app. The fragment checks read the main activity's FragmentManager and require that at most
 * one tab fragment is not hidden, including after the activity is recreated.
 */
package com.mirara.creditdiscount.activities;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mirara.creditdiscount.R;
import com.mirara.creditdiscount.TestSupport;
import com.mirara.creditdiscount.service.UserLoginService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First launch, the main screen's tabs and double Back. */
@RunWith(RobolectricTestRunner.class)
public class StartAndTabsTest {

	/**
	 * Used to pop started activities and services from the shadow application.
	 */
	private Application app;

	@Before
	public void setUp() {
		// Called only for its side effect; the backend itself isn't inspected in these tests.
		TestSupport.backend();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void firstLaunchGoesThroughTheGuideToTheBankChoice() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// The splash waits 2000 ms: nothing has started at 1900, and the guide starts by 2000,
		// with Flag 1 and the splash finishing.
		TestSupport.idle(1900);
		assertNull(shadowOf(app).getNextStartedActivity());
		TestSupport.idle(100);
		Intent guideIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(StartGuideActivity.class.getName(), guideIntent.getComponent().getClassName());
		assertEquals(1, guideIntent.getIntExtra("Flag", 0));
		assertTrue(splash.isFinishing());
		// no version sync on the first launch
		assertNull(shadowOf(app).getNextStartedService());

		StartGuideActivity guide = Robolectric.buildActivity(StartGuideActivity.class, guideIntent).setup().get();
		// The guide starts UserLoginService during its own setup, which the splash didn't.
		assertEquals(UserLoginService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		assertEquals(6, pager.getAdapter().getCount());
		// Jumps to the last of the six pages without animation; idle(0) then lets the pager lay
		// out its pages.
		pager.setCurrentItem(5, false);
		TestSupport.idle(0);
		View button = null;
		// The pager holds several pages, and each inflates an image_button; the one left visible
		// is the one clicked. If none is visible, button stays null and the click throws.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View candidate = pager.getChildAt(i).findViewById(R.id.image_button);
			if (candidate.getVisibility() == View.VISIBLE) {
				button = candidate;
			}
		}
		button.performClick();
		Intent bankChoice = shadowOf(app).getNextStartedActivity();
		assertEquals(BankListActivity.class.getName(), bankChoice.getComponent().getClassName());
		// Flag 1 here marks the first-launch bank choice, unlike the finder's bank channel.
		assertEquals(1, bankChoice.getIntExtra("Flag", 0));
	}

	@Test
	public void bottomBarShowsAndHighlightsOneTabAndBackTwiceExits() {
		ActivityController<FragmentMainActivity> controller = Robolectric.buildActivity(FragmentMainActivity.class).setup();
		FragmentMainActivity main = controller.get();
		assertTab(main, R.id.btn_tab_bottom_recomm, R.id.text_tab_bottom_recomm, true);

		main.findViewById(R.id.id_tab_bottom_finder).performClick();
		TestSupport.idle(0);
		assertTab(main, R.id.btn_tab_bottom_finder, R.id.text_tab_bottom_finder, true);
		assertTab(main, R.id.btn_tab_bottom_recomm, R.id.text_tab_bottom_recomm, false);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.id_content) != null);
		assertTrue(visibleTab(main) instanceof FinderTab);

		main.findViewById(R.id.id_tab_bottom_user).performClick();
		TestSupport.idle(0);
		assertTrue(visibleTab(main) instanceof UserCenterTab);
		assertTab(main, R.id.btn_tab_bottom_user, R.id.text_tab_bottom_user, true);
		assertTab(main, R.id.btn_tab_bottom_finder, R.id.text_tab_bottom_finder, false);

		main.findViewById(R.id.id_tab_bottom_recomm).performClick();
		TestSupport.idle(0);
		assertTrue(visibleTab(main) instanceof RecommendTab);

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Timeline: a press at 0 doesn't finish; the press at 2000 falls after the window closed,
		// so it counts as a first press again; the press at 3500, 1500 ms later, finishes.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing());
		// the window closes after 2 s: the next Back is a first one again
		TestSupport.idle(2000);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing());
		TestSupport.idle(1500);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void leavingTheSplashBeforeItsDelayOpensNoNextScreen() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// Leaving and destroying the splash before 2000 ms must cancel its delayed start of the
		// next screen.
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		TestSupport.idle(2000);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void anEarlyFavouriteUpdateAndARecreatedMainScreenKeepOneCopyOfEachTab() {
		ActivityController<FragmentMainActivity> controller = Robolectric.buildActivity(FragmentMainActivity.class).setup();
		// a favourite changed before the favourite tab was ever opened
		controller.get().notifyFavoriteTab(true);
		TestSupport.idle(0);
		controller.get().findViewById(R.id.id_tab_bottom_user).performClick();
		TestSupport.idle(0);

		// Recreation restores the recommend and user tabs from saved state; the second count of 2
		// shows that clicking the user tab reuses the restored fragment rather than adding
		// another.
		controller.recreate();
		FragmentMainActivity main = controller.get();
		TestSupport.idle(0);
		assertEquals(2, fragments(main).size());
		assertTrue(visibleTab(main) instanceof RecommendTab);
		main.findViewById(R.id.id_tab_bottom_user).performClick();
		TestSupport.idle(0);
		assertEquals(2, fragments(main).size());
		assertTrue(visibleTab(main) instanceof UserCenterTab);
	}

	/**
	 * Returns null when no tab is visible, and fails if two tab fragments are visible at once.
	 */
	private static android.app.Fragment visibleTab(FragmentMainActivity main) {
		android.app.Fragment shown = null;
		for (Class<?> type : new Class<?>[] {RecommendTab.class, FinderTab.class, FavoriteTab.class, UserCenterTab.class}) {
			for (android.app.Fragment fragment : fragments(main)) {
				if (type.isInstance(fragment) && !fragment.isHidden()) {
					assertNull("two tabs shown", shown);
					shown = fragment;
				}
			}
		}
		return shown;
	}

	private static java.util.List<android.app.Fragment> fragments(FragmentMainActivity main) {
		return main.getFragmentManager().getFragments();
	}

	private static void assertTab(FragmentMainActivity main, int buttonId, int textId, boolean selected) {
		ImageButton button = (ImageButton) main.findViewById(buttonId);
		// getCreatedFromResId gives the drawable's resource id; its entry name ends in "_pressed"
		// only for the selected tab.
		int drawable = shadowOf(button.getDrawable()).getCreatedFromResId();
		String name = main.getResources().getResourceEntryName(drawable);
		assertEquals(selected, name.endsWith("_pressed"));
		int colour = ((TextView) main.findViewById(textId)).getCurrentTextColor();
		// A selected tab must also have titleRed text; an unselected one must not.
		assertEquals(selected, colour == main.getResources().getColor(R.color.titleRed));
	}
}
