/*
 * Finishes a track-info lookup for one AudioItem on Audioplayer_1592188351_6e4851897a. It ends the
 * lookup, writes the six info fields and runs fillInfoDialog. It then marks trackInfoShown and
 * restores player state before dialog 2 opens.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188351_6e4851897a_InfoCallback implements InfoCallback {
    final Audioplayer_1592188351_6e4851897a player;
    final AudioItem item;

    Audioplayer_1592188351_6e4851897a_InfoCallback(final Audioplayer_1592188351_6e4851897a player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    /**
     * Swaps dialog 3 for dialog 2. The title and URL always come from the item, and a null
     * trackInfo leaves artist, album and genre empty.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        player.removeDialog(3);
        Audioplayer_1592188351_6e4851897a.endInfoLookup(player);
        player.infoTitle = item.title;
        if (trackInfo != null) {
            player.infoArtist = trackInfo.artist;
            player.infoAlbum = trackInfo.album;
            player.infoGenre = trackInfo.genre;
        } else {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoGenre = "";
        }

        // The comment is blanked on both branches.
        player.infoComment = "";
        player.infoUrl = item.url;
        Audioplayer_1592188351_6e4851897a.fillInfoDialog(player);
        player.trackInfoShown = true;
        // restorePlayerState runs only after trackInfoShown is true, while the no-info runnable
        // calls it before writing fields.
        Audioplayer_1592188351_6e4851897a.restorePlayerState(player);
        player.showDialog(2);
    }
}
