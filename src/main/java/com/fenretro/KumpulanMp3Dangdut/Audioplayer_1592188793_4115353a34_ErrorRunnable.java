/*
 * createErrorRunnable makes one instance per call. run touches only the owner held in the final
 * owner field and removes dialog 3 before the toast appears.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

/**
 * Dismisses dialog 3 and shows a long toast saying the track info could not be fetched.
 */
final class Audioplayer_1592188793_4115353a34_ErrorRunnable implements Runnable
{
	Audioplayer_1592188793_4115353a34_ErrorRunnable(final Audioplayer_1592188793_4115353a34 owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	private final Audioplayer_1592188793_4115353a34 owner;
}
