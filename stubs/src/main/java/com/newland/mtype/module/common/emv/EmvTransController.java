/*
 * Stand-in for the Newland reader SDK's EMV transaction on the inserted card: it reads the card
 * (the simulated card file's emv.* tags), adds the terminal's data (9F02 amount, 9A date, 9C type,
 * 9F37 unpredictable number), asks the app to go online, then completes with the host's answer.
 */
package com.newland.mtype.module.common.emv;

import com.dalneren.stubs.PosKeys;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class EmvTransController {

	private final Properties card;
	private final EmvControllerListener listener;
	private EmvTransInfo info;

	public EmvTransController(Properties card, EmvControllerListener listener) {
		this.card = card;
		this.listener = listener;
	}

	public void startEmv(BigDecimal amount) {
		try {
			info = new EmvTransInfo(card.getProperty("card.pan"), card.getProperty("card.seq"),
					card.getProperty("card.expiry"));
			for (String key : card.stringPropertyNames()) {
				if (key.startsWith("emv.")) {
					info.tags.append(Integer.parseInt(key.substring(4), 16), PosKeys.hex(card.getProperty(key)));
				}
			}
			byte[] random = new byte[4];
			new SecureRandom().nextBytes(random);
			info.tags.append(0x9F02, PosKeys.hex(String.format("%012d", amount.movePointRight(2).longValue())));
			info.tags.append(0x9A, PosKeys.hex(new SimpleDateFormat("yyMMdd").format(new Date())));
			info.tags.append(0x9C, new byte[1]);
			info.tags.append(0x9F37, random);
			info.tags.append(0x9F27, new byte[] { (byte) 0x80 });
			listener.onRequestOnline(this, info);
		} catch (Exception e) {
			listener.onError(this, e);
		}
	}

	/** Completes the transaction: the card approves (TC) when the host's code is "00" and card.second_ac is not AAC, else declines (AAC). */
	public void secondIssuance(SecondIssuanceRequest request) {
		try {
			boolean approved = "00".equals(request.getAuthorisationResponseCode()) && !"AAC".equals(card.getProperty("card.second_ac"));
			info.tags.append(0x8A, request.getAuthorisationResponseCode().getBytes(StandardCharsets.US_ASCII));
			if (request.getOnlineData() != null) {
				byte[] issuerAuth = com.newland.mtype.tlv.TLVPackage.unpack(request.getOnlineData()).getValue(0x91);
				if (issuerAuth != null) {
					info.tags.append(0x91, issuerAuth);
				}
			}
			info.tags.append(0x9F27, new byte[] { (byte) (approved ? 0x40 : 0x00) });
			listener.onEmvFinished(approved, info);
		} catch (Exception e) {
			listener.onError(this, e);
		}
	}

	public void cancelEmv() {
		info = null;
	}
}
