/*
 * Made per item by createLoadListener. onLoaded passes the result to lookUpTrackInfo with the
 * captured item, so the lookup gets the item this listener was made for.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * Load listener bound to one owner and one item. Results go to the owner, and only messages with
 * codes -3 and -1 are kept as the owner's errorMessage.
 */
final class Audioplayer_1592188618_1a72cb52c8_LoadListener implements Callbacks.LoadListener
{
    final Audioplayer_1592188618_1a72cb52c8 owner;
    final AudioItem item;

    @Override
    public final void onLoaded(LoadResult result)
    {
        Audioplayer_1592188618_1a72cb52c8.lookUpTrackInfo(owner, item, result);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Any other code returns without touching the owner, so errorMessage keeps whatever it
        // held before.
        if (code == -3 || code == -1)
        {
            owner.errorMessage = message;
        }
    }

    Audioplayer_1592188618_1a72cb52c8_LoadListener(Audioplayer_1592188618_1a72cb52c8 owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }
}
