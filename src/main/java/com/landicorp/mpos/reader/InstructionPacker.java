/*
 * Every pack method lists its values as tag and value pairs through tlvs, which drops nulls, and
 * frame adds the header bytes and a two-byte big-endian length. The small converters one, flag,
 * two, hex, gbk and seconds turn Java values into the byte arrays the tags carry. Model objects
 * with toTLVs supply their own list instead. The class keeps no state, so one instance can pack
 * any sequence of commands. parseResponse is the only reverse step: it cuts the trailing status
 * word off a reply.
 */
package com.landicorp.mpos.reader;

import static com.landicorp.mpos.reader.ReaderTags.*;

import com.landicorp.mpos.reader.BasicReaderDelegate.WaitCardType;
import com.landicorp.mpos.reader.model.BasicResponsePacket;
import com.landicorp.mpos.reader.model.DOLType;
import com.landicorp.mpos.reader.model.LoadKeyParameter;
import com.landicorp.mpos.reader.model.MPocCalculateMacDataIn;
import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosCandidateAID;
import com.landicorp.mpos.reader.model.MPosCardHolderValidResult;
import com.landicorp.mpos.reader.model.MPosDeletePublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosEMVStartParameter;
import com.landicorp.mpos.reader.model.MPosException;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;
import com.landicorp.mpos.reader.model.MPosPBOCOnlineData;
import com.landicorp.mpos.reader.model.MPosPrintLine;
import com.landicorp.mpos.reader.model.MPosQPBOCStartTradeParameter;
import com.landicorp.mpos.reader.model.MPosScreenLine;
import com.landicorp.mpos.reader.model.MPosTerminalInfo;
import com.landicorp.mpos.reader.model.MPosTrackParameter;
import com.landicorp.mpos.reader.model.PANParameter;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.ByteUtils;
import com.landicorp.mpos.util.TlvUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Packs BasicReader's commands into frames and splits the reader's replies, in the format
 * ReaderTags describes. The header of each frame is the top four bytes of BasicReader's command id.
 */
public class InstructionPacker {

	/**
	 * Data over 0xFFFF bytes is rejected because the length field has two bytes. The header loop
	 * shifts by 32, 24, 16 and 8, so an id of 0x0A0B0C0D0E gives header 0A 0B 0C 0D and its lowest
	 * byte is never sent.
	 */
	private static byte[] frame(long commandId, List<BERTLV> tlvs) throws MPosException {
		byte[] data = TlvUtils.build(tlvs);
		if (data.length > 0xFFFF) {
			throw new MPosException("command data too long: " + data.length);
		}
		byte[] out = new byte[HEADER_LENGTH + LC_LENGTH + data.length];
		for (int i = 0; i < HEADER_LENGTH; i++) {
			out[i] = (byte) (commandId >>> (8 * (HEADER_LENGTH - i)));
		}
		// Big-endian length: 300 data bytes give 01 2C.
		out[HEADER_LENGTH] = (byte) (data.length >> 8);
		out[HEADER_LENGTH + 1] = (byte) data.length;
		System.arraycopy(data, 0, out, HEADER_LENGTH + LC_LENGTH, data.length);
		return out;
	}

	/** A list of the items whose value is not null. */
	private static List<BERTLV> tlvs(Object... tagsAndValues) {
		List<BERTLV> list = new ArrayList<BERTLV>();
		for (int i = 0; i < tagsAndValues.length; i += 2) {
			if (tagsAndValues[i + 1] != null) {
				list.add(new BERTLV((String) tagsAndValues[i], (byte[]) tagsAndValues[i + 1]));
			}
		}
		return list;
	}

	/**
	 * A null Byte yields null, so tlvs drops that item. Callers passing a primitive byte autobox
	 * it, and that item is always sent.
	 */
	private static byte[] one(Byte v) {
		return v == null ? null : new byte[] { v };
	}

	/**
	 * Never null, so a flag item is always sent, as 01 or 00.
	 */
	private static byte[] flag(boolean v) {
		return new byte[] { (byte) (v ? 1 : 0) };
	}

