package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188109_cdabf554d9_LoadListener implements Callbacks.LoadListener {

    final Audioplayer_1592188109_cdabf554d9 owner;
    final AudioItem item;

    Audioplayer_1592188109_cdabf554d9_LoadListener(final Audioplayer_1592188109_cdabf554d9 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

       @Override
       public final void onLoaded(final LoadResult loadresult)
       {
           Audioplayer_1592188109_cdabf554d9.lookUpTrackInfo(owner, item, loadresult);
       }

    @Override
    public final void onError(final String s, final int n)
    {
        // Only codes -3 and -1 store the message in errorMessage. Other codes are ignored here.
        if (n == -3 || n == -1)
        {
            owner.errorMessage = s;
        }
    }
}
