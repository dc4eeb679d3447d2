/*
 * Applies a finished track-info lookup for one AudioItem to the outer
 * Audioplayer_1592188185_c93e44b01d object. It closes dialog 3, ends the lookup through the outer
 * class's static endInfoLookup, and writes the six info fields from the item and, when present,
 * from trackInfo. It then runs fillInfoDialog, sets trackInfoShown and restores player state
 * before dialog 2 opens.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188185_c93e44b01d_InfoCallback implements InfoCallback {
    Audioplayer_1592188185_c93e44b01d_InfoCallback(Audioplayer_1592188185_c93e44b01d outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        this.outer.removeDialog(3);
        Audioplayer_1592188185_c93e44b01d.endInfoLookup(this.outer);
        this.outer.infoTitle = this.item.title;
        // A null trackInfo blanks artist, album and genre, so values from a previous track are not
        // shown.
        if(trackInfo != null) {
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoAlbum = trackInfo.album;
            this.outer.infoGenre = trackInfo.genre;
        } else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoGenre = "";
        }

        // Nothing from trackInfo feeds the comment, so it is blanked on both branches.
        this.outer.infoComment = "";
        this.outer.infoUrl = this.item.url;
        Audioplayer_1592188185_c93e44b01d.fillInfoDialog(this.outer);
        // Set before showDialog(2) so the dialog is built with the info ready.
        this.outer.trackInfoShown = true;
        // Here restorePlayerState runs after every field is written, while the no-info runnable
        // calls it right after endInfoLookup.
        Audioplayer_1592188185_c93e44b01d.restorePlayerState(this.outer);
        this.outer.showDialog(2);
    }

    final Audioplayer_1592188185_c93e44b01d outer;
    final AudioItem item;
}
