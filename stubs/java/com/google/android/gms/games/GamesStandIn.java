/* Part of the Google Play services stand-in: the device's account and games services, in memory. */
package com.google.android.gms.games;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.GameRequestBuffer;
import com.google.android.gms.games.request.Requests;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What a run or test sets, and the Games services over it. Saved games are used off the main thread
 * too, so they are kept under this class's lock.
 */
public final class GamesStandIn {
	private static final Status OK = new Status(GamesStatusCodes.STATUS_OK);
	private static String account;
	private static final Map<String, Boolean> achievements = new LinkedHashMap<String, Boolean>();
	private static final Map<String, Long> scores = new HashMap<String, Long>();
	private static final Map<String, SavedGame> saves = new HashMap<String, SavedGame>();
	private static final Map<String, SavedGame> conflicts = new HashMap<String, SavedGame>();
	/** Names of the saved games opened and not yet committed or discarded. */
	private static final Set<String> open = new HashSet<String>();
	private static final Map<String, GameRequest> gifts = new LinkedHashMap<String, GameRequest>();
	private static long lastTime;

	/** The account signed in on the device, or null for none. */
	public static void setAccount(String name) {
		account = name;
	}

	public static String getAccount() {
		return account;
	}

	/** Adds or replaces one of the game's achievements. */
	public static void putAchievement(String id, boolean unlocked) {
		achievements.put(id, unlocked);
	}

	/** Puts a second version of the saved game, in conflict with the stored one until resolved. */
	public static synchronized void putConflict(String name, byte[] data, long timestamp) {
		conflicts.put(name, new SavedGame(name, data.clone(), timestamp));
	}

	/** True while the saved game is opened and not yet committed or discarded. */
	public static synchronized boolean isOpen(String name) {
		return open.contains(name);
	}

	/** Puts a pending gift for the player. */
	public static void putGift(final String id, final String senderName, byte[] data) {
		final byte[] bytes = data.clone();
		gifts.put(id, new GameRequest() {
			@Override
			public String getRequestId() {
				return id;
			}

			@Override
			public Player getSender() {
				return new Player() {
					@Override
					public String getDisplayName() {
						return senderName;
					}
				};
			}

			@Override
			public byte[] getData() {
				return bytes;
			}
		});
	}

	/** Forgets the account, achievements, scores, saved games and gifts. */
	public static synchronized void reset() {
		account = null;
		achievements.clear();
		scores.clear();
		saves.clear();
		conflicts.clear();
		open.clear();
		gifts.clear();
	}

	/** A modification time: the clock, but always later than the one before. */
	private static long now() {
		lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
		return lastTime;
	}

