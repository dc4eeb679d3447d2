/*
 * Built per item by createInfoCallback. It ends the lookup, and after the fields are written it
 * runs fillInfoDialog, restorePlayerState and showDialog in that order.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * Closes dialog 3, fills the info fields from the captured item and the track info, then opens
 * dialog 2.
 */
final class Audioplayer_1592188684_0959c49dbb_InfoCallback implements InfoCallback {
	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		// endInfoLookup is called on both the null and non-null paths before any field is written.
		Audioplayer_1592188684_0959c49dbb.endInfoLookup(owner);
		owner.infoTitle = item.title;
		// A null trackInfo still opens the dialog, with artist, album and genre left empty.
		if (trackInfo != null) {
			owner.infoArtist = trackInfo.artist;
			owner.infoAlbum = trackInfo.album;
			owner.infoGenre = trackInfo.genre;
		} else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoGenre = "";
		}
		// The comment field is always cleared.
		owner.infoComment = "";
		// The url always comes from the captured item, never from trackInfo.
		owner.infoUrl = item.url;
		Audioplayer_1592188684_0959c49dbb.fillInfoDialog(owner);
		// The flag is set before showDialog so dialog 2 is already marked as showing when it
		// opens.
		owner.trackInfoShown = true;
		Audioplayer_1592188684_0959c49dbb.restorePlayerState(owner);
		owner.showDialog(2);
	}

	final Audioplayer_1592188684_0959c49dbb owner;
	final AudioItem item;

	Audioplayer_1592188684_0959c49dbb_InfoCallback(Audioplayer_1592188684_0959c49dbb owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

}
