/*
 * packAddAid sends each field under its own tag, e.g. floorLmt as FLOOR_LIMIT and randomLmt as
 * RANDOM_THRESHOLD; packDeleteAid sends only aid.
 */
package com.landicorp.mpos.reader.model;

/**
 * One application's terminal parameters. Fields left unset stay null and are not sent.
 */
public class MPosAID {
	private byte[] aid;
	private byte[] appVer;
	private byte[] floorLmt;
	/**
	 * These three are boxed so they can stay null until set. The setters take primitives, so once
	 * set a field cannot go back to null.
	 */
	private Byte asi;
	/**
	 * Sent as DEFAULT_DDOL.
	 */
	private byte[] DDOL;
	/**
	 * Sent under RANDOM_THRESHOLD.
	 */
	private byte[] randomLmt;
	/**
	 * RANDOM_PERCENT, and randomPerMax below is RANDOM_PERCENT_MAX.
	 */
	private Byte randomPer;
	private Byte randomPerMax;
	/**
	 * The three terminal action codes go under TAC_DEFAULT, TAC_DENIAL and TAC_ONLINE.
	 */
	private byte[] TACDefault;
	private byte[] TACDenial;
	private byte[] TACOnline;

	public byte[] getAid() {
		return aid;
	}

	public void setAid(byte[] aid) {
		this.aid = aid;
	}

	public byte[] getAppVer() {
		return appVer;
	}

	public void setAppVer(byte[] appVer) {
		this.appVer = appVer;
	}

	public byte[] getFloorLmt() {
		return floorLmt;
	}

	public void setFloorLmt(byte[] floorLmt) {
		this.floorLmt = floorLmt;
	}

	public Byte getAsi() {
		return asi;
	}

	public void setAsi(byte asi) {
		this.asi = asi;
	}

	public byte[] getDDOL() {
		return DDOL;
	}

	public void setDDOL(byte[] dDOL) {
		DDOL = dDOL;
	}

	public byte[] getRandomLmt() {
		return randomLmt;
	}

	public void setRandomLmt(byte[] randomLmt) {
		this.randomLmt = randomLmt;
	}

	public Byte getRandomPer() {
		return randomPer;
	}

	public void setRandomPer(byte randomPer) {
		this.randomPer = randomPer;
	}

	public Byte getRandomPerMax() {
		return randomPerMax;
	}

	public void setRandomPerMax(byte randomPerMax) {
		this.randomPerMax = randomPerMax;
	}

	public byte[] getTACDefault() {
		return TACDefault;
	}

	public void setTACDefault(byte[] tACDefault) {
		TACDefault = tACDefault;
	}

	public byte[] getTACDenial() {
		return TACDenial;
	}

	public void setTACDenial(byte[] tACDenial) {
		TACDenial = tACDenial;
	}

	public byte[] getTACOnline() {
		return TACOnline;
	}

	public void setTACOnline(byte[] tACOnline) {
		TACOnline = tACOnline;
	}
}
