/*
 * Drives a card reader through a single request/reply channel: each public command method stores a
 * command id in mCommandId, has mInstructionPacker build the request bytes and passes them to
 * request, and the reply comes back through processResultOnReceive. processRespPacket then reads
 * the stored mCommandId to decide how to decode the reply's TLV data and which delegate callback
 * gets the result, so a command must not be issued before the previous one's reply or error has
 * arrived, or the reply is decoded as the newer command. Replies and errors go to mReaderDelegate,
 * or to pbocDelegate while a chained PBOC trade runs. startPBOC, onlineDataProcess and PBOCStop
 * make this object its own EmvEventListener and link DOL configuration, EMV start, processing, PIN
 * entry, continue and complete into one flow, with tradeStep telling onConfigDol which step comes
 * next. Bitmap printing is sent as a series of slices, each reply triggering the next.
 */
package com.landicorp.mpos.reader;

import android.util.Log;

import com.landicorp.mpos.reader.BasicReaderDelegate.CardType;
import com.landicorp.mpos.reader.BasicReaderDelegate.DeviceElectricity;
import com.landicorp.mpos.reader.BasicReaderDelegate.QpbocStartTrade;
import com.landicorp.mpos.reader.BasicReaderDelegate.QuerryMasterKeyResult;
import com.landicorp.mpos.reader.BasicReaderDelegate.WaitCardType;
import com.landicorp.mpos.reader.model.BasicResponsePacket;
import com.landicorp.mpos.reader.model.CardHolderValidationStep;
import com.landicorp.mpos.reader.model.DOLType;
import com.landicorp.mpos.reader.model.LoadKeyParameter;
import com.landicorp.mpos.reader.model.MPocCalculateMacDataIn;
import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosCandidateAID;
import com.landicorp.mpos.reader.model.MPosCapability;
import com.landicorp.mpos.reader.model.MPosCardHolderValidResult;
import com.landicorp.mpos.reader.model.MPosDeletePublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult;
import com.landicorp.mpos.reader.model.MPosEMVCompleteResult.AC;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult;
import com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult.EMVContinueTradeOption;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult;
import com.landicorp.mpos.reader.model.MPosEMVProcessResult.CardHolderAuthentication;
import com.landicorp.mpos.reader.model.MPosEMVStartParameter;
import com.landicorp.mpos.reader.model.MPosException;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;
import com.landicorp.mpos.reader.model.MPosPBOCOnlineData;
import com.landicorp.mpos.reader.model.MPosPrintLine;
import com.landicorp.mpos.reader.model.MPosQPBOCStartTradeParameter;
import com.landicorp.mpos.reader.model.MPosQpbocReadFlowResult;
import com.landicorp.mpos.reader.model.MPosResultCode;
import com.landicorp.mpos.reader.model.MPosScreenLine;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult;
import com.landicorp.mpos.reader.model.MPosSelectApplicationResult.SelectApplication;
import com.landicorp.mpos.reader.model.MPosTerminalInfo;
import com.landicorp.mpos.reader.model.MPosTrackParameter;
import com.landicorp.mpos.reader.model.OnlineDataProcessResult;
import com.landicorp.mpos.reader.model.OnlineDataProcessResult.OnlineDataProcessOption;
import com.landicorp.mpos.reader.model.PANParameter;
import com.landicorp.mpos.reader.model.PBOCOnlineData;
import com.landicorp.mpos.reader.model.PrintableImage;
import com.landicorp.mpos.reader.model.StartPBOCParam;
import com.landicorp.mpos.reader.model.StartPBOCResult;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.ByteUtils;
import com.landicorp.mpos.util.MposLibUtils;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.mpos.util.TlvUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * request, exchangeData, mCommandId and mReaderDelegate are inherited, and
 * setPbocTradeDelegate(this) compiles, so this class is an EmvEventListener through its
 * superclass; that is what lets it receive its own PBOC replies.
 */
public class BasicReader extends AbstractReader {
	/**
	 * Command ids stored in mCommandId before each request. processRespPacket only compares them
	 * for equality against the stored id, so two commands sharing a value would have their replies
	 * decoded the same way.
	 */
	protected static final long ACQUIRE_KEY_LOAD_REQUEST_DATA = 1097548890112L;
	protected static final long ACQUIRE_TERMINAL_AUTHENTICATION_DATA = 1097548759040L;
	protected static final long ADD_AID = 1097380921344L;
	protected static final long ADD_PUBLIC_KEY = 1097381052416L;
	protected static final long BACKLIGHT_OFF = 1095283769856L;
	protected static final long BACKLIGHT_ON = 1095283770112L;
	protected static final long BEEP = 1095384432640L;
	protected static final long CAL_MAC = 1097532047360L;
	protected static final long CHECK_ICCARD_ON = 1095233437696L;
	protected static final long CLEAR_AIDS = 1097380986880L;
	protected static final long CLEAR_PUBLIC_KEY = 1097381183488L;
	protected static final long CLEAR_REVERSAL = 1095468449792L;
	protected static final long CLEAR_SCREEN = 1095283770368L;
	protected static final long CLEAR_SCREEN_BACKLIGHT_OFF = 1095283769344L;
	protected static final long CONFIG_DOL = 1097381380096L;
	protected static final long CONFIG_USER_INTERFACE_OPTION = 1097381314560L;
	protected static final long COUNT_QPBOC_OFFLINEFLOW = 1097383215104L;
	private static final String DEBUG_TAG = "BasicReader";
	protected static final long DELETE_AID = 1097381511168L;
	protected static final long DELETE_ALLQPBOC_OFFLINEFLOW = 1097383280640L;
	protected static final long DELETE_PUBLIC_KEY = 1097381117952L;
	protected static final long DELETE_QPBOC_OFFLINEFLOW = 1097383149568L;
	protected static final long DISPATCH_SERVER_AUTHENTICATION_DATA = 1097548824576L;
	protected static final long DISPLAY_FORMAT = 1095300547072L;
	protected static final long DISPLAY_LINE = 1095300546560L;
	protected static final long EMV_COMPLETE = 1097382232064L;
	protected static final long EMV_CONTINUE_PROCESS = 1097382166528L;
	protected static final long EMV_FINAL_SELECT_APPLICATION = 1097382035456L;
	protected static final long EMV_PROCESS = 1097382100992L;
	protected static final long EMV_START = 1097381969920L;
	protected static final long EMV_STOP = 1097382297600L;
	/**
	 * Negative, like SEND_COMMAND, and used only by enterFirmwareUpdateMode, whose request
	 * bypasses mInstructionPacker.
	 */
	protected static final long ENTERFIRMWAREUPDATEMODE = -255L;
	protected static final long GET_DATE_TIME = 1095216857088L;
	protected static final long GET_DEVICE_CAPABILITY = 1095216791552L;
	protected static final long GET_DEVICE_ELECTRICITY = 1095384563712L;
	protected static final long GET_DEVICE_INFO = 1095216922624L;
	protected static final long GET_DOL_DATA = 1097381445632L;
	protected static final long GET_PAN_CIPHER = 1097532244224L;
	protected static final long GET_PAN_PLAIN = 1097532243968L;
	protected static final long GET_PRINTER_STATE = 1095401275392L;
	protected static final long GET_RSA_PIN = 1097565536256L;
	protected static final long GET_TRACKDATA_CIPHER = 1097532178688L;
	protected static final long GET_TRACKDATA_PLAIN = 1097532178432L;
	protected static final long INIT_TRANS = 1090921693184L;
	protected static final long INPUT_PIN = 1097532112896L;
	protected static final long LIGHT_OFF = 1095384498177L;
	protected static final long LIGHT_ON = 1095384498176L;
	protected static final long LOAD_MAC_KEY = 1097531982592L;
	protected static final long LOAD_MASTERTKEY = 1097532043008L;
	protected static final long LOAD_PIN_KEY = 1097531982336L;
	protected static final long LOAD_REMOTE_KEY = 1090938470400L;
	protected static final long LOAD_SESSION_KEY = 1097531982593L;
	protected static final long LOAD_TRACK_KEY = 1097531982080L;
	protected static final long LOAD_TRANSFERKEY = 1097565602304L;
	protected static final long LOAD_X509_CERT = 1097565470720L;
	protected static final long POWER_DOWN_ICCARD = 1095250214912L;
	protected static final long POWER_UP_ICCARD = 1095250280448L;
	protected static final long PRINT_BITMAP = 1095401472000L;
	protected static final long PRINT_DATA = 1095401406464L;
	protected static final long QPBOC_START = 1097383018496L;
	protected static final long QUERRY_KEY_INFO = 1097548693504L;
	protected static final long READ_QPBOC_OFFLINEFLOW = 1097383084032L;
	protected static final long READ_REVERSAL = 1095468318720L;
	protected static final long READ_X509_CERT = 1097565470976L;
	protected static final long RESET = 1095216660480L;
	protected static final long RESET_PRINTER = 1095401209856L;
	protected static final long SEND_APDU = 1095267057664L;
	protected static final long SEND_COMMAND = -1L;
	protected static final long SET_BACKLIGHT_LEVEL = 1095283769600L;
	protected static final long SET_DATE_TIME = 1095216857344L;
	protected static final long SET_PRINTER_FORMAT = 1095401340928L;
	protected static final long SET_STANDBY_DISPLAY = 1095300550656L;
	protected static final long SET_TERMINAL_INFO = 1095216922625L;
	protected static final long SET_TLV = 1097381249024L;
	protected static final long TEST_COMM_LINK = 1095217053696L;
	protected static final long UPDATE_MASTERKEY = 1097548955648L;
	protected static final long WAITING_CARD = 1095233503232L;
	protected static final long WAITING_CARD_UNPLUG = 1095233568768L;
	protected static final long WRITE_REVERSAL = 1095468384256L;

	/**
	 * When non-null, it receives the CONFIG_DOL, EMV_START, EMV_PROCESS, EMV_CONTINUE_PROCESS,
	 * EMV_COMPLETE, EMV_STOP and INPUT_PIN replies, and every error raised through processError,
	 * instead of mReaderDelegate. startPBOC and PBOCStop set it to this object; onEMVComplete,
	 * onEMVStop and onError set it back to null.
	 */
	protected EmvEventListener pbocDelegate;
	/**
	 * Shared instance returned by getInstance; null until the first successful construction.
	 */
	private static BasicReader mBasicReader;
	private static final String VERSION = "1.0.8";
	
