package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188752_a65f7ab3ac_InfoCallback
    implements InfoCallback
{

    final Audioplayer_1592188752_a65f7ab3ac this$0;
    final AudioItem val$item;

    Audioplayer_1592188752_a65f7ab3ac_InfoCallback(Audioplayer_1592188752_a65f7ab3ac audioplayer_1592188752_a65f7ab3ac, AudioItem audioitem)
    {
        this$0 = audioplayer_1592188752_a65f7ab3ac;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is closed before dialog 2 opens. Without track info, artist, album and year are
        // emptied so that no values from an earlier item show.
        this$0.removeDialog(3);
        Audioplayer_1592188752_a65f7ab3ac.endInfoLookup(this$0);
        this$0.infoTitle = val$item.title;
        if (trackinfo != null)
        {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoYear = trackinfo.year;
        } else
        {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoYear = "";
        }
        // The comment is always cleared, even when track info is present.
        this$0.infoComment = "";
        this$0.infoUrl = val$item.url;
        Audioplayer_1592188752_a65f7ab3ac.fillInfoDialog(this$0);
        this$0.trackInfoShown = true;
        Audioplayer_1592188752_a65f7ab3ac.restorePlayerState(this$0);
        this$0.showDialog(2);
    }
}
