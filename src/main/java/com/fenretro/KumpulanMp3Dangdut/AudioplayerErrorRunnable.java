/*
 * When run, removes dialog 3 from the bound AudioplayerActivity and shows the
 * unable_to_get_track_info string as a long toast. It does not call endInfoLookup or
 * restorePlayerState, and it does not open dialog 2.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

final class AudioplayerErrorRunnable implements Runnable {
    final AudioplayerActivity owner;

    AudioplayerErrorRunnable(final AudioplayerActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        // Dialog 3 is removed first.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
