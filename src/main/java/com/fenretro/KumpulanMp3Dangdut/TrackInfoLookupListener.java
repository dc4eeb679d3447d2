/*
 * Ties one player and one item to a load callback. onLoaded hands the result, with both, to the
 * player's static lookUpTrackInfo, and onError may set the player's errorMessage, which the player
 * reads after a failed lookup.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * Passes one item's load result to the player together with that item.
 */
final class TrackInfoLookupListener implements Callbacks.LoadListener
{
    /*---------------------------------------- INSTANCE FIELDS ----------------------------------------*/
    final Audioplayer_1592190448_2bbd07ca91 player;
    /**
     * Fixed at construction, so each result is reported against the item this listener was made
     * for, even if the player has moved on to another track.
     */
    final AudioItem item;

    /*---------------------------------------- CONSTRUCTORS ----------------------------------------*/
    TrackInfoLookupListener(Audioplayer_1592190448_2bbd07ca91 player, AudioItem item)
    {
        this.player = player;
        this.item = item;
    }

    /*---------------------------------------- LISTENER METHODS ----------------------------------------*/
    @Override
    public final void onLoaded(LoadResult result)
    {
        // Static call with the player passed in, so one player can have several lookups in flight,
        // each carrying its own item.
        Audioplayer_1592190448_2bbd07ca91.lookUpTrackInfo(player, item, result);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only codes -3 and -1 store their message as the player's load error. Every other message
        // is dropped.
        if ((code == -3) || (code == -1))
            player.errorMessage = message;
    }
}
