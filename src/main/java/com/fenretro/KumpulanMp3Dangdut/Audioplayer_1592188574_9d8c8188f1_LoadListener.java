/*
 * Created for each item by the activity's createLoadListener; onLoaded passes the result with that
 * item to lookUpTrackInfo, and onError keeps a message for codes -3 and -1 only.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * Passes the load result of an audio item to the player and keeps load error messages.
 */
final class Audioplayer_1592188574_9d8c8188f1_LoadListener implements Callbacks.LoadListener {
	final Audioplayer_1592188574_9d8c8188f1 outer;
	final AudioItem item;

	Audioplayer_1592188574_9d8c8188f1_LoadListener(Audioplayer_1592188574_9d8c8188f1 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult loadResult) {
        // The load result for this item is passed to the outer player.
        Audioplayer_1592188574_9d8c8188f1.lookUpTrackInfo(outer, item, loadResult);
    }

    @Override
    public final void onError(String message, int messageCode) {
        // Only codes -3 and -1 are kept as the load error message. Other codes are dropped, and a
        // later message replaces an earlier one.
        if (messageCode == -3
                || messageCode == -1) {
            // Only the message is kept, not the code, so -3 and -1 cannot be told apart
            // afterwards.
            outer.errorMessage = message;
        }
    }
}
