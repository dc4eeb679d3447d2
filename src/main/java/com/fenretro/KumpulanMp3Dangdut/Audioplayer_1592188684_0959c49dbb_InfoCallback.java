package com.fenretro.KumpulanMp3Dangdut;

/**
 * Closes dialog 3, fills the info fields from the captured item and the track info, then opens
 * dialog 2.
 */
final class Audioplayer_1592188684_0959c49dbb_InfoCallback implements com.fenretro.KumpulanMp3Dangdut.InfoCallback {
	@Override
	public void onTrackInfo(com.fenretro.KumpulanMp3Dangdut.TrackInfo info) {
		this$0.removeDialog(3);
		com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188684_0959c49dbb.endInfoLookup(this$0);
		this$0.infoTitle = item.title;
		// A null info still opens the dialog, with artist, album and genre left empty.
		if (info != null) {
			this$0.infoArtist = info.artist;
			this$0.infoAlbum = info.album;
			this$0.infoGenre = info.genre;
		} else {
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoGenre = "";
		}
		// The comment field is always cleared.
		this$0.infoComment = "";
		this$0.infoUrl = item.url;
		com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188684_0959c49dbb.fillInfoDialog(this$0);
		// The flag is set before showDialog so dialog 2 is already marked as showing when it
		// opens.
		this$0.trackInfoShown = true;
		com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188684_0959c49dbb.restorePlayerState(this$0);
		this$0.showDialog(2);
	}

	final com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188684_0959c49dbb this$0;
	final com.fenretro.KumpulanMp3Dangdut.AudioItem item;

	Audioplayer_1592188684_0959c49dbb_InfoCallback(com.fenretro.KumpulanMp3Dangdut.Audioplayer_1592188684_0959c49dbb this$0, com.fenretro.KumpulanMp3Dangdut.AudioItem item) {
		super();
		this.this$0 = this$0;
		this.item = item;
	}

}
