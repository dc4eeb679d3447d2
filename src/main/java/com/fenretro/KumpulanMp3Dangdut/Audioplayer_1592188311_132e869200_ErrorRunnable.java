/*
 * Closes dialog 3 on Audioplayer_1592188311_132e869200 and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

final class Audioplayer_1592188311_132e869200_ErrorRunnable implements Runnable {
    final Audioplayer_1592188311_132e869200 owner;
    
    Audioplayer_1592188311_132e869200_ErrorRunnable(final Audioplayer_1592188311_132e869200 owner) {
        this.owner = owner;
    }
    
    public final void run() {
        this.owner.removeDialog(3);
        // Dialog 3 is removed before the message appears.
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
