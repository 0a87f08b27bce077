/* Stand-in for Google Play services' Requests. */
package com.google.android.gms.games.request;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Requests {
	int REQUEST_UPDATE_OUTCOME_SUCCESS = 0;
	/**
	 * Play services also has REQUEST_UPDATE_OUTCOME_RETRY, which this stub lacks.
	 */
	int REQUEST_UPDATE_OUTCOME_FAIL = 1;

	PendingResult<LoadRequestsResult> loadRequests(GoogleApiClient client, int requestDirection, int types,
		int sortOrder);
	PendingResult<UpdateRequestsResult> acceptRequest(GoogleApiClient client, String requestId);
	PendingResult<UpdateRequestsResult> dismissRequest(GoogleApiClient client, String requestId);
	Intent getSendIntent(GoogleApiClient client, int type, byte[] data, int requestLifetimeDays, Bitmap icon,
		String description);

	interface LoadRequestsResult extends Result {
		GameRequestBuffer getRequests(int type);
	}

	interface UpdateRequestsResult extends Result {
		int getRequestOutcome(String requestId);
	}
}
