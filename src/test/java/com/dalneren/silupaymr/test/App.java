/*
 * Starts the app's screens in Robolectric the way a user reaches them. launch starts the launcher
 * activity the package manager reports, and next builds the activity named by the Intent the
 * previous screen started. waitFor is the loop every caller shares: it lets the main looper,
 * background threads and delayed posts run until a condition holds, and fails after twenty
 * seconds. toLogin and toMain chain these steps to reach the login and main screens, logging in
 * MERCHANT with PASSWORD.
 */
package com.dalneren.silupaymr.test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dalneren.gateway.Gateway;
import com.spaytone.mr.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app as the manifest joins it: from the launcher activity, each next screen started
 * with the Intent the previous one started, against the gateway replacement.
 */
public final class App {
	public static final String MERCHANT = "888000000000001";
	public static final String PASSWORD = "abc123";

	private App() {
	}

	/** Starts the gateway replacement (once) and the launcher activity the manifest names. */
	public static Activity launch() {
		Gateway.start();
		Context context = RuntimeEnvironment.getApplication();
		return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
	}

	/** Creates, starts and shows the activity the Intent names. */
	public static Activity start(Intent intent) {
		try {
			// The activity class is loaded from the Intent's component name, so the Intent must
			// name its component explicitly.
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup runs the activity through create, start, resume and visible, so its views can
			// be looked up right away.
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			// An unknown class name fails the test instead of surfacing as a checked exception.
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper, its clock going on, until the condition holds (HTTP, threads, delays). */
	public static void waitFor(String what, BooleanSupplier done) {
		// The deadline is wall-clock time, independent of the looper's simulated clock.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			// The failure message includes the latest toast, which often tells why the screen did
			// not move on.
			assertTrue("timed out waiting for " + what + " (last tip: " + ShadowToast.getTextOfLatestToast() + ")", System.currentTimeMillis() < end);
			// Each pass moves the paused main looper's clock forward 100 ms and runs the posts
			// that fall due; the 10 ms sleep gives real threads such as HTTP calls time. For
			// example, a post delayed by one second runs on the tenth pass.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The Intent of the next screen the activity starts. */
	public static Intent nextIntent(Activity from) {
		// peek leaves the started Intent queued; get then takes it off the queue, so the next call
		// sees the following one.
		waitFor("a screen started from " + from.getClass().getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	public static Activity next(Activity from) {
		return start(nextIntent(from));
	}

	/** From the launcher through the guide to the login screen. */
	public static Activity toLogin() {
		// The launcher starts the guide, and the guide's start button starts the login screen.
		Activity guide = next(launch());
		guide.findViewById(R.id.guide_start).performClick();
		return next(guide);
	}

	/** Fills in and sends the login form. */
	public static void login(Activity login, String merchant, String password) {
		((EditText) login.findViewById(R.id.userno)).setText(merchant);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
	}

	/** Logs the seeded merchant in and returns the main screen. */
	public static Activity toMain() {
		Activity login = toLogin();
		login(login, MERCHANT, PASSWORD);
		return next(login);
	}
}
