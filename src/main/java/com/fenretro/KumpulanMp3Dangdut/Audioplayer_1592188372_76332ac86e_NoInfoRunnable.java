package com.fenretro.KumpulanMp3Dangdut;

/**
 * Fills only the title and path from the item and leaves the other info fields empty. Unlike
 * Audioplayer_1592188372_76332ac86e_InfoCallback, it calls restorePlayerState before setting the fields.
 */
final class Audioplayer_1592188372_76332ac86e_NoInfoRunnable implements Runnable {
    final Audioplayer_1592188372_76332ac86e this$0;
    final AudioItem val$item;
    
    Audioplayer_1592188372_76332ac86e_NoInfoRunnable(final Audioplayer_1592188372_76332ac86e this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }
    
    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1592188372_76332ac86e.endInfoLookup(this.this$0);
        Audioplayer_1592188372_76332ac86e.restorePlayerState(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoYear = "";
        this.this$0.infoComment = "";
        this.this$0.infoUrl = this.val$item.url;
        Audioplayer_1592188372_76332ac86e.fillInfoDialog(this.this$0);
        
        this.this$0.trackInfoShown = true;
        this.this$0.showDialog(2);
    }
}
