/*
 * Error action for the 1592188372_76332ac86e player; it acts only through the held owner, which is
 * both the activity whose dialog 3 is removed and the Context of the long toast.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast. No info fields are changed.
 */
final class Audioplayer_1592188372_76332ac86e_ErrorRunnable implements Runnable {
    final Audioplayer_1592188372_76332ac86e owner;
    
    Audioplayer_1592188372_76332ac86e_ErrorRunnable(final Audioplayer_1592188372_76332ac86e owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