	/**
	 * Big-endian 16 bits, e.g. 500 gives 01 F4; higher bits are dropped, so 70000 gives 11 70.
	 */
	private static byte[] two(int v) {
		return new byte[] { (byte) (v >> 8), (byte) v };
	}

	private static byte[] hex(String v) {
		return v == null ? null : ByteUtils.hexString2ByteArray(v);
	}

	/**
	 * Declared as Exception because getBytes with a charset name can throw
	 * UnsupportedEncodingException.
	 */
	private static byte[] gbk(String v) throws Exception {
		return v == null ? null : v.getBytes("GBK");
	}

	/** One byte of seconds; values of 1000 and more are taken as milliseconds. */
	private static byte[] seconds(int t) {
		// 30000 gives 30 and 15 stays 15. Between 256 and 999 the value is read as seconds and
		// clamped to 255, and a negative value becomes 0.
		int s = t >= 1000 ? t / 1000 : t;
		return new byte[] { (byte) Math.min(Math.max(s, 0), 255) };
	}

	/**
	 * For commands that carry no TLV items: the frame is the header and length over whatever
	 * TlvUtils.build makes of no list.
	 */
	private static byte[] none(long commandId) throws MPosException {
		return frame(commandId, null);
	}

	/**
	 * Splits a reply into data and status word; null when it is too short to hold the status word.
	 * The data is null when there is none.
	 */
	public BasicResponsePacket parseResponse(byte[] reply) {
		// Fewer than two bytes cannot hold SW1 and SW2.
		if (reply == null || reply.length < 2) {
			return null;
		}
		int n = reply.length - 2;
		// A 5-byte reply gives 3 data bytes, with sw1 taken from reply[3] and sw2 from reply[4]; a
		// 2-byte reply gives null data.
		return new BasicResponsePacket(n > 0 ? Arrays.copyOf(reply, n) : null, reply[n], reply[n + 1]);
	}

	public byte[] packResetDevice() throws Exception {
		return none(BasicReader.RESET);
	}

	public byte[] packGetDeviceCapability() throws Exception {
		return none(BasicReader.GET_DEVICE_CAPABILITY);
	}

	public byte[] packGetDateTime() throws Exception {
		return none(BasicReader.GET_DATE_TIME);
	}

	public byte[] packSetDateTime(String dateTime) throws Exception {
		// The string is sent as its ASCII bytes, in the layout DATE_TIME describes; a null string
		// throws here.
		return frame(BasicReader.SET_DATE_TIME, tlvs(DATE_TIME, dateTime.getBytes("US-ASCII")));
	}

	public byte[] packGetDeviceInfo() throws Exception {
		return none(BasicReader.GET_DEVICE_INFO);
	}

	public byte[] packSetTerminalInfo(MPosTerminalInfo info) throws Exception {
		return frame(BasicReader.SET_TERMINAL_INFO, info.toTLVs());
	}

	public byte[] packTestCommunicationLink() throws Exception {
		return none(BasicReader.TEST_COMM_LINK);
	}

	public byte[] packCheckICCardOn() throws Exception {
		return none(BasicReader.CHECK_ICCARD_ON);
	}

	public byte[] packWaitingCard(WaitCardType type, String prompt, int timeout) throws Exception {
		int mask;
		// Card types are bits, so MAGNETIC_IC_CARD is 1|2 = 3; any other type asks for all three,
		// 7.
		switch (type) {
		case MAGNETIC_CARD:
			mask = 1;
			break;
		case IC_CARD:
			mask = 2;
			break;
		case MAGNETIC_IC_CARD:
			mask = 3;
			break;
		case RF_CARD:
			mask = 4;
			break;
		default:
			mask = 7;
		}
		// A null prompt leaves PROMPT out; the card mask and timeout are always sent.
		return frame(BasicReader.WAITING_CARD,
				tlvs(WAIT_CARD_TYPES, new byte[] { (byte) mask }, PROMPT, gbk(prompt), TIMEOUT, seconds(timeout)));
	}

	public byte[] packWaitingCardUnplug(int timeoutInMs) throws Exception {
		return frame(BasicReader.WAITING_CARD_UNPLUG, tlvs(TIMEOUT, seconds(timeoutInMs)));
	}

