// Stand-in for the Wear API's NodeApi (com.google.android.gms.wearable): the watch and Play
// services cannot be had here.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.List;

public interface NodeApi {
	interface GetConnectedNodesResult {
		List<Node> getNodes();
	}

	PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client);
}
