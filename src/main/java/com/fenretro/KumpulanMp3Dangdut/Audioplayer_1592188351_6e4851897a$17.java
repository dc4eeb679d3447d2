package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188351_6e4851897a$17 implements TrackInfoCallback {
    final Audioplayer_1592188351_6e4851897a player;
    final AudioItem item;

    Audioplayer_1592188351_6e4851897a$17(final Audioplayer_1592188351_6e4851897a player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    /**
     * Swaps dialog 3 for dialog 2. The title and URL always come from the item, and a null
     * trackInfo leaves artist, album and genre empty.
     */
    @Override
    public final void onInfo(TrackInfo trackInfo) {
        player.removeDialog(3);
        player.resetTrackInfo();
        player.trackTitle = item.title;
        if (trackInfo != null) {
            player.trackArtist = trackInfo.artist;
            player.trackAlbum = trackInfo.album;
            player.trackGenre = trackInfo.genre;
        } else {
            player.trackArtist = "";
            player.trackAlbum = "";
            player.trackGenre = "";
        }

        player.trackComment = "";
        player.trackUrl = item.url;
        player.formatTrackInfo();
        player.trackInfoShown = true;
        player.updateControls();
        player.showDialog(2);
    }
}
