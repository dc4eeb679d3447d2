package com.fenretro.KumpulanMp3Dangdut;

final class AudioplayerActivity$17 implements InfoCallback {
	final AudioplayerActivity owner;
	final AudioItem item;
	
	AudioplayerActivity$17(AudioplayerActivity activity, AudioItem audioItem) {
		owner = activity;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo mediaInfo) {
		owner.removeDialog(3);
		AudioplayerActivity.access$5300(owner);
		owner.trackTitle = item.title;
		// With no track info, artist, album and genre are blanked so values from a previous track
		// never appear.
		if (mediaInfo != null) {
			owner.trackArtist = mediaInfo.artist;
			owner.trackAlbum = mediaInfo.album;
			owner.trackGenre = mediaInfo.genre;
		} else {
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackGenre = "";
		}
		owner.trackComment = "";
		owner.trackUrl = item.url;
		AudioplayerActivity.access$5100(owner);
		owner.trackInfoVisible = true;
		AudioplayerActivity.access$5500(owner);
		// All fields are filled before dialog 2 opens so it shows this item.
		owner.showDialog(2);
	}
}
