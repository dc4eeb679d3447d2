/*
 * Created by createErrorRunnable for this activity. Unlike the info callback and the no-info
 * runnable, run calls neither endInfoLookup nor restorePlayerState and sets no info fields.
 */
package com.fenretro.KumpulanMp3Dangdut;

import android.widget.Toast;

final class Audioplayer_1592188159_f0a276fb14_ErrorRunnable implements Runnable {

    final Audioplayer_1592188159_f0a276fb14 owner;

    Audioplayer_1592188159_f0a276fb14_ErrorRunnable(Audioplayer_1592188159_f0a276fb14 owner) {

        this.owner = owner;
    }

    @Override
    public final void run() {

        // Closes dialog 3 and only shows a toast. Dialog 2 is not opened on this path.
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
