package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

/**
 * Stand-in for Google Play services' Games (not served by any registry here): Play Games signs in
 * through GoogleApiClient's local account; signOut drops it from the client.
 */
public final class Games {

    public static final Api API = new Api("Games.API");

    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    private Games() {
    }

    public static void signOut(GoogleApiClient client) {
        client.clearAccount();
    }
}
