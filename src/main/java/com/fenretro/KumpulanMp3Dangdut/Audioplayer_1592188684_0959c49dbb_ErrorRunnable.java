/*
 * Run by the activity on a failed track info lookup. It removes dialog 3 and shows a long toast,
 * changing no info fields.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

final class Audioplayer_1592188684_0959c49dbb_ErrorRunnable implements Runnable {
	@Override
	public void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

	final Audioplayer_1592188684_0959c49dbb owner;

	Audioplayer_1592188684_0959c49dbb_ErrorRunnable(Audioplayer_1592188684_0959c49dbb owner) {
		this.owner = owner;
	}

}
