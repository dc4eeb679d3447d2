/*
 * Error path of this album's track-info lookup: once dialog 3 is removed, a long toast reports
 * that the track info could not be fetched.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

final class Audioplayer_1592188752_a65f7ab3ac_ErrorRunnable
    implements Runnable
{

    final Audioplayer_1592188752_a65f7ab3ac owner;

    Audioplayer_1592188752_a65f7ab3ac_ErrorRunnable(Audioplayer_1592188752_a65f7ab3ac owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        // Closes dialog 3 first.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
