package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188311_132e869200$17 implements InfoCallback {
    final /* synthetic */ Audioplayer_1592188311_132e869200 this$0;
    final /* synthetic */ AudioItem val$item;
    
    Audioplayer_1592188311_132e869200$17(final Audioplayer_1592188311_132e869200 this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void onInfoLoaded(final TrackInfo info) {
        this.this$0.removeDialog(3);
        Audioplayer_1592188311_132e869200.access$5300(this.this$0);
        this.this$0.title = this.val$item.title;
        // Without track info, artist, album and genre are cleared instead of keeping the previous
        // track's values.
        if (info != null) {
            this.this$0.artist = info.artist;
            this.this$0.album = info.album;
            this.this$0.genre = info.genre;
        }
        else {
            this.this$0.artist = "";
            this.this$0.album = "";
            this.this$0.genre = "";
        }
        // The comment is always cleared, with or without info.
        this.this$0.comment = "";
        this.this$0.artwork = this.val$item.artwork;
        Audioplayer_1592188311_132e869200.access$5100(this.this$0);
        // hasInfo is set before showDialog(2) is called.
        this.this$0.hasInfo = true;
        Audioplayer_1592188311_132e869200.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
