// Stand-in for the Wear API's Wearable (com.google.android.gms.wearable): the watch and Play
// services cannot be had here. It plays the paired watches: connectNode says which watches are
// connected, newMessage makes a message from one, and sentTo reads what the phone sent back to one.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Wearable {
	public static final Api API = new Api();

	private static final List<Node> nodes = new ArrayList<Node>();
	private static final Map<String, List<MessageEvent>> sent = new HashMap<String, List<MessageEvent>>();

	public static final NodeApi NodeApi = new NodeApi() {
		public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
			final List<Node> connected;
			synchronized (nodes) {
				connected = new ArrayList<Node>(nodes);
			}
			return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
				public List<Node> getNodes() {
					return connected;
				}
			});
		}
	};

	public static final MessageApi MessageApi = new MessageApi() {
		// Every node id is accepted, connected or not, and the message is only kept for sentTo;
		// the Wear API delivers it to the node, and its result is a SendMessageResult, not the
		// message.
		public PendingResult<MessageEvent> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
			MessageEvent message = newMessage("phone", path, data);
			synchronized (sent) {
				if (!sent.containsKey(nodeId)) sent.put(nodeId, new ArrayList<MessageEvent>());
				sent.get(nodeId).add(message);
			}
			return new PendingResult<MessageEvent>(message);
		}
	};

	/** A watch with this id is connected and nearby. */
	public static void connectNode(final String id) {
		synchronized (nodes) {
			nodes.add(new Node() {
				public String getId() {
					return id;
				}

				public boolean isNearby() {
					return true;
				}
			});
		}
	}

	/** No watch is connected and nothing was sent. */
	public static void reset() {
		synchronized (nodes) {
			nodes.clear();
		}
		synchronized (sent) {
			sent.clear();
		}
	}

	public static MessageEvent newMessage(final String sourceNodeId, final String path, final byte[] data) {
		return new MessageEvent() {
			public byte[] getData() {
				return data;
			}

			public String getPath() {
				return path;
			}

			public String getSourceNodeId() {
				return sourceNodeId;
			}
		};
	}

	/** The messages sent to the watch with this id, oldest first. */
	public static List<MessageEvent> sentTo(String nodeId) {
		synchronized (sent) {
			return sent.containsKey(nodeId) ? new ArrayList<MessageEvent>(sent.get(nodeId)) : new ArrayList<MessageEvent>();
		}
	}
}
