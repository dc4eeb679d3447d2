/*
 * Handles the tag result for the single item given to the constructor. endInfoLookup is called
 * right after dialog 3 goes away and before any field is touched. Title and url come from the
 * item, artist, album and year come from trackInfo when present, and the comment is always
 * emptied. trackInfoShown is set and restorePlayerState runs after fillInfoDialog, just before
 * dialog 2.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * Fills the owner's info fields for one item, then replaces dialog 3 with dialog 2.
 */
final class Audioplayer_1592188793_4115353a34_InfoCallback implements InfoCallback
{
    Audioplayer_1592188793_4115353a34_InfoCallback(Audioplayer_1592188793_4115353a34 owner, final AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo)
    {
        owner.removeDialog(3);
		Audioplayer_1592188793_4115353a34.endInfoLookup(owner);
        owner.infoTitle = item.title;
        // With no track info, the fields are cleared to empty strings so values from an earlier
        // item do not show.
        if (trackInfo != null)
        {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoYear = trackInfo.year;
        }
        else
        {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
        }
        // All fields are written before showDialog(2), so the dialog reads values for this item
        // only.
        owner.infoComment = "";
        owner.infoUrl = item.url;
        Audioplayer_1592188793_4115353a34.fillInfoDialog(owner);
        owner.trackInfoShown = true;
		Audioplayer_1592188793_4115353a34.restorePlayerState(owner);
        owner.showDialog(2);
    }

    private final AudioItem item;
    private final Audioplayer_1592188793_4115353a34 owner;
}
