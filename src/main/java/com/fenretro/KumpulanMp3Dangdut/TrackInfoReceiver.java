package com.fenretro.KumpulanMp3Dangdut;

class TrackInfoReceiver implements InfoCallback {
	final AudioItem item;
	final Audioplayer_1592188703_48c01ca954 audioPlayer;
	
	TrackInfoReceiver(Audioplayer_1592188703_48c01ca954 audioPlayer, AudioItem item) {
		this.audioPlayer = audioPlayer;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		// The wifi lock is released here; just before the info dialog is shown, restorePlayerState
		// takes it again only while a stream plays.
		audioPlayer.removeDialog(3);
		Audioplayer_1592188703_48c01ca954.endInfoLookup(audioPlayer);
		
		audioPlayer.infoTitle = item.title;
		// Without track info, artist, album and genre are cleared so no values from an earlier
		// track remain.
		if (trackInfo != null) {
			audioPlayer.infoArtist = trackInfo.artist;
			audioPlayer.infoAlbum = trackInfo.album;
			audioPlayer.infoGenre = trackInfo.genre;
		} else {
			audioPlayer.infoArtist = "";
			audioPlayer.infoAlbum = "";
			audioPlayer.infoGenre = "";
		}
		audioPlayer.infoComment = "";
		audioPlayer.infoUrl = item.url;
		
		Audioplayer_1592188703_48c01ca954.fillInfoDialog(audioPlayer);
		audioPlayer.trackInfoShown = true;
		Audioplayer_1592188703_48c01ca954.restorePlayerState(audioPlayer);
		audioPlayer.showDialog(2);
	}
}
