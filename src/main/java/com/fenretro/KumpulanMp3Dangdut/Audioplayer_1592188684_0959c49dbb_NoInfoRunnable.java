/*
 * Built per item by createNoInfoRunnable. When run, it closes dialog 3 and ends the lookup, then
 * fills the info fields and the dialog before opening dialog 2.
 */
package com.fenretro.KumpulanMp3Dangdut;

/**
 * Opens the info dialog with only title and url, leaving every other field empty.
 */
final class Audioplayer_1592188684_0959c49dbb_NoInfoRunnable implements Runnable {
	@Override
	public void run() {
		owner.removeDialog(3);
		Audioplayer_1592188684_0959c49dbb.endInfoLookup(owner);
		// Unlike the track-info path, restorePlayerState runs here before the fields are filled.
		Audioplayer_1592188684_0959c49dbb.restorePlayerState(owner);
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoGenre = "";
		owner.infoComment = "";
		owner.infoUrl = item.url;
		Audioplayer_1592188684_0959c49dbb.fillInfoDialog(owner);
		// trackInfoShown is raised after fillInfoDialog and before showDialog, the same order as
		// in the info callback.
		owner.trackInfoShown = true;
		owner.showDialog(2);
	}

	final Audioplayer_1592188684_0959c49dbb owner;
	final AudioItem item;

	Audioplayer_1592188684_0959c49dbb_NoInfoRunnable(Audioplayer_1592188684_0959c49dbb owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

}
