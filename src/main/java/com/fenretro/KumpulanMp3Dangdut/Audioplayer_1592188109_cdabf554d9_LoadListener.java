package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188109_cdabf554d9_LoadListener implements Callbacks.LoadListener {

    final Audioplayer_1592188109_cdabf554d9 this$0;
    final AudioItem val$item;

    Audioplayer_1592188109_cdabf554d9_LoadListener(final Audioplayer_1592188109_cdabf554d9 audioplayer, final AudioItem audioItem) {
        this$0 = audioplayer;
        val$item = audioItem;
    }

       @Override
       public final void onLoaded(final LoadResult loadresult)
       {
           Audioplayer_1592188109_cdabf554d9.lookUpTrackInfo(this$0, val$item, loadresult);
       }

    @Override
    public final void onError(final String s, final int n)
    {
        // Only codes -3 and -1 store the message in errorMessage. Other codes are ignored here.
        if (n == -3 || n == -1)
        {
            this$0.errorMessage = s;
        }
    }
}
