package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188109_cdabf554d9_InfoCallback implements InfoCallback {

    final Audioplayer_1592188109_cdabf554d9 this$0;
    final AudioItem val$item;

    Audioplayer_1592188109_cdabf554d9_InfoCallback(final Audioplayer_1592188109_cdabf554d9 audioplayer, final AudioItem audioItem) {
        this$0 = audioplayer;
        val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackinfo)
    {
        // Dialog 3 is removed first. Without track info, artist, album and year become empty
        // strings rather than null. The comment is always cleared before dialog 2 is shown.
        this$0.removeDialog(3);
        Audioplayer_1592188109_cdabf554d9.endInfoLookup(this$0);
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
        this$0.infoComment = "";
        this$0.infoUrl = val$item.url;
        Audioplayer_1592188109_cdabf554d9.fillInfoDialog(this$0);
        this$0.trackInfoShown = true;
        Audioplayer_1592188109_cdabf554d9.restorePlayerState(this$0);
        this$0.showDialog(2);
    }
}
