/* Stand-in for Google Play services' GoogleApiClient. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.GamesStandIn;

public final class GoogleApiClient {
	/** Action of the sign-in screen. */
	public static final String ACTION_SIGN_IN = "com.google.android.gms.SIGN_IN";

	private final ConnectionCallbacks callbacks;
	private final OnConnectionFailedListener failedListener;
	private volatile boolean connected;
	private boolean connecting;

	private GoogleApiClient(Builder builder) {
		callbacks = builder.callbacks;
		failedListener = builder.failedListener;
	}

	/**
	 * Later, on the main thread: onConnected if the device has an account (GamesStandIn), else
	 * onConnectionFailed with SIGN_IN_REQUIRED, resolved by the sign-in screen.
	 */
	public void connect() {
		if (connected || connecting) {
			return;
		}
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!connecting) {
					return; // disconnected meanwhile
				}
				connecting = false;
				if (GamesStandIn.getAccount() != null) {
					connected = true;
					callbacks.onConnected(null);
				} else {
					failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
						new Intent(ACTION_SIGN_IN)));
				}
			}
		});
	}

	public void disconnect() {
		connected = false;
		connecting = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private ConnectionCallbacks callbacks;
		private OnConnectionFailedListener failedListener;

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			this.callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListener = listener;
			return this;
		}

		/**
		 * Unlike the real builder, this one ignores its context, keeps no API or scope, and never
		 * checks that an API was added, whereas the real build throws when none was.
		 */
		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}
}
