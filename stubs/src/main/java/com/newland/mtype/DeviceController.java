/*
 * Stand-in for the Newland ME-series Bluetooth card reader and its SDK's device controller. It answers
 * from the simulated card file (stubs/reader/card.properties, or the file that the system property
 * reader.card names; read at search and connect time) and computes what the reader computes, with the
 * schemes of com.dalneren.stubs.PosKeys: the transfer key under the gateway's RSA key, the master key
 * under the transfer key, the work keys under the master key (check values verified), the ISO-0 PIN
 * block under the PIN key and the X9.19 MAC under the MAC key. Keys stay in the reader, as in hardware.
 */
package com.newland.mtype;

import android.os.SystemClock;

import com.dalneren.stubs.PosKeys;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.tlv.TLVPackage;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class DeviceController {

	public enum WorkingKeyType {
		DATAENCRYPT, PININPUT, MAC
	}

	private DeviceConnParams connParams;
	private Properties card;
	private byte[] transferKey;
	private byte[] mainKey;
	private final byte[][] workingKeys = new byte[3][];
	private final Map<String, byte[]> aids = new HashMap<>();
	private final Map<String, byte[]> capks = new HashMap<>();
	private String display = "";
	private String standby = "";

	private static Properties loadCard() throws IOException {
		Properties p = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream(
				System.getProperty("reader.card", "stubs/reader/card.properties")), StandardCharsets.UTF_8)) {
			p.load(r);
		}
		return p;
	}

	/** A Bluetooth scan's time on the app's clock (SystemClock). */
	private static final long SCAN_MILLIS = 1500;

	/** The names of the readers in range (a Bluetooth search): blocks for a scan's time. */
	public static List<String> searchDevices() throws IOException {
		long end = SystemClock.uptimeMillis() + SCAN_MILLIS;
		while (SystemClock.uptimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new InterruptedIOException("search interrupted");
			}
		}
		return inRange(loadCard());
	}

	/** The reader names that the card file lists. */
	private static List<String> inRange(Properties card) {
		List<String> names = new ArrayList<>();
		for (String name : card.getProperty("devices", "").split(",")) {
			if (!name.trim().isEmpty()) {
				names.add(name.trim());
			}
		}
		return names;
	}

	public synchronized void connect(DeviceConnParams params) throws IOException {
		Properties loaded = loadCard();
		if (!inRange(loaded).contains(params.getAddress())) {
			throw new IOException("device not in range: " + params.getAddress());
		}
		card = loaded;
		connParams = params;
	}

	public synchronized void disconnect() {
		connParams = null;
	}

	public synchronized boolean isConnected() {
		return connParams != null;
	}

	public DeviceConnParams getDeviceConnParams() {
		return connParams;
	}

	private synchronized Properties connected() {
		if (connParams == null) {
			throw new IllegalStateException("device not connected");
		}
		return card;
	}

	private byte[] key(byte[] key, String name) {
		if (key == null) {
			throw new IllegalStateException(name + " not loaded");
		}
		return key;
	}

	public void clearScreen() {
		connected();
		display = "";
	}

	public void showMessage(String text) {
		connected();
		display = text;
	}

	public void setStandbyText(String line1, String line2) {
		connected();
		standby = line1 + "\n" + line2;
	}

	/** A new random transfer key: {RSA cipher under the public key (X.509 DER), KCV}. */
	public byte[][] loadTransferKey(byte[] rsaPublicKey) {
		connected();
		byte[] tk = new byte[16];
		new SecureRandom().nextBytes(tk);
		byte[][] out = { PosKeys.rsaEncrypt(rsaPublicKey, tk), PosKeys.kcv(tk) };
		transferKey = tk;
		return out;
	}

	/** keyData: 3DES(transfer key, master key), 16 bytes; bytes after them are ignored. */
	public void loadMainKey(int index, byte[] keyData) {
		connected();
		mainKey = PosKeys.decrypt(key(transferKey, "transfer key"), Arrays.copyOf(keyData, 16));
	}

	/** data: 3DES(master key, key) + KCV, 20 bytes. */
	public void loadWorkingKey(WorkingKeyType type, byte[] data) {
		connected();
		byte[] k = PosKeys.unwrapWorkKey(key(mainKey, "master key"), data);
		if (k == null) {
			throw new IllegalArgumentException(type + " check value mismatch");
		}
		workingKeys[type.ordinal()] = k;
	}

	public void addAid(TLVPackage aid) {
		connected();
		aids.put(PosKeys.hex(aid.getValue(0x9F06)), aid.pack());
	}

	public void addCapk(TLVPackage capk) {
		connected();
		capks.put(PosKeys.hex(capk.getValue(0x9F06)) + PosKeys.hex(capk.getValue(0x9F22)), capk.pack());
	}

	/** Waits for a card: the module that read it, or null when none came within the timeout. */
	public ModuleType openCardReader(int timeoutSeconds) {
		String type = connected().getProperty("card.type", "NONE");
		return "MAGNETIC".equals(type) ? ModuleType.COMMON_SWIPER
				: "IC".equals(type) ? ModuleType.COMMON_ICCARDREADER : null;
	}

	/** The card's tracks: module 0 the magnetic stripe (all tracks), 1 the IC chip (its track 2 data). */
	public SwipResult getTrackText(int module) {
		Properties c = connected();
		SwipResult.Account account = new SwipResult.Account(c.getProperty("card.pan"));
		if (module == 1) {
			return new SwipResult(ModuleType.COMMON_ICCARDREADER, account, null, c.getProperty("card.track2"), null);
		}
		return new SwipResult(ModuleType.COMMON_SWIPER, account, c.getProperty("card.track1"),
				c.getProperty("card.track2"), c.getProperty("card.track3"));
	}

	/** The cardholder enters the card file's PIN; the result is the ISO-0 block under the PIN key. */
	public PinInputEvent startPininput(String acctHash, int maxLength, String message) {
		Properties c = connected();
		display = message;
		return new PinInputEvent(PosKeys.pinBlock(key(workingKeys[1], "PIN key"), c.getProperty("card.pin"), acctHash));
	}

	public void startPininput(String acctHash, int maxLength, String message, DeviceEventListener<PinInputEvent> listener) {
		listener.onEvent(startPininput(acctHash, maxLength, message));
	}

	public byte[] calcMac(byte[] data) {
		connected();
		return PosKeys.mac(key(workingKeys[2], "MAC key"), data);
	}

	public EmvTransController getEmvTransController(EmvControllerListener listener) {
		return new EmvTransController(connected(), listener);
	}
}
