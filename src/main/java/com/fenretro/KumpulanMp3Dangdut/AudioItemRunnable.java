package com.fenretro.KumpulanMp3Dangdut;

final class AudioItemRunnable implements Runnable {
	final Audioplayer_1592188275_294007ffc5 owner;
	final AudioItem item;

	AudioItemRunnable(Audioplayer_1592188275_294007ffc5 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		// Works like AudioItemInfoCallback without fetched info, except that restorePlayerState runs
		// before the track fields and trackInfoShown are set.
		owner.removeDialog(3);
		Audioplayer_1592188275_294007ffc5.endInfoLookup(owner);
		Audioplayer_1592188275_294007ffc5.restorePlayerState(owner);
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoYear = "";
		owner.infoComment = "";
		owner.infoUrl = item.url;
		Audioplayer_1592188275_294007ffc5.fillInfoDialog(owner);
		owner.trackInfoShown = true;
		owner.showDialog(2);
	}
}
