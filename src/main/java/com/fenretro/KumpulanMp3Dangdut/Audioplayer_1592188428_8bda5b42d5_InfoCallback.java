/*
 * Receives the track info for one item and drives the player's static helpers: endInfoLookup after
 * dialog 3 is removed, fillInfoDialog once artist, album, genre, title and URL are set, then
 * restorePlayerState before dialog 2.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * Fills the player's info fields from the loaded track, removes dialog 3 and then shows dialog 2.
 */
final class Audioplayer_1592188428_8bda5b42d5_InfoCallback implements InfoCallback {
    final Audioplayer_1592188428_8bda5b42d5 player;

    final AudioItem item;

    Audioplayer_1592188428_8bda5b42d5_InfoCallback(Audioplayer_1592188428_8bda5b42d5 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        player.removeDialog(3);
        Audioplayer_1592188428_8bda5b42d5.endInfoLookup(player);
        player.infoTitle = item.title;
        // A null trackInfo blanks artist, album and genre so values from an earlier track do not
        // remain. Title and URL always come from the item.
        if (trackInfo != null) {
            player.infoArtist = trackInfo.artist;
            player.infoAlbum = trackInfo.album;
            player.infoGenre = trackInfo.genre;
        } else {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoGenre = "";
        }
        // The comment field is emptied on both branches.
        player.infoComment = "";
        player.infoUrl = item.url;
        Audioplayer_1592188428_8bda5b42d5.fillInfoDialog(player);
        // Any read of trackInfoShown inside restorePlayerState sees true, since the flag is set
        // first.
        player.trackInfoShown = true;
        Audioplayer_1592188428_8bda5b42d5.restorePlayerState(player);
        player.showDialog(2);
    }
}