	static void check(GoogleApiClient client) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
	}

	static final class AchievementsService implements Achievements {
		/** An id the game lacks changes nothing. */
		@Override
		public void unlock(GoogleApiClient client, String id) {
			check(client);
			if (achievements.containsKey(id)) {
				achievements.put(id, true);
			}
		}

		@Override
		public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
			check(client);
			// forceReload is ignored: every call reads the in-memory map, while Play services may
			// answer from its cache unless forced.
			final List<Achievement> list = new ArrayList<Achievement>();
			for (Map.Entry<String, Boolean> entry : achievements.entrySet()) {
				final String id = entry.getKey();
				// A locked achievement always comes back as STATE_REVEALED; unlike Play services,
				// none is hidden and no incremental progress is kept.
				final int state = entry.getValue() ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED;
				list.add(new Achievement() {
					@Override
					public String getAchievementId() {
						return id;
					}

					@Override
					public int getState() {
						return state;
					}
				});
			}
			return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
				@Override
				public Status getStatus() {
					return OK;
				}

				@Override
				public AchievementBuffer getAchievements() {
					return new AchievementBuffer(list);
				}
			});
		}

		@Override
		public Intent getAchievementsIntent(GoogleApiClient client) {
			check(client);
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}
	}

	static final class LeaderboardsService implements Leaderboards {
		@Override
		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			check(client);
			Long best = scores.get(leaderboardId);
			// Keeps the highest score, where Play services follows each leaderboard's score order,
			// in which a lower score can be the better one; an equal score changes nothing.
			if (best == null || score > best) {
				scores.put(leaderboardId, score);
			}
		}

		/** The best score submitted; span and collection do not matter here. */
		@Override
		public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
				String leaderboardId, int span, int leaderboardCollection) {
			check(client);
			final Long best = scores.get(leaderboardId);
			final LeaderboardScore score = best == null ? null : new LeaderboardScore() {
				@Override
				public long getRawScore() {
					return best;
				}
			};
			return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
				@Override
				public Status getStatus() {
					return OK;
				}

				@Override
				public LeaderboardScore getScore() {
					return score;
				}
			});
		}

		@Override
		public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			check(client);
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
		}
	}

	static final class RequestsService implements Requests {
		/** Only gifts received are kept. */
		@Override
		public PendingResult<LoadRequestsResult> loadRequests(GoogleApiClient client, int requestDirection,
				int types, int sortOrder) {
			check(client);
			final List<GameRequest> found = new ArrayList<GameRequest>();
			// requestDirection and sortOrder are ignored, unlike Play services; gifts come in the
			// order putGift first added their ids.
			if ((types & GameRequest.TYPE_GIFT) != 0) {
				found.addAll(gifts.values());
			}
			return new PendingResult<LoadRequestsResult>(new LoadRequestsResult() {
				@Override
				public Status getStatus() {
					return OK;
				}

				@Override
				public GameRequestBuffer getRequests(int type) {
					// Any type other than TYPE_GIFT, such as a wish in Play services, gets an
					// empty buffer.
					return new GameRequestBuffer(type == GameRequest.TYPE_GIFT ? found : new ArrayList<GameRequest>());
				}
			});
		}

		@Override
		public PendingResult<UpdateRequestsResult> acceptRequest(GoogleApiClient client, String requestId) {
			return remove(client, requestId);
		}

		@Override
		public PendingResult<UpdateRequestsResult> dismissRequest(GoogleApiClient client, String requestId) {
			return remove(client, requestId);
		}

		/** Success when the request was pending, else fail. */
		private static PendingResult<UpdateRequestsResult> remove(GoogleApiClient client, final String requestId) {
			check(client);
			final int outcome = gifts.remove(requestId) != null ? REQUEST_UPDATE_OUTCOME_SUCCESS
				: REQUEST_UPDATE_OUTCOME_FAIL;
			return new PendingResult<UpdateRequestsResult>(new UpdateRequestsResult() {
				@Override
				public Status getStatus() {
					return OK;
				}

				@Override
				public int getRequestOutcome(String id) {
					return id.equals(requestId) ? outcome : REQUEST_UPDATE_OUTCOME_FAIL;
				}
			});
		}

		@Override
		public Intent getSendIntent(GoogleApiClient client, int type, byte[] data, int requestLifetimeDays,
				Bitmap icon, String description) {
			check(client);
			return new Intent("com.google.android.gms.games.SEND_REQUEST").putExtra("type", type)
				.putExtra("data", data).putExtra("lifetime", requestLifetimeDays).putExtra("icon", icon)
				.putExtra("description", description);
		}
	}

	static final class SnapshotsService implements Snapshots {
		/** While a conflicting version is put: STATUS_SNAPSHOT_CONFLICT, the conflict id being the name. */
		@Override
		public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName,
				boolean createIfNotFound) {
			check(client);
			synchronized (GamesStandIn.class) {
				SavedGame saved = saves.get(fileName);
				if (saved == null) {
					if (!createIfNotFound) {
						return answer(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null, null, null);
					}
					saved = new SavedGame(fileName, new byte[0], now());
					saves.put(fileName, saved);
				}
				open.add(fileName);
				SavedGame conflict = conflicts.get(fileName);
				if (conflict != null) {
					return answer(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT, saved.copy(), conflict.copy(), fileName);
				}
				return answer(GamesStatusCodes.STATUS_OK, saved.copy(), null, null);
			}
		}

		/** Stores the snapshot's bytes as the new version, modified now. */
		@Override
		public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot,
				SnapshotMetadataChange metadataChange) {
			check(client);
			SavedGame game = (SavedGame) snapshot;
			synchronized (GamesStandIn.class) {
				// metadataChange is ignored and the time is always now(), unlike Play services,
				// which applies the change's description, cover image and played time.
				saves.put(game.name, new SavedGame(game.name, game.data.clone(), now()));
				open.remove(game.name);
			}
			return new PendingResult<CommitSnapshotResult>(new CommitSnapshotResult() {
				@Override
				public Status getStatus() {
					return OK;
				}
			});
		}

		/** Closes the snapshot and drops what was written to it. */
		@Override
		public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
			check(client);
			synchronized (GamesStandIn.class) {
				open.remove(((SavedGame) snapshot).name);
			}
		}

		/** Keeps the chosen version and ends the conflict. */
		@Override
		public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId,
				Snapshot snapshot) {
			check(client);
			SavedGame kept = ((SavedGame) snapshot).copy();
			synchronized (GamesStandIn.class) {
				if (conflicts.remove(conflictId) == null) {
					return answer(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT_MISSING, null, null, null);
				}
				saves.put(kept.name, kept);
			}
			return answer(GamesStatusCodes.STATUS_OK, kept.copy(), null, null);
		}

		private static PendingResult<OpenSnapshotResult> answer(final int statusCode, final Snapshot snapshot,
				final Snapshot conflicting, final String conflictId) {
			return new PendingResult<OpenSnapshotResult>(new OpenSnapshotResult() {
				@Override
				public Status getStatus() {
					return new Status(statusCode);
				}

				@Override
				public Snapshot getSnapshot() {
					return snapshot;
				}

				@Override
				public Snapshot getConflictingSnapshot() {
					return conflicting;
				}

				@Override
				public String getConflictId() {
					return conflictId;
				}
			});
		}
	}

	/** One version of a saved game; open answers a copy, whose bytes commitAndClose stores. */
	private static final class SavedGame implements Snapshot, SnapshotContents, SnapshotMetadata {
		final String name;
		byte[] data;
		final long time;

		SavedGame(String name, byte[] data, long time) {
			this.name = name;
			this.data = data;
			this.time = time;
		}

		SavedGame copy() {
			return new SavedGame(name, data.clone(), time);
		}

		@Override
		public SnapshotMetadata getMetadata() {
			return this;
		}

		@Override
		public SnapshotContents getSnapshotContents() {
			return this;
		}

		@Override
		public long getLastModifiedTimestamp() {
			return time;
		}

		@Override
		public byte[] readFully() {
			// Never throws, unlike Play services, whose readFully can fail with IOException.
			return data.clone();
		}

		@Override
		public boolean writeBytes(byte[] content) {
			data = content.clone();
			return true;
		}
	}
}
