/*
 * Per-request listener created by createLoadListener. It forwards a successful LoadResult to the
 * activity's static lookUpTrackInfo and stores selected error messages in the activity's
 * errorMessage field.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188071_52f3c7f1a8_LoadListener implements Callbacks.LoadListener
{
    final Audioplayer_1592188071_52f3c7f1a8 outer;
    final AudioItem item;

    Audioplayer_1592188071_52f3c7f1a8_LoadListener(Audioplayer_1592188071_52f3c7f1a8 outer, AudioItem item)
    {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onLoaded(LoadResult result)
    {
        // Passes the result along with the item captured when this listener was made.
        Audioplayer_1592188071_52f3c7f1a8.lookUpTrackInfo(outer, item, result);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only codes -3 and -1 keep their message in errorMessage; all other codes are ignored.
        if (code == -3 || code == -1)
        {
            // A later -3 or -1 error replaces any earlier stored message.
            outer.errorMessage = message;
        }
    }
}
