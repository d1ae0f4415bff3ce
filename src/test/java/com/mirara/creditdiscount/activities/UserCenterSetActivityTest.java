/*
 * Robolectric tests that open the settings screen from the Me tab and check what each settings row
 * does, judged by started intents, toasts, dialogs and files on disk. settings() clicks through
 * from the main screen and builds UserCenterSetActivity from the intent that click started, so
 * every test begins with that intent already consumed. The version-check tests steer the answer by
 * setting the app version on the BackendServer returned by TestSupport.backend(). The
 * lost-download test stops that server and restarts it in a finally block, so tests that run later
 * still find it up.
 */
package com.mirara.creditdiscount.activities;

import static com.mirara.creditdiscount.activities.UserCenterTabTest.meTab;
import static com.mirara.creditdiscount.activities.UserCenterTabTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ProgressBar;

import com.mirara.creditdiscount.R;
import com.mirara.creditdiscount.TestSupport;
import com.mirara.creditdiscount.backend.BackendServer;
import com.mirara.creditdiscount.views.CustomDialog;
import com.umeng.fb.FeedbackAgent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings rows: about, feedback, rate, clear cache, version check. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterSetActivityTest {

	static final String APP_LINK = BackendServer.BASE + "app/share";

	/**
	 * Builds the settings activity from the real intent the Me tab's settings row started, rather
	 * than a hand-made one, so whatever extras that row adds reach the activity.
	 */
	static UserCenterSetActivity settings() {
		meTab().findViewById(R.id.usercenter_setting).performClick();
		// next() consumes the intent the click just started, so a later next() in the calling test
		// sees only intents started after this point.
		return Robolectric.buildActivity(UserCenterSetActivity.class, next()).setup().get();
	}

	private static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void rowsOpenAboutFeedbackAndMarket() {
		// The field is static and may already be non-zero, so the count is read first and the test
		// checks only that it grows by exactly one.
		int feedbacks = FeedbackAgent.feedbackStarts;
		UserCenterSetActivity set = settings();
		set.findViewById(R.id.usercenter_linearlayout_aboutus).performClick();
		assertEquals(UserCenter_Aboutus.class.getName(), next().getComponent().getClassName());
		set.findViewById(R.id.usercenter_linearlayout_feedback).performClick();
		assertEquals(feedbacks + 1, FeedbackAgent.feedbackStarts);
		set.findViewById(R.id.usercenter_linearlayout_apprisal).performClick();
		Intent market = next();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The market URI has to carry the app's own package id.
		assertEquals("market://details?id=com.mirara.creditdiscount", market.getDataString());
		// a device with no app for market links
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// With activity checking on, Robolectric throws ActivityNotFoundException for an intent no
		// activity resolves. The assertion then expects the screen to catch it and show a toast
		// instead of crashing.
		set.findViewById(R.id.usercenter_linearlayout_apprisal).performClick();
		assertEquals("未找到应用市场", latestToast());
	}

	@Test
	public void clearCacheCancelKeepsAndConfirmEmptiesBothFolders() throws Exception {
		// Marks external storage as mounted so getExternalCacheDir has a directory to return for
		// the second file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UserCenterSetActivity set = settings();
		// One file sits inside a subfolder of the internal cache and one at the top of the
		// external cache. The empty-folder checks below therefore require both roots to be cleared
		// and the subfolder "a" removed as well.
		File[] files = { new File(set.getCacheDir(), "a/img.png"), new File(set.getExternalCacheDir(), "b.tmp") };
		for (File f : files) {
			f.getParentFile().mkdirs();
			assertTrue(f.createNewFile());
		}
		set.findViewById(R.id.setting_cache).performClick();
		CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_cancel).performClick();
		// Cancel must close the dialog and leave both files in place.
		assertFalse(dialog.isShowing());
		assertTrue(files[0].exists() && files[1].exists());

		set.findViewById(R.id.setting_cache).performClick();
		// Nothing waits after confirming, so deletion has to finish before the click returns for
		// the assertions below to pass.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
		assertEquals(0, set.getCacheDir().list().length);
		assertEquals(0, set.getExternalCacheDir().list().length);
	}

	/** Clicks the version row and waits for the update question. */
	private static AlertDialog askUpdate(UserCenterSetActivity set) throws Exception {
		set.findViewById(R.id.setting_version).performClick();
		// The update question only appears once the server answers the version check, so the test
		// polls for it instead of asserting straight away.
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newerVersionDownloadsWithProgressAndInstalls() throws Exception {
		UserCenterSetActivity set = settings();
		// Version 3 is above the version that the same-version test below, which uses 1, treats as
		// current, so an update is offered.
		TestSupport.backend().setAppVersion(3);
		askUpdate(set).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle(0);
		Dialog progress = ShadowDialog.getLatestDialog();
		ProgressBar bar = (ProgressBar) progress.findViewById(R.id.update_progress);
		// Peeking does not consume the intent, so the next() call below still gets the install
		// intent.
		TestSupport.waitUntil(() -> shadowOf(set.getApplication()).peekNextStartedActivity() != null);
		Intent install = next();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent's data URI points at the downloaded file, which must hold at least
		// one byte.
		assertTrue(new File(install.getData().getPath()).length() > 0);
		assertEquals(100, bar.getProgress());
		assertFalse(progress.isShowing());
	}

	@Test
	public void sameVersionSaysLatestAndLostDownloadSaysFailed() throws Exception {
		UserCenterSetActivity set = settings();
		BackendServer backend = TestSupport.backend();
		// With version 1 the check must only toast soft_update_no. The null check relies on no
		// AlertDialog having been shown earlier in this test.
		backend.setAppVersion(1);
		set.findViewById(R.id.setting_version).performClick();
		String latest = set.getString(R.string.soft_update_no);
		TestSupport.waitUntil(() -> latest.equals(latestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		backend.setAppVersion(3);
		AlertDialog ask = askUpdate(set);
		// The server is stopped after the question appears but before confirming, so only the
		// download fails.
		backend.stop();
		try {
			ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			String failed = set.getString(R.string.soft_update_fail);
			TestSupport.waitUntil(() -> failed.equals(latestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// A failed download must not start an install activity.
			assertNull(next());
		} finally {
			BackendServer.start();
		}
	}
}
