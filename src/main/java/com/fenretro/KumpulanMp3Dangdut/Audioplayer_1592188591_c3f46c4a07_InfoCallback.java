/*
 * Receives the looked-up info for one item and copies it, together with the item's title and url,
 * into the owner's info fields. It then fills the info dialog and swaps dialog 3 for dialog 2. The
 * activity makes one per item through createInfoCallback.
 */
package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188591_c3f46c4a07_InfoCallback implements InfoCallback {
	final Audioplayer_1592188591_c3f46c4a07 owner;

	final AudioItem item;

	 Audioplayer_1592188591_c3f46c4a07_InfoCallback(Audioplayer_1592188591_c3f46c4a07 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		Audioplayer_1592188591_c3f46c4a07.endInfoLookup(owner);

		owner.infoTitle = item.title;
		// A null trackInfo clears album, artist and year, so no values from the previous track remain.
		if (trackInfo != null) {
			owner.infoAlbum = trackInfo.album;
			owner.infoArtist = trackInfo.artist;
			owner.infoYear = trackInfo.year;
		} else {
			owner.infoAlbum = "";
			owner.infoArtist = "";
			owner.infoYear = "";
		}
		// The comment is never taken from trackInfo, even when trackInfo is present.
		owner.infoComment = "";
		owner.infoUrl = item.url;

		Audioplayer_1592188591_c3f46c4a07.fillInfoDialog(owner);
		owner.trackInfoShown = true;
		Audioplayer_1592188591_c3f46c4a07.restorePlayerState(owner);

		owner.showDialog(2);
	}
}
