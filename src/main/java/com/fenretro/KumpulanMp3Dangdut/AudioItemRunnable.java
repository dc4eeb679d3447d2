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
		// Works like AudioItemInfoCallback without fetched info, except that access$5500 runs
		// before the track fields and trackInfoShown are set.
		owner.removeDialog(3);
		Audioplayer_1592188275_294007ffc5.access$5300(owner);
		Audioplayer_1592188275_294007ffc5.access$5500(owner);
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoYear = "";
		owner.infoComment = "";
		owner.infoUrl = item.url;
		Audioplayer_1592188275_294007ffc5.access$5100(owner);
		owner.trackInfoShown = true;
		owner.showDialog(2);
	}
}
