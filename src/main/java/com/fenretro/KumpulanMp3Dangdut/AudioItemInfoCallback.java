package com.fenretro.KumpulanMp3Dangdut;

final class AudioItemInfoCallback implements InfoCallback {
	final Audioplayer_1592188275_294007ffc5 owner;
	final AudioItem item;

	AudioItemInfoCallback(Audioplayer_1592188275_294007ffc5 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 is removed before dialog 2 is shown. A null trackInfo sets artist, album and year
		// to empty strings so earlier track values do not remain.
		owner.removeDialog(3);
		Audioplayer_1592188275_294007ffc5.endInfoLookup(owner);
		owner.infoTitle = item.title;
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
		owner.infoUrl = item.url;
		Audioplayer_1592188275_294007ffc5.fillInfoDialog(owner);
		owner.trackInfoShown = true;
		Audioplayer_1592188275_294007ffc5.restorePlayerState(owner);
		owner.showDialog(2);
	}
}
