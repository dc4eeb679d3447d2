/*
 * Runs the no-info branch for one AudioItem on Audioplayer_1592188351_6e4851897a. It ends the
 * lookup and restores player state, then writes the info fields and opens dialog 2.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188351_6e4851897a_NoInfoRunnable implements Runnable {
    final Audioplayer_1592188351_6e4851897a player;
    final AudioItem item;

    Audioplayer_1592188351_6e4851897a_NoInfoRunnable(final Audioplayer_1592188351_6e4851897a player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    /**
     * Shows dialog 2 with only the item's title and URL; all other fields are blank. Controls are
     * updated before the fields are set.
     */
    @Override
    public final void run() {
        player.removeDialog(3);
        Audioplayer_1592188351_6e4851897a.endInfoLookup(player);
        Audioplayer_1592188351_6e4851897a.restorePlayerState(player);
        player.infoTitle = item.title;
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoGenre = "";
        player.infoComment = "";
        player.infoUrl = item.url;
        // fillInfoDialog runs only after all six fields hold this item's values, and
        // trackInfoShown is set before dialog 2 opens.
        Audioplayer_1592188351_6e4851897a.fillInfoDialog(player);
        player.trackInfoShown = true;
        player.showDialog(2);
    }
}
