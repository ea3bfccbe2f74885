// Stand-in for the Wear API's MessageEvent (com.google.android.gms.wearable): the watch and Play
// services cannot be had here. Wearable.newMessage makes one.
package com.google.android.gms.wearable;

public interface MessageEvent {
	byte[] getData();

	String getPath();

	String getSourceNodeId();
}
