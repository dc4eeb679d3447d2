/*
 * Failure path of the track info lookup, made by the activity's createErrorRunnable. It keeps only
 * the activity, which hosts the dialog and is the toast context.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

final class  Audioplayer_1592188591_c3f46c4a07_ErrorRunnable implements Runnable {
	final Audioplayer_1592188591_c3f46c4a07 owner;

	 Audioplayer_1592188591_c3f46c4a07_ErrorRunnable(Audioplayer_1592188591_c3f46c4a07 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Only closes dialog 3 and shows a toast; no track fields change.
		owner.removeDialog(3);
		Toast.makeText(owner,	R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
