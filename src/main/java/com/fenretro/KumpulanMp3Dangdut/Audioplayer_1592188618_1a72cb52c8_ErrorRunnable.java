/*
 * Built by the activity's createErrorRunnable. The owner is stored at construction and serves both
 * as the dialog host and as the toast context.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a toast saying the track info could not be fetched.
 */
final class Audioplayer_1592188618_1a72cb52c8_ErrorRunnable implements Runnable
{
    final Audioplayer_1592188618_1a72cb52c8 owner;

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    Audioplayer_1592188618_1a72cb52c8_ErrorRunnable(Audioplayer_1592188618_1a72cb52c8 owner)
    {
        this.owner = owner;
    }
}
