/*
 * Stand-in for the Landi transport library's device description: what a search finds and what an
 * open names.
 */
package com.landicorp.robert.comm.api;

public class DeviceInfo {
	private CommunicationManagerBase.DeviceCommunicationChannel devChannel;
	private String identifier;
	private String name;

	public CommunicationManagerBase.DeviceCommunicationChannel getDevChannel() {
		return devChannel;
	}

	public void setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel devChannel) {
		this.devChannel = devChannel;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name + " [" + identifier + ", " + devChannel + "]";
	}
}
