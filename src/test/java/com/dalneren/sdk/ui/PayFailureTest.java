package com.dalneren.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dalneren.sdk.DalneRenManager;
import com.dalneren.sdk.Environment;
import com.dalneren.sdk.R;
import com.dalneren.sdk.ui.activity.DalneRenActionAct;
import com.dalneren.sdk.ui.activity.DalneRenDeviceErrorAct;
import com.dalneren.sdk.ui.activity.DalneRenErrorAct;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 2: pay failures end on the error screens; a lost pay reply is reversed first. */
@RunWith(RobolectricTestRunner.class)
public class PayFailureTest extends SdkScreens {
	private Activity caller;
	private HttpServer proxy;
	private final List<String> forwarded = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() throws Exception {
		keysLoaded();
		caller = Robolectric.setupActivity(Activity.class);
	}

	@After
	public void tearDown() {
		Environment.QA.setEnvUrl(System.getProperty("gateway.url"));
		if (proxy != null) {
			proxy.stop(0);
		}
	}

	private DalneRenActionAct pay(String amount, Environment env) throws Exception {
		DalneRenManager.setData(caller, amount, "", "", TERMINAL, "移动pos支付", APP_KEY, "1.0", MERCHANT, SECRET, "0.0",
				"0.0", null, SN, env);
		return start(DalneRenActionAct.class, next(caller));
	}

	/** Passes every call on to the gateway, but answers the pay call with an empty body. */
	private void loseThePayReply() throws Exception {
		String gateway = System.getProperty("gateway.url");
		proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", ex -> {
			String query = ex.getRequestURI().getRawQuery();
			byte[] body = ex.getRequestBody().readAllBytes();
			String form = URLDecoder.decode(query != null ? query : new String(body, StandardCharsets.UTF_8), "UTF-8");
			forwarded.add(form);
			HttpURLConnection c = (HttpURLConnection) new URL(gateway + (query != null ? "?" + query : "")).openConnection();
			c.setRequestMethod(ex.getRequestMethod());
			if (query == null) {
				c.setDoOutput(true);
				c.getOutputStream().write(body);
			}
			InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
			byte[] reply = form.contains("service_type=dalneren.pos.order.pay") ? new byte[0] : in.readAllBytes();
			ex.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(reply);
			}
		});
		proxy.start();
		Environment.QA.setEnvUrl("http://127.0.0.1:" + proxy.getAddress().getPort() + "/pos/gateway.do");
	}

	@Test
	public void lostPayReplyIsReversedThenTheErrorScreenShows() throws Exception {
		card("card.type", "MAGNETIC");
		loseThePayReply();
		DalneRenActionAct action = pay("8.00", Environment.QA);
		DalneRenErrorAct error = start(DalneRenErrorAct.class, next(action));
		assertEquals("交易失败，详细信息请联系客服！", ((TextView) error.findViewById(R.id.dalneren_error_content)).getText().toString());
		String reversal = null;
		String payCall = null;
		for (String f : forwarded) {
			if (f.contains("service_type=dalneren.pos.purchase.reverse")) {
				reversal = f;
			} else if (f.contains("service_type=dalneren.pos.order.pay")) {
				payCall = f;
			}
		}
		assertTrue("no reversal sent", reversal != null);
		String termType = payCall.replaceAll(".*term_type=([^&]*).*", "$1");
		assertTrue(reversal, reversal.contains("term_type=" + termType + "&") || reversal.endsWith("term_type=" + termType));
	}

	@Test
	public void refusedPayShowsTheGatewayMessage() throws Exception {
		card("card.type", "MAGNETIC", "card.pan", "6222021234567890123", "card.track2",
				"6222021234567890123D49122201234567890", "card.track3", "", "card.pin", "000000");
		DalneRenActionAct action = pay("8.00", Environment.WORK);
		Intent toError = next(action);
		DalneRenErrorAct error = start(DalneRenErrorAct.class, toError);
		assertEquals("交易失败，失败原因：\n密码错误", ((TextView) error.findViewById(R.id.dalneren_error_content)).getText().toString());
		error.findViewById(R.id.dalneren_errer_reorder).performClick();
		returnTo(action, toError, error);
		assertEquals(Activity.RESULT_OK, shadowOf(action).getResultCode());
	}

	@Test
	public void noDeviceWithinThirtySecondsShowsTheDeviceErrorScreen() throws Exception {
		card("devices", "");
		DalneRenActionAct action = pay("8.00", Environment.WORK);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		Intent toError = next(action);
		DalneRenDeviceErrorAct error = start(DalneRenDeviceErrorAct.class, toError);
		error.findViewById(R.id.dalneren_errer_bluetooth).performClick();
		returnTo(action, toError, error);
		assertTrue(action.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(action).getResultCode());
	}
}
