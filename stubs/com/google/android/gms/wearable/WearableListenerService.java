// Stand-in for the Wear API's WearableListenerService (com.google.android.gms.wearable): the watch
// and Play services cannot be had here. Play services would bind it and call onMessageReceived;
// here a run or a test calls it.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WearableListenerService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		// Null here; the Wear API's service returns a binder.
		return null;
	}

	public void onMessageReceived(MessageEvent messageEvent) {
	}
}
