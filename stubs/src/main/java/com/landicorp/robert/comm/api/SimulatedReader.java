/*
 * Stand-in for the Landi card reader itself: a simulated device behind CommunicationManagerBase. It
 * answers the frames that InstructionPacker packs (format: com.landicorp.mpos.reader.ReaderTags) from
 * the simulated card file (stubs/reader/card.properties, or the file the system property reader.card
 * names, read at search and open) and from the keys loaded into it, computed as
 * com.dalneren.stubs.PosKeys does. One device: the keys, AIDs and CA keys stay loaded while the JVM
 * runs. A command it does not know gets 6D00; with no card, waiting for one times out.
 */
package com.landicorp.robert.comm.api;

import static com.landicorp.mpos.reader.ReaderTags.*;

import android.util.Log;

import com.dalneren.stubs.PosKeys;
import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.ByteUtils;
import com.landicorp.mpos.util.TlvUtils;
import com.landicorp.robert.comm.util.StringUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

class SimulatedReader extends CommunicationManagerBase {

	static final SimulatedReader INSTANCE = new SimulatedReader();
	private static final String TAG = "SimulatedReader";
	private static final String VERSION = "1.0.0";
	/** BasicReader.enterFirmwareUpdateMode's fixed frame. */
	private static final byte[] FIRMWARE_MODE = { (byte) 0xF6, 0x00, 0x07, 0x53, 0x44, (byte) 0xDD, 0x5A, (byte) 0xA5,
			0x00, (byte) 0xFF, (byte) 0xCA, 0x03 };
	/** No reply: the host times out. */
	private static final int NO_REPLY = -1;

	private final SecureRandom random = new SecureRandom();
	private Properties card = new Properties();
	/** Name of the open device; null when closed. */
	private String device;
	private byte[] transferKey;
	private byte[] masterKey;
	private byte[] trackKey;
	private byte[] pinKey;
	private byte[] macKey;
	private final Map<String, Hashtable<String, BERTLV>> aids = new HashMap<String, Hashtable<String, BERTLV>>();
	private final Map<String, Hashtable<String, BERTLV>> capks = new HashMap<String, Hashtable<String, BERTLV>>();
	/** DOL tag lists by type (01 online, 02 response). */
	private final Map<Byte, List<String>> dols = new HashMap<Byte, List<String>>();
	/** Values of the running EMV trade by tag; empty when none runs. */
	private final Map<String, byte[]> trade = new HashMap<String, byte[]>();

	static Properties loadCard() {
		Properties p = new Properties();
		String path = System.getProperty("reader.card", "stubs/reader/card.properties");
		try (Reader r = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
			p.load(r);
		} catch (IOException e) {
			Log.e(TAG, "card file " + path + ": " + e);
		}
		return p;
	}

	/** The devices the card file names; identifiers are made-up Bluetooth addresses. */
	static List<DeviceInfo> devices(Properties card) {
		List<DeviceInfo> list = new ArrayList<DeviceInfo>();
		for (String name : card.getProperty("devices", "").split(",")) {
			if (!name.trim().isEmpty()) {
				DeviceInfo info = new DeviceInfo();
				info.setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
				info.setIdentifier(String.format("00:1C:97:00:00:%02X", list.size() + 1));
				info.setName(name.trim());
				list.add(info);
			}
		}
		return list;
	}

	@Override
	public synchronized int openDevice(String identifier) {
		card = loadCard();
		for (DeviceInfo info : devices(card)) {
			if (info.getIdentifier().equals(identifier)) {
				device = info.getName();
				return 0;
			}
		}
		return -1;
	}

	@Override
	public int openDevice(String identifier, CommunicationCallBack callback, CommunicationMode mode) {
		return openDevice(identifier);
	}

	@Override
	public synchronized void closeDevice() {
		device = null;
		trade.clear();
	}

	@Override
	public synchronized boolean isConnected() {
		return device != null;
	}

