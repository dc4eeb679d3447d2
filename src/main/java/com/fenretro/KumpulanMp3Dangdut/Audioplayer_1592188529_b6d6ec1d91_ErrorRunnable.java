/*
 * When run, removes dialog 3 from the outer activity and shows a long toast with
 * unable_to_get_track_info; unlike the info paths, it neither fills the info fields nor shows
 * dialog 2.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

final class Audioplayer_1592188529_b6d6ec1d91_ErrorRunnable implements Runnable
{
	final Audioplayer_1592188529_b6d6ec1d91 outer;

	Audioplayer_1592188529_b6d6ec1d91_ErrorRunnable(Audioplayer_1592188529_b6d6ec1d91 outer)
	{
		this.outer = outer;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		// Dialog 3 is closed first.
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