	public byte[] packPowerUpICCard() throws Exception {
		return none(BasicReader.POWER_UP_ICCARD);
	}

	public byte[] packPowerDownICCard() throws Exception {
		return none(BasicReader.POWER_DOWN_ICCARD);
	}

	public byte[] packSendAPDU(byte[] apdu) throws Exception {
		return frame(BasicReader.SEND_APDU, tlvs(APDU, apdu));
	}

	public byte[] packClearScreenAndBackLightOff() throws Exception {
		return none(BasicReader.CLEAR_SCREEN_BACKLIGHT_OFF);
	}

	public byte[] packSetBackLightLevel(byte level) throws Exception {
		return frame(BasicReader.SET_BACKLIGHT_LEVEL, tlvs(BACKLIGHT_LEVEL, one(level)));
	}

	public byte[] packBackLightOff() throws Exception {
		return none(BasicReader.BACKLIGHT_OFF);
	}

	public byte[] packBackLightOn() throws Exception {
		return none(BasicReader.BACKLIGHT_ON);
	}

	public byte[] packClearScreen() throws Exception {
		return none(BasicReader.CLEAR_SCREEN);
	}

	/** maxTime is in seconds (or milliseconds from 1000 on). */
	public byte[] packDisplayLines(int row, int col, String content, boolean clear, int maxTime) throws Exception {
		// Row and column are cut to one byte each, e.g. 257 becomes 1. Clear and timeout are
		// always sent, and a null content leaves out the text.
		return frame(BasicReader.DISPLAY_LINE, tlvs(DISPLAY_ROW, one((byte) row), DISPLAY_COL, one((byte) col),
				DISPLAY_TEXT, gbk(content), DISPLAY_CLEAR, flag(clear), TIMEOUT, seconds(maxTime)));
	}

	public byte[] packDisplayFormattedLines(ArrayList<MPosScreenLine> lines, boolean clear, int timeoutMs)
			throws Exception {
		// Clear and timeout come first, then one DISPLAY_TEXT per line in list order; a line whose
		// text is null adds nothing.
		List<BERTLV> list = tlvs(DISPLAY_CLEAR, flag(clear), TIMEOUT, seconds(timeoutMs));
		for (MPosScreenLine line : lines) {
			list.addAll(tlvs(DISPLAY_TEXT, gbk(line.getText())));
		}
		return frame(BasicReader.DISPLAY_FORMAT, list);
	}

	public byte[] packBeep(int milliSeconds) throws Exception {
		// Two bytes of milliseconds, e.g. 200 gives 00 C8.
		return frame(BasicReader.BEEP, tlvs(BEEP_TIME, two(milliSeconds)));
	}

	/** 1 on, 0 off; both go under LIGHT_ON's header. */
	public byte[] packSetLight(int on) throws Exception {
		return frame(BasicReader.LIGHT_ON, tlvs(LIGHT, one((byte) on)));
	}

	public byte[] packGetDeviceElectricity() throws Exception {
		return none(BasicReader.GET_DEVICE_ELECTRICITY);
	}

	public byte[] packPrint(int timeOutInMillis, ArrayList<MPosPrintLine> lines) throws Exception {
		// Timeout first as one byte of seconds, then one PRINT_TEXT per line in list order.
		List<BERTLV> list = tlvs(TIMEOUT, seconds(timeOutInMillis));
		for (MPosPrintLine line : lines) {
			list.addAll(tlvs(PRINT_TEXT, gbk(line.getText())));
		}
		return frame(BasicReader.PRINT_DATA, list);
	}

	public byte[] packLoadX509Crt(byte keyIndex, byte[] cert) throws Exception {
		return frame(BasicReader.LOAD_X509_CERT, tlvs(KEY_INDEX, one(keyIndex), KEY_DATA, cert));
	}

	public byte[] packPrintBitmap(int offset, int h, int w, byte[] data) throws Exception {
		// Offset, height and width are two bytes each and always sent; a null data array leaves
		// IMAGE_DATA out.
		return frame(BasicReader.PRINT_BITMAP,
				tlvs(IMAGE_OFFSET, two(offset), IMAGE_HEIGHT, two(h), IMAGE_WIDTH, two(w), IMAGE_DATA, data));
	}

