/*
 * Holds only constants: frame sizes, the success status word, and TLV tags written as hex strings,
 * e.g. "9F02" for the tag bytes 9F 02. InstructionPacker's helpers put each value under one of the
 * request tags. The reply tags name what the reader's answers carry.
 */
package com.landicorp.mpos.reader;

/**
 * The reader's wire format where BasicReader and the models leave it open, chosen once here for
 * InstructionPacker and for whatever answers it (the reader stand-in under stubs/).
 * <p>
 * A command is CLA INS P1 P2 (the top four bytes of BasicReader's command id), the data length in
 * LC_LENGTH bytes big-endian, then the data: one level of BER-TLV. A reply is TLV data followed by
 * SW1 SW2, 9000 for success.
 */
public final class ReaderTags {

	private ReaderTags() {
	}

	/**
	 * frame fills these bytes from the command id's shifts 32, 24, 16 and 8.
	 */
	public static final int HEADER_LENGTH = 4;
	/**
	 * Two bytes cap a frame's data at 0xFFFF bytes, and frame enforces that cap.
	 */
	public static final int LC_LENGTH = 2;
	/**
	 * SW1 0x90 then SW2 0x00, as BasicResponsePacket splits them.
	 */
	public static final int SW_OK = 0x9000;

	// ---- request tags fixed by the existing models (MPosTrackParameter, PANParameter, MPosTerminalInfo)
	public static final String MANUFACTURER_CODE = "FF1C";
	/** Seconds, one byte. */
	public static final String TIMEOUT = "FF06";

	// ---- request tags chosen here
	/** Index of the master (or transfer) key slot. */
	public static final String KEY_INDEX = "FF41";
	/** Slot of a work key under its master key. */
	public static final String KEY_ID = "FF42";
	/** Key material: a wrapped key, a public key, a certificate. */
	public static final String KEY_DATA = "FF43";
	/**
	 * Sent beside KEY_DATA by packLoadTransferKey.
	 */
	public static final String KEY_CHECK_VALUE = "FF46";
	/**
	 * packInputPin's key slot, sent apart from KEY_INDEX.
	 */
	public static final String PIN_KEY_INDEX = "FF47";
	/**
	 * packCalculateMac's key slot.
	 */
	public static final String MAC_KEY_INDEX = "FF49";
	/** 6-byte BCD. */
	public static final String AMOUNT = "FF4A";
	/** PAN digits packed two to a byte, F filler. */
	public static final String PAN_BLOCK = "FF4B";
	/**
	 * The bytes the MAC is computed over.
	 */
	public static final String MAC_DATA = "FF4C";
	/** Bit mask: 01 magnetic, 02 IC, 04 contactless. */
	public static final String WAIT_CARD_TYPES = "FF4D";
	/** Text shown while waiting for a card (GBK). */
	public static final String PROMPT = "FF4F";
	/**
	 * One byte each, cut from the int row and column.
	 */
	public static final String DISPLAY_ROW = "FF30";
	public static final String DISPLAY_COL = "FF31";
	/** A line of text (GBK); repeated for several lines. */
	public static final String DISPLAY_TEXT = "FF32";
	/** 01 clears the screen first. */
	public static final String DISPLAY_CLEAR = "FF33";
	/**
	 * GBK text for the two standby lines.
	 */
	public static final String STANDBY_LINE1 = "FF34";
	public static final String STANDBY_LINE2 = "FF35";
	/**
	 * Each forbid flag is one byte, 01 or 00, and start always sends it.
	 */
	public static final String FORBID_CONTACT = "FF36";
	public static final String FORBID_CONTACTLESS = "FF37";
	public static final String FORBID_MAGNETIC = "FF38";
	/**
	 * Sent only when the start parameter's Boolean is set.
	 */
	public static final String FORCE_ONLINE = "FF39";
	/** ASCII yyyyMMddHHmmss. */
	public static final String DATE_TIME = "FF3A";
	/**
	 * The raw command APDU for the IC card.
	 */
	public static final String APDU = "FF3B";
	/**
	 * One byte, passed through as given.
	 */
	public static final String BACKLIGHT_LEVEL = "FF3C";
	/** Milliseconds, two bytes. */
	public static final String BEEP_TIME = "FF3D";
	/** 01 on, 00 off. */
	public static final String LIGHT = "FF3E";
	/**
	 * One per printed line, GBK.
	 */
	public static final String PRINT_TEXT = "FF3F";
	/**
	 * Offset, height and width are two bytes each, big-endian.
	 */
	public static final String IMAGE_OFFSET = "FF60";
	public static final String IMAGE_HEIGHT = "FF61";
	public static final String IMAGE_WIDTH = "FF62";
	public static final String IMAGE_DATA = "FF63";
	/**
	 * One byte, as packRequestRSAPin receives it.
	 */
	public static final String RSA_PIN_USAGE = "FF64";
	/**
	 * Two bytes, big-endian.
	 */
	public static final String FLOW_INDEX = "FF65";
	/**
	 * Passed through as given by packDispatchServerAuthenticationData.
	 */
	public static final String AUTHENTICATION_DATA = "FF66";
	/** A reversal record, as READ_REVERSAL returns it. */
	public static final String REVERSAL = "FF5E";
	/** 01 online DOL, 02 response DOL. */
	public static final String DOL_TYPE = "FF57";
	/** The DOL's tags back to back. */
	public static final String DOL_TAGS = "FF58";
	/** 00 validation complete. */
	public static final String VALIDATION_STEP = "FF59";
	/** Cardholder verification, coded as FF6C in the EMV process reply. */
	public static final String CVM = "FF6C";

