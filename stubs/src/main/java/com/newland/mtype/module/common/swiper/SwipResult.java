/* Stand-in for the Newland reader SDK's swipe result: the card's tracks as ASCII bytes and its account. */
package com.newland.mtype.module.common.swiper;

import com.newland.mtype.ModuleType;

import java.nio.charset.StandardCharsets;

public class SwipResult {

	public enum SwipResultType {
		SUCCESS
	}

	public static class Account {
		private final String acctNo;

		public Account(String acctNo) {
			this.acctNo = acctNo;
		}

		public String getAcctNo() {
			return acctNo;
		}

		/** The reader's reference to the account for PIN entry: here the PAN itself. */
		public String getAcctHashId() {
			return acctNo;
		}
	}

	private final ModuleType moduleType;
	private final Account account;
	private final String[] tracks;

	public SwipResult(ModuleType moduleType, Account account, String track1, String track2, String track3) {
		this.moduleType = moduleType;
		this.account = account;
		this.tracks = new String[] { track1, track2, track3 };
	}

	private byte[] track(int i) {
		return tracks[i] == null ? null : tracks[i].getBytes(StandardCharsets.US_ASCII);
	}

	public byte[] getFirstTrackData() {
		return track(0);
	}

	public byte[] getSecondTrackData() {
		return track(1);
	}

	public byte[] getThirdTrackData() {
		return track(2);
	}

	/** Track 2 after the separator: YYMM expiry, then the 3-digit service code. */
	private String afterSeparator(int from, int to) {
		int d = tracks[1] == null ? -1 : tracks[1].indexOf('D');
		return d < 0 || tracks[1].length() < d + 1 + to ? null : tracks[1].substring(d + 1 + from, d + 1 + to);
	}

	public String getValidDate() {
		return afterSeparator(0, 4);
	}

	public String getServiceCode() {
		return afterSeparator(4, 7);
	}

	public Account getAccount() {
		return account;
	}

	public ModuleType getModuleType() {
		return moduleType;
	}

	public SwipResultType getRsltType() {
		return SwipResultType.SUCCESS;
	}
}