	public byte[] packRequestRSAPin(byte usage) throws Exception {
		return frame(BasicReader.GET_RSA_PIN, tlvs(RSA_PIN_USAGE, one(usage)));
	}

	public byte[] packReadReversal() throws Exception {
		return none(BasicReader.READ_REVERSAL);
	}

	public byte[] packWriteReversal(byte[] reversal) throws Exception {
		return frame(BasicReader.WRITE_REVERSAL, tlvs(REVERSAL, reversal));
	}

	public byte[] packClearReversal() throws Exception {
		return none(BasicReader.CLEAR_REVERSAL);
	}

	public byte[] packAddAid(MPosAID aid) throws Exception {
		// Any field still null on the MPosAID is left out of the frame. The three Byte fields go
		// through one, so unset ones drop out too.
		return frame(BasicReader.ADD_AID, tlvs(AID, aid.getAid(), APP_VERSION, aid.getAppVer(), FLOOR_LIMIT, aid.getFloorLmt(),
				ASI, one(aid.getAsi()), DEFAULT_DDOL, aid.getDDOL(), RANDOM_THRESHOLD, aid.getRandomLmt(), RANDOM_PERCENT,
				one(aid.getRandomPer()), RANDOM_PERCENT_MAX, one(aid.getRandomPerMax()), TAC_DEFAULT, aid.getTACDefault(),
				TAC_DENIAL, aid.getTACDenial(), TAC_ONLINE, aid.getTACOnline()));
	}

	public byte[] packClearAids() throws Exception {
		return none(BasicReader.CLEAR_AIDS);
	}

	public byte[] packDeleteAid(MPosAID aid) throws Exception {
		// The AID alone identifies the entry to delete.
		return frame(BasicReader.DELETE_AID, tlvs(AID, aid.getAid()));
	}

	public byte[] packAddPubKey(MPosAddPublicKeyParameter capk) throws Exception {
		// The RID goes under the AID tag. The index is a primitive, so it is always sent.
		return frame(BasicReader.ADD_PUBLIC_KEY, tlvs(AID, capk.getRid(), CAPK_INDEX, one(capk.getIndex()), CAPK_EXPIRY,
				capk.getExpireData(), CAPK_MODULUS, capk.getMod(), CAPK_EXPONENT, capk.getExp(), CAPK_HASH, capk.getHash()));
	}

	public byte[] packDeletePubKey(MPosDeletePublicKeyParameter capk) throws Exception {
		return frame(BasicReader.DELETE_PUBLIC_KEY, tlvs(AID, capk.getRid(), CAPK_INDEX, one(capk.getIndex())));
	}

	public byte[] packClearPubKey(byte capkIndex) throws Exception {
		return frame(BasicReader.CLEAR_PUBLIC_KEY, tlvs(CAPK_INDEX, one(capkIndex)));
	}

	public byte[] packSetTLV(List<BERTLV> list) throws Exception {
		return frame(BasicReader.SET_TLV, list);
	}

	private static byte[] dolType(DOLType type) {
		// ONLINE_DOL becomes 1; RESPONSE_DOL or any other value becomes 2.
		return new byte[] { (byte) (type == DOLType.ONLINE_DOL ? 1 : 2) };
	}

	public byte[] packConfigDOL(DOLType type, List<String> tags) throws Exception {
		// The hex tags are joined and decoded together: "9F26" and "82" give "9F2682", the bytes
		// 9F 26 82.
		StringBuilder all = new StringBuilder();
		for (String tag : tags) {
			all.append(tag);
		}
		return frame(BasicReader.CONFIG_DOL, tlvs(DOL_TYPE, dolType(type), DOL_TAGS, hex(all.toString())));
	}

	public byte[] packGetDOLData(DOLType type) throws Exception {
		return frame(BasicReader.GET_DOL_DATA, tlvs(DOL_TYPE, dolType(type)));
	}

