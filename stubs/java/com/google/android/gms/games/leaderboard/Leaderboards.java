/* Stand-in for Google Play services' Leaderboards. */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Leaderboards {
	void submitScore(GoogleApiClient client, String leaderboardId, long score);
	PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
		String leaderboardId, int span, int leaderboardCollection);
	Intent getAllLeaderboardsIntent(GoogleApiClient client);

	interface LoadPlayerScoreResult extends Result {
		/** The player's score, or null when the player has none. */
		LeaderboardScore getScore();
	}
}
