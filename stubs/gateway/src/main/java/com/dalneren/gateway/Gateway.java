/*
 * Stands in for the POS gateway server (HTTP, path /pos/gateway.do) that the SDK and the app talk
 * to, which cannot be had here. A JDK HttpServer on 127.0.0.1 serves POST and GET /pos/gateway.do
 * for every service_type the SDK and the app send: form parameters in (UTF-8), one JSON object out.
 * It checks the sign with the client's own Sign class, decrypts and encrypts with the client's
 * Des3Util and the key schemes of com.dalneren.stubs.PosKeys, and answers each query from what it
 * keeps in memory (Store), seeded from stubs/gateway/seed.json (system property gateway.seed).
 */
package com.dalneren.gateway;

import com.dalneren.silupaymr.util.Sign;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.apache.http.message.BasicNameValuePair;

public final class Gateway {

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static String url;
	static Store store;

	private Gateway() {
	}

	/**
	 * Starts the gateway once per class loader on a free port of 127.0.0.1, sets gateway.url and returns
	 * it; a later call points gateway.url at this loader's gateway again, as another loader may have
	 * set it to its own.
	 */
	public static synchronized String start() {
		if (url != null) {
			System.setProperty("gateway.url", url);
			return url;
		}
		final Object[] result = new Object[1];
		// Made on a daemon thread so that the server's own threads are daemons and never hold the JVM.
		Thread t = new Thread(() -> {
			try {
				store = Store.load(System.getProperty("gateway.seed", "stubs/gateway/seed.json"));
				HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
				server.createContext("/pos/gateway.do", Gateway::handle);
				server.setExecutor(Executors.newCachedThreadPool(job -> {
					Thread worker = new Thread(job, "gateway");
					worker.setDaemon(true);
					return worker;
				}));
				server.start();
				result[0] = "http://127.0.0.1:" + server.getAddress().getPort() + "/pos/gateway.do";
			} catch (Exception e) {
				result[0] = e;
			}
		});
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		if (!(result[0] instanceof String)) {
			throw new IllegalStateException("gateway did not start", (Throwable) result[0]);
		}
		url = (String) result[0];
		System.setProperty("gateway.url", url);
		return url;
	}

	/** Runs the gateway alone until the process is stopped. */
	public static void main(String[] args) throws InterruptedException {
		System.out.println(start());
		Thread.currentThread().join();
	}

	/** The verify code last sent to a mobile, as the phone would show it; null when none was sent. */
	public static String verifyCode(String mobile) {
		synchronized (store) {
			return store.codes.get(mobile);
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		String body;
		try {
			Req r = new Req();
			r.add(ex.getRequestURI().getRawQuery());
			r.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			synchronized (store) {
				body = GSON.toJson(dispatch(r));
			}
		} catch (Exception e) {
			e.printStackTrace();
			body = GSON.toJson(fail("1099", "系统错误：" + e));
		}
		byte[] out = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static Map<String, Object> dispatch(Req r) {
		String type = r.get("service_type");
		log(type + " " + r.get("merchant_no"));
		if (empty(type)) {
			return fail("1014", "缺少服务类型");
		}
		if (AppServices.LOGIN.equals(type) || AppServices.REGISTER.equals(type) || AppServices.VERIFY_CODE.equals(type)) {
			if (!r.signed(Sign.screatKey)) {
				return fail("1001", "签名验证失败");
			}
			return AppServices.beforeLogin(type, r);
		}
		Store.Merchant m = store.merchant(r.get("merchant_no"));
		if (m == null) {
			return fail("1002", "商户不存在");
		}
		if (!r.signed(m.key_value)) {
			return fail("1001", "签名验证失败");
		}
		Map<String, Object> res = PosServices.serve(type, m, r);
		if (res == null) {
			res = AppServices.serve(type, m, r);
		}
		return res != null ? res : fail("1014", "不支持的服务类型：" + type);
	}

	static void log(String s) {
		System.out.println("[gateway] " + s);
	}

	static Map<String, Object> ok(String msg) {
		return fail("0000", msg);
	}

	static Map<String, Object> fail(String code, String msg) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("rsp_code", code);
		m.put("rsp_msg", msg);
		return m;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	/** The parameters of one request, in the order sent; a parameter without '=' is null. */
	static final class Req {
		final List<BasicNameValuePair> pairs = new ArrayList<>();

		void add(String form) {
			if (empty(form)) {
				return;
			}
			for (String part : form.split("&")) {
				if (part.isEmpty()) {
					continue;
				}
				int eq = part.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
				String value = eq < 0 ? null : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
				pairs.add(new BasicNameValuePair(name, value));
			}
		}

		String get(String name) {
			for (BasicNameValuePair p : pairs) {
				if (p.getName().equals(name)) {
					return p.getValue();
				}
			}
			return null;
		}

		String nz(String name) {
			String v = get(name);
			return v == null ? "" : v;
		}

		/** The sign over every other parameter, as the client makes it, compared ignoring case. */
		boolean signed(String key) {
			List<BasicNameValuePair> rest = new ArrayList<>();
			for (BasicNameValuePair p : pairs) {
				if (!p.getName().equals("sign")) {
					rest.add(p);
				}
			}
			String sign = get("sign");
			return sign != null && sign.equalsIgnoreCase(Sign.signNameValue(rest, key));
		}

		Map<String, String> all() {
			Map<String, String> m = new LinkedHashMap<>();
			for (BasicNameValuePair p : pairs) {
				if (!p.getName().equals("sign")) {
					m.put(p.getName(), p.getValue());
				}
			}
			return m;
		}
	}
}