	private static List<BERTLV> start(MPosEMVStartParameter p) {
		// Amounts, date and time are hex strings decoded to bytes, e.g. "000000001000" gives 00 00
		// 00 00 10 00, and a null string drops its item. The three forbid flags are always sent;
		// FORCE_ONLINE is left out when the Boolean is null.
		return tlvs(TRANSACTION_TYPE, one(p.getTransactionType()), AMOUNT_AUTHORISED, hex(p.getAuthorizedAmount()),
				AMOUNT_OTHER, hex(p.getOtherAmount()), TRANSACTION_DATE, hex(p.getDate()), TRANSACTION_TIME,
				hex(p.getTime()), FORBID_CONTACT, flag(p.isForbidContactCard()), FORBID_CONTACTLESS,
				flag(p.isForbidContactlessCard()), FORBID_MAGNETIC, flag(p.isForbidMagicCard()), FORCE_ONLINE,
				p.getForceOnline() == null ? null : flag(p.getForceOnline()));
	}

	public byte[] packStartEMVTrade(MPosEMVStartParameter p) throws Exception {
		return frame(BasicReader.EMV_START, start(p));
	}

	public byte[] packFinalSelect(MPosCandidateAID aid) throws Exception {
		return frame(BasicReader.EMV_FINAL_SELECT_APPLICATION, tlvs(AID, aid.getAid()));
	}

	/** list may be null: no data. */
	public byte[] packEMVProcess(List<BERTLV> list) throws Exception {
		return frame(BasicReader.EMV_PROCESS, list);
	}

	public byte[] packEMVContinueTrade(MPosCardHolderValidResult result) throws Exception {
		byte way;
		// Ways with no case here, and a null way's step aside, go out as 0xFE.
		switch (result.getWay()) {
		case ONLINE_PIN_AUTH:
			way = 1;
			break;
		case OFFLINE_PIN_AUTH:
			way = 2;
			break;
		case CREDENTIAL_AUTH:
			way = 5;
			break;
		default:
			way = (byte) 0xFE;
		}
		// The step is sent as its ordinal; COMPLETE, the only step, gives 00.
		return frame(BasicReader.EMV_CONTINUE_PROCESS,
				tlvs(VALIDATION_STEP, one((byte) result.getStep().ordinal()), CVM, one(way)));
	}

	public byte[] packEMVComplete(MPosPBOCOnlineData onlineData) throws Exception {
		// Each null part is left out, e.g. a reply without scripts sends neither SCRIPT_71 nor
		// SCRIPT_72.
		return frame(BasicReader.EMV_COMPLETE, tlvs(ISSUER_AUTHENTICATION, onlineData.getIssuerAuthentication(),
				AUTHORISATION_RESPONSE_CODE, onlineData.getAuthorizationRespCode(), SCRIPT_71, onlineData.getScript71(), SCRIPT_72,
				onlineData.getScript72()));
	}

	public byte[] packEMVStop() throws Exception {
		return none(BasicReader.EMV_STOP);
	}

	public byte[] packQpbocStartTrade(MPosQPBOCStartTradeParameter p) throws Exception {
		// The QPBOC parameter is taken as an MPosEMVStartParameter, so it sends the same items as
		// packStartEMVTrade and differs only in the header.
		return frame(BasicReader.QPBOC_START, start(p));
	}

	/** sub is P1: 0x21 read, 0x22 delete one, 0x23 count, 0x24 delete all. */
	public byte[] packOfflineFlowCommand(byte sub, int index) throws Exception {
		// Clears bits 16 to 23 of the id and puts sub there, which frame writes as header byte 2,
		// P1. For sub 0x23, P1 is 23.
		long id = (BasicReader.READ_QPBOC_OFFLINEFLOW & ~0xFF0000L) | ((sub & 0xFFL) << 16);
		return frame(id, tlvs(FLOW_INDEX, two(index)));
	}

	private static List<BERTLV> key(LoadKeyParameter p) {
		// The four work-key loads share this list and differ only in the command id.
		return tlvs(KEY_INDEX, one(p.getMasterKeyIndex()), KEY_ID, one(p.getKeyID()), KEY_DATA, p.getKey());
	}

	public byte[] packLoadTrackKey(LoadKeyParameter p) throws Exception {
		return frame(BasicReader.LOAD_TRACK_KEY, key(p));
	}

