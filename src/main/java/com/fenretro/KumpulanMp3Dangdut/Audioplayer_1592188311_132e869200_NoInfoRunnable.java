package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188311_132e869200_NoInfoRunnable implements Runnable {
    final /* synthetic */ Audioplayer_1592188311_132e869200 this$0;
    final /* synthetic */ AudioItem val$item;
    
    Audioplayer_1592188311_132e869200_NoInfoRunnable(final Audioplayer_1592188311_132e869200 this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    /**
     * Fills the same fields as the info callback but leaves artist, album and genre empty; title
     * and artwork come from the item.
     */
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1592188311_132e869200.endInfoLookup(this.this$0);
        Audioplayer_1592188311_132e869200.restorePlayerState(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.infoUrl = this.val$item.url;
        Audioplayer_1592188311_132e869200.fillInfoDialog(this.this$0);
        this.this$0.trackInfoShown = true;
        this.this$0.showDialog(2);
    }
}
