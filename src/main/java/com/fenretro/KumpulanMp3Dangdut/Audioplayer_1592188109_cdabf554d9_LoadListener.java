/*
 * One listener per load request. It keeps the activity and AudioItem so that a later onLoaded can
 * pass both, with the LoadResult, to the static lookUpTrackInfo.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188109_cdabf554d9_LoadListener implements Callbacks.LoadListener {

    final Audioplayer_1592188109_cdabf554d9 owner;
    final AudioItem item;

    Audioplayer_1592188109_cdabf554d9_LoadListener(final Audioplayer_1592188109_cdabf554d9 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

       @Override
       public final void onLoaded(final LoadResult result)
       {
           // The result is handed on without any check here, so a null result reaches
           // lookUpTrackInfo as it is.
           Audioplayer_1592188109_cdabf554d9.lookUpTrackInfo(owner, item, result);
       }

    @Override
    public final void onError(final String message, final int code)
    {
        // Only codes -3 and -1 store the message in errorMessage. Other codes are ignored here.
        if (code == -3 || code == -1)
        {
            owner.errorMessage = message;
        }
    }
}