	/** Answers on a thread of its own, as the device's reply would arrive. */
	@Override
	public int exchangeData(List<Byte> command, int timeoutMs, final CommunicationCallBack callback) {
		if (!isConnected()) {
			return -1;
		}
		final byte[] frame = StringUtil.ByteList2byteArray(command);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				callback.onSendOK();
				byte[] reply = answer(frame);
				if (reply == null) {
					callback.onTimeout();
				} else {
					callback.onReceive(reply);
				}
			}
		}, TAG);
		t.setDaemon(true);
		t.start();
		return 0;
	}

	/** Replies come at once, so nothing is left to cancel. */
	@Override
	public void cancelExchange() {
	}

	/** Opening does not wait, so there is nothing to break. */
	@Override
	public void breakOpenProcess() {
	}

	/** The simulated reader has no firmware to replace. */
	@Override
	public int downLoad(String path, DownloadCallback callback) {
		return -1;
	}

	synchronized byte[] answer(byte[] f) {
		if (Arrays.equals(f, FIRMWARE_MODE)) {
			return reply(null, SW_OK);
		}
		int n = HEADER_LENGTH + LC_LENGTH;
		if (f.length < n || ((f[4] & 0xFF) << 8 | (f[5] & 0xFF)) != f.length - n) {
			return reply(null, 0x6700);
		}
		List<BERTLV> out = new ArrayList<BERTLV>();
		int sw;
		try {
			sw = handle(ByteBuffer.wrap(f).getInt(), TlvUtils.parseTLV(Arrays.copyOfRange(f, n, f.length)), out);
		} catch (IllegalArgumentException e) {
			sw = 0x6A80;
		} catch (RuntimeException e) {
			Log.e(TAG, "command failed", e);
			sw = 0x6F00;
		}
		return sw == NO_REPLY ? null : reply(sw == SW_OK ? out : null, sw);
	}

	private int handle(int header, Hashtable<String, BERTLV> in, List<BERTLV> out) {
		switch (header) {
		case 0xFF000400: // device information; with data, terminal information to keep
			if (in.isEmpty()) {
				String sn = device.substring(device.indexOf('-') + 1);
				add(out, DEVICE_SN, ascii(sn), PINPAD_SN, ascii(sn), HARDWARE_SN, ascii(sn), USER_SOFT_VERSION,
						ascii(VERSION), CTRL_SOFT_VERSION, ascii(VERSION), BOOT_SOFT_VERSION, ascii(VERSION),
						FILESYS_SOFT_VERSION, ascii(VERSION), HARDWARE_VERSION, ascii(VERSION), EMV_PARAM_VERSION,
						new byte[] { (byte) aids.size() }, PUBLIC_KEY_VERSION, new byte[] { (byte) capks.size() });
			}
			return SW_OK;
		case 0xFF010100: // waiting for a card
			String type = card.getProperty("card.type", "NONE");
			if (type.equals("MAGNETIC")) {
				add(out, CARD_TYPE, new byte[] { 1 });
			} else if (type.equals("IC")) {
				add(out, CARD_TYPE, new byte[] { 2 });
			} else {
				return NO_REPLY;
			}
			return SW_OK;
		case 0xFF8A0500: // PAN in clear
			add(out, PAN, ascii(prop("card.pan")));
			return SW_OK;
		case 0xFF8A0401: // the tracks, as they are on the card
			add(out, TRACK1, ascii(prop("card.track1")), TRACK2, ascii(prop("card.track2")), TRACK3,
					ascii(prop("card.track3")));
			return SW_OK;
		case 0xFF8A0300: // PIN entry: the card file's PIN, ISO format 0 under the PIN key
			if (pinKey == null) {
				return 0x6985;
			}
			BERTLV panBlock = in.get(PAN_BLOCK);
			String pan = panBlock == null ? prop("card.pan")
					: ByteUtils.byte2hex(panBlock.getValueBytes()).replaceAll("F+$", "");
			add(out, PIN_BLOCK, PosKeys.pinBlock(pinKey, prop("card.pin"), pan));
			return SW_OK;
		case 0xFF8A0200: // MAC under the MAC key
			if (macKey == null) {
				return 0x6985;
			}
			add(out, MAC, PosKeys.mac(macKey, value(in, MAC_DATA)));
			return SW_OK;
		case 0xFF8A0101: // track, PIN and MAC keys: under the master key, with their check values
		case 0xFF8A0102:
		case 0xFF8A0103:
			if (masterKey == null) {
				return 0x6985;
			}
			byte[] wrapped = value(in, KEY_DATA);
			byte[] key = wrapped.length == 20 ? PosKeys.unwrapWorkKey(masterKey, wrapped) : null;
			if (key == null) {
				return 0x6988;
			}
			if (header == 0xFF8A0101) {
				trackKey = key;
			} else if (header == 0xFF8A0102) {
				pinKey = key;
			} else {
				macKey = key;
			}
			return SW_OK;
		case 0xFF8A01EF: // master key: its first 16 bytes under the transfer key
			byte[] data = value(in, KEY_DATA);
			if (transferKey == null) {
				return 0x6985;
			} else if (data.length < 16) {
				return 0x6A80;
			}
			masterKey = PosKeys.decrypt(transferKey, Arrays.copyOf(data, 16));
			return SW_OK;
		case 0xFF8C0202: // a new transfer key, under the given RSA public key, and its check value
			byte[] tk = new byte[16];
			random.nextBytes(tk);
			add(out, TRANSFER_KEY, PosKeys.rsaEncrypt(value(in, KEY_DATA), tk), TRANSFER_KEY_CHECK_VALUE,
					PosKeys.kcv(tk));
			transferKey = tk;
			return SW_OK;
		case 0xFF810000: // add an AID
			aids.put(ByteUtils.byte2hex(value(in, AID)), in);
			return SW_OK;
		case 0xFF810200: // add a CA public key
			capks.put(ByteUtils.byte2hex(value(in, AID)) + ByteUtils.byte2hex(value(in, CAPK_INDEX)), in);
			return SW_OK;
		case 0xFF810700: // a DOL's tag list
			dols.put(value(in, DOL_TYPE)[0], tags(value(in, DOL_TAGS)));
			return SW_OK;
		case 0xFF811000: // EMV start on the inserted chip card, unless contact cards are forbidden
			if (!"IC".equals(prop("card.type")) || value(in, FORBID_CONTACT)[0] != 0) {
				return 0x6A82;
			}
			trade.clear();
			for (String tag : new String[] { AMOUNT_AUTHORISED, TRANSACTION_DATE, TRANSACTION_TIME,
					TRANSACTION_TYPE }) {
				trade.put(tag, value(in, tag));
			}
			byte[] unpredictable = new byte[4];
			random.nextBytes(unpredictable);
			trade.put("9F37", unpredictable);
			add(out, EMV_RESULT, new byte[] { (byte) 0xA0 });
			return SW_OK;
		case 0xFF811200: // EMV process: the card's data and its cardholder verification
			if (trade.isEmpty()) {
				return 0x6985;
			}
			add(out, EMV_RESULT, new byte[] { (byte) 0xA0 }, CVM, PosKeys.hex(card.getProperty("card.cvm", "01")), PAN,
					ascii(prop("card.pan")), "57", ascii(prop("card.track2")), "5F20", ascii(prop("card.holder")), "5F24",
					ascii(prop("card.expiry")), "5F34", ascii(prop("card.seq")));
			return SW_OK;
		case 0xFF811300: // continue after the PIN: go online with the online DOL, or the card denies
			if (trade.isEmpty()) {
				return 0x6985;
			}
			add(out, EMV_RESULT, new byte[] { (byte) ("DENIAL".equals(prop("card.decision")) ? 1 : 2) }, DOL_DATA,
					dol((byte) 1));
			return SW_OK;
		case 0xFF811400: // complete: approved when the response code is "00" and the card gives a TC
			if (trade.isEmpty()) {
				return 0x6985;
			}
			byte[] arc = value(in, AUTHORISATION_RESPONSE_CODE);
			boolean approved = Arrays.equals(arc, ascii("00")) && !"AAC".equals(prop("card.second_ac"));
			trade.put(AUTHORISATION_RESPONSE_CODE, arc);
			trade.put("9F27", new byte[] { (byte) (approved ? 0x40 : 0x00) });
			add(out, EMV_RESULT, new byte[] { (byte) (approved ? 0 : 1) }, DOL_DATA, dol((byte) 2));
			return SW_OK;
		case 0xFF811500: // EMV stop
			trade.clear();
			return SW_OK;
		case 0xFF050000: // display a line
			Log.i(TAG, "display: " + gbk(value(in, DISPLAY_TEXT)));
			return SW_OK;
		case 0xFF050010: // standby text
			Log.i(TAG, "standby: " + gbk(value(in, STANDBY_LINE1)) + " / " + gbk(value(in, STANDBY_LINE2)));
			return SW_OK;
		default:
			return 0x6D00;
		}
	}

	private String prop(String key) {
		return card.getProperty(key, "");
	}

	/** A required request item; missing, it makes the answer 6A80. */
	private static byte[] value(Hashtable<String, BERTLV> in, String tag) {
		BERTLV tlv = in.get(tag);
		if (tlv == null) {
			throw new IllegalArgumentException("missing " + tag);
		}
		return tlv.getValueBytes();
	}

	/** Adds the items whose value is not empty. */
	private static void add(List<BERTLV> out, Object... tagsAndValues) {
		for (int i = 0; i < tagsAndValues.length; i += 2) {
			byte[] v = (byte[]) tagsAndValues[i + 1];
			if (v.length > 0) {
				out.add(new BERTLV((String) tagsAndValues[i], v));
			}
		}
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	private static String gbk(byte[] b) {
		return new String(b, java.nio.charset.Charset.forName("GBK"));
	}

	/** The tags of a DOL list, written back to back. */
	private static List<String> tags(byte[] b) {
		List<String> list = new ArrayList<String>();
		int i = 0;
		while (i < b.length) {
			int start = i;
			if ((b[i++] & 0x1F) == 0x1F) {
				while (i < b.length && (b[i++] & 0x80) != 0) {
				}
			}
			list.add(ByteUtils.byte2hex(Arrays.copyOfRange(b, start, i)));
		}
		return list;
	}

	/**
	 * One leading byte (the host drops it), then a TLV for each tag of the DOL: the trade's own value
	 * (amount, date, time, type, unpredictable number, response code) or else the card file's.
	 */
	private byte[] dol(byte type) {
		List<BERTLV> list = new ArrayList<BERTLV>();
		List<String> tags = dols.get(type);
		for (String tag : tags == null ? new ArrayList<String>() : tags) {
			byte[] v = trade.get(tag);
			if (v == null && card.getProperty("emv." + tag) != null) {
				v = PosKeys.hex(card.getProperty("emv." + tag));
			}
			if (v != null) {
				list.add(new BERTLV(tag, v));
			}
		}
		byte[] tlv = TlvUtils.build(list);
		byte[] out = new byte[tlv.length + 1];
		System.arraycopy(tlv, 0, out, 1, tlv.length);
		return out;
	}

	private static byte[] reply(List<BERTLV> out, int sw) {
		byte[] data = TlvUtils.build(out);
		byte[] r = Arrays.copyOf(data, data.length + 2);
		r[data.length] = (byte) (sw >> 8);
		r[data.length + 1] = (byte) sw;
		return r;
	}
}
