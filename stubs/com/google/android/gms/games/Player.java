// Stand-in for Google Play Games' Player: the player of the signed-in account.
package com.google.android.gms.games;

public interface Player {
    String getPlayerId();
}
