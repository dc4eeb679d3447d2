/*
 * Failure runnable for this activity. When run, it removes dialog 3 and shows
 * unable_to_get_track_info as a long toast.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

final class Audioplayer_1592188088_c02a38e3bc_ErrorRunnable implements Runnable
{
    final Audioplayer_1592188088_c02a38e3bc activity;
    
    Audioplayer_1592188088_c02a38e3bc_ErrorRunnable(final Audioplayer_1592188088_c02a38e3bc activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // No info field, trackInfoShown flag or dialog 2 is touched on this path.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
