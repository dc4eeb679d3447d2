/*
 * Receives load results and failures for one AudioItem on behalf of
 * Audioplayer_1592188351_6e4851897a. It forwards successes to lookUpTrackInfo and keeps the
 * message of two failure codes.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * Passes a load result for one item on to the player.
 */
final class Audioplayer_1592188351_6e4851897a_LoadListener implements Callbacks.LoadListener {
    final Audioplayer_1592188351_6e4851897a player;
    final AudioItem item;

    Audioplayer_1592188351_6e4851897a_LoadListener(final Audioplayer_1592188351_6e4851897a player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult result) {
        // The item is fixed at construction, so each listener reports for exactly one AudioItem.
        Audioplayer_1592188351_6e4851897a.lookUpTrackInfo(player, item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 record the message. Other error codes are dropped.
        if (code == -3 || code == -1) {
            player.errorMessage = message;
        }
    }
}
