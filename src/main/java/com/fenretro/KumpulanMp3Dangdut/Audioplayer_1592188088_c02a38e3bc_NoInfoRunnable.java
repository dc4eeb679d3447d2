/*
 * Builds dialog 2 for the captured AudioItem with no TrackInfo. Only title and url are copied from
 * the item, and every other info field is emptied.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188088_c02a38e3bc_NoInfoRunnable implements Runnable
{
    final Audioplayer_1592188088_c02a38e3bc activity;
    final AudioItem item;
    
    Audioplayer_1592188088_c02a38e3bc_NoInfoRunnable(final Audioplayer_1592188088_c02a38e3bc activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1592188088_c02a38e3bc.endInfoLookup(this.activity);
        // restorePlayerState runs here before the info fields are written, while the info callback
        // runs it after fillInfoDialog.
        Audioplayer_1592188088_c02a38e3bc.restorePlayerState(this.activity);
        this.activity.infoTitle = this.item.title;
        // Evaluated right to left, so album, artist and genre all receive the same empty string.
        this.activity.infoGenre = (this.activity.infoArtist = (this.activity.infoAlbum = ""));
        this.activity.infoComment = "";
        this.activity.infoUrl = this.item.url;
        Audioplayer_1592188088_c02a38e3bc.fillInfoDialog(this.activity);
        this.activity.trackInfoShown = true;
        this.activity.showDialog(2);
    }
}
