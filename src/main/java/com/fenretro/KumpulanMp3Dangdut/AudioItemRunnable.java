package com.fenretro.KumpulanMp3Dangdut;

final class AudioItemRunnable implements Runnable {
	final Audioplayer_1592188275_294007ffc5 owner;
	final AudioItem item;

	AudioItemRunnable(Audioplayer_1592188275_294007ffc5 audioplayer, AudioItem audio) {
		owner = audioplayer;
		item = audio;
	}

	@Override
	public final void run() {
		// Works like AudioItemInfoCallback without fetched info, except that showTrackState runs
		// before the track fields and trackInfoLoaded are set.
		owner.removeDialog(3);
		Audioplayer_1592188275_294007ffc5.prepareDialog(owner);
		Audioplayer_1592188275_294007ffc5.showTrackState(owner);
		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackDetails = "";
		owner.trackComment = "";
		owner.trackDescription = item.description;
		Audioplayer_1592188275_294007ffc5.refreshTrackInfo(owner);
		owner.trackInfoLoaded = true;
		owner.showDialog(2);
	}
}
