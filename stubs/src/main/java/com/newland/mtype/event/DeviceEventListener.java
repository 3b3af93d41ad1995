/* Stand-in for the Newland reader SDK's listener of an event that the reader reports later. */
package com.newland.mtype.event;

public interface DeviceEventListener<T> {

	void onEvent(T event);
}
