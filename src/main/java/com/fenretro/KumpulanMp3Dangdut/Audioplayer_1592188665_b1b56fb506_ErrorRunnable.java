/*
 * Built by the activity's createErrorRunnable when the track info lookup fails. It holds only the
 * activity, which it uses both to remove dialog 3 and as the toast context.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

final class Audioplayer_1592188665_b1b56fb506_ErrorRunnable implements Runnable {
	final Audioplayer_1592188665_b1b56fb506 owner;

	Audioplayer_1592188665_b1b56fb506_ErrorRunnable(Audioplayer_1592188665_b1b56fb506 owner) {
		this.owner = owner;
	}

	/**
	 * Removes dialog 3 and shows a long toast instead of dialog 2. No info fields change.
	 */
	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
	}
}
