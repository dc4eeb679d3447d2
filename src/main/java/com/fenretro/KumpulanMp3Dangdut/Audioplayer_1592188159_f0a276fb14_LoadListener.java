/*
 * Listener made by createLoadListener for one AudioItem. onLoaded hands the activity, item and
 * LoadResult to the static lookUpTrackInfo, and onError can change only the activity's
 * errorMessage field.
 */
package com.fenretro.KumpulanMp3Dangdut;

// This is an implementation of the Callbacks.LoadListener interface.
final class Audioplayer_1592188159_f0a276fb14_LoadListener implements Callbacks.LoadListener {

    /**
     * Activity whose static lookUpTrackInfo receives each result and whose errorMessage onError
     * may set.
     */
    final Audioplayer_1592188159_f0a276fb14 owner;
    /**
     * Fixed at construction, so every result this listener forwards is attributed to the same
     * item.
     */
    final AudioItem item;

    Audioplayer_1592188159_f0a276fb14_LoadListener(Audioplayer_1592188159_f0a276fb14 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    /**
     * Passes the load result for the item on to the audio player.
     */
    @Override
    public final void onLoaded(LoadResult result) {

        // Item identifies which requested track this result belongs to.
        Audioplayer_1592188159_f0a276fb14.lookUpTrackInfo(owner, item, result);
    }

    /**
     * Receives a message about the load of the item.
     *
     * @param message text of the message
     * @param code a negative code
     */
    @Override
    public final void onError(String message, int code) {

        // Only the messages for codes -3 and -1 are kept.
        if (code == -3 || code == -1) {
            // Any other value, including 0 to 100, leaves errorMessage unchanged, so it keeps the
            // last -3 or -1 message.
            owner.errorMessage = message;
        }
    }
}
