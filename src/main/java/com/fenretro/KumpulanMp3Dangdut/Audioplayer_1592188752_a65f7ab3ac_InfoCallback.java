/*
 * Applies the tags found for the captured item to the owner's info fields and swaps dialog 3 for
 * dialog 2. endInfoLookup runs first, and title and url always come from the item. fillInfoDialog
 * sees every field already set. trackInfoShown is raised and restorePlayerState is called before
 * dialog 2 opens.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188752_a65f7ab3ac_InfoCallback
    implements InfoCallback
{

    final Audioplayer_1592188752_a65f7ab3ac owner;
    final AudioItem item;

    Audioplayer_1592188752_a65f7ab3ac_InfoCallback(Audioplayer_1592188752_a65f7ab3ac owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        // Dialog 3 is closed before dialog 2 opens. Without track info, artist, album and year are
        // emptied so that no values from an earlier item show.
        owner.removeDialog(3);
        Audioplayer_1592188752_a65f7ab3ac.endInfoLookup(owner);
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
        // The comment is always cleared, even when track info is present.
        owner.infoComment = "";
        owner.infoUrl = item.url;
        Audioplayer_1592188752_a65f7ab3ac.fillInfoDialog(owner);
        owner.trackInfoShown = true;
        Audioplayer_1592188752_a65f7ab3ac.restorePlayerState(owner);
        owner.showDialog(2);
    }
}
