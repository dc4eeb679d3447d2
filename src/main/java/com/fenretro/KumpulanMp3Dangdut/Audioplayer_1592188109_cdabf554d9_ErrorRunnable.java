/*
 * Runnable created by createErrorRunnable. When run, it only closes dialog 3 and shows a long
 * toast, leaving the info fields, trackInfoShown and dialog 2 untouched.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

final class Audioplayer_1592188109_cdabf554d9_ErrorRunnable implements Runnable {

    final Audioplayer_1592188109_cdabf554d9 owner;

    Audioplayer_1592188109_cdabf554d9_ErrorRunnable(final Audioplayer_1592188109_cdabf554d9 owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        // Removes dialog 3, then shows a toast.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
