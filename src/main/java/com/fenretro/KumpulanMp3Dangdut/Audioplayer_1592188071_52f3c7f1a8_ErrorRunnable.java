/*
 * Runnable built by createErrorRunnable. It touches only dialog 3 and a long toast, and calls
 * neither endInfoLookup nor restorePlayerState, unlike the two paths that open dialog 2.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

final class Audioplayer_1592188071_52f3c7f1a8_ErrorRunnable implements Runnable
{
    final Audioplayer_1592188071_52f3c7f1a8 outer;

    Audioplayer_1592188071_52f3c7f1a8_ErrorRunnable(Audioplayer_1592188071_52f3c7f1a8 outer)
    {
        this.outer = outer;
    }

    @Override
    public final void run()
    {
        // Dialog 3 is closed before the toast, so a failure leaves no dialog open.
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
