// Stand-in for Google Play Games' Games (no registry serves Play services here): unlocks and best
// scores kept in memory; the screens' Intents carry them (string arrays "unlocked", "scores" as "id=score").
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope();
    public static final AchievementsApi Achievements = new AchievementsApi();
    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();

    private static void requireConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    public static final class AchievementsApi {
        private final Set<String> unlocked = new LinkedHashSet<>();

        public synchronized Intent getAchievementsIntent(GoogleApiClient client) {
            requireConnected(client);
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS")
                    .putExtra("unlocked", unlocked.toArray(new String[0]));
        }

        public synchronized void unlock(GoogleApiClient client, String id) {
            requireConnected(client);
            unlocked.add(id);
        }
    }

    public static final class LeaderboardsApi {
        private final Map<String, Long> best = new LinkedHashMap<>();

        public synchronized Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            requireConnected(client);
            ArrayList<String> scores = new ArrayList<>();
            best.forEach((id, score) -> scores.add(id + "=" + score));
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS")
                    .putExtra("scores", scores.toArray(new String[0]));
        }

        public synchronized void submitScore(GoogleApiClient client, String id, long score) {
            requireConnected(client);
            // Keeps the higher score, whatever order the leaderboard is set to in Play Games.
            best.merge(id, score, Math::max);
        }
    }
}
