/*
 * Applies a TrackInfo for one captured AudioItem to Audioplayer_1592188109_cdabf554d9 and opens
 * dialog 2; this variant copies artist, album and year. The steps run in order: removeDialog(3),
 * endInfoLookup, the field writes, fillInfoDialog, trackInfoShown, restorePlayerState and
 * showDialog(2).
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188109_cdabf554d9_InfoCallback implements InfoCallback {

    final Audioplayer_1592188109_cdabf554d9 owner;
    final AudioItem item;

    Audioplayer_1592188109_cdabf554d9_InfoCallback(final Audioplayer_1592188109_cdabf554d9 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo)
    {
        // Dialog 3 is removed first. Without track info, artist, album and year become empty
        // strings rather than null. The comment is always cleared before dialog 2 is shown.
        owner.removeDialog(3);
        Audioplayer_1592188109_cdabf554d9.endInfoLookup(owner);
        // Title and url come from the item on both branches, so only artist, album and year depend
        // on trackInfo.
        owner.infoTitle = item.title;
        if (trackInfo != null)
        {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoYear = trackInfo.year;
        } else
        {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
        }
        owner.infoComment = "";
        owner.infoUrl = item.url;
        Audioplayer_1592188109_cdabf554d9.fillInfoDialog(owner);
        owner.trackInfoShown = true;
        Audioplayer_1592188109_cdabf554d9.restorePlayerState(owner);
        owner.showDialog(2);
    }
}
