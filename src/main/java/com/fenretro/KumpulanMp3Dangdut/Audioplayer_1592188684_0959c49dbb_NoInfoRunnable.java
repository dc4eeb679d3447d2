package com.fenretro.KumpulanMp3Dangdut;

/**
 * Opens the info dialog with only title and url, leaving every other field empty.
 */
final class Audioplayer_1592188684_0959c49dbb_NoInfoRunnable implements java.lang.Runnable {
	@Override
	public void run() {
		owner.removeDialog(3);
		com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188684_0959c49dbb.endInfoLookup(owner);
		// Unlike the track-info path, restorePlayerState runs here before the fields are filled.
		com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188684_0959c49dbb.restorePlayerState(owner);
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoGenre = "";
		owner.infoComment = "";
		owner.infoUrl = item.url;
		com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188684_0959c49dbb.fillInfoDialog(owner);
		owner.trackInfoShown = true;
		owner.showDialog(2);
	}

	final com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188684_0959c49dbb owner;
	final com.fenretro.KumpulanMp3Dangdut.AudioItem item;

	Audioplayer_1592188684_0959c49dbb_NoInfoRunnable(com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188684_0959c49dbb owner, com.fenretro.KumpulanMp3Dangdut.AudioItem item) {
		super();
		this.owner = owner;
		this.item = item;
	}

}
