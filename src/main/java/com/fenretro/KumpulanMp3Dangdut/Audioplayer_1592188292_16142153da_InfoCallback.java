package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188292_16142153da_InfoCallback implements InfoCallback {

    final AudioItem item;
    final Audioplayer_1592188292_16142153da this$0;

    Audioplayer_1592188292_16142153da_InfoCallback(Audioplayer_1592188292_16142153da executor, AudioItem item1)
    {
        this$0 = executor;
        item = item1;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        // Closes dialog 3 before filling the info fields and showing dialog 2.
        this$0.removeDialog(3);
        Audioplayer_1592188292_16142153da.endInfoLookup(this$0);
        this$0.infoTitle = item.title;
        // With no info, artist, album and genre are blanked so values from an earlier track are
        // not shown.
        if (info != null)
        {
            this$0.infoArtist = info.artist;
            this$0.infoAlbum = info.album;
            this$0.infoGenre = info.genre;
        } else
        {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        this$0.infoComment = "";
        this$0.infoUrl = item.url;
        Audioplayer_1592188292_16142153da.fillInfoDialog(this$0);
        // Set before showDialog(2), so the dialog finds the fields ready.
        this$0.trackInfoShown = true;
        Audioplayer_1592188292_16142153da.restorePlayerState(this$0);
        this$0.showDialog(2);
    }
}
