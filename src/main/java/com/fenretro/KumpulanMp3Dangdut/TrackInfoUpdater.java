/*
 * Runnable that opens the player's dialog 2 showing only the item's title and URL, with artist,
 * album, genre and comment blank. Before that it removes dialog 3 and ends the info lookup.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class TrackInfoUpdater implements Runnable
{
    /*---------------------------------------- INSTANCE FIELDS ----------------------------------------*/
    final AudioItem item;
    final Audioplayer_1592190448_2bbd07ca91 player;

    /*---------------------------------------- CONSTRUCTORS ----------------------------------------*/
    TrackInfoUpdater(Audioplayer_1592190448_2bbd07ca91 player, AudioItem item)
    {
        this.player = player;
        this.item = item;
    }

    /*---------------------------------------- LISTENER METHODS ----------------------------------------*/
    @Override
    public final void run()
    {
        player.removeDialog(3);
        Audioplayer_1592190448_2bbd07ca91.endInfoLookup(player);
        // Unlike TrackInfoListener, this restores the player state before the info fields are set,
        // not after the dialog is filled.
        Audioplayer_1592190448_2bbd07ca91.restorePlayerState(player);
        player.infoTitle = item.title;
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoGenre = "";
        player.infoComment = "";
        player.infoUrl = item.url;
        Audioplayer_1592190448_2bbd07ca91.fillInfoDialog(player);
        player.trackInfoShown = true;
        player.showDialog(2);
    }
}
