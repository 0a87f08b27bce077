/* Stand-in for Google Play services' Games. */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.request.Requests;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games {
	public static final Api API = new Api();
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
	public static final Achievements Achievements = new GamesStandIn.AchievementsService();
	public static final Leaderboards Leaderboards = new GamesStandIn.LeaderboardsService();
	public static final Requests Requests = new GamesStandIn.RequestsService();
	public static final Snapshots Snapshots = new GamesStandIn.SnapshotsService();

	/** Forgets the device account, so the next connect needs a sign-in. */
	public static PendingResult<Status> signOut(GoogleApiClient client) {
		GamesStandIn.check(client);
		// Unlike Play services, nothing reaches a server; only GamesStandIn's in-memory account is
		// cleared.
		GamesStandIn.setAccount(null);
		return new PendingResult<Status>(new Status(GamesStatusCodes.STATUS_OK));
	}
}
