/*
 * InfoCallback that takes the result of a track info lookup and shows it in the player's dialog 2.
 * It removes dialog 3 and ends the lookup. It then copies the title and URL from the item and the
 * artist, album and genre from the result. Finally it fills the dialog, marks the info as shown
 * and restores the player state before showing the dialog.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class TrackInfoListener implements InfoCallback
{
    /*---------------------------------------- INSTANCE FIELDS ----------------------------------------*/
    final AudioItem item;
    final Audioplayer_1592190448_2bbd07ca91 player;

    /*---------------------------------------- CONSTRUCTORS ----------------------------------------*/
    TrackInfoListener(Audioplayer_1592190448_2bbd07ca91 player, AudioItem item)
    {
        this.player = player;
        this.item = item;
    }

    /*---------------------------------------- LISTENER METHODS ----------------------------------------*/
    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        player.removeDialog(3);
        Audioplayer_1592190448_2bbd07ca91.endInfoLookup(player);
        player.infoTitle = item.title;
        // A null result still opens the dialog, with artist, album and genre left blank.
        if (trackInfo != null)
        {
            player.infoArtist = trackInfo.artist;
            player.infoAlbum = trackInfo.album;
            player.infoGenre = trackInfo.genre;
        }
        else
        {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoGenre = "";
        }
        // The comment is always blank, with or without a result.
        player.infoComment = "";
        player.infoUrl = item.url;
        Audioplayer_1592190448_2bbd07ca91.fillInfoDialog(player);
        player.trackInfoShown = true;
        Audioplayer_1592190448_2bbd07ca91.restorePlayerState(player);
        player.showDialog(2);
    }
}
