package com.fenretro.KumpulanMp3Dangdut;

/**
 * InfoCallback implementation that fills in the track info
 *    fields and shows the track info dialog.
 */
final class Audioplayer_1592188372_76332ac86e_InfoCallback implements InfoCallback {
    final Audioplayer_1592188372_76332ac86e this$0;
    final AudioItem val$item;
    
    Audioplayer_1592188372_76332ac86e_InfoCallback(final Audioplayer_1592188372_76332ac86e this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
	public final void onTrackInfo(final TrackInfo info) {
        this.this$0.removeDialog(3);
        Audioplayer_1592188372_76332ac86e.endInfoLookup(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        // When info is null, artist, album and year become empty strings rather than null. Title
        // and path always come from the item.
        if (info != null) {
            this.this$0.infoArtist = info.artist;
            this.this$0.infoAlbum = info.album;
            this.this$0.infoYear = info.year;
        }
        else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoYear = "";
        }
        this.this$0.infoComment = "";
        this.this$0.infoUrl = this.val$item.url;
        Audioplayer_1592188372_76332ac86e.fillInfoDialog(this.this$0);
        
        // trackInfoShown is set only after all the fields are filled, and before restorePlayerState and
        // showDialog(2).
        this.this$0.trackInfoShown = true;
        Audioplayer_1592188372_76332ac86e.restorePlayerState(this.this$0);
        this.this$0.showDialog(2);
    }
}
