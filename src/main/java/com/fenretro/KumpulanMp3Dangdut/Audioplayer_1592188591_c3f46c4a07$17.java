package com.fenretro.KumpulanMp3Dangdut;

final class Audioplayer_1592188591_c3f46c4a07$17 implements InfoCallback {
	final Audioplayer_1592188591_c3f46c4a07 owner;

	final AudioItem item;

	 Audioplayer_1592188591_c3f46c4a07$17(Audioplayer_1592188591_c3f46c4a07 this0, AudioItem val) {
		owner = this0;
		item = val;
	}

	@Override
	public final void onInfo(TrackInfo info) {
		owner.removeDialog(3);
		Audioplayer_1592188591_c3f46c4a07.access$5300(owner);

		owner.trackTitle = item.title;
		// Null info clears album, artist and year, so no values from the previous track remain.
		if (info != null) {
			owner.trackAlbum = info.album;
			owner.trackArtist = info.artist;
			owner.trackYear = info.year;
		} else {
			owner.trackAlbum = "";
			owner.trackArtist = "";
			owner.trackYear = "";
		}
		owner.trackComment = "";
		owner.trackCover = item.cover;

		Audioplayer_1592188591_c3f46c4a07.access$5100(owner);
		owner.infoReady = true;
		Audioplayer_1592188591_c3f46c4a07.access$5500(owner);

		owner.showDialog(2);
	}
}
