// Stand-in for the Wear API's Node (com.google.android.gms.wearable): the watch and Play services
// cannot be had here. Wearable.connectNode adds one.
package com.google.android.gms.wearable;

public interface Node {
	String getId();

	boolean isNearby();
}