	// ---- EMV tags used in requests
	public static final String TRANSACTION_TYPE = "9C";
	/**
	 * Both amounts are decoded from hex strings by start.
	 */
	public static final String AMOUNT_AUTHORISED = "9F02";
	public static final String AMOUNT_OTHER = "9F03";
	public static final String TRANSACTION_DATE = "9A";
	public static final String TRANSACTION_TIME = "9F21";
	/**
	 * The issuer's online reply parts sent by packEMVComplete; any left null are omitted.
	 */
	public static final String ISSUER_AUTHENTICATION = "91";
	public static final String AUTHORISATION_RESPONSE_CODE = "8A";
	public static final String SCRIPT_71 = "71";
	public static final String SCRIPT_72 = "72";
	/** AID, or RID of a CA public key. */
	public static final String AID = "9F06";
	public static final String APP_VERSION = "9F09";
	public static final String FLOOR_LIMIT = "9F1B";
	public static final String ASI = "DF01";
	public static final String TAC_DEFAULT = "DF11";
	public static final String TAC_ONLINE = "DF12";
	public static final String TAC_DENIAL = "DF13";
	public static final String DEFAULT_DDOL = "DF14";
	public static final String RANDOM_THRESHOLD = "DF15";
	public static final String RANDOM_PERCENT_MAX = "DF16";
	public static final String RANDOM_PERCENT = "DF17";
	/**
	 * One byte, sent by the add, delete and clear public-key commands.
	 */
	public static final String CAPK_INDEX = "9F22";
	public static final String CAPK_EXPIRY = "DF05";
	public static final String CAPK_MODULUS = "DF02";
	public static final String CAPK_EXPONENT = "DF04";
	public static final String CAPK_HASH = "DF03";

	// ---- reply tags, fixed by BasicReader's decoders
	/** 01 magnetic, 02 IC, 04 contactless. */
	public static final String CARD_TYPE = "FF4E";
	/** ASCII. */
	public static final String PAN = "FF03";
	/**
	 * Reply values for PIN, MAC and the three tracks.
	 */
	public static final String PIN_BLOCK = "FF07";
	public static final String MAC = "FF0E";
	public static final String TRACK1 = "FF23";
	public static final String TRACK2 = "FF24";
	public static final String TRACK3 = "FF25";
	/**
	 * The transfer key and its check value as the reader returns them.
	 */
	public static final String TRANSFER_KEY = "FF79";
	public static final String TRANSFER_KEY_CHECK_VALUE = "FF75";
	/** A0 go on, 00 approve, 01 deny, 02 online, FE fall back, FF fail. */
	public static final String EMV_RESULT = "FF71";
	/** One leading byte, then the DOL's TLVs. */
	public static final String DOL_DATA = "FF56";
	/**
	 * Serial numbers and version strings in a device-info reply.
	 */
	public static final String DEVICE_SN = "FF21";
	public static final String PINPAD_SN = "FF22";
	public static final String USER_SOFT_VERSION = "FF26";
	public static final String CTRL_SOFT_VERSION = "FF27";
	public static final String BOOT_SOFT_VERSION = "FF28";
	public static final String HARDWARE_VERSION = "FF29";
	public static final String FILESYS_SOFT_VERSION = "FF2A";
	public static final String HARDWARE_SN = "FF1E";
	public static final String EMV_PARAM_VERSION = "FF69";
	public static final String PUBLIC_KEY_VERSION = "FF6A";
}
