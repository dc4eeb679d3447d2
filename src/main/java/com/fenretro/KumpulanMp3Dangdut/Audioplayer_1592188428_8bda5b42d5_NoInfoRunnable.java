/*
 * Runs on the player when no track info is available for one item, ending the lookup, restoring
 * player state, filling the dialog fields and showing dialog 2.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * Fallback that uses only the item's title and URL; every other info field is blanked.
 */
final class Audioplayer_1592188428_8bda5b42d5_NoInfoRunnable implements Runnable {
    final Audioplayer_1592188428_8bda5b42d5 player;

    final AudioItem item;

    Audioplayer_1592188428_8bda5b42d5_NoInfoRunnable(Audioplayer_1592188428_8bda5b42d5 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 is always removed first.
        player.removeDialog(3);
        Audioplayer_1592188428_8bda5b42d5.endInfoLookup(player);
        // Unlike the InfoCallback path, restorePlayerState runs here before the fields are filled
        // rather than after.
        Audioplayer_1592188428_8bda5b42d5.restorePlayerState(player);
        player.infoTitle = item.title;
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoGenre = "";
        player.infoComment = "";
        player.infoUrl = item.url;
        Audioplayer_1592188428_8bda5b42d5.fillInfoDialog(player);
        // The flag is set after the dialog fields are filled and just before dialog 2 is shown.
        player.trackInfoShown = true;
        player.showDialog(2);
    }
}
