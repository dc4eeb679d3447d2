/*
 * Called with the looked-up track info for one item. It ends the lookup and copies the item's
 * title and URL and the info's artist, album and year into the activity, then fills and shows
 * dialog 2. fillInfoDialog runs only after every field is assigned, and trackInfoShown and
 * restorePlayerState both come before showDialog(2).
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * Shows the track info dialog once the track info has been fetched.
 */
final class Audioplayer_1592188574_9d8c8188f1_InfoCallback implements InfoCallback {
	final Audioplayer_1592188574_9d8c8188f1 outer;
	final AudioItem item;

	Audioplayer_1592188574_9d8c8188f1_InfoCallback(Audioplayer_1592188574_9d8c8188f1 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before the fields are filled and dialog 2 is shown.
        outer.removeDialog(3);
        Audioplayer_1592188574_9d8c8188f1.endInfoLookup(outer);
        // The title is taken from the item on both branches, never from trackInfo.
        outer.infoTitle = item.title;
        // A null result still shows the dialog, with the artist, album and year left blank.
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoYear = trackInfo.year;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoYear = "";
        }
        // The comment field is always blank here.
        outer.infoComment = "";
        outer.infoUrl = item.url;
        Audioplayer_1592188574_9d8c8188f1.fillInfoDialog(outer);
        outer.trackInfoShown = true;
        Audioplayer_1592188574_9d8c8188f1.restorePlayerState(outer);
        outer.showDialog(2);
    }
}
