/*
 * Error action for the 1592188428_8bda5b42d5 player; everything goes through the held player,
 * which is also the Context for the long toast.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

/**
 * Removes dialog 3 without filling any info fields or showing dialog 2.
 */
final class Audioplayer_1592188428_8bda5b42d5_ErrorRunnable implements Runnable {
    final Audioplayer_1592188428_8bda5b42d5 player;

    Audioplayer_1592188428_8bda5b42d5_ErrorRunnable(Audioplayer_1592188428_8bda5b42d5 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
