/* Stand-in for Google Play services' Achievements. */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/**
 * Lacks Play services' increment, reveal and immediate variants.
 */
public interface Achievements {
	void unlock(GoogleApiClient client, String id);
	PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload);
	Intent getAchievementsIntent(GoogleApiClient client);

	interface LoadAchievementsResult extends Result {
		AchievementBuffer getAchievements();
	}
}
