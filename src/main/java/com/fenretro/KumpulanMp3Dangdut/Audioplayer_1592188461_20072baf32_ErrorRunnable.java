/*
 * Error action for the 1592188461_20072baf32 player: it removes dialog 3 from the held activity
 * and shows a long toast, leaving the info fields unchanged.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

final class Audioplayer_1592188461_20072baf32_ErrorRunnable implements Runnable {
    final Audioplayer_1592188461_20072baf32 audioplayer;

    Audioplayer_1592188461_20072baf32_ErrorRunnable(Audioplayer_1592188461_20072baf32 audioplayer) {
        this.audioplayer = audioplayer;
    }

    @Override
    public final void run() {
        this.audioplayer.removeDialog(3);
        Toast.makeText(this.audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
