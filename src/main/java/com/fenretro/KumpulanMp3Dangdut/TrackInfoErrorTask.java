/*
 * Runnable that removes the dialog with id 3 and shows a long toast saying that track information
 * could not be fetched.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

class TrackInfoErrorTask implements Runnable {
	final Audioplayer_1592188703_48c01ca954 audioPlayer;
	
	TrackInfoErrorTask(Audioplayer_1592188703_48c01ca954 audioPlayer) {
		this.audioPlayer = audioPlayer;
	}
	
	@Override
	public final void run() {
		audioPlayer.removeDialog(3);
		Toast.makeText(audioPlayer, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
