package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188311_132e869200_InfoCallback implements InfoCallback {
    final /* synthetic */ Audioplayer_1592188311_132e869200 this$0;
    final /* synthetic */ AudioItem val$item;
    
    Audioplayer_1592188311_132e869200_InfoCallback(final Audioplayer_1592188311_132e869200 this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo info) {
        this.this$0.removeDialog(3);
        Audioplayer_1592188311_132e869200.endInfoLookup(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        // Without track info, artist, album and genre are cleared instead of keeping the previous
        // track's values.
        if (info != null) {
            this.this$0.infoArtist = info.artist;
            this.this$0.infoAlbum = info.album;
            this.this$0.infoGenre = info.genre;
        }
        else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoGenre = "";
        }
        // The comment is always cleared, with or without info.
        this.this$0.infoComment = "";
        this.this$0.infoUrl = this.val$item.url;
        Audioplayer_1592188311_132e869200.fillInfoDialog(this.this$0);
        // trackInfoShown is set before showDialog(2) is called.
        this.this$0.trackInfoShown = true;
        Audioplayer_1592188311_132e869200.restorePlayerState(this.this$0);
        this.this$0.showDialog(2);
    }
}
