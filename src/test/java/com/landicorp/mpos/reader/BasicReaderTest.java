/*
 * Runs BasicReader through its commands against the card described by a Properties file from
 * SdkScreens.card. The delegate is a Calls recorder, so each step issues a command and awaits the
 * matching callback. Most tests keep one order: useCard picks the card, and searchAndOpen
 * discovers and opens the device. loadKeys then loads a transfer key under a fresh RSA pair, a
 * master key encrypted under it, and three work keys wrapped under the master key, keeping the
 * clear work keys so PosKeys can check MACs and PIN blocks. The IC-card tests start a PBOC trade
 * with startPboc and answer its online step with online.
 */
package com.landicorp.mpos.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dalneren.sdk.ui.SdkScreens;
import com.dalneren.stubs.PosKeys;
import com.landicorp.mpos.reader.BasicReaderDelegate.CardType;
import com.landicorp.mpos.reader.BasicReaderDelegate.WaitCardType;
import com.landicorp.mpos.reader.model.LoadKeyParameter;
import com.landicorp.mpos.reader.model.MPocCalculateMacDataIn;
import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;
import com.landicorp.mpos.reader.model.MPosTrackParameter;
import com.landicorp.mpos.reader.model.OnlineDataProcessResult;
import com.landicorp.mpos.reader.model.PANParameter;
import com.landicorp.mpos.reader.model.PBOCOnlineData;
import com.landicorp.mpos.reader.model.StartPBOCParam;
import com.landicorp.mpos.reader.model.StartPBOCResult;
import com.landicorp.mpos.Calls;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.ByteUtils;
import com.landicorp.mpos.util.TlvUtils;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * BasicReader against the reader stand-in, each command driven and answered as LDDeviceManager
 * drives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BasicReaderTest {

	/**
	 * JUnit makes a new test instance per test, so recorded calls never carry over between tests.
	 */
	private final Calls calls = new Calls();
	private BasicReader reader;
	/**
	 * Set by useCard or assigned directly; searchAndOpen and the assertions read its properties.
	 */
	private Properties card;
	/** Work keys in the clear: track, PIN, MAC. */
	private byte[] tdk, pik, mak;

	@Before
	public void setUp() throws Exception {
		// Each test gets a new reader, initialised with the application and given the recorder as
		// delegate.
		reader = new BasicReader();
		reader.init(RuntimeEnvironment.getApplication());
		reader.setReaderDelegate(calls.of(BasicReaderDelegate.class));
	}

	@After
	public void tearDown() throws Exception {
		// Removes the reader.card system property so it does not stay set for later tests in the
		// same JVM.
		System.clearProperty("reader.card");
		reader.closeDevice();
		// Waiting for onClose means the next test starts only after the device has closed.
		calls.await("onClose");
	}

	/** The card file, with card.type changed when type is not null. */
	private void useCard(String type) throws Exception {
		// null keeps the default card file; any other value overrides only card.type.
		card = type == null ? SdkScreens.card() : SdkScreens.card("card.type", type);
	}

	private void searchAndOpen() throws Exception {
		final List<DeviceInfo> found = new ArrayList<DeviceInfo>();
		// A one-element array lets the anonymous listener set the flag.
		final boolean[] complete = { false };
		reader.startSearchDev(RuntimeEnvironment.getApplication(), new CommunicationManagerBase.DeviceSearchListener() {
			@Override
			public void discoverOneDevice(DeviceInfo info) {
				// Discovery callbacks must arrive on the main thread.
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				found.add(info);
			}

			@Override
			public void discoverComplete() {
				complete[0] = true;
			}
		}, false, true, 30000);
		// Two seconds of simulated main-looper time must be enough for discovery to finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(complete[0]);
		List<String> names = new ArrayList<String>();
		for (DeviceInfo info : found) {
			names.add(info.getName());
		}
		// The found names must match the card's comma-separated devices property in order; the
		// first one found is opened.
		assertEquals(Arrays.asList(card.getProperty("devices").split(",")), names);
		reader.openDevice(found.get(0));
		calls.await("onOpenSucc");
		assertTrue(reader.isConnected());
	}

	/** Transfer key, master key and work keys, as the key screens and LDDeviceManager load them. */
	private void loadKeys() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		KeyPair rsa = gen.generateKeyPair();
		// The reader answers with the transfer key encrypted under the public key, plus its check
		// value. Decrypting with the private key gives the clear key tk, whose check value must
		// match.
		reader.loadTransferKey(rsa.getPublic().getEncoded(), new byte[] { 0, 1 });
		Object[] transfer = calls.await("onLoadTransferKeySucc");
		byte[] tk = PosKeys.rsaDecrypt(rsa.getPrivate(), (byte[]) transfer[0]);
		assertArrayEquals(PosKeys.kcv(tk), (byte[]) transfer[1]);

		SecureRandom random = new SecureRandom();
		byte[] tmk = new byte[16];
		random.nextBytes(tmk);
		// The master key goes in encrypted under tk at index 0, with one zero byte appended after
		// the cipher.
		reader.loadMasterKey((byte) 0, ByteUtils.hexString2ByteArray(PosKeys.hex(PosKeys.encrypt(tk, tmk)) + "00"));
		calls.await("onLoadMasterKeySucc");

		// Three fresh random 16-byte work keys per run, kept in the clear for the checks.
		tdk = new byte[16];
		pik = new byte[16];
		mak = new byte[16];
		random.nextBytes(tdk);
		random.nextBytes(pik);
		random.nextBytes(mak);
		LoadKeyParameter p = new LoadKeyParameter();
		// The same parameter object is reused; only its key changes between the three loads.
		p.setKey(PosKeys.wrapWorkKey(tmk, tdk));
		reader.loadTrackKey(p);
		calls.await("onLoadTrackKeySucc");
		p.setKey(PosKeys.wrapWorkKey(tmk, pik));
		reader.loadPinKey(p);
		calls.await("onLoadPinKeySucc");
		p.setKey(PosKeys.wrapWorkKey(tmk, mak));
		reader.loadMacKey(p);
		calls.await("onLoadMacKeySucc");
	}

	@Test
	public void searchOpenKeysAndMac() throws Exception {
		useCard(null);
		searchAndOpen();
		loadKeys();
		byte[] data = ByteUtils.hexString2ByteArray("3568891125167353D160748C230DED15CFE906B08679F33DEAB980");
		MPocCalculateMacDataIn in = new MPocCalculateMacDataIn();
		in.setManufacturerCode((byte) 1);
		in.setMacDataIn(data);
		reader.calculateMac(in);
		// The reader's MAC over the fixed data must equal the one PosKeys computes with the clear
		// MAC key.
		assertArrayEquals(PosKeys.mac(mak, data), (byte[]) calls.await("onCalcMac")[0]);
	}

	@Test
	public void magneticCardPanTracksAndPin() throws Exception {
		useCard("MAGNETIC");
		searchAndOpen();
		loadKeys();
		reader.waitingCard(WaitCardType.MAGNETIC_IC_CARD, "000000001250", 20000);
		// A card of type MAGNETIC answers the wait with MAGNETIC_CARD.
		assertEquals(CardType.MAGNETIC_CARD, calls.await("onWaitingCard")[0]);

		PANParameter panParameter = new PANParameter();
		panParameter.setForceSwipe((byte) 0);
		reader.getPANPlain(panParameter);
		String pan = (String) calls.await("onGetPAN")[0];
		assertEquals(card.getProperty("card.pan"), pan);

		MPosTrackParameter trackParameter = new MPosTrackParameter();
		trackParameter.setTrackKeyIndex((byte) 0);
		trackParameter.setManufacturerCode((byte) 1);
		reader.getTrackDataCipher(trackParameter);
		Object[] tracks = calls.await("onGetTrackDataCipher");
		// Track 1 is absent. Tracks 2 and 3 are compared with the hex of the ASCII bytes of the
		// card file's track strings.
		assertNull(tracks[0]);
		assertEquals(ByteUtils.byte2hex(card.getProperty("card.track2").getBytes()), tracks[1]);
		assertEquals(ByteUtils.byte2hex(card.getProperty("card.track3").getBytes()), tracks[2]);

		MPosInputPinDataIn pinIn = new MPosInputPinDataIn();
		pinIn.setManufacturerCode((byte) 1);
		pinIn.setTimeout((byte) 60);
		pinIn.setAmount(ByteUtils.hexString2ByteArray("000000001250"));
		// The PAN digits are read as hex to form the PAN block.
		pinIn.setFormatPANBlock(ByteUtils.hexString2ByteArray(pan));
		reader.inputPin(pinIn);
		byte[] pinBlock = (byte[]) calls.await("onInputPin")[0];
		// Decrypting the PIN block with the clear PIN key and the PAN must give back the card's
		// PIN.
		assertEquals(card.getProperty("card.pin"), PosKeys.pinFromBlock(pik, pinBlock, pan));
		// No log line holds the card data that the reader passes: the PAN or the PIN block.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Each log message is searched for the hex of the PAN's ASCII bytes and the hex of the
			// PIN block.
			assertFalse(item.msg, item.msg.contains(PosKeys.hex(pan.getBytes())) || item.msg.contains(PosKeys.hex(pinBlock)));
		}
	}

	/** Waits for the IC card and starts its PBOC trade, as LDDeviceManager does. */
	private void startPboc() throws Exception {
		reader.waitingCard(WaitCardType.MAGNETIC_IC_CARD, "000000001250", 20000);
		// With the default card, the wait for a magnetic or IC card answers IC_CARD.
		assertEquals(CardType.IC_CARD, calls.await("onWaitingCard")[0]);
		StartPBOCParam param = new StartPBOCParam();
		param.setTransactionType((byte) 0);
		param.setAuthorizedAmount("000000001250");
		// The authorised amount matches the one given to waitingCard; contact cards are allowed
		// and contactless ones are not.
		param.setOtherAmount("000000000000");
		param.setDate("250102");
		param.setTime("103000");
		param.setForbidContactCard(false);
		param.setForbidContactlessCard(true);
		reader.startPBOC(param);
	}

	/** The host's reply handed to the card, approved by the response code "00". */
	private OnlineDataProcessResult online(String data) throws Exception {
		PBOCOnlineData online = new PBOCOnlineData();
		online.setOnlineData(ByteUtils.hexString2ByteArray(data));
		// The response code goes to the reader as the two ASCII bytes of "00".
		online.setAuthRespCode("00".getBytes());
		reader.onlineDataProcess(online);
		OnlineDataProcessResult result = (OnlineDataProcessResult) calls.await("onPBOCOnlineDataProcess")[0];
		// Every caller gets an approved result only; any other option fails here.
		assertEquals(OnlineDataProcessResult.OnlineDataProcessOption.APPROVE, result.getOnlineDataProcessOption());
		return result;
	}

	@Test
	public void icCardPbocOnlineApprovalAndStop() throws Exception {
		useCard(null);
		searchAndOpen();
		loadKeys();
		startPboc();
		// await finds each callback anywhere in the list, so these two awaits do not depend on the
		// order the callbacks arrive in.
		MPosEMVProcessResult process = (MPosEMVProcessResult) calls.await("onEMVProcess")[0];
		assertEquals(card.getProperty("card.pan"), process.getPan());
		assertEquals(card.getProperty("card.track2"), process.getTrack2());
		assertEquals(card.getProperty("card.expiry"), process.getExpireData());
		assertEquals(card.getProperty("card.seq"), process.getPanSerial());

		StartPBOCResult start = (StartPBOCResult) calls.await("onPBOCStartSuccess")[0];
		// The PIN block in the start result must decrypt, with the PIN key and the PAN from
		// onEMVProcess, to the card's PIN.
		assertEquals(card.getProperty("card.pin"), PosKeys.pinFromBlock(pik, start.getPwdData(), process.getPan()));
		// The IC data is parsed into tags. 9F02 must hold the amount and 9A the value given to
		// setDate, 9F26 must come from the card file, 9F37 must be 4 bytes long, and there must be
		// exactly 20 tags.
		Hashtable<String, BERTLV> icc = TlvUtils.parseTLV(start.getICCardData());
		assertEquals("000000001250", PosKeys.hex(icc.get("9F02").getValueBytes()));
		assertEquals("250102", PosKeys.hex(icc.get("9A").getValueBytes()));
		assertEquals(card.getProperty("emv.9F26"), PosKeys.hex(icc.get("9F26").getValueBytes()));
		assertEquals(4, icc.get("9F37").getLength());
		assertEquals(20, icc.size());

		// The host data is used as it stands; the reply passed to the card must hold tag 5F34.
		OnlineDataProcessResult result = online("910A11223344556677883030" + "7103860100");
		assertNotNull(TlvUtils.parseTLV(result.getICCardData()).get("5F34"));

		// The trade is complete: a PIN entry of the application gets its own reply.
		MPosInputPinDataIn pinIn = new MPosInputPinDataIn();
		pinIn.setManufacturerCode((byte) 1);
		pinIn.setTimeout((byte) 60);
		pinIn.setAmount(ByteUtils.hexString2ByteArray("000000001250"));
		pinIn.setFormatPANBlock(ByteUtils.hexString2ByteArray(process.getPan()));
		reader.inputPin(pinIn);
		assertEquals(card.getProperty("card.pin"), PosKeys.pinFromBlock(pik, (byte[]) calls.await("onInputPin")[0], process.getPan()));
		reader.PBOCStop();
		calls.await("onPBOCStopSuccess");

		// The next trade's host reply has no issuer data: none of the first trade goes to the card.
		startPboc();
		calls.await("onEMVProcess");
		calls.await("onPBOCStartSuccess");
		online("");
		assertNull(reader.mpocOnlineData.getIssuerAuthentication());
		assertNull(reader.mpocOnlineData.getScript71());
	}

	@Test
	public void icCardUnknownVerificationOrDenialEndsWithOneError() throws Exception {
		// card.cvm is set directly here, and no keys are loaded before the trade.
		card = SdkScreens.card("card.cvm", "09");
		searchAndOpen();
		startPboc();
		assertEquals(19, calls.await("onError")[0]);
		// The earlier awaits removed every other call, so nothing beyond the single error may
		// follow.
		assertTrue(calls.isEmpty());

		// Closing and awaiting onClose lets the device be searched and opened again with the
		// second card.
		reader.closeDevice();
		calls.await("onClose");
		card = SdkScreens.card("card.decision", "DENIAL");
		searchAndOpen();
		loadKeys();
		startPboc();
		calls.await("onEMVProcess");
		// The DENIAL card gives onEMVProcess and then error 20, with nothing after it.
		assertEquals(20, calls.await("onError")[0]);
		assertTrue(calls.isEmpty());
	}

	@Test
	public void uninitDuringAnExchangeStillDeliversItsReply() throws Exception {
		useCard(null);
		searchAndOpen();
		// The device is held while the worker sends the command, so uninit comes mid-exchange.
		synchronized (CommunicationManagerBase.getInstance(null, null)) {
			reader.getDeviceCapability();
			while (!blocked("CommunicationWithDeviceThread")) {
				Thread.sleep(5);
			}
			reader.uninit();
		}
		assertEquals(0x6D00, calls.await("onError")[0]);
		reader.init(RuntimeEnvironment.getApplication());
	}

	private static boolean blocked(String name) {
		// Scans every live thread for one with that name that is blocked on a monitor.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals(name) && t.getState() == Thread.State.BLOCKED) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aidCapkDisplayAndStandby() throws Exception {
		useCard(null);
		searchAndOpen();
		MPosAID aid = new MPosAID();
		aid.setAid(ByteUtils.hexString2ByteArray("A000000333010101"));
		aid.setRandomPerMax((byte) 0x20);
		reader.AddAid(aid);
		calls.await("onAddAid");
		MPosAddPublicKeyParameter key = new MPosAddPublicKeyParameter();
		key.setRid(ByteUtils.hexString2ByteArray("A000000333"));
		key.setIndex((byte) 0x80);
		// The AID and public-key values are used as they stand: the modulus is 248 zero bytes and
		// the exponent 3.
		key.setMod(new byte[248]);
		key.setExp(new byte[] { 3 });
		reader.addPubKey(key);
		calls.await("onAddPubKey");
		// Each display command only has to reach its own callback.
		reader.displayLines(1, 1, "测试一下 显示正确嘛？", true, 3);
		calls.await("onDisplayLines");
		reader.setStandbyInfo("收款宝", "20140821");
		calls.await("onDisplayLinesForStandby");
	}

	@Test
	public void noCardTimesOutAndUnknownCommandFails() throws Exception {
		useCard("NONE");
		searchAndOpen();
		reader.waitingCard(WaitCardType.MAGNETIC_IC_CARD, "000000001250", 20000);
		// With card type NONE the wait ends in error 3, and the following unsupported command
		// gives 0x6D00, the same code as in the uninit test.
		assertEquals(3, calls.await("onError")[0]);
		reader.getDeviceCapability();
		assertEquals(0x6D00, calls.await("onError")[0]);
	}
}
