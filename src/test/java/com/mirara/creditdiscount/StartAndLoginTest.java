/*
 * Robolectric tests of device login and of the launch path. The main screen starts
 * UserLoginService unless it has a token of more than eight characters. The service posts the
 * phone's details to user/login and stores the token and userInfo, or stores a false contectFlag
 * when no backend answers. A later launch goes through SplashActivity, which starts
 * UpdateActivityInfoService to post the stored MaxVersion and opens the main screen after its
 * delay. setUp grants the phone-state permission before each test.
 */
package com.mirara.creditdiscount;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.mirara.creditdiscount.activities.FragmentMainActivity;
import com.mirara.creditdiscount.activities.SplashActivity;
import com.mirara.creditdiscount.backend.BackendServer;
import com.mirara.creditdiscount.service.UpdateActivityInfoService;
import com.mirara.creditdiscount.service.UserLoginService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Device login, the main screen's token rule and a later launch. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Granted before each test so that the permission check on the login path succeeds, as on
		// a device where the user allowed it.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	/** Starts the main screen and returns the login service intent it started, or null. */
	private Intent mainScreenLoginIntent() {
		Robolectric.buildActivity(FragmentMainActivity.class).setup();
		// Takes started services off the queue until the login service appears. Other services are
		// dropped on the way, and the result is null once the queue is empty.
		Intent started = shadowOf(app).getNextStartedService();
		while (started != null && !started.getComponent().getClassName().equals(UserLoginService.class.getName())) {
			started = shadowOf(app).getNextStartedService();
		}
		return started;
	}

	@Test
	public void deviceLoginStoresTokenAndUserInfo() throws Exception {
		BackendServer backend = TestSupport.backend();
		Intent login = mainScreenLoginIntent();
		// The extra is "WxH". Its two parts must match the w and h that the service posts.
		String[] resolution = login.getStringExtra("cellphoneResolution").split("x");
		UserLoginService service = Robolectric.buildService(UserLoginService.class, login).create().get();
		// if the process dies before the answer, the restart brings this intent again (not null)
		assertEquals(Service.START_REDELIVER_INTENT, service.onStartCommand(login, 0, 1));
		// The login answer arrives on another thread, so the test waits until the token is stored.
		TestSupport.waitUntil(() -> TestSupport.prefs().contains("token"));

		JSONObject phone = backend.lastRequest("user/login").getJSONObject("phone");
		assertEquals(resolution[0], phone.getString("w"));
		assertEquals(resolution[1], phone.getString("h"));
		assertEquals("UMeng", phone.getString("channel"));
		String token = TestSupport.prefs().getString("token", "");
		// Eight characters are too few for the main screen to accept a token (see
		// mainScreenLogsInOnlyWithoutAUsableToken), so a working login must store more.
		assertTrue(token.length() > 8);
		assertTrue(new JSONObject(TestSupport.prefs().getString("userInfo", "")).has("brand"));
		// with that token a later main screen doesn't log in again
		assertNull(mainScreenLoginIntent());
	}

	@Test
	public void loginWithoutBackendClearsContectFlag() throws Exception {
		BackendServer backend = TestSupport.backend();
		Intent login = mainScreenLoginIntent();
		// The backend is stopped after the intent is built, so the login request fails. The
		// finally block restarts it for later tests.
		backend.stop();
		try {
			Robolectric.buildService(UserLoginService.class, login).create().startCommand(0, 1);
			TestSupport.waitUntil(() -> TestSupport.prefs().contains("contectFlag"));
			assertFalse(TestSupport.prefs().getBoolean("contectFlag", true));
			assertFalse(TestSupport.prefs().contains("token"));
		} finally {
			TestSupport.backend();
		}
	}

	@Test
	public void mainScreenLogsInOnlyWithoutAUsableToken() {
		// The string "null" and an eight-character token both lead to a login. Nine characters are
		// enough to skip it.
		TestSupport.prefs().edit().putString("token", "null").commit();
		assertNotNull(mainScreenLoginIntent());
		TestSupport.prefs().edit().putString("token", "12345678").commit();
		assertNotNull(mainScreenLoginIntent());
		TestSupport.prefs().edit().putString("token", "123456789").commit();
		assertNull(mainScreenLoginIntent());
	}

	@Test
	public void laterLaunchPostsMaxVersionAndOpensMain() throws Exception {
		BackendServer backend = TestSupport.backend();
		TestSupport.prefs().edit().putBoolean("FirstLogin", false).putString("token", "token-later-launch")
				.putInt("MaxVersion", 3).commit();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		Robolectric.buildActivity(SplashActivity.class, launch).setup();

		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(UpdateActivityInfoService.class.getName(), update.getComponent().getClassName());
		// handleIntent runs the work on the test thread. The version request is still awaited
		// because its answer comes back from the backend.
		Robolectric.buildIntentService(UpdateActivityInfoService.class, update).create().handleIntent();
		TestSupport.waitUntil(() -> backend.lastRequest("activity/version") != null);
		assertEquals(3, backend.lastRequest("activity/version").getInt("version"));

		// After 1900 ms of looper time no screen has started yet. After 2000 ms the main screen
		// has, so the splash delay ends between the two.
		TestSupport.idle(1900);
		assertNull(shadowOf(app).getNextStartedActivity());
		TestSupport.idle(100);
		assertEquals(FragmentMainActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
