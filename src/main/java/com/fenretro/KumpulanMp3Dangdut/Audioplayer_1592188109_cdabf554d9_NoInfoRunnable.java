package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188109_cdabf554d9_NoInfoRunnable implements Runnable {

    final Audioplayer_1592188109_cdabf554d9 this$0;
    final AudioItem val$item;

    Audioplayer_1592188109_cdabf554d9_NoInfoRunnable(final Audioplayer_1592188109_cdabf554d9 audioplayer, final AudioItem audioItem) {
        this$0 = audioplayer;
        val$item = audioItem;
    }

    @Override
    public final void run()
    {
        // Only title and URL come from the item, and the other fields are emptied. restorePlayerState
        // runs here before the fields are set, unlike the info callback.
        this$0.removeDialog(3);
        Audioplayer_1592188109_cdabf554d9.endInfoLookup(this$0);
        Audioplayer_1592188109_cdabf554d9.restorePlayerState(this$0);
        this$0.infoTitle = val$item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoYear = "";
        this$0.infoComment = "";
        this$0.infoUrl = val$item.url;
        Audioplayer_1592188109_cdabf554d9.fillInfoDialog(this$0);
        this$0.trackInfoShown = true;
        this$0.showDialog(2);
    }
}
