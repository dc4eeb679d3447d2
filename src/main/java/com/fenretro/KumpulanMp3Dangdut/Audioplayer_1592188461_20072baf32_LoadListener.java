/*
 * Routes load outcomes for one item back to the 1592188461_20072baf32 activity: a loaded result
 * goes to its static lookUpTrackInfo, and some errors set errorMessage.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188461_20072baf32_LoadListener implements Callbacks.LoadListener {
    final Audioplayer_1592188461_20072baf32 audioplayer;
    final AudioItem audioItem;

    Audioplayer_1592188461_20072baf32_LoadListener(Audioplayer_1592188461_20072baf32 audioplayer, AudioItem audioItem) {
        this.audioplayer = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onLoaded(LoadResult loadResult) {
        // The item is the one captured at construction, not taken from the result.
        Audioplayer_1592188461_20072baf32.lookUpTrackInfo(this.audioplayer, this.audioItem, loadResult);
    }

    /**
     * Only the codes -3 and -1 record the message. Any other code is ignored here.
     */
    @Override
    public final void onError(String message, int code) {
        if (code == -3 || code == -1) {
            this.audioplayer.errorMessage = message;
        }
    }
}
