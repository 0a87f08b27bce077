/* Stand-in for Google Play services' PendingResult: an answer known at once, handed on later. */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public final class PendingResult<R extends Result> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	/** The answer, at once on the calling thread. */
	public R await() {
		return result;
	}

	/** Hands the answer to the callback later, on the main thread. */
	public void setResultCallback(final ResultCallback<? super R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
