/*
 * Passes a load outcome for its item back to the player: success goes to the static
 * lookUpTrackInfo, and errors may update errorMessage.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * Load callback bound to one player and one item.
 */
final class Audioplayer_1592188428_8bda5b42d5_LoadListener implements Callbacks.LoadListener {
    final Audioplayer_1592188428_8bda5b42d5 player;

    final AudioItem item;

    Audioplayer_1592188428_8bda5b42d5_LoadListener(Audioplayer_1592188428_8bda5b42d5 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult result) {
        // The item comes from this listener, fixed when it was built, not from the result.
        Audioplayer_1592188428_8bda5b42d5.lookUpTrackInfo(player, item, result);
    }

    @Override
    public final void onError(String message, int code) {
        // Only codes -3 and -1 store the message in errorMessage. Any other code is dropped and
        // errorMessage keeps its earlier value.
        if (code != -3 && code != -1) {
            return;
        }
        player.errorMessage = message;
    }
}
