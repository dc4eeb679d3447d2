package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188292_16142153da_NoInfoRunnable implements Runnable {

    final AudioItem item;
    final Audioplayer_1592188292_16142153da this$0;

    Audioplayer_1592188292_16142153da_NoInfoRunnable(Audioplayer_1592188292_16142153da executor, AudioItem item1)
    {
        this$0 = executor;
        item = item1;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1592188292_16142153da.endInfoLookup(this$0);
        Audioplayer_1592188292_16142153da.restorePlayerState(this$0);
        this$0.infoTitle = item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoUrl = item.url;
        Audioplayer_1592188292_16142153da.fillInfoDialog(this$0);
        this$0.trackInfoShown = true;
        this$0.showDialog(2);
    }
}
