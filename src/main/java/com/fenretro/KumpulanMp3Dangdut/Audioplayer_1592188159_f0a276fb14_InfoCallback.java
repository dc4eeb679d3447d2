/*
 * Turns a TrackInfo, or null, for the AudioItem captured at creation into dialog 2 of
 * Audioplayer_1592188159_f0a276fb14. It first removes dialog 3 and calls endInfoLookup, then
 * writes the activity's info fields. It then calls fillInfoDialog and restorePlayerState before
 * showDialog(2).
 */
package com.fenretro.KumpulanMp3Dangdut;

// This is an implementation of the InfoCallback interface.
final class Audioplayer_1592188159_f0a276fb14_InfoCallback implements InfoCallback {
    final Audioplayer_1592188159_f0a276fb14 owner;
    final AudioItem item;

    Audioplayer_1592188159_f0a276fb14_InfoCallback(Audioplayer_1592188159_f0a276fb14 owner, AudioItem item) {

        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {

        owner.removeDialog(3);

        Audioplayer_1592188159_f0a276fb14.endInfoLookup(owner);

        // Title and file name always come from the item, not from the track info.
        owner.infoTitle = item.title;
        // A null trackInfo still opens dialog 2, with artist, album and year set to empty strings.
        if (trackInfo != null) {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoYear = trackInfo.year;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
        }
        // The comment is never taken from trackInfo and is emptied on both branches.
        owner.infoComment = "";
        owner.infoUrl = item.url;

        Audioplayer_1592188159_f0a276fb14.fillInfoDialog(owner);
        // Set after every info field is filled, just before dialog 2 is shown.
        owner.trackInfoShown = true;

        // Here restorePlayerState follows fillInfoDialog; the no-info runnable calls it before any
        // field is written.
        Audioplayer_1592188159_f0a276fb14.restorePlayerState(owner);

        owner.showDialog(2);
    }
}