	/**
	 * Read by onConfigDol to pick the step after a DOL is configured; startPBOC and
	 * onlineDataProcess set it just before their configDOL call.
	 */
	int tradeStep = 0;
	/**
	 * Filled by startPBOC and held until the CONFIG_DOL reply, when onConfigDol passes it to
	 * startEMVTrade; onEMVProcess later reads its authorised amount for the PIN request. The one
	 * instance is reused across trades, so a field startPBOC leaves unset, such as forceOnline
	 * when the parameter gives null, keeps its value from the previous trade.
	 */
	final MPosEMVStartParameter emvStartPatamter = new MPosEMVStartParameter();
	/**
	 * Created during field initialisation through the overridable createInstructionPacker, so a
	 * subclass can supply its own packer; the call runs before any subclass constructor body, so
	 * an override must not rely on subclass fields set there.
	 */
	protected InstructionPacker mInstructionPacker = createInstructionPacker();
	
	public static String getLibVersion() {
		return VERSION;
	}
	
	/**
	 * Creates the reader lazily on first use; synchronized on the class so two threads cannot both
	 * construct one. If construction throws, null is returned and the field stays null, so the
	 * next call tries again.
	 */
	public static synchronized BasicReader getInstance() {
		if (mBasicReader != null) {
			return mBasicReader;
		} else {
			try {
				mBasicReader = new BasicReader();
			} catch (Exception e) {
				mBasicReader = null;
			}
			return mBasicReader;
		}
		
	}
	
	/**
	 * Passing null sends all later replies and errors to mReaderDelegate.
	 */
	public synchronized void setPbocTradeDelegate(EmvEventListener delegate) {
			this.pbocDelegate = delegate;
	}
	
