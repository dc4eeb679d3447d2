/*
 * Error branch of a track-info lookup on Audioplayer_1592188199_5cb22cb86b. Unlike the info paths,
 * it calls neither endInfoLookup nor restorePlayerState, and it opens no dialog.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

/**
 * Closes dialog 3 and reports by toast that track info could not be retrieved.
 */
final class Audioplayer_1592188199_5cb22cb86b_ErrorRunnable
	implements Runnable
{

	final Audioplayer_1592188199_5cb22cb86b owner;

	Audioplayer_1592188199_5cb22cb86b_ErrorRunnable(Audioplayer_1592188199_5cb22cb86b owner)
	{
		this.owner = owner;
	}

	@Override
    public final void run()
    {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
