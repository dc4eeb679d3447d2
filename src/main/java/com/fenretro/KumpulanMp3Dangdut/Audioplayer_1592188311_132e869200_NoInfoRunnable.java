/*
 * Runs the no-info branch for one AudioItem on Audioplayer_1592188311_132e869200. Dialog 3 closes,
 * the lookup ends and player state is restored, then the fields are written and dialog 2 opens.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188311_132e869200_NoInfoRunnable implements Runnable {
    final Audioplayer_1592188311_132e869200 owner;
    final AudioItem item;
    
    Audioplayer_1592188311_132e869200_NoInfoRunnable(final Audioplayer_1592188311_132e869200 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    
    /**
     * Fills the same fields as the info callback but leaves artist, album and genre empty; title
     * and URL come from the item.
     */
    public final void run() {
        this.owner.removeDialog(3);
        Audioplayer_1592188311_132e869200.endInfoLookup(this.owner);
        // restorePlayerState runs here before any field is written, whereas the info callback
        // calls it after trackInfoShown is set.
        Audioplayer_1592188311_132e869200.restorePlayerState(this.owner);
        this.owner.infoTitle = this.item.title;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoGenre = "";
        this.owner.infoComment = "";
        this.owner.infoUrl = this.item.url;
        Audioplayer_1592188311_132e869200.fillInfoDialog(this.owner);
        this.owner.trackInfoShown = true;
        this.owner.showDialog(2);
    }
}
