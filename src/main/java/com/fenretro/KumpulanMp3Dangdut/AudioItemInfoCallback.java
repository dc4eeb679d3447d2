package com.fenretro.KumpulanMp3Dangdut;

final class AudioItemInfoCallback implements InfoCallback {
	final Audioplayer_1592188275_294007ffc5 owner;
	final AudioItem item;

	AudioItemInfoCallback(Audioplayer_1592188275_294007ffc5 audioplayer, AudioItem audio) {
		owner = audioplayer;
		item = audio;
	}

	@Override
	public final void onInfo(TrackInfo info) {
		// Dialog 3 is removed before dialog 2 is shown. A null info sets artist, album and details
		// to empty strings so earlier track values do not remain.
		owner.removeDialog(3);
		Audioplayer_1592188275_294007ffc5.prepareDialog(owner);
		owner.trackTitle = item.title;
		if (info != null) {
			owner.trackArtist = info.artist;
			owner.trackAlbum = info.album;
			owner.trackDetails = info.details;
		} else {
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackDetails = "";
		}
		owner.trackComment = "";
		owner.trackDescription = item.description;
		Audioplayer_1592188275_294007ffc5.refreshTrackInfo(owner);
		owner.trackInfoLoaded = true;
		Audioplayer_1592188275_294007ffc5.showTrackState(owner);
		owner.showDialog(2);
	}
}
