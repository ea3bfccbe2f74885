// Stand-in for Google Play services' PendingResult (com.google.android.gms.common.api): the watch
// and Play services cannot be had here. The stand-in's calls complete at once.
package com.google.android.gms.common.api;

public class PendingResult<R> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public R await() {
		return result;
	}
}
