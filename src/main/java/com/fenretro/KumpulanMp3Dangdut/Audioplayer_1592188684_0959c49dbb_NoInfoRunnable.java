package com.fenretro.KumpulanMp3Dangdut;

/**
 * Opens the info dialog with only title and url, leaving every other field empty.
 */
final class Audioplayer_1592188684_0959c49dbb_NoInfoRunnable implements java.lang.Runnable {
	@Override
	public void run() {
		this$0.removeDialog(3);
		com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188684_0959c49dbb.endInfoLookup(this$0);
		// Unlike the track-info path, restorePlayerState runs here before the fields are filled.
		com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188684_0959c49dbb.restorePlayerState(this$0);
		this$0.infoTitle = item.title;
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoGenre = "";
		this$0.infoComment = "";
		this$0.infoUrl = item.url;
		com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188684_0959c49dbb.fillInfoDialog(this$0);
		this$0.trackInfoShown = true;
		this$0.showDialog(2);
	}

	final com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188684_0959c49dbb this$0;
	final com.fenretro.KumpulanMp3Dangdut.AudioItem item;

	Audioplayer_1592188684_0959c49dbb_NoInfoRunnable(com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188684_0959c49dbb this$0, com.fenretro.KumpulanMp3Dangdut.AudioItem item) {
		super();
		this.this$0 = this$0;
		this.item = item;
	}

}
