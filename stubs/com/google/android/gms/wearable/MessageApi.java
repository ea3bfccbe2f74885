// Stand-in for the Wear API's MessageApi (com.google.android.gms.wearable): the watch and Play
// services cannot be had here.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface MessageApi {
	PendingResult<MessageEvent> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data);
}
