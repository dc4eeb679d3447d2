/*
 * Per-item callback built by createInfoCallback. When the lookup reports, it ends the lookup and
 * copies the item's title and url, plus any tag data, into the activity. It then fills the info
 * dialog, restores player state and opens dialog 2.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188665_b1b56fb506_InfoCallback implements InfoCallback {
	final Audioplayer_1592188665_b1b56fb506 owner;
	final AudioItem audioItem;

	Audioplayer_1592188665_b1b56fb506_InfoCallback(Audioplayer_1592188665_b1b56fb506 owner, AudioItem audioItem) {
		this.owner = owner;
		this.audioItem = audioItem;
	}

	/**
	 * A null trackInfo still opens dialog 2, showing the title and path with blank artist, album
	 * and year. The comment is always blank, and trackInfoShown is set before the dialog is shown.
	 */
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		Audioplayer_1592188665_b1b56fb506.endInfoLookup(owner);
		owner.infoTitle = audioItem.title;
		if (trackInfo != null) {
			owner.infoArtist = trackInfo.artist;
			owner.infoAlbum = trackInfo.album;
			owner.infoYear = trackInfo.year;
		} else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoYear = "";
		}
		owner.infoComment = "";
		owner.infoUrl = audioItem.url;
		// Filling happens after every field is written, so the dialog reads only values from this
		// call.
		Audioplayer_1592188665_b1b56fb506.fillInfoDialog(owner);
		owner.trackInfoShown = true;
		Audioplayer_1592188665_b1b56fb506.restorePlayerState(owner);
		owner.showDialog(2);
	}
}