	public byte[] packLoadPinKey(LoadKeyParameter p) throws Exception {
		return frame(BasicReader.LOAD_PIN_KEY, key(p));
	}

	public byte[] packLoadMacKey(LoadKeyParameter p) throws Exception {
		return frame(BasicReader.LOAD_MAC_KEY, key(p));
	}

	public byte[] packLoadSessionKey(LoadKeyParameter p) throws Exception {
		return frame(BasicReader.LOAD_SESSION_KEY, key(p));
	}

	public byte[] packLoadMasterKey(Byte keyIndex, byte[] key) throws Exception {
		// A null keyIndex leaves KEY_INDEX out of the frame.
		return frame(BasicReader.LOAD_MASTERTKEY, tlvs(KEY_INDEX, one(keyIndex), KEY_DATA, key));
	}

	public byte[] packLoadTransferKey(byte[] keyData, byte[] keyCv) throws Exception {
		// A null check value leaves KEY_CHECK_VALUE out, so only the key data goes.
		return frame(BasicReader.LOAD_TRANSFERKEY, tlvs(KEY_DATA, keyData, KEY_CHECK_VALUE, keyCv));
	}

	public byte[] packCalculateMac(MPocCalculateMacDataIn in) throws Exception {
		return frame(BasicReader.CAL_MAC, tlvs(MANUFACTURER_CODE, one(in.getManufacturerCode()), MAC_KEY_INDEX,
				one(in.getMacKeyIndex()), MAC_DATA, in.getMacDataIn()));
	}

	public byte[] packInputPin(MPosInputPinDataIn in) throws Exception {
		// Here the timeout byte is sent as given and does not pass through seconds.
		return frame(BasicReader.INPUT_PIN, tlvs(MANUFACTURER_CODE, one(in.getManufacturerCode()), PIN_KEY_INDEX,
				one(in.getPinKeyIndex()), TIMEOUT, one(in.getTimeout()), AMOUNT, in.getAmount(), PAN_BLOCK,
				in.getFormatPANBlock()));
	}

	public byte[] packGetTrackDataCipher(MPosTrackParameter p) throws Exception {
		// The model builds its own TLV list; only the header tells cipher from plain.
		return frame(BasicReader.GET_TRACKDATA_CIPHER, p.toTLVs());
	}

	public byte[] packGetTrackDataPlain(MPosTrackParameter p) throws Exception {
		return frame(BasicReader.GET_TRACKDATA_PLAIN, p.toTLVs());
	}

	public byte[] packGetPANPlain(PANParameter p) throws Exception {
		return frame(BasicReader.GET_PAN_PLAIN, p.toTLVs());
	}

	public byte[] packGetPANCipher(PANParameter p) throws Exception {
		return frame(BasicReader.GET_PAN_CIPHER, p.toTLVs());
	}

	public byte[] packQuerryKeyInfo() throws Exception {
		return none(BasicReader.QUERRY_KEY_INFO);
	}

	public byte[] packSetStandbyInfo(String line1, String line2) throws Exception {
		// Each line is GBK-encoded, and a null line is left out.
		return frame(BasicReader.SET_STANDBY_DISPLAY, tlvs(STANDBY_LINE1, gbk(line1), STANDBY_LINE2, gbk(line2)));
	}

	public byte[] packAcquireTerminalAuthenticationData() throws Exception {
		return none(BasicReader.ACQUIRE_TERMINAL_AUTHENTICATION_DATA);
	}

	public byte[] packDispatchServerAuthenticationData(byte[] data) throws Exception {
		return frame(BasicReader.DISPATCH_SERVER_AUTHENTICATION_DATA, tlvs(AUTHENTICATION_DATA, data));
	}

	public byte[] packAcquireKeyLoadRequestData() throws Exception {
		return none(BasicReader.ACQUIRE_KEY_LOAD_REQUEST_DATA);
	}

	public byte[] packUpdateMasterKey(byte[] data) throws Exception {
		return frame(BasicReader.UPDATE_MASTERKEY, tlvs(KEY_DATA, data));
	}
}
