/*
 * Shared base for the screen tests. It holds the test terminal's constants and starts the gateway
 * once per class. It writes the simulated card to a temp file named by the reader.card property,
 * and offers helpers that follow the Intents the screens start. An optional local HTTP proxy in
 * front of the gateway records every form and can change or drop replies. cleanUp runs after each
 * test: it clears the card property, points QA back at gateway.url, stops the proxy and empties
 * the recorded forms. Keys, once loaded, stay loaded across tests.
 */
package com.dalneren.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalneren.gateway.Gateway;
import com.dalneren.sdk.DalneRenManager;
import com.dalneren.sdk.Environment;
import com.dalneren.sdk.R;
import com.dalneren.sdk.ui.activity.DalnerenLoadKey;
import com.dalneren.silupaymr.test.App;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the SDK screens as the program joins them: each screen is started with the Intent the
 * previous one started, against the gateway replacement and the reader stand-ins.
 */
public abstract class SdkScreens {
	static final String MERCHANT = "888000000000001";
	static final String APP_KEY = "APPKEY0001";
	static final String SECRET = "abcdefghijklmnopqrstuvwx";
	static final String TERMINAL = "10000001";
	static final String SN = "20140821";

	/**
	 * Only one proxy exists at a time; cleanUp stops it and sets the field back to null.
	 */
	private static HttpServer proxy;
	/** The forms that went through the proxy, a "?" first where the form came in the URL. */
	static final List<String> forwarded = new CopyOnWriteArrayList<>();

	@BeforeClass
	public static void startGateway() {
		Gateway.start();
	}

	@After
	public void cleanUp() {
		System.clearProperty("reader.card");
		// QA goes back to the gateway URL from the system property, which undoes any proxy() call.
		Environment.QA.setEnvUrl(System.getProperty("gateway.url"));
		if (proxy != null) {
			proxy.stop(0);
			proxy = null;
		}
		forwarded.clear();
	}

	/**
	 * Points Environment.QA at a proxy that passes every call on to the gateway and answers with
	 * what change makes of the form and the gateway's reply; a null answer breaks the connection off.
	 */
	static void proxy(BiFunction<String, byte[], byte[]> change) throws Exception {
		String gateway = System.getProperty("gateway.url");
		// Port 0 lets the system choose a free port, which is read back below to build the QA URL.
		proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", ex -> {
			String query = ex.getRequestURI().getRawQuery();
			byte[] body = ex.getRequestBody().readAllBytes();
			// A GET form arrives in the raw query and a POST form in the body; either is
			// URL-decoded once so tests can match plain text.
			String form = URLDecoder.decode(query != null ? query : new String(body, StandardCharsets.UTF_8), "UTF-8");
			forwarded.add(query != null ? "?" + form : form);
			// The raw query, not the decoded form, is forwarded, so the gateway receives the
			// request as the SDK encoded it.
			HttpURLConnection c = (HttpURLConnection) new URL(gateway + (query != null ? "?" + query : "")).openConnection();
			c.setRequestMethod(ex.getRequestMethod());
			if (query == null) {
				c.setDoOutput(true);
				c.getOutputStream().write(body);
			}
			// HttpURLConnection's getInputStream throws for codes of 400 and above, so the error
			// stream is read instead and handed to change like any other reply.
			InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
			byte[] reply = change.apply(form, in.readAllBytes());
			if (reply == null) {
				// The exchange is closed before any headers are sent, so the client gets no
				// response at all.
				ex.close();
				return;
			}
			// For HttpServer a length of -1 means no body, so an empty reply goes out as headers
			// only.
			ex.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply);
			}
		});
		proxy.start();
		Environment.QA.setEnvUrl("http://127.0.0.1:" + proxy.getAddress().getPort() + "/pos/gateway.do");
	}

	/** Points the reader stand-ins at a copy of the simulated card with the given keys changed; returns the copy. */
	public static Properties card(String... keyValues) throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream("stubs/reader/card.properties")) {
			p.load(in);
		}
		// Arguments come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
		// on the last key.
		for (int i = 0; i < keyValues.length; i += 2) {
			p.setProperty(keyValues[i], keyValues[i + 1]);
		}
		// Each call writes a new temp file, so the base card file is never changed.
		File f = File.createTempFile("card", ".properties");
		f.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(f)) {
			p.store(out, null);
		}
		// The reader code reads the card path from this property, and cardValue reads the same
		// file.
		System.setProperty("reader.card", f.getPath());
		return p;
	}

	/**
	 * This flag is static, so one key load serves every subclass test run in the same JVM.
	 */
	private static boolean keysDone;

	/** Key load as the app starts it: clicks the load button and waits until the screen finishes. */
	static DalnerenLoadKey loadKeys() throws Exception {
		Activity caller = Robolectric.setupActivity(Activity.class);
		DalneRenManager.loadMasterKey(caller, MERCHANT, TERMINAL, SECRET, SN, APP_KEY);
		DalnerenLoadKey load = start(DalnerenLoadKey.class, next(caller));
		load.findViewById(R.id.circularButton2).performClick();
		// The screen finishes itself when the load ends, and waitFor runs the looper until it
		// does.
		waitFor("the key load", load::isFinishing);
		keysDone = true;
		return load;
	}

	/** The terminal signs in only once its master key is in the reader and at the gateway. */
	static void keysLoaded() throws Exception {
		if (!keysDone) {
			loadKeys();
		}
	}

	/** The reader holds work keys once the terminal has signed in: a balance query signs it in. */
	static void signedIn() throws Exception {
		keysLoaded();
		card("card.type", "MAGNETIC");
		Activity caller = Robolectric.setupActivity(Activity.class);
		// A balance query on a magnetic card is used only for the sign-in it triggers; its result
		// screen is started and then dropped.
		DalneRenManager.queryBalance(caller, TERMINAL, APP_KEY, "1.0", MERCHANT, SECRET, "0.0", "0.0", SN);
		start(com.dalneren.sdk.ui.activity.BalanceQueryResultAct.class,
				next(start(com.dalneren.sdk.ui.activity.DalneRenActionAct.class, next(caller))));
	}

	static String cardValue(String key) throws Exception {
		Properties p = new Properties();
		// Falls back to the base card file when card() has not been called since the last cleanUp.
		try (FileInputStream in = new FileInputStream(System.getProperty("reader.card", "stubs/reader/card.properties"))) {
			p.load(in);
		}
		return p.getProperty(key);
	}

	/** Runs the main looper, its clock going on, until the condition holds. */
	static void waitFor(String what, BooleanSupplier done) {
		App.waitFor(what, done);
	}

	/** Waits for the activity to start the next screen and returns its Intent. */
	static Intent next(Activity from) {
		return App.nextIntent(from);
	}

	/** Starts the screen from the Intent, as the app does. */
	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		assertNotNull(intent);
		// Fails at once when a screen started a different activity than the one the test expects.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it with this Intent. */
	static void returnTo(Activity parent, Intent started, Activity child) {
		assertTrue(child.isFinishing());
		// Passes the child's result code and data to the parent's onActivityResult through the
		// shadow, as the system would.
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** One finger stroke across the view. */
	static void stroke(View v) {
		// Down, move and up events at 10 ms steps, all sharing the same down time t.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 30, 0));
	}

	static String toast() {
		// Returns the text of the latest toast shown in the process; earlier toasts are not
		// checked.
		return ShadowToast.getTextOfLatestToast();
	}
}
