/*
 * Turns the TrackInfo for one captured AudioItem into the contents of dialog 2 on the bound
 * AudioplayerActivity. It writes the activity's info fields directly and then hands off to the
 * static helpers fillInfoDialog and restorePlayerState. Title and url come from the item; artist,
 * album and year come from the TrackInfo.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class AudioplayerInfoCallback implements InfoCallback {
    final AudioItem item;
    final AudioplayerActivity owner;

    AudioplayerInfoCallback(final AudioplayerActivity owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown. A null trackInfo leaves artist, album and
        // year empty instead of null.
        owner.removeDialog(3);
        AudioplayerActivity.endInfoLookup(owner);
        owner.infoTitle = item.title;
        if (trackInfo != null) {
            owner.infoArtist = trackInfo.artist;
            owner.infoAlbum = trackInfo.album;
            owner.infoYear = trackInfo.year;
        }
        else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
        }
        // The comment field is never filled from trackInfo, so it is always empty when the dialog
        // is filled.
        owner.infoComment = "";
        owner.infoUrl = item.url;
        AudioplayerActivity.fillInfoDialog(owner);
        // trackInfoShown is set after fillInfoDialog and before restorePlayerState.
        owner.trackInfoShown = true;
        AudioplayerActivity.restorePlayerState(owner);
        owner.showDialog(2);
    }
}
