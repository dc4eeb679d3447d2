/*
 * Closes dialog 3 on Audioplayer_1592188292_16142153da and shows a long toast with the
 * unable_to_get_track_info string. No info field is changed and dialog 2 is not opened.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

final class Audioplayer_1592188292_16142153da_ErrorRunnable implements Runnable {

    final Audioplayer_1592188292_16142153da owner;

    Audioplayer_1592188292_16142153da_ErrorRunnable(Audioplayer_1592188292_16142153da owner)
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
