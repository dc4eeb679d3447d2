/*
 * Closes dialog id 3 on the owner and shows a long toast saying that track info could not be
 * obtained.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

final class ErrorToastRunnable implements Runnable {
    final Audioplayer_1592188239_a2fe9cc06f owner;
    
    ErrorToastRunnable(Audioplayer_1592188239_a2fe9cc06f owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
