/*
 * The activity makes one instance per item through createInfoCallback, and onTrackInfo runs when
 * the lookup for that item reports. The steps run in a fixed order: end the lookup, set the info
 * fields, fill the dialog, set trackInfoShown, call restorePlayerState, then open dialog 2.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * Track info callback. It closes dialog 3, fills the owner's info fields from the item and the
 * track info, then shows dialog 2.
 */
final class Audioplayer_1592188618_1a72cb52c8_InfoCallback implements InfoCallback
{
    final Audioplayer_1592188618_1a72cb52c8 owner;
    final AudioItem item;

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        owner.removeDialog(3);
        // endInfoLookup runs on every path here, whether or not trackInfo is null.
        Audioplayer_1592188618_1a72cb52c8.endInfoLookup(owner);
        owner.infoTitle = item.title;
        // A null track info blanks artist, album and year. The comment is always cleared.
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
        // The dialog is filled only after every field assignment, so it reads only values from
        // this callback.
        Audioplayer_1592188618_1a72cb52c8.fillInfoDialog(owner);
        owner.trackInfoShown = true;
        Audioplayer_1592188618_1a72cb52c8.restorePlayerState(owner);
        owner.showDialog(2);
    }

    Audioplayer_1592188618_1a72cb52c8_InfoCallback(Audioplayer_1592188618_1a72cb52c8 owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }
}
