/*
 * Receives the load callbacks for one AudioItem on behalf of Audioplayer_1592188292_16142153da. It
 * forwards successes to lookUpTrackInfo and stores the message of two failure codes.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188292_16142153da_LoadListener implements Callbacks.LoadListener {

    final AudioItem item;
    final Audioplayer_1592188292_16142153da owner;

    Audioplayer_1592188292_16142153da_LoadListener(Audioplayer_1592188292_16142153da owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only failure codes -3 and -1 store their message in errorMessage. Any other code leaves
        // the previous message in place.
        if (code == -3 || code == -1)
        {
            owner.errorMessage = message;
        }
    }

    @Override
    public final void onLoaded(LoadResult result)
    {
        // lookUpTrackInfo gets the item stored at construction together with the result.
        Audioplayer_1592188292_16142153da.lookUpTrackInfo(owner, item, result);
    }
}
