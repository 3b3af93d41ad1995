/*
 * Wraps SharedPreferencesAccess as a lazily created singleton so the app reads and writes merchant
 * login data, launch and debug flags, the gateway host, GPS text, a stored CheckInfo object and a
 * guide version under fixed keys. login() writes the merchant, terminal and credential values
 * together and sets the login flag, and logout() clears the flag and several of those values. The
 * getters return an empty string, false or 0 when nothing was stored. Some keys appear only as
 * literals inside method bodies, such as "MERCHANT_NO" and "IMEI", so changing a key means editing
 * every method that uses it.
 */
package com.dalneren.silupaymr.util;

import com.dalneren.silupaymr.entry.CheckInfo;

public class CommonPreference {

	private static final String PRE_MERCHANT_NO = "PRE_MERCHANT_NO";
	private static final String CURRENT_HOST = "CURRENT_HOST";
	private static final String DEBUG_STATE = "DEBUG_STATE";
	private static final String SECRET_KEY = "SECRET_KEY";
	private static final String KEY_APP_KEY = "KEY_APP_KEY";
	private static final String KEY_HAS_LOGIN = "KEY_HAS_LOGIN";
	private static final String KEY_PASSWORD = "KEY_PASSWORD";
	private static final String KEY_FIRST_LAUNCH = "KEY_FIRST_LAUNCH";

	/**
	 * The stored key text is "version" rather than the constant's own name, so changing it would
	 * lose a guide version already saved on a device.
	 */
	private static final String KEY_VERSION_CODE = "version";
	private static final String KEY_CHECKINFO = "KEY_CHECKINFO";
	
	private static CommonPreference sCommonPref = null;
	
	private CommonPreference(){
		
	}
	
	/**
	 * Synchronized so two threads calling at once cannot both see null and build two instances;
	 * the object holds no state of its own, so every call reads through to
	 * SharedPreferencesAccess.
	 */
	public synchronized static CommonPreference getInstance() {
		if (sCommonPref == null) {
			sCommonPref = new CommonPreference();
		}
		return sCommonPref;
	}

	public boolean isFirstLaunch(){
		// Defaults to true, so an install with no stored flag counts as a first launch until
		// setHasBeenLaunched() writes false.
		return SharedPreferencesAccess.getInstance()
				.getBoolean(KEY_FIRST_LAUNCH, true);
	}
	
	
	public void setFirstLaunch(){
		SharedPreferencesAccess.getInstance().putBoolean(KEY_FIRST_LAUNCH, true);
	}

	public void setHasBeenLaunched(){
		SharedPreferencesAccess.getInstance().putBoolean(KEY_FIRST_LAUNCH, false);
	}
	
	public String getMerchantNo() {
		return SharedPreferencesAccess.getInstance().getString("MERCHANT_NO", "");
	}

	public String getMerchantName(){
		return SharedPreferencesAccess.getInstance().getString("MERCHANT_NAME", "");
	}
	
	public String getTerminalInfo(){
		return SharedPreferencesAccess.getInstance()
				.getString("TERMINAL_MORE","");
	}
	public String getPassword(){
		return SharedPreferencesAccess.getInstance()
				.getString(KEY_PASSWORD, "");
	}
	
	public void setPassword(String pwd){
		SharedPreferencesAccess.getInstance().putString(KEY_PASSWORD, pwd);
	}
	
	public boolean isLogin(){
		return SharedPreferencesAccess.getInstance()
				.getBoolean(KEY_HAS_LOGIN, false);
	}
	
	public void login(String merchantName, String merchantNo,
			String terminalNo,String appKey,String pwd,String secretKey,String termType){
		SharedPreferencesAccess sf = SharedPreferencesAccess.getInstance();
			sf.putBoolean(KEY_HAS_LOGIN, true);
			sf.putString("MERCHANT_NAME", merchantName);
			sf.putString("MERCHANT_NO", merchantNo);
			sf.putString("TERMINAL_MORE", terminalNo);			
			sf.putString("TERM_TYPE", terminalNo);			
			sf.putString(KEY_APP_KEY, appKey);
			sf.putString(KEY_PASSWORD, pwd);
			sf.putString(SECRET_KEY, secretKey);
	}
	
