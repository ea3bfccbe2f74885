// Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api): the watch
// and Play services cannot be had here. connect() connects at once and calls onConnected before
// it returns.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	private ConnectionCallbacks callbacks;
	private volatile boolean connected = false;

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context) {
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			client.callbacks = callbacks;
			return this;
		}

		/**
		 * Listener dropped: onConnectionFailed never runs, though Play services call it when
		 * connecting fails.
		 */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}

	public boolean isConnected() {
		return connected;
	}

	public void connect() {
		connected = true;
		if (callbacks != null) callbacks.onConnected(null);
	}

	public void disconnect() {
		connected = false;
	}
}
