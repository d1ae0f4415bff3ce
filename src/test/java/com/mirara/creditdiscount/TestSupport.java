package com.mirara.creditdiscount;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mirara.creditdiscount.backend.BackendServer;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Shared fixtures of the tests: the backend replacement, preferences and waiting for answers. */
public final class TestSupport {

	private TestSupport() {
	}

	/** The running backend replacement, emptied of users and recorded requests. */
	public static BackendServer backend() {
		BackendServer backend = BackendServer.start();
		backend.reset();
		return backend;
	}

	public static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Runs the main looper's due tasks plus those delayed up to ms of simulated time. */
	public static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/**
	 * Runs the main looper until the condition holds: HTTP answers arrive from other threads
	 * through it. Fails after 10 s of real time.
	 */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in 10 s");
			}
			Thread.sleep(20);
		}
	}
}