	/**
	 * Pattern shared by the command methods below: mCommandId is set before request so
	 * processRespPacket can match the reply to this command. An exception while packing or sending
	 * is printed only, and no delegate callback is raised for it here.
	 */
	public synchronized void resetDevice() {
		mCommandId = RESET;
		try {
			byte[] data = mInstructionPacker.packResetDevice();
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void getDeviceCapability() {
		mCommandId = GET_DEVICE_CAPABILITY;
		try {
			byte[] data = mInstructionPacker.packGetDeviceCapability();
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike most command methods, a packing or sending failure here is also reported to the
	 * delegate as code 19.
	 */
	public synchronized void getDateTime() {
		mCommandId = GET_DATE_TIME;
		try {
			byte[] data = mInstructionPacker.packGetDateTime();
			request(data);	
		} catch (Exception e) {
			processError(19);
			e.printStackTrace();
		}
	}
	
	/**
	 * dateTime is handed to the packer as is; the reply only confirms, through onSetDateTime.
	 */
	public synchronized void setDateTime(String dateTime) {
		mCommandId = SET_DATE_TIME;
		try {
			byte[] data = mInstructionPacker.packSetDateTime(dateTime);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The reply's tags are decoded by processResult_onGetDeviceInfo into an MPosDeviceInfo.
	 */
	public synchronized void getDeviceInfo() {
		mCommandId = GET_DEVICE_INFO;
		try {
			byte[] data = mInstructionPacker.packGetDeviceInfo();
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void setTerminalInfo(MPosTerminalInfo terminalInfo) {
		mCommandId = SET_TERMINAL_INFO;
		try {
			byte[] data = mInstructionPacker.packSetTerminalInfo(terminalInfo);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void testCommunicationLink() {
		mCommandId = TEST_COMM_LINK;
		try {
			byte[] data = mInstructionPacker.packTestCommunicationLink();
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A successful reply is reported as card present without reading its data; other outcomes
	 * arrive as error codes.
	 */
	public synchronized void checkICCardOn() {
		mCommandId = CHECK_ICCARD_ON;
		try {
			byte[] data = mInstructionPacker.packCheckICCardOn();
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * timeout goes only into the packed command, while the host waits a fixed 60000 ms for the
	 * reply, so a device timeout above that lets the host stop waiting first. The card type comes
	 * back in tag FF4E.
	 */
	public synchronized void waitingCard(WaitCardType cardType,String mesg,int timeout) {
		mCommandId = WAITING_CARD;
		try {
			byte[] data = mInstructionPacker.packWaitingCard(cardType,mesg,timeout);
			request(data,60000);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * timeoutInMs goes only into the packed command; the reply wait is the default of request.
	 */
	public synchronized void waitingCardUnplug(int timeoutInMs) {
		mCommandId = WAITING_CARD_UNPLUG;
		try {
			byte[] data = mInstructionPacker.packWaitingCardUnplug(timeoutInMs);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void powerUpICCard() {
		mCommandId = POWER_UP_ICCARD;
		try {
			byte[] data = mInstructionPacker.packPowerUpICCard();
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void powerDownICCard() {
		mCommandId = POWER_DOWN_ICCARD;
		try {
			byte[] data = mInstructionPacker.packPowerDownICCard();
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The card's response bytes reach onSendAPDU unparsed.
	 */
	public synchronized void sendAPDU(byte[] apdu) {
		mCommandId = SEND_APDU;
		try {
			byte[] data = mInstructionPacker.packSendAPDU(apdu);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void clearScreenAndBackLightOff() {
		mCommandId = CLEAR_SCREEN_BACKLIGHT_OFF;
		try {
			byte[] data = mInstructionPacker.packClearScreenAndBackLightOff();
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The level byte is packed as given; no range check is made here.
	 */
	public synchronized void setBackLightLevel(byte level) {
		mCommandId = SET_BACKLIGHT_LEVEL;
		try {
			byte[] data = mInstructionPacker.packSetBackLightLevel(level);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void BackLightOff() {
		mCommandId = BACKLIGHT_OFF;
		try {
			byte[] data = mInstructionPacker.packBackLightOff();
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void BackLightOn() {
		mCommandId = BACKLIGHT_ON;
		try {
			byte[] data = mInstructionPacker.packBackLightOn();
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void clearScreen() {
		mCommandId = CLEAR_SCREEN;
		try {
			byte[] data = mInstructionPacker.packClearScreen();
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * maxTime is packed into the command only; the reply wait is the default of request.
	 */
	public synchronized void displayLines(int row,int col,String content,boolean clearScreen,int maxTime) {
		mCommandId = DISPLAY_LINE;
		try {
			byte[] data = mInstructionPacker.packDisplayLines(row,col,content,clearScreen,maxTime);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * timeoutMs is used twice: packed into the command and as the host's reply wait.
	 */
	public synchronized void displayFormattedLines(ArrayList<MPosScreenLine>lines,boolean clearScreen,int timeoutMs) {
		mCommandId = DISPLAY_FORMAT;
		try {
			byte[] data = mInstructionPacker.packDisplayFormattedLines(lines,clearScreen,timeoutMs);
			request(data, timeoutMs);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void beep(int milliSeconds) {
		mCommandId = BEEP;
		try {
			byte[] data = mInstructionPacker.packBeep(milliSeconds);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * LightOn and LightOff share packSetLight with 1 or 0 but keep separate command ids, so the
	 * reply calls onLightOn or onLightOff.
	 */
	public synchronized void LightOn() {
		mCommandId = LIGHT_ON;
		try {
			byte[] data = mInstructionPacker.packSetLight(1);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void LightOff() {
		mCommandId = LIGHT_OFF;
		try {
			byte[] data = mInstructionPacker.packSetLight(0);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The level comes back in one-byte tag FF54, decoded in processRespPacket.
	 */
	public synchronized void getDeviceElectricity() {
		mCommandId = GET_DEVICE_ELECTRICITY;
		try {
			byte[] data = mInstructionPacker.packGetDeviceElectricity();
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Declares MPosException, but every exception from packing or sending is caught and printed
	 * here.
	 */
	public synchronized void print(int timeOutInMillis,ArrayList<MPosPrintLine>lines,int replyTimeout) throws MPosException  {
		mCommandId = PRINT_DATA;
		try {
			byte[] data = mInstructionPacker.packPrint(timeOutInMillis, lines);
			// timeOutInMillis goes to the device, while replyTimeout is how long the host waits
			// for the reply.
			request(data, replyTimeout);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void loadX509Crt(byte keyIndex, byte[] cert) {
		mCommandId = LOAD_X509_CERT;
		try {
			byte[] data = mInstructionPacker.packLoadX509Crt(keyIndex,cert);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Set once the final, possibly shorter, slice has been sent; the next PRINT_BITMAP reply then
	 * ends the job with onPrintBmp.
	 */
	boolean printBmpOver = false;
	/**
	 * One-based number of the next slice to send; slice n starts at row (n - 1) * bmpHight.
	 */
	public int bmpPrinttimes = 1;
	/**
	 * Reused for every slice: width is the whole image width, height is the slice height, cut down
	 * for the final slice.
	 */
	public PrintableImage bmpOnePackData = new PrintableImage();
	/**
	 * Starts a slice-by-slice print: each PRINT_BITMAP reply re-enters printBmpOnePack through
	 * processRespPacket, so only one slice is outstanding at a time. Example: a 384-wide, 100-row
	 * image starts at 100 rows (38400 pixels) and drops by 8 to 36 rows, the first height with 36
	 * * 384 = 13824 below 14400. An image of 8 rows or fewer is sent as one slice.
	 */
	public synchronized void printBmp(PrintableImage pic) {
		image = pic;
		
		// shrink the slice height in steps of 8 rows until one slice stays below 14400 pixels
		bmpHight = pic.getH();
		while(bmpHight > 8){
			if(bmpHight * pic.getW() < 120 * 120 ){
				break;
			}
			bmpHight -= 8;
		}
		bmpOnePackData.setW(pic.getW());
		bmpOnePackData.setH(bmpHight);
		bmpPrinttimes = 1;
		printBmpOver = false;
		printBmpOnePack();
	}
	
	/**
	 * Image being printed, kept between replies so later slices can be cut from it.
	 */
	public PrintableImage image = null;
	/**
	 * Full slice height chosen by printBmp; offsets use it even after the final slice's height has
	 * been reduced.
	 */
	public int bmpHight ;
	/**
	 * Sends the next slice, or reports completion once printBmpOver is set. Continuing the 384 by
	 * 100 example with 36-row slices: slices 1 and 2 send rows 0 to 35 and 36 to 71; for slice 3,
	 * 3 * 36 = 108 exceeds 100, so its height becomes 100 % 36 = 28 and printBmpOver is set; the
	 * next reply calls onPrintBmp.
	 */
	private void printBmpOnePack(){
		if(printBmpOver){
			Log.e("Break out", "Break");
			mReaderDelegate.onPrintBmp();			
		}else{
			Log.e("Send Start", "time = "+bmpPrinttimes);
			// Past the last full slice: the rows left over become the final slice.
			if(bmpPrinttimes * bmpOnePackData.getH() > image.getH()){
				Log.e("Break out", "Need Break");
				bmpOnePackData.setH(image.getH() % bmpOnePackData.getH());
				printBmpOver = true;
			}
			Log.e("Send Start", "time = "+bmpPrinttimes);
			// One bit per pixel, so a slice holds H * W / 8 bytes; for 36 rows of 384 that is 1728
			// bytes, for the final 28 rows 1344.
			byte[] tempImage = new byte[bmpOnePackData.getH() *  bmpOnePackData.getW() / 8];
			// Offset uses the full slice height: slice 3 of the example starts at (3 - 1) * 36 *
			// 384 / 8 = 3456 bytes.
			System.arraycopy(image.getImageData(), (bmpPrinttimes - 1) * bmpHight * image.getW() / 8,
					tempImage,0,  tempImage.length);
			bmpOnePackData.setImageData(tempImage);
			bmpPrinttimes ++;
			Log.e("DataLen = ","tempImage = "+bmpOnePackData.getImageData().length);
			mCommandId = PRINT_BITMAP;
			try {
				byte[] data = mInstructionPacker.packPrintBitmap(bmpOnePackData.getOffset(),bmpOnePackData.getH(),bmpOnePackData.getW(),bmpOnePackData.getImageData());
				// Each slice's reply is awaited up to 10000 ms.
				request(data,10000);	
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	public synchronized void requestRSAPin(byte usage,String pan,int i) {
		mCommandId = GET_RSA_PIN;
		try {
			byte[] data = mInstructionPacker.packRequestRSAPin(usage);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The reversal record comes back in tag FF5E.
	 */
	public synchronized void readReversal() {
		mCommandId = READ_REVERSAL;
		try {
			byte[] data = mInstructionPacker.packReadReversal();
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void writeReversal(byte[] reversalData) {
		mCommandId = WRITE_REVERSAL;
		try {
			byte[] data = mInstructionPacker.packWriteReversal(reversalData);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void clearReversal() {
		mCommandId = CLEAR_REVERSAL;
		try {
			byte[] data = mInstructionPacker.packClearReversal();
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void AddAid(MPosAID aid) {
		mCommandId = ADD_AID;
		try {
			byte[] data = mInstructionPacker.packAddAid(aid);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void clearAids() {
		mCommandId = CLEAR_AIDS;
		try {
			byte[] data = mInstructionPacker.packClearAids();
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void deleteAid(MPosAID aid) {
		mCommandId = DELETE_AID;
		try {
			byte[] data = mInstructionPacker.packDeleteAid(aid);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void addPubKey(MPosAddPublicKeyParameter publicKeyParameter) {
		mCommandId = ADD_PUBLIC_KEY;
		try {
			byte[] data = mInstructionPacker.packAddPubKey(publicKeyParameter);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void deletePubKey(MPosDeletePublicKeyParameter parame) {
		mCommandId = DELETE_PUBLIC_KEY;
		try {
			byte[] data = mInstructionPacker.packDeletePubKey(parame);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void clearPubKey(byte capkIndex) {
		mCommandId = CLEAR_PUBLIC_KEY;
		try {
			byte[] data = mInstructionPacker.packClearPubKey(capkIndex);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Tags are packed by packSetTLV; the reply only confirms, through onSetTLV.
	 */
	public synchronized void setTLVCmd(List<BERTLV> tlvList) {
		mCommandId = SET_TLV;
		try {
			byte[] data = mInstructionPacker.packSetTLV(tlvList);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * During a PBOC trade the reply goes to pbocDelegate.onConfigDol, which is how startPBOC and
	 * onlineDataProcess continue their chains.
	 */
	public synchronized void configDOL(DOLType type, List<String> list) {
		mCommandId = CONFIG_DOL;
		try {
			byte[] data = mInstructionPacker.packConfigDOL(type, list);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void getDOLData(DOLType type) {
		mCommandId = GET_DOL_DATA;
		try {
			byte[] data = mInstructionPacker.packGetDOLData(type);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The reply is awaited up to 60000 ms; its FF71 value is decoded in processRespPacket into a
	 * selection result.
	 */
	public synchronized void startEMVTrade(MPosEMVStartParameter parameter) {
		mCommandId = EMV_START;
		try {
			byte[] data = mInstructionPacker.packStartEMVTrade(parameter);
			request(data,60000);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Its reply is decoded like EMV_START's but always goes to mReaderDelegate.onStartEmvTrade,
	 * even while pbocDelegate is set.
	 */
	public synchronized void finalSelectCmd(MPosCandidateAID aid) {
		mCommandId = EMV_FINAL_SELECT_APPLICATION;
		try {
			byte[] data = mInstructionPacker.packFinalSelect(aid);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called with a null list from onStartEmvTrade in the PBOC chain.
	 */
	public synchronized void EMVProcess(List<BERTLV> tlvList) {
		mCommandId = EMV_PROCESS;
		try {
			byte[] data = mInstructionPacker.packEMVProcess(tlvList);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The reply's FF71 value selects approve, denial or online request, with the device DOL data
	 * in FF56.
	 */
	public synchronized void EMVContinueTrade(MPosCardHolderValidResult result) {
		mCommandId = EMV_CONTINUE_PROCESS;
		try {
			byte[] data = mInstructionPacker.packEMVContinueTrade(result);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The reply's FF71 value gives the card's final decision, mapped to an AC value.
	 */
	public synchronized void EMVComplete(MPosPBOCOnlineData onlineData) {
		mCommandId = EMV_COMPLETE;
		try {
			byte[] data = mInstructionPacker.packEMVComplete(onlineData);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void EMVStop() {
		mCommandId = EMV_STOP;
		try {
			byte[] data = mInstructionPacker.packEMVStop();
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void qpbocStartTrade(MPosQPBOCStartTradeParameter parameter) {
		mCommandId = QPBOC_START;
		try {
			byte[] data = mInstructionPacker.packQpbocStartTrade(parameter);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// offline flow sub-commands: 0x21 read, 0x22 delete one, 0x23 count, 0x24 delete all
	public synchronized void readAOfflineFlow() {
		// With no index given, index 0 is packed.
		mCommandId = READ_QPBOC_OFFLINEFLOW;
		try {
			byte[] data = mInstructionPacker.packOfflineFlowCommand((byte) 0x21, 0);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void readAOfflineFlow(int index) {
		mCommandId = READ_QPBOC_OFFLINEFLOW;
		try {
			byte[] data = mInstructionPacker.packOfflineFlowCommand((byte) 0x21, index);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The count comes back in tag FF77, decoded in processRespPacket.
	 */
	public synchronized void getOfflineFlowNum() {
		mCommandId = COUNT_QPBOC_OFFLINEFLOW;
		try {
			byte[] data = mInstructionPacker.packOfflineFlowCommand((byte) 0x23, 0);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void deleteAOfflineFlow(int index) {
		mCommandId = DELETE_QPBOC_OFFLINEFLOW;
		try {
			byte[] data = mInstructionPacker.packOfflineFlowCommand((byte) 0x22, index);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void deleteAllOffilineFlow() {
		mCommandId = DELETE_ALLQPBOC_OFFLINEFLOW;
		try {
			byte[] data = mInstructionPacker.packOfflineFlowCommand((byte) 0x24, 0);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void loadTrackKey(LoadKeyParameter parame) {
		mCommandId = LOAD_TRACK_KEY;
		try {
			byte[] data = mInstructionPacker.packLoadTrackKey(parame);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void loadPinKey(LoadKeyParameter parame) {
		mCommandId = LOAD_PIN_KEY;
		try {
			byte[] data = mInstructionPacker.packLoadPinKey(parame);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void loadMacKey(LoadKeyParameter parame) {
		mCommandId = LOAD_MAC_KEY;
		try {
			byte[] data = mInstructionPacker.packLoadMacKey(parame);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void loadSessionKey(LoadKeyParameter parame) {
		mCommandId = LOAD_SESSION_KEY;
		try {
			byte[] data = mInstructionPacker.packLoadSessionKey(parame);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The packed command carries the index and the key bytes as given.
	 */
	public synchronized void loadMasterKey(Byte keyIndex,byte[] key) {
		mCommandId = LOAD_MASTERTKEY;
		try {
			byte[] data = mInstructionPacker.packLoadMasterKey(keyIndex, key);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The reply returns two values, from tags FF79 and FF75, to onLoadTransferKeySucc.
	 */
	public synchronized void loadTransferKey(byte[] keyData,byte[] keyCv) {
		mCommandId = LOAD_TRANSFERKEY;
		try {
			byte[] data = mInstructionPacker.packLoadTransferKey(keyData, keyCv);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The MAC comes back in tag FF0E.
	 */
	public synchronized void calculateMac(MPocCalculateMacDataIn calMacIn) {
		mCommandId = CAL_MAC;
		try {
			byte[] data = mInstructionPacker.packCalculateMac(calMacIn);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Waits up to 90000 ms for the reply, longer than other commands; the PIN data comes back in
	 * tag FF07.
	 */
	public synchronized void inputPin(MPosInputPinDataIn inputPinDataIn) {
		mCommandId = INPUT_PIN;
		try {
			byte[] data = mInstructionPacker.packInputPin(inputPinDataIn);
			request(data,90000);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void getTrackDataCipher(MPosTrackParameter parame) {
		mCommandId = GET_TRACKDATA_CIPHER;
		try {
			byte[] data = mInstructionPacker.packGetTrackDataCipher(parame);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void getTrackDataPlain(MPosTrackParameter parame) {
		mCommandId = GET_TRACKDATA_PLAIN;
		try {
			byte[] data = mInstructionPacker.packGetTrackDataPlain(parame);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void getPANPlain(PANParameter parame) {
		mCommandId = GET_PAN_PLAIN;
		try {
			byte[] data = mInstructionPacker.packGetPANPlain(parame);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void getPANCipher(PANParameter parame) {
		mCommandId = GET_PAN_CIPHER;
		try {
			byte[] data = mInstructionPacker.packGetPANCipher(parame);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The reply's first data byte tells whether a master key is present.
	 */
	public synchronized void querryKeyInfo() {
		mCommandId = QUERRY_KEY_INFO;
		try {
			byte[] data = mInstructionPacker.packQuerryKeyInfo();
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void setStandbyInfo(String line1, String line2) {
		mCommandId = SET_STANDBY_DISPLAY;
		try {
			byte[] data = mInstructionPacker.packSetStandbyInfo(line1, line2);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The returned data reaches the delegate raw, as does the data of acquireKeyLoadRequestData.
	 */
	public synchronized void acquireTerminalAuthenticationData() {
		mCommandId = ACQUIRE_TERMINAL_AUTHENTICATION_DATA;
		try {
			byte[] data = mInstructionPacker.packAcquireTerminalAuthenticationData();
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void dispatchServerAuthenticationData(byte[] respData) {
		mCommandId = DISPATCH_SERVER_AUTHENTICATION_DATA;
		try {
			byte[] data = mInstructionPacker.packDispatchServerAuthenticationData(respData);
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void acquireKeyLoadRequestData() {
		mCommandId = ACQUIRE_KEY_LOAD_REQUEST_DATA;
		try {
			byte[] data = mInstructionPacker.packAcquireKeyLoadRequestData();
			request(data);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void updateMasterKey(byte[] data) {
		mCommandId = UPDATE_MASTERKEY;
		try {
			byte[] masterKeyData = mInstructionPacker.packUpdateMasterKey(data);
			request(masterKeyData);	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Not synchronized and not packed through mInstructionPacker: a fixed byte sequence goes to
	 * exchangeData with a 20000 ms wait, and the reply is matched by the negative id
	 * ENTERFIRMWAREUPDATEMODE.
	 */
	public void enterFirmwareUpdateMode() {
		mCommandId = ENTERFIRMWAREUPDATEMODE;
		byte[] apdu = new byte[]{(byte)0xF6,0x00,0x07,0x53,0x44,(byte)0xDD,0x5A,(byte)0xA5,0x00,(byte)0xFF,(byte)0xCA,0x03};
		
		exchangeData(apdu, 20000);
	}
	
	/**
	 * Called from the mInstructionPacker initializer; an override changes both how commands are
	 * packed and how replies are parsed.
	 */
	@Override
	protected InstructionPacker createInstructionPacker() {
		return new InstructionPacker();
	}

	/**
	 * Dispatches one parsed reply. On status word 0x9000 the branch for mCommandId decodes the
	 * data and calls one delegate method; any other status word is passed to processError as the
	 * error code itself.
	 */
	protected void processRespPacket(BasicResponsePacket packet) {
		Log.e(DEBUG_TAG, "SW1:" + Integer.toHexString(packet.getSw1() & 0xff) +
				" SW2:" +  Integer.toHexString(packet.getSw2() & 0xff));

		// Big-endian: SW1 0x90 and SW2 0x00 give 0x90 * 256 + 0x00 = 36864; masking with 0xff
		// keeps a negative byte such as 0x90 from turning the sum negative.
		int sw = ((packet.getSw1() & 0xff) * 256) + (packet.getSw2() & 0xff);
		// 0x9000 is the success status word
		if (sw == ReaderTags.SW_OK) {
			Log.e(DEBUG_TAG, "mCommandId=" + mCommandId);
			if (mCommandId == RESET) {
				this.mReaderDelegate.onResetDevice();
			} else if (mCommandId == GET_DEVICE_CAPABILITY) {
				this.processResult_onGetDeviceCapability(packet.getData());
			} else if (mCommandId == GET_DATE_TIME) {
				String dateTime;
				try {
					// The date and time come back as GBK text; a decoding failure is reported as
					// code 19.
					dateTime = new String(packet.getData(), "GBK");
					this.mReaderDelegate.onGetDateTime(dateTime);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					processError(19);
				}
			} else if (mCommandId == SET_DATE_TIME) {
				this.mReaderDelegate.onSetDateTime();
			} else if (mCommandId == GET_DEVICE_INFO) {
				// Missing tags leave fields of deviceInfo at their defaults; no error is raised
				// for them.
				MPosDeviceInfo deviceInfo = this.processResult_onGetDeviceInfo(packet.getData());
					this.mReaderDelegate.onGetDeviceInfo(deviceInfo);
			} else if (mCommandId == SET_TERMINAL_INFO) {
				this.mReaderDelegate.onSetTerminalInfo();
			} else if (mCommandId == TEST_COMM_LINK) {
				this.mReaderDelegate.onTestCommunicationLink();
			} else if (mCommandId == CHECK_ICCARD_ON) {
				
					this.mReaderDelegate.onCheckICCardOn(true);
			} else if (mCommandId == WAITING_CARD) {
				// The card type is in tag FF4E, which must be one byte: 0x01 magnetic, 0x02 IC,
				// 0x04 RF. No data, a missing tag, a wrong length or another value each give code
				// 19.
				if(packet.getData() != null){
					BERTLV tlv;
					Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(packet.getData());
					tlv = hashtable.get("FF4E");
					if (tlv != null) {
						if(tlv.getLength() != 1){
							processError(19);
						}else{
							byte cadrByte = tlv.getValueBytes()[0];
							if(cadrByte == 0x02){
								this.mReaderDelegate.onWaitingCard(CardType.IC_CARD);
							}else if(cadrByte == 0x01){
								this.mReaderDelegate.onWaitingCard(CardType.MAGNETIC_CARD);
							}else if(cadrByte == 0x04){
								this.mReaderDelegate.onWaitingCard(CardType.RF_CARD);
							}else{
								processError(19);
							}
						}
					}else{
						processError(19);
					}
				}else{
					processError(19);
				}

			} else if (mCommandId == WAITING_CARD_UNPLUG) {
				
					this.mReaderDelegate.onWaitingCardUnplug();
			} else if (mCommandId == POWER_UP_ICCARD) {
				this.mReaderDelegate.onPowerUpICCard();
			} else if (mCommandId == POWER_DOWN_ICCARD) {
				this.mReaderDelegate.onPowerDownICCard();
			} else if (mCommandId == SEND_APDU) {
				
					this.mReaderDelegate.onSendAPDU(packet.getData());
			} else if (mCommandId == CLEAR_SCREEN_BACKLIGHT_OFF) {
				this.mReaderDelegate.onClearScreenAndBackLightOff();
			} else if (mCommandId == SET_BACKLIGHT_LEVEL) {
				this.mReaderDelegate.onSetBackLightLevel();
			} else if (mCommandId == BACKLIGHT_OFF) {
				this.mReaderDelegate.onBackLightOff();
			} else if (mCommandId == BACKLIGHT_ON) {
				this.mReaderDelegate.onBackLightOn();
			} else if (mCommandId == CLEAR_SCREEN) {
				this.mReaderDelegate.onClearScreen();
			} else if (mCommandId == DISPLAY_LINE) {
				this.mReaderDelegate.onDisplayLines();
			} else if (mCommandId == DISPLAY_FORMAT) {
				this.mReaderDelegate.onDisplayFormattedLines();
			} else if (mCommandId == BEEP) {
				this.mReaderDelegate.onBeep();
			} else if (mCommandId == LIGHT_ON) {
				this.mReaderDelegate.onLightOn();
			} else if (mCommandId == LIGHT_OFF) {
				this.mReaderDelegate.onLightOff();
			} else if (mCommandId == GET_DEVICE_ELECTRICITY) {
				
					// The level is in one-byte tag FF54, 0x00 to 0x05 from BAD_BATTERY to
					// FULL_BATTERY. Another one-byte value keeps the BAD_BATTERY default and is
					// still reported; a missing tag or wrong length gives code 19.
					byte[] pRespData = packet.getData();
					DeviceElectricity electricity = DeviceElectricity.BAD_BATTERY;
					
					if (pRespData != null) {
						BERTLV tlv;
						Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(packet.getData());
						tlv = hashtable.get("FF54");
						if (tlv != null && tlv.getValueBytes() != null && tlv.getValueBytes().length == 1) {
							byte level = tlv.getValueBytes()[0];
							if (level == 0x00) {
								electricity = DeviceElectricity.BAD_BATTERY;
							} else if (level == 0x01) {
								electricity = DeviceElectricity.NEED_CHARGE;
							} else if (level == 0x02) {
								electricity = DeviceElectricity.LOW_BATTERY;
							} else if (level == 0x03) {
								electricity = DeviceElectricity.NORMAL_BATTERY;
							} else if (level == 0x04) {
								electricity = DeviceElectricity.HIGH_BATTERY;
							} else if (level == 0x05) {
								electricity = DeviceElectricity.FULL_BATTERY;
							}
							mReaderDelegate.onGetDeviceElectricity(electricity);
						} else {
							processError(19);
						}
					} else {
						processError(19);
					}
			} else if (mCommandId == PRINT_DATA) {
				
					this.mReaderDelegate.onPrint();
			}else if(mCommandId == PRINT_BITMAP){
				// Each slice's reply sends the next slice or, after the final one, calls
				// onPrintBmp.
				printBmpOnePack();
			}else if(mCommandId == LOAD_X509_CERT){
				this.mReaderDelegate.onLoadX509CrtSucc();
			}else if(mCommandId == GET_RSA_PIN){
				// The PIN result is read from tag FF48.
				BERTLV tlv;
				Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(packet.getData());
				tlv = hashtable.get("FF48");		
				this.mReaderDelegate.onRequestRSAPin(tlv.getValueBytes());
			}else if(mCommandId == QPBOC_START){
				
					// The outcome is in one-byte tag FF71: 0x00 offline approve, 0x01 offline
					// refuse, 0x02 turn online, 0xFD TURN_PAYOFF, 0xFF FAILURE; no data, a wrong
					// length or any other value gives code 19.
					if (packet.getData() == null) {
						processError(19);
					} else {
						Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(packet.getData());
						BERTLV tlv = hashtable.get("FF71");
						if (tlv == null || tlv.getValueBytes() == null || tlv.getValueBytes().length != 1) {
							processError(19);
						} else {
							if (tlv.getValueBytes()[0] == (byte)0x00) {
								this.mReaderDelegate.onPbocStartTrade(QpbocStartTrade.OFFLINE_APPROVE);
							} else if (tlv.getValueBytes()[0] == (byte)0x01) {
								this.mReaderDelegate.onPbocStartTrade(QpbocStartTrade.OFFLINE_REFUSE);
							} else if (tlv.getValueBytes()[0] == (byte)0x02) {
								this.mReaderDelegate.onPbocStartTrade(QpbocStartTrade.TURN_ONLINE);
							} else if (tlv.getValueBytes()[0] == (byte)0xFD) {
								this.mReaderDelegate.onPbocStartTrade(QpbocStartTrade.TURN_PAYOFF);
							} else if (tlv.getValueBytes()[0] == (byte)0xFF) {
								this.mReaderDelegate.onPbocStartTrade(QpbocStartTrade.FAILURE);
							} else if (tlv.getValueBytes()[0] == (byte)0xFF) {
								processError(20);
							} else {
								processError(19);
							}
						}
					}
			}else if(mCommandId == READ_REVERSAL){
				// Tag FF5E is required; without it the result is code 19.
				processResult_onReadReversal(packet.getData());
				
			}else if(mCommandId == WRITE_REVERSAL){
				this.mReaderDelegate.onWriteReversal();
			}else if(mCommandId == CLEAR_REVERSAL){
				this.mReaderDelegate.onClearReversal();
			}else if(mCommandId == ADD_AID){
				this.mReaderDelegate.onAddAid();
			}else if(mCommandId == CLEAR_AIDS){
				this.mReaderDelegate.onClearAids();
			}else if(mCommandId == DELETE_AID){
				this.mReaderDelegate.onDeleteAid();
			}else if(mCommandId == ADD_PUBLIC_KEY){
				this.mReaderDelegate.onAddPubKey();
			}else if(mCommandId == DELETE_PUBLIC_KEY){
				this.mReaderDelegate.onDeletePubKey();
			}else if(mCommandId == CLEAR_PUBLIC_KEY){
				this.mReaderDelegate.onClearPubKeys();
			}else if(mCommandId == SET_TLV){
				this.mReaderDelegate.onSetTLV();
			}else if(mCommandId == CONFIG_DOL){
				// During a PBOC trade, this reply goes to pbocDelegate, whose onConfigDol advances
				// the chain according to tradeStep.
				if (pbocDelegate != null) {
					this.pbocDelegate.onConfigDol();
				} else {
					this.mReaderDelegate.onConfigDol();
				}
				
			}else if(mCommandId == GET_DOL_DATA){
				this.mReaderDelegate.onGetDolData(packet.getData());
			}else if(mCommandId == EMV_START){
				// FF71 must be one byte. 0xA0 with no other tag gives SELECT_COMPLETE, and 0xA0
				// with further tags gives SELECT_MANUAL; in both cases aids is left null. 0xFE
				// gives IC_CARD_FALLBACK, 0xFF code 20, any other value code 19.
				MPosSelectApplicationResult result = new MPosSelectApplicationResult();
				
					if(packet.getData() == null){
						processError(19);
					}else{
						Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(packet.getData());
						BERTLV tlv = hashtable.get("FF71");
						if (tlv == null || tlv.getValueBytes() == null || tlv.getValueBytes().length != 1) {
							processError(19);
						} else {
							if (tlv.getValueBytes()[0] == (byte) 0xA0) {
								// Counts every parsed tag, FF71 included: a reply holding only
								// FF71 has one key and is a complete selection.
								if(hashtable.keySet().size() ==1){
									result.setResult(SelectApplication.SELECT_COMPLETE);
									result.setAids(null);
									if (pbocDelegate != null) {
										this.pbocDelegate.onStartEmvTrade(result);
									} else {
										this.mReaderDelegate.onStartEmvTrade(result);
									}
								}else{
									result.setResult(SelectApplication.SELECT_MANUAL);
									result.setAids(null);
									if (pbocDelegate != null) {
										this.pbocDelegate.onStartEmvTrade(result);
									} else {
										this.mReaderDelegate.onStartEmvTrade(result);
									}
								}
							} else if (tlv.getValueBytes()[0] == (byte) 0xFe) {
								result.setResult(SelectApplication.IC_CARD_FALLBACK);
								result.setAids(null);
								if (pbocDelegate != null) {
									this.pbocDelegate.onStartEmvTrade(result);
								} else {
									this.mReaderDelegate.onStartEmvTrade(result);
								}
							}else if (tlv.getValueBytes()[0] == (byte) 0xFF) {
								processError(20);
							} else {
								processError(19);
							}
						}
					}
			}else if(mCommandId == EMV_FINAL_SELECT_APPLICATION){
				MPosSelectApplicationResult result = new MPosSelectApplicationResult();
				
					if(packet.getData() == null){
						processError(19);
					}else{
						Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(packet.getData());
						BERTLV tlv = hashtable.get("FF71");
						if (tlv == null || tlv.getValueBytes() == null || tlv.getValueBytes().length != 1) {
							processError(19);
						} else {
							if (tlv.getValueBytes()[0] == (byte) 0xA0) {
								if(hashtable.keySet().size() ==1){
									result.setResult(SelectApplication.SELECT_COMPLETE);
									result.setAids(null);
									this.mReaderDelegate.onStartEmvTrade(result);
								}else{
									result.setResult(SelectApplication.SELECT_MANUAL);
									result.setAids(null);
									this.mReaderDelegate.onStartEmvTrade(result);
								}
							} else if (tlv.getValueBytes()[0] == (byte) 0xFe) {
								result.setResult(SelectApplication.IC_CARD_FALLBACK);
								result.setAids(null);
								this.mReaderDelegate.onStartEmvTrade(result);
							}else if (tlv.getValueBytes()[0] == (byte) 0xFF) {
								processError(20);
							} else {
								processError(19);
							}
						}
					}
			}else if(mCommandId == EMV_PROCESS){
				MPosEMVProcessResult result = new MPosEMVProcessResult();
				
					
					if(packet.getData() == null){
						processError(19);
					}else{
						Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(packet.getData());
						BERTLV tlv = hashtable.get("FF71");
						if (tlv == null || tlv.getValueBytes() == null || tlv.getValueBytes().length != 1) {
							processError(19);
						} else {
							// 0xA0 means processing finished: the verification method, card fields
							// and PAN are read. 0xFE reports IC_FALL_BACK with no other fields,
							// 0xFF is code 20 and any other value code 19.
							if (tlv.getValueBytes()[0] == (byte) 0xA0) {
								if (packet.getData() != null) {
									BERTLV cvmTlv;
									cvmTlv = hashtable.get("FF6C");						
									CardHolderAuthentication cardHolderAuth = null;
									// FF6C must be one byte. 0x01 means online PIN, 0x02 offline
									// PIN, 0x05 credential check. Any other value, or none, is
									// reported as code 19 and no process result follows.
									if (cvmTlv != null && cvmTlv.getValueBytes() != null && cvmTlv.getValueBytes().length == 1) {
										if (cvmTlv.getValueBytes()[0] == (byte) 0x01) {
											cardHolderAuth = CardHolderAuthentication.ONLINE_PIN_AUTH;
										} else if (cvmTlv.getValueBytes()[0] == (byte) 0x02) {
											cardHolderAuth = CardHolderAuthentication.OFFLINE_PIN_AUTH;

										} else if (cvmTlv.getValueBytes()[0] == (byte) 0x05) {
											cardHolderAuth = CardHolderAuthentication.CREDENTIAL_AUTH;

										} else {
											processError(19);
											return;
										}
									} else {
										processError(19);
										return;
									}

									// The PAN in FF03 is required, while tags 57, 5F20, 5F24 and
									// 5F34 are optional; each is read as GBK text, and a decoding
									// failure leaves that field unset.
									BERTLV panTlv;
									panTlv = hashtable.get("FF03");
									BERTLV fieldTlv;
									fieldTlv = hashtable.get("57");
									if(fieldTlv != null && fieldTlv.getValueBytes() != null ){
										try {
										result.setTrack2(new String (fieldTlv.getValueBytes(),"gbk"));
										} catch (Exception e) {

										}
									}
									fieldTlv = hashtable.get("5F20");
									if(fieldTlv != null && fieldTlv.getValueBytes() != null ){
										try {
										result.setCardHolderName(new String (fieldTlv.getValueBytes(),"gbk"));
										} catch (Exception e) {

										}
									}
									fieldTlv = hashtable.get("5F24");
									if(fieldTlv != null && fieldTlv.getValueBytes() != null ){
										try {
										result.setExpireData(new String (fieldTlv.getValueBytes(),"gbk"));
										} catch (Exception e) {

										}
									}
									fieldTlv = hashtable.get("5F34");
									if(fieldTlv != null && fieldTlv.getValueBytes() != null ){
										try {
										result.setPanSerial(new String (fieldTlv.getValueBytes(),"gbk"));
										} catch (Exception e) {

										}
									}

									// The optional fields are already set on result at this point,
									// but without FF03 the result is not delivered.
									if (panTlv == null) {
										processError(19);
										return;
									}

									String pan = null;
									
									try {
										pan = new String(panTlv.getValueBytes(), "US-ASCII");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
										processError(19);
									}
									result.setAuthentication(cardHolderAuth);
									result.setPan(pan);
									if (pbocDelegate != null) {
										this.pbocDelegate.onEMVProcess(result);
									} else {
										this.mReaderDelegate.onEMVProcess(result);
									}
								} else {
									processError(19);
								}
							} else if (tlv.getValueBytes()[0] == (byte) 0xFe) {
								result.setAuthentication(CardHolderAuthentication.IC_FALL_BACK);
								if (pbocDelegate != null) {
									this.pbocDelegate.onEMVProcess(result);
								} else {
									this.mReaderDelegate.onEMVProcess(result);
								}
							}else if (tlv.getValueBytes()[0] == (byte) 0xFF) {
								processError(20);
							} else {
								processError(19);
							}
						}
					}
			}else if(mCommandId == EMV_CONTINUE_PROCESS){
				MPosEMVContinueTradeResult result = new MPosEMVContinueTradeResult();
				
					if(packet.getData() == null){
						processError(19);
					}else{
						Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(packet.getData());
						BERTLV tlv = hashtable.get("FF71");
						if (tlv == null || tlv.getValueBytes() == null || tlv.getValueBytes().length != 1) {
							processError(19);
						} else {
							// 0x00 APPROVE and 0x02 ONLINE_REQUEST need tag FF56 with at least one
							// byte. Its first byte is dropped and the rest becomes the DOL: a
							// 5-byte value gives a 4-byte dol from bytes 1 to 4, and a 1-byte
							// value an empty one. 0x01 DENIAL carries no DOL; 0xA0 and unknown
							// values give code 19, 0xFF code 20.
							if (tlv.getValueBytes()[0] == (byte) 0x00) {
								EMVContinueTradeOption option = EMVContinueTradeOption.APPROVE;
								BERTLV dolTlv = hashtable.get("FF56");
								if (dolTlv == null || dolTlv.getValueBytes() == null || dolTlv.getValueBytes().length < 1) {
									processError(19);	
								} else {
									byte[] dol = new byte[dolTlv.getValueBytes().length - 1];
									System.arraycopy(dolTlv.getValueBytes(), 1, dol, 0, dolTlv.getValueBytes().length - 1);
									result.setOption(option);
									result.setDol(dol);
									if (pbocDelegate != null) {
										this.pbocDelegate.onEMVContinueTrade(result);
									} else {
										this.mReaderDelegate.onEMVContinueTrade(result);
									}
								}
							} else if (tlv.getValueBytes()[0] == (byte)0x01) {
								result.setOption(EMVContinueTradeOption.DENIAL);
								if (pbocDelegate != null) {
									this.pbocDelegate.onEMVContinueTrade(result);
								} else {
									this.mReaderDelegate.onEMVContinueTrade(result);
								}
							} else if (tlv.getValueBytes()[0] == (byte)0x02) {
								EMVContinueTradeOption option = EMVContinueTradeOption.ONLINE_REQUEST;
								BERTLV dolTlv = hashtable.get("FF56");
								if (dolTlv == null || dolTlv.getValueBytes() == null || dolTlv.getValueBytes().length < 1) {
									processError(19);	
								} else {
									byte[] dol = new byte[dolTlv.getValueBytes().length - 1];
									System.arraycopy(dolTlv.getValueBytes(), 1, dol, 0, dolTlv.getValueBytes().length - 1);
									result.setOption(option);
									result.setDol(dol);
									if (pbocDelegate != null) {
										this.pbocDelegate.onEMVContinueTrade(result);
									} else {
										this.mReaderDelegate.onEMVContinueTrade(result);
									}
								}
							} else if (tlv.getValueBytes()[0] == (byte)0xA0) {
								processError(19);	
							} else if(tlv.getValueBytes()[0] == (byte)0xFF) {
								processError(20);	
							} else {
								processError(19);
							}
						}
					}
			}else if(mCommandId == EMV_COMPLETE){
				MPosEMVCompleteResult result = new MPosEMVCompleteResult();
				
					if(packet.getData() == null){
						processError(19);
					}else{
						Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(packet.getData());
						BERTLV tlv = hashtable.get("FF71");
						if (tlv == null || tlv.getValueBytes() == null || tlv.getValueBytes().length != 1) {
							processError(19);
						} else {
							// 0x00 and 0x01 need FF56 and drop its first byte, as in the continue
							// step. Any other FF71 value, 0xFF included, becomes IC_TRADE_FAILED
							// with no DOL rather than an error callback.
							if (tlv.getValueBytes()[0] == 0x00) {
								AC ac = AC.AC_APPROVE;
								BERTLV dolTlv = hashtable.get("FF56");
								if (dolTlv == null || dolTlv.getValueBytes() == null || dolTlv.getValueBytes().length < 1) {
									processError(19);	
								} else {
									byte[] dol = new byte[dolTlv.getValueBytes().length - 1];
									System.arraycopy(dolTlv.getValueBytes(), 1, dol, 0, dolTlv.getValueBytes().length - 1);
									result.setAc(ac);
									result.setResponDOL(dol);
									if (pbocDelegate != null) {
										this.pbocDelegate.onEMVComplete(result);
									} else {
										this.mReaderDelegate.onEMVComplete(result);
									}
								}
							} else if (tlv.getValueBytes()[0] == 0x01) {
								AC ac = AC.AC_DENIAL;
								BERTLV dolTlv = hashtable.get("FF56");
								if (dolTlv == null || dolTlv.getValueBytes() == null || dolTlv.getValueBytes().length < 1) {
									processError(19);	
								} else {
									byte[] dol = new byte[dolTlv.getValueBytes().length - 1];
									System.arraycopy(dolTlv.getValueBytes(), 1, dol, 0, dolTlv.getValueBytes().length - 1);
									result.setAc(ac);
									result.setResponDOL(dol);
									if (pbocDelegate != null) {
										this.pbocDelegate.onEMVComplete(result);
									} else {
										this.mReaderDelegate.onEMVComplete(result);
									}
								}
							} else {
								result.setAc(AC.IC_TRADE_FAILED);
								if (pbocDelegate!=null){
									this.pbocDelegate.onEMVComplete(result);
								}else{
									this.mReaderDelegate.onEMVComplete(result);
								}
							}
						}
					}
			}else if(mCommandId == EMV_STOP){
				
					if (pbocDelegate != null) {
						this.pbocDelegate.onEMVStop();
					} else {
						this.mReaderDelegate.onEMVStop();
					}
			}else if(mCommandId == READ_QPBOC_OFFLINEFLOW){
				
					// Tags FF74, FF03, 9F02 and 5F34 must all be present. FF74 is parsed again as
					// TLV, and its tags 9A and 9F21 give the post date and time as hex text.
					if (packet.getData() == null) {
						processError(19);
					} else {
						Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(packet.getData());
						if (hashtable == null) {
							processError(19);
						} else {
							BERTLV flowTlv = hashtable.get("FF74");
							BERTLV panTlv = hashtable.get("FF03");
							BERTLV amountTlv = hashtable.get("9F02");
							BERTLV panSerialTlv = hashtable.get("5F34");
							
							MPosQpbocReadFlowResult result = new MPosQpbocReadFlowResult();
							if (flowTlv == null || panTlv == null || amountTlv == null || panSerialTlv == null) {
								processError(19);
							} else {
								if (flowTlv.getTagBytes() != null ) {
									result.setFlowData(flowTlv.getValueBytes());
									Hashtable<String, BERTLV> flowTable = TlvUtils.parseTLV(flowTlv.getValueBytes());
									String postDate = ByteUtils.byte2hex(flowTable.get("9A").getValueBytes());
									String postTime = ByteUtils.byte2hex(flowTable.get("9F21").getValueBytes());
									result.setPostDate(postDate);
									result.setPostTime(postTime);
								}
								if (panTlv.getTagBytes() != null) {
									// The PAN and PAN serial are decoded with the platform default
									// charset, while the amount is rendered as hex digits.
									result.setPan(new String(panTlv.getValueBytes()));
								}
								if (amountTlv.getValueBytes() != null) {
									result.setAmount(ByteUtils.byte2hex(amountTlv.getValueBytes()));
								}
								if (panSerialTlv.getValueBytes() != null) {
									result.setPanSerial(new String(panSerialTlv.getValueBytes()));
								}
								
								this.mReaderDelegate.onReadOfflineFlow(result);
							}
						}	
					}
			}else if(mCommandId == DELETE_QPBOC_OFFLINEFLOW){
				this.mReaderDelegate.onDeleteOfflineFlow();
			}else if(mCommandId == DELETE_ALLQPBOC_OFFLINEFLOW){
				this.mReaderDelegate.onDeleteAllOfflineFlow();
			}else if(mCommandId == COUNT_QPBOC_OFFLINEFLOW){
				
					if (packet.getData() == null) {
						processError(19);
					} else {
						// The FF77 value is turned into hex digits, which are then parsed as a
						// decimal number: value bytes 0x01 0x25 give "0125" and a count of 125.
						Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(packet.getData());
						if (hashtable != null && hashtable.get("FF77") != null) {
							String numString = ByteUtils.byte2hex(hashtable.get("FF77").getValueBytes());
							this.mReaderDelegate.onGetOfflineFlowNum(Integer.parseInt(numString));
						} else {
							processError(19);
						}	
					}
			}else if(mCommandId == LOAD_TRACK_KEY){
				this.mReaderDelegate.onLoadTrackKeySucc();
			}else if(mCommandId == LOAD_PIN_KEY){
				this.mReaderDelegate.onLoadPinKeySucc();
			}else if(mCommandId == LOAD_MAC_KEY){
				this.mReaderDelegate.onLoadMacKeySucc();
			}else if(mCommandId == LOAD_MASTERTKEY){
				this.mReaderDelegate.onLoadMasterKeySucc();
			}else if(mCommandId == LOAD_TRANSFERKEY){
				
					// Both FF79 and FF75 must be present; either missing, or no data, gives code
					// 19.
					if (packet.getData() != null) {
						Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(packet.getData());
						BERTLV tlvTMK = hashtable.get("FF79");
						BERTLV tlvKCV = hashtable.get("FF75");
						if(tlvTMK != null && tlvKCV != null){
							this.mReaderDelegate.onLoadTransferKeySucc(tlvTMK.getValueBytes(),tlvKCV.getValueBytes());
						}else{
							processError(19);
						}
					} else {
						processError(19);
					}
			}else if(mCommandId == LOAD_SESSION_KEY){
				this.mReaderDelegate.onLoadSessionKeySucc();
			}else if(mCommandId == CAL_MAC){
				
					
					// The MAC is in tag FF0E; no data or a missing tag gives code 19.
					if (packet.getData() != null) {
						Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(packet.getData());
						BERTLV tlv = hashtable.get("FF0E");
						if (tlv != null ) {
							this.mReaderDelegate.onCalcMac(tlv.getValueBytes());
						}else{
							processError(19);
						}
					}else{
						processError(19);
					}
			}else if(mCommandId == INPUT_PIN){		
					
					// The PIN data is in tag FF07. During a PBOC trade it goes to pbocDelegate,
					// whose onInputPin continues the chain.
					if (packet.getData() != null) {
						Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(packet.getData());
						BERTLV tlv = hashtable.get("FF07");
						if (tlv != null ) {
							if (pbocDelegate != null) {
								this.pbocDelegate.onInputPin(tlv.getValueBytes());
							} else {
								this.mReaderDelegate.onInputPin(tlv.getValueBytes());
							}
						}else{
							processError(19);
						}
					}else{
						processError(19);
					}
			}else if(mCommandId == GET_TRACKDATA_CIPHER){
				processResult_onGetTrackCipher(packet.getData());
			}else if(mCommandId == GET_TRACKDATA_PLAIN){
				processResult_onGetTrackPlain(packet.getData());
			}else if(mCommandId == GET_PAN_CIPHER){
				processResult_onGetPANCipher(packet.getData());
			}else if(mCommandId == GET_PAN_PLAIN){
				processResult_onGetPanPlain(packet.getData());
			}else if(mCommandId == GET_TRACKDATA_PLAIN){
				processResult_onGetTrackPlain(packet.getData());				
			}else if(mCommandId == QUERRY_KEY_INFO){
				
					
					// The first data byte is checked: 0xFF gives NO_MASTERKEY, any other byte
					// gives HAS_MATERKEY together with that byte, and empty data gives code 19.
					if(packet.getData().length > 0){
						if((byte) 0xFF != packet.getData()[0]){
							this.mReaderDelegate.onQuerryKeyInfo(QuerryMasterKeyResult.HAS_MATERKEY, packet.getData()[0]);
						}else{
							this.mReaderDelegate.onQuerryKeyInfo(QuerryMasterKeyResult.NO_MASTERKEY, null);
						}
					}else{
						processError(19);
					}
			}else if(mCommandId == SET_STANDBY_DISPLAY){
				this.mReaderDelegate.onDisplayLinesForStandby();
			}else if(mCommandId == ACQUIRE_TERMINAL_AUTHENTICATION_DATA){
				// Authentication data is handed on raw; this class parses none of it.
				this.mReaderDelegate.onAcquireTerminalAuthenticationData(packet.getData());
			}else if(mCommandId == DISPATCH_SERVER_AUTHENTICATION_DATA){
				this.mReaderDelegate.onDispatchServerAuthenticationData();
			}else if(mCommandId == ACQUIRE_KEY_LOAD_REQUEST_DATA){
				this.mReaderDelegate.onAcquireKeyLoadRequestData(packet.getData());
			}else if(mCommandId == UPDATE_MASTERKEY){
				this.mReaderDelegate.onUpdateMasterKey();
			}else if(mCommandId == ENTERFIRMWAREUPDATEMODE ){
				this.mReaderDelegate.onEnterFirmwareUpdateMode();
			}
		}else {
			// The status word itself becomes the error code: SW1 0x6A with SW2 0x82 reports 0x6A *
			// 256 + 0x82 = 27266.
			processError(sw);
		}
	}
	@Override
	protected void processResultOnReceive(byte[] data) {
		if (data.length < 2) {
			processError(19);
		} else {
			
				BasicResponsePacket packet = this.mInstructionPacker.parseResponse(data);
				if (packet == null) {
					processError(19);
				}else {
					processRespPacket(packet);
				}
			
		}
	}
	
	/**
	 * Every error report goes through here. It goes to pbocDelegate while a PBOC trade runs, where
	 * onError forwards it and ends the trade, and otherwise to mReaderDelegate; the message is
	 * looked up from the code.
	 */
	private void processError(int sw) {
		if (pbocDelegate != null) {
			this.pbocDelegate.onError(sw, MPosResultCode.getDescription(sw));
		} else {
			this.mReaderDelegate.onError(sw, MPosResultCode.getDescription(sw));
		}
	}
	
	@Override
	protected void processResultOnError(int swCode,String errorMeg) {
		processError(swCode);
	}
	@Override
	protected void processResultOnProgress(byte[] progressInfo) {
	}
	
	@Override
	protected void processResultOnSendOK() {
		Log.d(DEBUG_TAG, "Send ok");
	}
	@Override
	protected void processResultOnTimeout() {
		processError(3);
	}
	
	/**
	 * Tag FF2F is required; its value builds the MPosCapability, and without it the result is code
	 * 19.
	 */
	private void processResult_onGetDeviceCapability(byte[] respData) {
		BERTLV tlv;
		Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(respData);
		tlv = hashtable.get("FF2F");
		if (tlv == null) {
			processError(19);
		} else {
			MPosCapability capability = new MPosCapability(tlv.getValueBytes());
			this.mReaderDelegate.onGetDeviceCapability(capability);
		}
	}
	
	private void processResult_onReadReversal(byte[] respData) {
		BERTLV tlv;
		Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(respData);
		tlv = hashtable.get("FF5E");
		if (tlv == null) {
			processError(19);
		} else {
			this.mReaderDelegate.onReadReversal(tlv.getValueBytes());
		}
	}

	/**
	 * Each known tag fills one field and absent tags leave defaults. Serial and version texts are
	 * US-ASCII, the EMV and public-key versions stay raw bytes, and DF01, DF02, FF1C and FF2F are
	 * used only when one byte long.
	 */
	private MPosDeviceInfo processResult_onGetDeviceInfo(byte[] respData) {
		MPosDeviceInfo deviceInfo = new MPosDeviceInfo();
		Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(respData);
		BERTLV tlv;
		tlv = hashtable.get("FF21");
		if (tlv != null) {
			try {
				deviceInfo.deviceSN = new String(tlv.getValueBytes(), "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		tlv = hashtable.get("FF22");
		if (tlv != null) {
			try {
				deviceInfo.pinpadSN = new String(tlv.getValueBytes(), "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		tlv = hashtable.get("FF26");
		if (tlv != null) {
			try {
				deviceInfo.userSoftVer = new String(tlv.getValueBytes(), "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		tlv = hashtable.get("FF27");
		if (tlv != null) {
			try {
				deviceInfo.ctrlSoftVer = new String(tlv.getValueBytes(), "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		tlv = hashtable.get("FF28");
		if (tlv != null) {
			try {
				deviceInfo.bootSoftVer = new String(tlv.getValueBytes(), "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		tlv = hashtable.get("FF2A");
		if (tlv != null) {
			try {
				deviceInfo.filesysSoftVer = new String(tlv.getValueBytes(), "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		tlv = hashtable.get("FF29");
		if(tlv != null){
			try {
				deviceInfo.hardwareVer = new String(tlv.getValueBytes(), "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		tlv = hashtable.get("FF1E");
		if(tlv != null){
			try {
				deviceInfo.hardwareSN = new String(tlv.getValueBytes(), "US-ASCII");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		tlv = hashtable.get("FF69");
		if(tlv != null){
			deviceInfo.emvParamVersion = tlv.getValueBytes();
		}
		
		tlv = hashtable.get("FF6A");
		if(tlv != null){
			deviceInfo.publicKeyVersion = tlv.getValueBytes();
		}
		
		tlv = hashtable.get("DF01");
		if(tlv != null && tlv.getValueBytes() != null && tlv.getValueBytes().length == 1){
			deviceInfo.companyCode = tlv.getValueBytes()[0];
		}

		tlv = hashtable.get("DF02");
		if(tlv != null && tlv.getValueBytes() != null && tlv.getValueBytes().length == 1){
			deviceInfo.firmwareBranch = tlv.getValueBytes()[0];
		}
		
		tlv = hashtable.get("FF1C");
		if(tlv != null && tlv.getValueBytes() != null && tlv.getValueBytes().length == 1){
			deviceInfo.manufacturerCode = tlv.getValueBytes()[0];
		}
		
		tlv = hashtable.get("FF2F");
		if(tlv != null && tlv.getValueBytes() != null && tlv.getValueBytes().length == 1){
			deviceInfo.isSupportOfflineTrade = false;
			// Only bit 0x04 counts: an FF2F value of 0x06 gives 0x06 & 0x04 = 0x04, so true; 0x03
			// gives 0, so false.
			if((tlv.getValueBytes()[0] & 0x04) == 0x04) {
				deviceInfo.isSupportOfflineTrade = true;
			}
		}
		
		return deviceInfo;

	}
	
	private CardType processResult_onWaitingCard(byte[] data) {
		if (data == null || data.length < 1) {
			
		}
		if (data[0] == 0x00) {
			return CardType.IC_CARD;
		} else if(data[0] == (byte)0xFF) {
			return CardType.MAGNETIC_CARD;
		}
		return null;
	}
	
	private DeviceElectricity processResult_onGetDeviceElectricity(byte[] data) {
		if (data == null || data.length < 1) {
		}

		if (data[0] == 0x00) {
			return DeviceElectricity.BAD_BATTERY;
		} else if (data[1] == 0x01){
			return DeviceElectricity.NEED_CHARGE;
		} else if (data[2] == 0x02) {
			return DeviceElectricity.LOW_BATTERY;
		} else if (data[3] == 0x03) {
			return DeviceElectricity.NORMAL_BATTERY;
		} else if (data[4] == 0x04) {
			return DeviceElectricity.HIGH_BATTERY;
		} else if (data[5] == 0x05) {
			return DeviceElectricity.FULL_BATTERY;
		}
		return null;
	}
	
	
	/**
	 * Tracks 1 to 3 come from tags FF0B, FF0C and FF0D. All three must be present, or the result
	 * is code 19 with no track callback.
	 */
	private void processResult_onGetTrackPlain(byte[] respData) {
		Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(respData);
		BERTLV track1Tlv;
		BERTLV track2Tlv;
		BERTLV track3Tlv;
		
		try {
			track1Tlv = hashtable.get("FF0B");
			
			if (track1Tlv == null) {
				processError(19);
				return;
			}
			
			String track1 = new String(track1Tlv.getValueBytes(), "US-ASCII");
			track2Tlv = hashtable.get("FF0C");
			if (track2Tlv == null) {
				processError(19);
				return;
			}
			String track2 = new String(track2Tlv.getValueBytes(), "US-ASCII");

			track3Tlv = hashtable.get("FF0D");
			if (track3Tlv == null) {
				processError(19);
				return;
			}
			String track3 = new String(track3Tlv.getValueBytes(), "US-ASCII");
			this.mReaderDelegate.onGetTrackDataPlain(track1, track2, track3);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			processError(19);
		}
	}
	
	/**
	 * Each track is optional: a missing tag leaves that track null while the others are still
	 * reported. Present values become hex strings.
	 */
	private void processResult_onGetTrackCipher(byte[] respData) {
		Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(respData);
		BERTLV track1Tlv;
		BERTLV track2Tlv;
		BERTLV track3Tlv;
		String track1 = null;
		String track2 = null;
		String track3 = null;
		
		try {
			track1Tlv = hashtable.get("FF23");
			if (track1Tlv != null) {
				track1 = StringUtil.bytesToHexString(track1Tlv.getValueBytes(), track1Tlv.getValueBytes().length);
			}
			
			track2Tlv = hashtable.get("FF24");
			if (track2Tlv != null) {
				track2 = StringUtil.bytesToHexString(track2Tlv.getValueBytes(), track2Tlv.getValueBytes().length);
			}
			
			track3Tlv = hashtable.get("FF25");
			if (track3Tlv != null) {
				track3 = StringUtil.bytesToHexString(track3Tlv.getValueBytes(), track3Tlv.getValueBytes().length);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			processError(19);
			return;
		}
		this.mReaderDelegate.onGetTrackDataCipher(track1, track2, track3);
	}
	
	/**
	 * Tag FF0F is required, and its value is passed on as a hex string.
	 */
	private void processResult_onGetPANCipher(byte[] respData) {
		Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(respData);
		BERTLV panTlv;
		
		panTlv = hashtable.get("FF0F");
		if (panTlv == null) {
			processError(19);
			return;
		}
		
		String panData = StringUtil.bytesToHexString(panTlv.getValueBytes(), panTlv.getValueBytes().length);
		this.mReaderDelegate.onGetPANCipher(panData);
	}
	
	/**
	 * Tag FF03 is required, and its value is decoded as US-ASCII.
	 */
	private void processResult_onGetPanPlain(byte[] respData) {
		Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(respData);
		BERTLV tlv;
		try {
			tlv = hashtable.get("FF03");
			if (tlv == null) {
				processError(19);
				return;
			}
			
			String pan = new String(tlv.getValueBytes(), "US-ASCII");
			this.mReaderDelegate.onGetPAN(pan);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			processError(19);
		}
	}
	
	/**
	 * Begins the chained PBOC trade: makes this object the pbocDelegate, copies param into
	 * emvStartPatamter and configures the online DOL. From there each reply drives the next call:
	 * CONFIG_DOL to startEMVTrade, EMV_START to EMVProcess, EMV_PROCESS to inputPin, INPUT_PIN to
	 * EMVContinueTrade, and EMV_CONTINUE_PROCESS to onPBOCStartSuccess for the application.
	 */
	public void startPBOC(StartPBOCParam param) {
		setPbocTradeDelegate(this);
		emvStartPatamter.setAuthorizedAmount(param.getAuthorizedAmount());
		emvStartPatamter.setDate(param.getDate());
		emvStartPatamter.setForbidContactCard(param.isForbidContactCard());
		emvStartPatamter.setForbidContactlessCard(param.isForbidContactlessCard());
		emvStartPatamter.setForbidMagicCard(param.isForbidMagicCard());
		if(param.getForceOnline() != null){
			emvStartPatamter.setForceOnline(param.getForceOnline());
		}
		emvStartPatamter.setOtherAmount(param.getOtherAmount());
		emvStartPatamter.setTime(param.getTime());
		emvStartPatamter.setTransactionType(param.getTransactionType());
		// Twenty tags for the online DOL; onlineDataProcess repeats them and adds four more for
		// the response DOL.
		List<String> tagList = new ArrayList<>();
		tagList.add("9F26");
		tagList.add("9F27");
		tagList.add("9F10");
		tagList.add("9F37");
		tagList.add("9F36");
		tagList.add("95");
		tagList.add("9A");
		tagList.add("9C");
		tagList.add("9F02");
		tagList.add("5F2A");
		tagList.add("82");
		tagList.add("9F1A");
		tagList.add("9F03");
		tagList.add("9F33");
		tagList.add("9F34");			
		tagList.add("9F35");			
		tagList.add("9F1E");			
		tagList.add("84");			
		tagList.add("9F09");	
		tagList.add("9F41");	
		// Set before configDOL so that onConfigDol, run by the reply, already sees step 1.
		tradeStep = 1;
		configDOL(DOLType.ONLINE_DOL,tagList);
	
	}

	
	
	
	@Override
	public void onConfigDol() {
		// tradeStep selects the next step after a DOL is configured. 1 (set by startPBOC) starts
		// the EMV trade. 2 (set by onlineDataProcess) builds the issuer reply and completes the
		// trade. 0 does nothing.
		if (tradeStep == 1) {
			startEMVTrade(emvStartPatamter);
		} else if (tradeStep == 2) {
			// finalOnlineData holds the host reply passed to onlineDataProcess; its online data is
			// parsed here as TLV.
			Hashtable<String, BERTLV> hashtable = TlvUtils.parseTLV(finalOnlineData.getOnlineData());

			BERTLV issuerTlv = hashtable.get("91");
			// Tag 91 must hold at least two bytes. Its last two bytes are used as the
			// authorisation response code. Example: for a 10-byte value, bytes 8 and 9 become the
			// code. Without a usable tag 91, the code supplied by the caller is used instead, and no
			// issuer authentication data is sent.
			if (issuerTlv != null && issuerTlv.getValueBytes() != null && issuerTlv.getValueBytes().length >= 2) {
				byte[] issuerAuthData = issuerTlv.getValueBytes();
				mpocOnlineData.setIssuerAuthentication(issuerAuthData);
				byte[] authCode = new byte[2];
				System.arraycopy(issuerAuthData, issuerAuthData.length-2, authCode, 0, 2);
				mpocOnlineData.setAuthorizationRespCode(authCode);
			} else {
				mpocOnlineData.setIssuerAuthentication(null);
				mpocOnlineData.setAuthorizationRespCode(finalOnlineData.getAuthRespCode());
			}
			
			// mpocOnlineData is a single reused object, so each script is set from this reply, or
			// cleared when the reply lacks the tag, and none of an earlier trade is sent.
			BERTLV script71 = hashtable.get("71");
			mpocOnlineData.setScript71(script71 != null ? script71.getValueBytes() : null);

			BERTLV script72 = hashtable.get("72");
			mpocOnlineData.setScript72(script72 != null ? script72.getValueBytes() : null);

			// The EMV_COMPLETE reply reaches onEMVComplete, which ends the trade.
			EMVComplete(mpocOnlineData);
		}
		
	}

	@Override
	public void onStartEmvTrade(MPosSelectApplicationResult mPosSelectApplicationResult) {
		// Every selection result, SELECT_MANUAL and IC_CARD_FALLBACK included, continues with
		// EMVProcess; the result is not inspected.
		EMVProcess(null);
	}
	
	/**
	 * PIN data from the latest onInputPin, carried into StartPBOCResult by onEMVContinueTrade.
	 */
	byte[] pwdData = null;
	
	@Override
	public void onEMVProcess(MPosEMVProcessResult mPosEMVProcessResult) {
		// Shows the process result to the application first, then asks the device for PIN entry,
		// passing the authorised amount converted from hex text to bytes and the card PAN.
		this.mReaderDelegate.onEMVProcess(mPosEMVProcessResult);
		MPosInputPinDataIn mPosInputPinDataIn = MposLibUtils.createMPosInputPinDataIn((byte)0x01, (byte)0x00, (byte)60, StringUtil.hexStringToBytes(emvStartPatamter.getAuthorizedAmount()), mPosEMVProcessResult.getPan());
		inputPin(mPosInputPinDataIn);
	}
	
	@Override
	public void onInputPin(byte[] pwdData) {		
		this.pwdData = pwdData;
		MPosCardHolderValidResult mPosCardHolderValidResult = new MPosCardHolderValidResult();
		mPosCardHolderValidResult.setStep(CardHolderValidationStep.COMPLETE);
		mPosCardHolderValidResult.setWay(CardHolderAuthentication.ONLINE_PIN_AUTH);
		EMVContinueTrade(mPosCardHolderValidResult);
	}
	
	@Override
	public void onEMVContinueTrade(MPosEMVContinueTradeResult mPosEMVContinueTradeResult ) {
		// A trade the card denies has no data to go online with: it ends as an IC trade failure.
		if (mPosEMVContinueTradeResult.getOption() == EMVContinueTradeOption.DENIAL) {
			onError(20, MPosResultCode.getDescription(20));
			return;
		}
		// APPROVE and ONLINE_REQUEST both end the first half of the trade here: the application
		// gets the PIN data and the device's DOL bytes. pbocDelegate stays this object, so
		// onlineDataProcess can resume the chain.
		StartPBOCResult result = new StartPBOCResult();
		result.setPwdData(pwdData);
		result.setICCardData(mPosEMVContinueTradeResult.getDol());
			this.mReaderDelegate.onPBOCStartSuccess(result);
		
	}

	
	/**
	 * Passed to EMVComplete in onConfigDol step 2.
	 */
	final MPosPBOCOnlineData mpocOnlineData = new MPosPBOCOnlineData();
	/**
	 * Copy of the caller's auth code and online data, held until the RESPONSE_DOL reply arrives.
	 */
	final PBOCOnlineData finalOnlineData = new PBOCOnlineData();
	/**
	 * Second half of the PBOC trade: stores the host's auth code and TLV online data, sets
	 * tradeStep 2 and configures the response DOL with the twenty online-DOL tags plus 4F, 9B, 50
	 * and 5F34. It relies on pbocDelegate still being this object from startPBOC; if it was
	 * cleared, the CONFIG_DOL reply goes to mReaderDelegate and the chain stops there.
	 */
	public void onlineDataProcess(PBOCOnlineData pbocOnlineData) {
		
		this.finalOnlineData.setAuthRespCode(pbocOnlineData.getAuthRespCode());
		this.finalOnlineData.setOnlineData(pbocOnlineData.getOnlineData());
		List<String> tagList = new ArrayList<>();
		tagList.add("9F26");
		tagList.add("9F27");
		tagList.add("9F10");
		tagList.add("9F37");
		tagList.add("9F36");
		tagList.add("95");
		tagList.add("9A");
		tagList.add("9C");
		tagList.add("9F02");
		tagList.add("5F2A");
		tagList.add("82");
		tagList.add("9F1A");
		tagList.add("9F03");
		tagList.add("9F33");
		tagList.add("9F34");			
		tagList.add("9F35");			
		tagList.add("9F1E");			
		tagList.add("84");			
		tagList.add("9F09");	
		tagList.add("9F41");	
		tagList.add("4F");
		tagList.add("9B");
		tagList.add("50");
		tagList.add("5F34");
		// Set before configDOL so that onConfigDol, run by the reply, already sees step 2.
		tradeStep = 2;
		configDOL(DOLType.RESPONSE_DOL,tagList);

	}
	

	@Override
	public void onEMVComplete(MPosEMVCompleteResult mPosEMVCompleteResult) {
		OnlineDataProcessResult result = new OnlineDataProcessResult();
		result.setICCardData(mPosEMVCompleteResult.getResponDOL());
		if (mPosEMVCompleteResult.getAc().compareTo(AC.AC_DENIAL) == 0) {
			result.setOnlineDataProcessOption(OnlineDataProcessOption.DENIAL);
		} else if(mPosEMVCompleteResult.getAc().compareTo(AC.AC_APPROVE) == 0){
			result.setOnlineDataProcessOption(OnlineDataProcessOption.APPROVE);
		} else {
			result.setOnlineDataProcessOption(OnlineDataProcessOption.IC_TRADE_FAILED);
		}
		// The trade is complete: later replies, to a configDOL or inputPin of the application, go
		// to mReaderDelegate.
		setPbocTradeDelegate(null);
		if(this.mReaderDelegate != null){
			this.mReaderDelegate.onPBOCOnlineDataProcess(result);
		}
	}
	
	public void PBOCStop() {
		// The stop is acknowledged through onEMVStop below, also after a completed trade.
		setPbocTradeDelegate(this);
		EMVStop();
	}

	@Override
	public void onEMVStop() {
		if (this.mReaderDelegate != null) {				
			this.mReaderDelegate.onPBOCStopSuccess();
		}
		setPbocTradeDelegate(null);
	}

	@Override
	public void onError(int errorCode, String message) {
		if (this.mReaderDelegate != null) {				
			this.mReaderDelegate.onError(errorCode, message);
		}
		setPbocTradeDelegate(null);
	}
	

	
	
}
