/*
 * Error path of a track-info lookup for this player: it closes dialog 3, then reports the
 * unable_to_get_track_info string in a long toast.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

final class Audioplayer_1592188727_00a1bed352_ErrorRunnable implements Runnable {
	final Audioplayer_1592188727_00a1bed352 player;
	Audioplayer_1592188727_00a1bed352_ErrorRunnable(final Audioplayer_1592188727_00a1bed352 player) {
		this.player = player;
	}
	@Override
	public final void run() {
		player.removeDialog(3);
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
