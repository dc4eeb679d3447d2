/*
 * Ties one player and one item to a load callback: a result goes, with both, to the player's
 * static lookUpTrackInfo, and an error may be recorded on that player.
 */
package com.fenretro.KumpulanMp3Dangdut;

class TrackInfoLoadListener implements Callbacks.LoadListener {
	final AudioItem item;
	final Audioplayer_1592188703_48c01ca954 audioPlayer;

	TrackInfoLoadListener(Audioplayer_1592188703_48c01ca954 audioPlayer, AudioItem item) {
		this.audioPlayer = audioPlayer;
		this.item = item;
	}
	
	@Override
	public final void onLoaded(LoadResult result) {
		Audioplayer_1592188703_48c01ca954.lookUpTrackInfo(audioPlayer, this.item, result);
	}
	
	@Override
	public final void onError(final String error, final int errorCode) {
		// Only error codes -3 and -1 store the message on the player. All other codes are dropped.
		if (errorCode == -3 || errorCode == -1) {
			audioPlayer.errorMessage = error;
		}
	}
}
