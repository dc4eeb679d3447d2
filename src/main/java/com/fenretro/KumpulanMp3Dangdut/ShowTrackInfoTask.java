package com.fenretro.KumpulanMp3Dangdut;

class ShowTrackInfoTask implements Runnable {
	final AudioItem item;
	final Audioplayer_1592188703_48c01ca954 audioPlayer;
	
	ShowTrackInfoTask(Audioplayer_1592188703_48c01ca954 audioPlayer, AudioItem item) {
		this.audioPlayer = audioPlayer;
		this.item = item;
	}
	
	@Override
	public final void run() {
		audioPlayer.removeDialog(3);
		Audioplayer_1592188703_48c01ca954.endInfoLookup(audioPlayer);
		// The lock is released, then restorePlayerState takes it again at once, but only while a
		// stream plays; only then is it held while the dialog is open.
		Audioplayer_1592188703_48c01ca954.restorePlayerState(audioPlayer);
		
		audioPlayer.infoTitle = item.title;
		audioPlayer.infoArtist = "";
		audioPlayer.infoAlbum = "";
		audioPlayer.infoGenre = "";
		audioPlayer.infoComment = "";
		audioPlayer.infoUrl = item.url;

		Audioplayer_1592188703_48c01ca954.fillInfoDialog(audioPlayer);
		audioPlayer.trackInfoShown = true;
		audioPlayer.showDialog(2);
	}
}