	/**
	 * "MERCHANT_NO" and "TERM_TYPE" are not cleared here, so getMerchantNo() and getTermType()
	 * still return the last login's values after logout.
	 */
	public void logout(){
		SharedPreferencesAccess sf = SharedPreferencesAccess.getInstance();

			
			sf.putBoolean(KEY_HAS_LOGIN, false);
			sf.putString("MERCHANT_NAME", "");
			sf.putString("TERMINAL_MORE", "");			
			sf.putString(KEY_APP_KEY, "");
			sf.putString(KEY_PASSWORD, "");
			sf.putString(SECRET_KEY, "");
			
	}

	public void setCheckInfo(CheckInfo checkInfo){
		SharedPreferencesAccess.getInstance().putObject(KEY_CHECKINFO, checkInfo);
	}

	public CheckInfo getCheckInfo(){
		// setCheckInfo() writes this key with a CheckInfo, and the result of getObject is cast
		// back to that type.
		return (CheckInfo)SharedPreferencesAccess.getInstance().getObject(KEY_CHECKINFO);
	}
	
	public String getAppKey(){
		return SharedPreferencesAccess.getInstance().getString(KEY_APP_KEY, "");
	}
	
	public String getPhoneInfo() {
		return SharedPreferencesAccess.getInstance().getString("PHONE_INFO", "");
	}
	
	public String getGPS() {
		return SharedPreferencesAccess.getInstance().getString("GPS", "");
	}
	public String getIp(){
		return SharedPreferencesAccess.getInstance().getString("IP", "");
	}
	public String getImei() {
		return SharedPreferencesAccess.getInstance().getString("IMEI", "");
	}
	
	public void setGPS(String gps){
		SharedPreferencesAccess.getInstance().putString("GPS", gps);
	}
	
	// Does nothing; the secret key is only stored by login().
	public void setSecretKey(String key_value){
	}
	
	public String getSecretKey(){
		return SharedPreferencesAccess.getInstance().getString(SECRET_KEY, "");
	}
	public String getTermType(){
		return SharedPreferencesAccess.getInstance().getString("TERM_TYPE", "");	
	}
	
	public String getCurrentHost(){
		// A stored host wins; otherwise the "gateway.url" system property is used, and the
		// built-in gateway address only when that property is unset.
		return SharedPreferencesAccess.getInstance().getString(CURRENT_HOST, System.getProperty("gateway.url", "http://api.gateway.example/pos/gateway.do"));
	}
	
	public void setCurrentHost(String host){
		SharedPreferencesAccess.getInstance().putString(CURRENT_HOST, host);
	}
	
	public String getCurrentDebugMerchant(){
		return SharedPreferencesAccess.getInstance().getString(PRE_MERCHANT_NO, "");
	}
	
	public void setCurrentDebugMerchant(String dbgMerno){
		SharedPreferencesAccess.getInstance().putString(PRE_MERCHANT_NO, dbgMerno);
	}
	
	/**
	 * 判断调试状态.
	 *
	 * @return true if debug mode started; otherwise return false.
	 */
	public boolean getDebugState() {
		return SharedPreferencesAccess.getInstance().getBoolean(DEBUG_STATE, false);
	}

	/**
	 * 设置调试状态.
	 *
	 * @param isDebug 是否启动调试模式
	 */
	public void setDebugState(boolean isDebug) {
		SharedPreferencesAccess.getInstance().putBoolean(DEBUG_STATE, isDebug);
	}
	
	/**
	 * 获取指引页版本号.
	 *
	 * @return 版本号
	 */

	public int getGuideVersion() {
		// Returns 0 until setGuideVersion() stores a value.
		return SharedPreferencesAccess.getInstance().getInt(KEY_VERSION_CODE, 0);
	}

	/**
	 * 设置指引页版本号.
	 *
	 * @param versionCode 版本号
	 */
	public void setGuideVersion(int versionCode) {
		SharedPreferencesAccess.getInstance().putInt(KEY_VERSION_CODE, versionCode);
	}

}
