/*
 * Holds sixteen Tlv values, from aid and asi through the tac_ entries, the percentages,
 * default_ddol and cvm, each behind a plain getter and setter that stores the reference as given.
 * Unlike IcPubKeySet, it does not implement Serializable and declares no toString. No method
 * checks, parses or combines the stored Tlv values.
 */
package com.dalneren.sdk.bean.common;

import com.dalneren.sdk.utils.Tlv;

public class PbocParams {
	/**
	 * Every field starts null, and a getter returns null until its setter has been called.
	 */
	private Tlv aid;
	private Tlv asi;
	private Tlv versionNo; 
	/**
	 * The three tac_ values are set independently, and nothing here requires them to be set
	 * together.
	 */
	private Tlv tac_default;
	private Tlv tac_net;
	private Tlv tac_refuse;
	private Tlv device_min;
	private Tlv valve;
	/**
	 * Percentages are kept as Tlv objects, not numbers, so no range check happens in this class.
	 */
	private Tlv max_target_percents;
	private Tlv random_target_percents; 
	private Tlv default_ddol; 
	private Tlv ability_pin; 
	private Tlv ability_cash; 
	private Tlv no_touch_offline_min; 
	private Tlv no_touch_max; 
	private Tlv cvm; 
	
	
	
	/**
	 * Assigns nothing, so a new instance has all sixteen fields null.
	 */
	public PbocParams() {
	}
	
	public Tlv getAid() {
		return aid;
	}
	public void setAid(Tlv aid) {
		this.aid = aid;
	}
	public Tlv getAsi() {
		return asi;
	}
	public void setAsi(Tlv asi) {
		this.asi = asi;
	}
	public Tlv getVersionNo() {
		return versionNo;
	}
	public void setVersionNo(Tlv versionNo) {
		this.versionNo = versionNo;
	}
	public Tlv getTac_default() {
		return tac_default;
	}
	public void setTac_default(Tlv tac_default) {
		this.tac_default = tac_default;
	}
	public Tlv getTac_net() {
		return tac_net;
	}
	public void setTac_net(Tlv tac_net) {
		this.tac_net = tac_net;
	}
	public Tlv getTac_refuse() {
		return tac_refuse;
	}
	public void setTac_refuse(Tlv tac_refuse) {
		this.tac_refuse = tac_refuse;
	}
	public Tlv getDevice_min() {
		return device_min;
	}
	public void setDevice_min(Tlv device_min) {
		this.device_min = device_min;
	}
	public Tlv getValve() {
		return valve;
	}
	public void setValve(Tlv valve) {
		this.valve = valve;
	}
	public Tlv getMax_target_percents() {
		return max_target_percents;
	}
	public void setMax_target_percents(Tlv max_target_percents) {
		this.max_target_percents = max_target_percents;
	}
	public Tlv getRandom_target_percents() {
		return random_target_percents;
	}
	public void setRandom_target_percents(Tlv random_target_percents) {
		this.random_target_percents = random_target_percents;
	}
	public Tlv getDefault_ddol() {
		return default_ddol;
	}
	public void setDefault_ddol(Tlv default_ddol) {
		this.default_ddol = default_ddol;
	}
	public Tlv getAbility_pin() {
		return ability_pin;
	}
	public void setAbility_pin(Tlv ability_pin) {
		this.ability_pin = ability_pin;
	}
	public Tlv getAbility_cash() {
		return ability_cash;
	}
	public void setAbility_cash(Tlv ability_cash) {
		this.ability_cash = ability_cash;
	}
	public Tlv getNo_touch_offline_min() {
		return no_touch_offline_min;
	}
	public void setNo_touch_offline_min(Tlv no_touch_offline_min) {
		this.no_touch_offline_min = no_touch_offline_min;
	}
	public Tlv getNo_touch_max() {
		return no_touch_max;
	}
	public void setNo_touch_max(Tlv no_touch_max) {
		this.no_touch_max = no_touch_max;
	}
	public Tlv getCvm() {
		return cvm;
	}
	public void setCvm(Tlv cvm) {
		// Stores the passed reference without copying it.
		this.cvm = cvm;
	}
	
	
}
