package com.dalneren.sdk.device;

import static com.dalneren.silupaymr.test.App.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalneren.sdk.DalneRenApp;
import com.dalneren.sdk.DalneRenManager;
import com.dalneren.sdk.bean.common.IcPubKeySet;
import com.dalneren.sdk.bean.common.PbocParams;
import com.dalneren.sdk.device.bluetooth.BluetoothDeviceManager;
import com.dalneren.sdk.device.bluetooth.BluetoothDeviceManager.DeviceType;
import com.dalneren.sdk.device.bluetooth.BluetoothDeviceManager.ScriptResult;
import com.dalneren.sdk.device.bluetooth.landi.LDDeviceManager;
import com.dalneren.sdk.device.bluetooth.newland.NLDeviceManager;
import com.dalneren.sdk.ui.SdkScreens;
import com.dalneren.sdk.utils.SharedPreUtil;
import com.dalneren.sdk.utils.Tlv;
import com.dalneren.sdk.utils.TlvUtil;
import com.dalneren.stubs.PosKeys;

import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The device jobs as the screens drive them, through DalneRenApp.getDeviceManager and the reader stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DalneRenApp.class)
public class DeviceManagerTest {
	private final Properties card = new Properties();
	private final List<String> calls = new ArrayList<>();
	private final List<Object[]> args = new ArrayList<>();
	private final IDeviceListener screen = (IDeviceListener) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { IDeviceListener.class }, (proxy, m, a) -> {
				calls.add(m.getName());
				args.add(a);
				return null;
			});
	private DalneRenApp app;

	@Before
	public void setUp() throws Exception {
		app = (DalneRenApp) RuntimeEnvironment.getApplication();
		// the app creates its first manager on a thread of its own
		waitFor("app init", () -> !ShadowLog.getLogsForTag("SDK").isEmpty());
		try (FileInputStream in = new FileInputStream("stubs/reader/card.properties")) {
			card.load(in);
		}
	}

	@After
	public void tearDown() {
		System.clearProperty("reader.card");
	}

	/** Waits for the callbacks that follow a device call; returns the arguments of the last. */
	private Object[] expect(String... callbacks) throws InterruptedException {
		final int from = calls.size();
		waitFor(Arrays.toString(callbacks) + " after " + calls, () -> calls.size() >= from + callbacks.length);
		assertEquals(calls.toString(), Arrays.asList(callbacks), calls.subList(from, from + callbacks.length));
		return args.get(args.size() - 1);
	}

	private Object[] last(String callback) {
		return args.get(calls.lastIndexOf(callback));
	}

	private void useCard(String type) throws Exception {
		SdkScreens.card("card.type", type);
	}

	private static byte[] random16() {
		byte[] k = new byte[16];
		new SecureRandom().nextBytes(k);
		return k;
	}

	/** The screens pad the MAC data to whole bytes. */
	private static String even(String hex) {
		return hex.length() % 2 == 0 ? hex : hex + "0";
	}

	private BluetoothDeviceManager switchTo(int type) {
		DalneRenManager.switchDevice(app, type);
		shadowOf(Looper.getMainLooper()).idle();
		return app.getDeviceManager(screen);
	}

	private void connect(BluetoothDeviceManager manager, String sn) throws Exception {
		final int from = calls.size();
		manager.initDevice();
		manager.searchDevice();
		waitFor("search", () -> calls.lastIndexOf("onSearchComplete") >= from);
		for (Object[] a : args.subList(from, args.size())) {
			if (a != null && a[0] instanceof DeviceInfo && ((DeviceInfo) a[0]).name.endsWith(sn)) {
				manager.connectDevice((DeviceInfo) a[0]);
			}
		}
		expect("onDeviceOpen");
	}

	/** Key loading, then a magnetic and an IC card paid: card data, PIN, MAC, online data, stop. */
	private void pay(int type, String sn) throws Exception {
		useCard("MAGNETIC");
		BluetoothDeviceManager manager = switchTo(type);
		connect(manager, sn);
		KeyPair rsa = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		manager.loadTransferKey(rsa.getPublic().getEncoded());
		Object[] tk = expect("onLoadTransferKeySuccess");
		byte[] transferKey = PosKeys.rsaDecrypt(rsa.getPrivate(), (byte[]) tk[0]);
		assertArrayEquals(PosKeys.kcv(transferKey), (byte[]) tk[1]);
		byte[] tmk = random16();
		manager.loadMasterKey((byte) 0, PosKeys.hex(PosKeys.hex(PosKeys.encrypt(transferKey, tmk)) + "00"));
		expect("onLoadMasterKeySuccess");
		IcPubKeySet capk = new IcPubKeySet();
		capk.setRid(new Tlv("9F06", 5, "A000000333"));
		capk.setIndex(new Tlv("9F22", 1, "80"));
		capk.setKeyMod(new Tlv("DF02", 4, "C0FFEE01"));
		capk.setKeyIndex(new Tlv("DF04", 1, "03"));
		manager.addPubKey(capk);
		expect("onAddPubKey");
		PbocParams aid = new PbocParams();
		aid.setAid(new Tlv("9F06", 8, "A000000333010101"));
		aid.setRandom_target_percents(new Tlv("DF17", 1, "20"));
		manager.addAid(aid);
		expect("onAddAid");
		manager.displayText("正在下载密钥");
		expect("onDisplay");
		manager.modifyDeviceName("达人支付", sn);
		expect("onModifyNameSuccess");

		byte[] tdk = random16(), pik = random16(), mak = random16();
		manager.setWorkKey(new String[] { PosKeys.hex(PosKeys.wrapWorkKey(pik, tdk)),
				PosKeys.hex(PosKeys.wrapWorkKey(pik, pik)), PosKeys.hex(PosKeys.wrapWorkKey(pik, mak)) });
		expect("onError");
		manager.setWorkKey(new String[] { PosKeys.hex(PosKeys.wrapWorkKey(tmk, tdk)),
				PosKeys.hex(PosKeys.wrapWorkKey(tmk, pik)), PosKeys.hex(PosKeys.wrapWorkKey(tmk, mak)) });
		expect("onSetKeyFinish");

		String pan = card.getProperty("card.pan");
		String track2 = card.getProperty("card.track2");
		manager.waitingCard("12.30");
		expect("onGetCardType", "onGetPan", "onGetTrackData", "onGetPin");
		assertEquals(CardType.MAGNETIC_CARD, last("onGetCardType")[0]);
		assertEquals(pan, last("onGetPan")[0]);
		assertEquals(PosKeys.hex(track2.getBytes("US-ASCII")), ((String) last("onGetTrackData")[1]).toUpperCase());
		String pin = (String) last("onGetPin")[0];
		assertEquals(card.getProperty("card.pin"), PosKeys.pinFromBlock(pik, PosKeys.hex(pin), pan));
		String macData = even(track2 + pin);
		manager.getMac(macData);
		assertEquals(PosKeys.hex(PosKeys.mac(mak, PosKeys.hex(macData))), ((String) expect("onGetMac")[0]).toUpperCase());

		manager.closeDevice();
		expect("onDeviceClose");
		useCard("IC");
		connect(manager, sn);
		manager.waitingCard("12.30");
		// the pay screen asks a Landi reader for the MAC at the 55 data, any other after the PIN
		boolean landi = manager.getDevcieType() == DeviceType.LANDY;
		if (landi) {
			expect("onGetCardType", "onGetPan", "onGetCardSerilNo", "onGet55Data");
		} else {
			expect("onGetCardType", "onGetPan", "onGetCardSerilNo", "onGet55Data", "onGetPin");
		}
		assertEquals(CardType.IC_CARD, last("onGetCardType")[0]);
		assertEquals(pan, last("onGetPan")[0]);
		assertEquals(track2, last("onGetCardSerilNo")[0]);
		pin = (String) (landi ? last("onGet55Data")[1] : last("onGetPin")[0]);
		assertEquals(card.getProperty("card.pin"), PosKeys.pinFromBlock(pik, PosKeys.hex(pin), pan));
		Map<String, Tlv> tlv = TlvUtil.builderTlvMap((String) last("onGet55Data")[0]);
		assertEquals("000000001230", tlv.get("9F02").getValue());
		assertEquals(card.getProperty("emv.9F26"), tlv.get("9F26").getValue().toUpperCase());
		macData = even(track2 + pin);
		manager.getMac(macData);
		assertEquals(PosKeys.hex(PosKeys.mac(mak, PosKeys.hex(macData))), ((String) expect("onGetMac")[0]).toUpperCase());
		manager.onlineDataProcess("0000", "8A023030");
		assertEquals(ScriptResult.APPROVE, expect("onPBOCOnlineDataProcess")[1]);
		manager.stopPBOC();
		expect("onPBOCStop");
		manager.closeDevice();
		expect("onDeviceClose");
	}

	@Test
	public void landiReaderPays() throws Exception {
		pay(1, "20140821");
	}

	@Test
	public void newlandReaderPays() throws Exception {
		pay(2, "948849");
	}

	@Test
	public void switchSwapsTheManager() throws Exception {
		assertTrue(switchTo(2) instanceof NLDeviceManager);
		assertEquals(2, SharedPreUtil.getIntence(app).getPreferences("DEVICE_TYPE", 1));
		assertTrue(switchTo(1) instanceof LDDeviceManager);
		assertEquals(1, SharedPreUtil.getIntence(app).getPreferences("DEVICE_TYPE", 1));
	}
}
