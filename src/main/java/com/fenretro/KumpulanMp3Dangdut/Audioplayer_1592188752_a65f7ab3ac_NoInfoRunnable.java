package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188752_a65f7ab3ac_NoInfoRunnable
    implements Runnable
{

    final Audioplayer_1592188752_a65f7ab3ac this$0;
    final AudioItem val$item;

    Audioplayer_1592188752_a65f7ab3ac_NoInfoRunnable(Audioplayer_1592188752_a65f7ab3ac audioplayer_1592188752_a65f7ab3ac, AudioItem audioitem)
    {
        this$0 = audioplayer_1592188752_a65f7ab3ac;
        val$item = audioitem;
    }

    @Override
    public final void run()
    {
        // This path sets only title and location. Every other field is emptied so nothing from a
        // previously shown item remains in dialog 2.
        this$0.removeDialog(3);
        Audioplayer_1592188752_a65f7ab3ac.endInfoLookup(this$0);
        Audioplayer_1592188752_a65f7ab3ac.restorePlayerState(this$0);
        this$0.infoTitle = val$item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoYear = "";
        this$0.infoComment = "";
        this$0.infoUrl = val$item.url;
        Audioplayer_1592188752_a65f7ab3ac.fillInfoDialog(this$0);
        this$0.trackInfoShown = true;
        this$0.showDialog(2);
    }
}
