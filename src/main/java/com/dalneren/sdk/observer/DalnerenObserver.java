/*
 * Callback type that receives the terminal string after a key download.
 */
package com.dalneren.sdk.observer;

/**
 * 回调监听
 * */
public class DalnerenObserver {

	public interface KeyDownloadSuccessObserver{
		public void handleLoadResult(String terminal);
	}
	
}
