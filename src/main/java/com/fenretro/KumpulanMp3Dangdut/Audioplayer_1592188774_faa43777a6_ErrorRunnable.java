/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a long toast, the error branch
 * of this album's track-info lookup.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

final class Audioplayer_1592188774_faa43777a6_ErrorRunnable implements Runnable {
	final Audioplayer_1592188774_faa43777a6 outer;

	Audioplayer_1592188774_faa43777a6_ErrorRunnable(Audioplayer_1592188774_faa43777a6 outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
