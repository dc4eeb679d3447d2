/*
 * Applies a track-info lookup result for one AudioItem to Audioplayer_1592188292_16142153da. Title
 * and URL always come from the item, while artist, album and genre come from trackInfo when it is
 * present. After fillInfoDialog, the info is marked shown, player state is restored and dialog 2
 * opens.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188292_16142153da_InfoCallback implements InfoCallback {

    final AudioItem item;
    final Audioplayer_1592188292_16142153da owner;

    Audioplayer_1592188292_16142153da_InfoCallback(Audioplayer_1592188292_16142153da owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        // Closes dialog 3 before filling the info fields and showing dialog 2.
        owner.removeDialog(3);
        Audioplayer_1592188292_16142153da.endInfoLookup(owner);
        owner.infoTitle = item.title;
        // With no info, artist, album and genre are blanked so values from an earlier track are
        // not shown.
        if (trackInfo != null)
        {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoGenre = trackInfo.genre;
        } else
        {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        // The comment is cleared on both branches, since trackInfo never supplies it.
        owner.infoComment = "";
        owner.infoUrl = item.url;
        Audioplayer_1592188292_16142153da.fillInfoDialog(owner);
        // Set before showDialog(2), so the dialog finds the fields ready.
        owner.trackInfoShown = true;
        // restorePlayerState runs after trackInfoShown is set and just before dialog 2 opens.
        Audioplayer_1592188292_16142153da.restorePlayerState(owner);
        owner.showDialog(2);
    }
}
