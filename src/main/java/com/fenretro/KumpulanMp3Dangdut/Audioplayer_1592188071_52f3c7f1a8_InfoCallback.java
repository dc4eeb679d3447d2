/*
 * Fills the info fields of Audioplayer_1592188071_52f3c7f1a8 from a TrackInfo and the AudioItem
 * captured at creation, then opens dialog 2. The steps run in this order: removeDialog(3),
 * endInfoLookup, the field writes, fillInfoDialog, restorePlayerState and showDialog(2). This
 * variant copies genre, not year, from the TrackInfo.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188071_52f3c7f1a8_InfoCallback implements InfoCallback
{
    final Audioplayer_1592188071_52f3c7f1a8 outer;
    final AudioItem item;

    Audioplayer_1592188071_52f3c7f1a8_InfoCallback(Audioplayer_1592188071_52f3c7f1a8 outer, AudioItem item)
    {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        // Dialog 3 is removed before dialog 2 is shown, so the two are never open together.
        outer.removeDialog(3);
        Audioplayer_1592188071_52f3c7f1a8.endInfoLookup(outer);
        // Title and url are taken from the item on both branches, so a null trackInfo still gives
        // a titled dialog.
        outer.infoTitle = item.title;
        // A null trackInfo leaves empty strings, not nulls, in the artist, album and genre fields.
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoGenre = trackInfo.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        // The comment is never read from trackInfo and is emptied on every call.
        outer.infoComment = "";
        outer.infoUrl = item.url;
        Audioplayer_1592188071_52f3c7f1a8.fillInfoDialog(outer);
        // trackInfoShown is set before dialog 2 opens.
        outer.trackInfoShown = true;
        Audioplayer_1592188071_52f3c7f1a8.restorePlayerState(outer);
        outer.showDialog(2);
    }
}
