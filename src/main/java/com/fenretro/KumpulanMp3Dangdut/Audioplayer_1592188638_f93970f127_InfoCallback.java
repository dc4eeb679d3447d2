/*
 * Handles the lookup result for one item. It ends the lookup and copies artist, album and genre
 * from trackInfo, with the item's title and url, into the activity. It then fills the info dialog
 * and opens dialog 2.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188638_f93970f127_InfoCallback implements InfoCallback {

	final Audioplayer_1592188638_f93970f127 outer;
	final AudioItem item;
	
	Audioplayer_1592188638_f93970f127_InfoCallback(final Audioplayer_1592188638_f93970f127 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
    	// removeDialog also discards the saved state of dialog 3, so it is rebuilt from scratch
    	// the next time it is shown.
    	outer.removeDialog(3);
        Audioplayer_1592188638_f93970f127.endInfoLookup(outer);

        outer.infoTitle = item.title;
        // A null trackInfo still opens dialog 2, with artist, album and genre blanked so nothing
        // carries over from the previous track.
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoGenre = trackInfo.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        // The comment is cleared on both branches, and trackInfo never supplies it.
        outer.infoComment = "";
        outer.infoUrl = item.url;

        // The dialog is filled only after every field is written. trackInfoShown is raised before
        // restorePlayerState and showDialog run.
        Audioplayer_1592188638_f93970f127.fillInfoDialog(outer);
        outer.trackInfoShown = true;
        Audioplayer_1592188638_f93970f127.restorePlayerState(outer);
        outer.showDialog(2);
	}

}
