/*
 * Dismisses dialog 3 on the owner player and shows a long toast saying the track info could not be
 * fetched.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

	final Audioplayer_1592188275_294007ffc5 owner;

	TrackInfoErrorRunnable(Audioplayer_1592188275_294007ffc5 owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
