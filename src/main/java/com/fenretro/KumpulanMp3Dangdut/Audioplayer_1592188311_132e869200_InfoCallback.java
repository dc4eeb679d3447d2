/*
 * Applies a track-info result for one AudioItem to Audioplayer_1592188311_132e869200. It closes
 * dialog 3, ends the lookup, and writes title and URL from the item and artist, album and genre
 * from trackInfo or as blanks. It then runs fillInfoDialog, restores player state and opens dialog
 * 2.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188311_132e869200_InfoCallback implements InfoCallback {
    final Audioplayer_1592188311_132e869200 owner;
    final AudioItem item;
    
    Audioplayer_1592188311_132e869200_InfoCallback(final Audioplayer_1592188311_132e869200 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        // endInfoLookup is called right after dialog 3 closes and before any info field is
        // written.
        Audioplayer_1592188311_132e869200.endInfoLookup(this.owner);
        this.owner.infoTitle = this.item.title;
        // Without track info, artist, album and genre are cleared instead of keeping the previous
        // track's values.
        if (trackInfo != null) {
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoAlbum = trackInfo.album;
            this.owner.infoGenre = trackInfo.genre;
        }
        else {
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoGenre = "";
        }
        // The comment is always cleared, with or without info.
        this.owner.infoComment = "";
        this.owner.infoUrl = this.item.url;
        Audioplayer_1592188311_132e869200.fillInfoDialog(this.owner);
        // trackInfoShown is set before showDialog(2) is called.
        this.owner.trackInfoShown = true;
        // restorePlayerState waits until all fields and trackInfoShown are set.
        Audioplayer_1592188311_132e869200.restorePlayerState(this.owner);
        this.owner.showDialog(2);
    }
}
