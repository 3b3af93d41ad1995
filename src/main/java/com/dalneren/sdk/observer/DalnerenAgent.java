/*
 * Keeps one shared instance that holds the listeners told when a key download succeeds. Callers
 * get it from getDalnerenAgent, register through addKeyDownloadSuccessObservers, and
 * notifyKeyDownloadSuccessObservers passes the terminal string to each listener.
 */
package com.dalneren.sdk.observer;

import java.util.ArrayList;
import java.util.List;

public class DalnerenAgent {
	private static DalnerenAgent agent;
	private static List<DalnerenObserver.KeyDownloadSuccessObserver> keyDownloadSuccessObservers;
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized DalnerenAgent getDalnerenAgent(){
		if(agent == null){
			agent = new DalnerenAgent();
		}
		return agent;
	}

	private DalnerenAgent(){
		keyDownloadSuccessObservers = new ArrayList<DalnerenObserver.KeyDownloadSuccessObserver>();
	}
	
	/**
	 * There is no duplicate check: an observer added twice is notified twice and needs two
	 * removals.
	 */
	public void addKeyDownloadSuccessObservers(DalnerenObserver.KeyDownloadSuccessObserver observers){
		keyDownloadSuccessObservers.add(observers);
	}
	
	public void removeKeyDownloadSuccessObserver(DalnerenObserver.KeyDownloadSuccessObserver observer){
		if(keyDownloadSuccessObservers !=null){
			keyDownloadSuccessObservers.remove(observer);
		}
	}
	
	public void notifyKeyDownloadSuccessObservers(String terminal){
		if(keyDownloadSuccessObservers != null){
			// A copy, so an observer that removes itself while notified does not skip the next one.
			List<DalnerenObserver.KeyDownloadSuccessObserver> observers = new ArrayList<DalnerenObserver.KeyDownloadSuccessObserver>(keyDownloadSuccessObservers);
			for(int i = 0; i < observers.size(); i++){
				observers.get(i).handleLoadResult(terminal);
			}
		}
	}
}
