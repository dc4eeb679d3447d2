/*
 * createLoadListener makes a new listener per item, and the item handed to lookUpTrackInfo is
 * always the final one it was built with. Callbacks.LoadListener states that onError comes before
 * onLoaded, so any kept message is already in errorMessage when the lookup runs.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * Hands a finished load of the captured item to the player. Status messages are kept only for the
 * two codes below.
 */
final class Audioplayer_1592188752_a65f7ab3ac_LoadListener implements Callbacks.LoadListener
{

    final Audioplayer_1592188752_a65f7ab3ac owner;
    final AudioItem item;

    Audioplayer_1592188752_a65f7ab3ac_LoadListener(Audioplayer_1592188752_a65f7ab3ac owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult result)
    {
        Audioplayer_1592188752_a65f7ab3ac.lookUpTrackInfo(owner, item, result);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Keep the message only for the codes -3 and -1
        if (code == -3 || code == -1)
        {
            owner.errorMessage = message;
        }
    }
}
